/*
 * PaRun receives the value when it is called, as LoadSurvey's error callback does.
 */
package jaltadex.surveytogo.compatability;

/**
 * A callback that takes one argument.
 */
public abstract class ParaRunnable<T>
{
	public ParaRunnable(T inParam)
	{
	}

	public abstract void PaRun(T inParam);
}
