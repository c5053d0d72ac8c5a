/*
 * Base for interceptors placed in the HANDLE stage, the last one.
 */
package br.com.jalvalor.icpm.mobile.interceptors;

abstract class AbstractHandleInterceptor extends AbstractInterceptor
{

	public AbstractHandleInterceptor()
	{
		super(InputStage.HANDLE);
	}

}
