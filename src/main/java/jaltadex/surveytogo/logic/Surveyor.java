/*
 * Holds the surveyor's fixed ID and a public name that can be changed.
 */
package jaltadex.surveytogo.logic;

import jaltadex.surveytogo.compatability.Guid;

/**
 * The logged-in surveyor.
 */
public class Surveyor
{
	private final Guid mID;
	public String mName;

	public Surveyor(Guid inID, String inName)
	{
		mID = inID;
		mName = inName;
	}

	public Guid getID()
	{
		return mID;
	}
}
