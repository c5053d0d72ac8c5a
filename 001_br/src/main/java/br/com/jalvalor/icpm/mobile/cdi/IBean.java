/*
 * CDI runs this hook on each new bean and each started context.
 */
package br.com.jalvalor.icpm.mobile.cdi;

public interface IBean {
	void inject();
}
