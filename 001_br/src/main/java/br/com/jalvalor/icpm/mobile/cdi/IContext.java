/*
 * A scope that CDI stacks by type and numbers through setContextId.
 */
package br.com.jalvalor.icpm.mobile.cdi;

public interface IContext extends IBean {
	void start();
	void end();
	void setContextId(int contextId);
	int getContextId();
	ContextType getContextType();
}
