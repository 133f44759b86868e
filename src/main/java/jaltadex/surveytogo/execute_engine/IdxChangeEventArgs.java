/*
 * Instances come only from CreateEmptyArgs, since the constructor is private, and they carry no
 * data.
 */
package jaltadex.surveytogo.execute_engine;

/**
 * Tells listeners of an answered question which question index to move to; empty args leave
 * the move to the listener.
 */
public class IdxChangeEventArgs
{
	private IdxChangeEventArgs()
	{
	}

	public static IdxChangeEventArgs CreateEmptyArgs()
	{
		return new IdxChangeEventArgs();
	}
}
