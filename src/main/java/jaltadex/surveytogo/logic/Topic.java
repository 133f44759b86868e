/*
 * Holds one topic's ID, index, text and visibility, and moves them to and from XML through the
 * XMLSerializable base; Question keeps a Topics collection of these.
 */
package jaltadex.surveytogo.logic;

import jaltadex.surveytogo.compatability.XmlWriter;
import jaltadex.surveytogo.services.helpers.XMLSerializable;

/**
 * One of a question's topics (the items the respondent answers for).
 */
public class Topic extends XMLSerializable
{
	private int mID;
	private int mIndex;
	private String mText = "";
	/**
	 * True by default, so a topic with no Visible field counts as visible.
	 */
	private boolean mVisible = true;

	public int getID()
	{
		return mID;
	}

	public int getIndex()
	{
		return mIndex;
	}

	public String getText()
	{
		return mText;
	}

	public boolean getVisible()
	{
		return mVisible;
	}

	@Override
	public String GetObjectName()
	{
		return "Topic";
	}

	@Override
	public void SetFieldData(String inFieldName, String inFieldValue)
	{
		switch (inFieldName)
		{
			case "ID":
				// A non-numeric ID or Index throws NumberFormatException; unknown field names are
				// ignored.
				mID = Integer.parseInt(inFieldValue);
				break;
			case "Index":
				mIndex = Integer.parseInt(inFieldValue);
				break;
			case "Text":
				mText = inFieldValue;
				break;
			case "Visible":
				// Any text other than true, in any case, reads as false.
				mVisible = Boolean.parseBoolean(inFieldValue);
				break;
		}
	}

	@Override
	public void SaveFieldsToXML(XmlWriter inSerializer)
	{
		inSerializer.Add("ID", mID);
		inSerializer.Add("Index", mIndex);
		inSerializer.Add("Text", mText);
		inSerializer.Add("Visible", Boolean.toString(mVisible));
	}

	@Override
	public String[] GetNestedCollections()
	{
		return null;
	}
}
