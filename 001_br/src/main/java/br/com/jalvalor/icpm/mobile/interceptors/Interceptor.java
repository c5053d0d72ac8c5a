/*
 * Contract for one step of an InterceptorChain, ordered by its stage.
 */
package br.com.jalvalor.icpm.mobile.interceptors;

public interface Interceptor
{

	public void onMessage();

	public void setChain(InterceptorChain chain);

	public InterceptorChain getChain();

	public int getStage();

}
