package jaltadex.surveytogo.compatability;

/**
 * A callback that takes one argument.
 */
public abstract class ParaRunnable<T>
{
	protected T mParam;

	public ParaRunnable(T inParam)
	{
		mParam = inParam;
	}

	public abstract void PaRun(T inParam);
}
