/*
 * A single origin with a fixed numeric code that is read through getValue. Android's code is 1
 * while its ordinal is 0.
 */
package jaltadex.surveytogo.logic;

/**
 * Where a task comment was written.
 */
public enum eTaskCommentOrigin
{
	Android(1);

	private int intValue;

	private eTaskCommentOrigin(int value)
	{
		intValue = value;
	}

	public int getValue()
	{
		return intValue;
	}
}
