/*
 * A mutable holder that lets a method hand a value back through its argument.
 */
package jaltadex.surveytogo.compatability;

/**
 * An out or ref parameter: the callee writes argvalue and the caller reads it back.
 */
public final class RefObject<T>
{
	public T argvalue;

	public RefObject(T refarg)
	{
		argvalue = refarg;
	}
}
