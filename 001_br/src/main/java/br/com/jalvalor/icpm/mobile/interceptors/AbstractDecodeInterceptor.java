/*
 * Base for interceptors placed in the DECODE stage, the earliest one.
 */
package br.com.jalvalor.icpm.mobile.interceptors;

abstract class AbstractDecodeInterceptor extends AbstractInterceptor
{

	public AbstractDecodeInterceptor()
	{
		super(InputStage.DECODE);
	}
}
