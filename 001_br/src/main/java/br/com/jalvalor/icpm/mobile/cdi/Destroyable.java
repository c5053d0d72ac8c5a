/*
 * CDI calls this when the context an entry is bound to ends.
 */
package br.com.jalvalor.icpm.mobile.cdi;

public interface Destroyable {
	void destroy();
}
