/*
 * Base for interceptors that run in the chain's SECURITY stage.
 */
package br.com.jalvalor.icpm.mobile.interceptors;

abstract class AbstractDecipherInterceptor extends AbstractInterceptor
{

	public AbstractDecipherInterceptor()
	{
		super(InputStage.SECURITY);
	}
}
