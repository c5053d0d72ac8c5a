package br.com.jalvalor.icpm.mobile.interceptors;

/**
 * Base of the interceptors: keeps the stage that orders it in an {@link InterceptorChain} and the
 * chain it was added to, which subclasses read through {@link #chain}.
 */
public abstract class AbstractInterceptor implements Interceptor
{

	protected InterceptorChain chain;

	private final int stage;

	public AbstractInterceptor(int stage)
	{
		this.stage = stage;
	}

	public abstract void onMessage();

	public void setChain(InterceptorChain chain)
	{
		this.chain = chain;
	}

	public InterceptorChain getChain()
	{
		return chain;
	}

	public int getStage()
	{
		return stage;
	}

}
