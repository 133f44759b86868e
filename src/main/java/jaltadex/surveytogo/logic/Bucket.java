/*
 * A quota record read one field at a time from server XML through SetFieldData, and written back
 * by SaveFieldsToXML under the element name Bucket. It has no nested collections.
 */
package jaltadex.surveytogo.logic;

import jaltadex.surveytogo.compatability.Guid;
import jaltadex.surveytogo.compatability.XmlWriter;
import jaltadex.surveytogo.services.helpers.XMLSerializable;

/**
 * A survey's quota: how many interviews it takes and how many it has.
 */
public class Bucket extends XMLSerializable
{
	public Guid SurveyID = Guid.Empty;
	public String Name = "";
	public int Limit;
	public int Count;

	public boolean IsFull()
	{
		// At or over the limit counts as full, so a limit of 0 is full from the start.
		return Count >= Limit;
	}

	@Override
	public String GetObjectName()
	{
		return "Bucket";
	}

	@Override
	public void SetFieldData(String inFieldName, String inFieldValue)
	{
		// Unknown field names are skipped; a non-numeric Limit or Count throws
		// NumberFormatException, and a malformed SurveyID throws IllegalArgumentException.
		switch (inFieldName)
		{
			case "SurveyID":
				SurveyID = new Guid(inFieldValue);
				break;
			case "Name":
				Name = inFieldValue;
				break;
			case "Limit":
				Limit = Integer.parseInt(inFieldValue);
				break;
			case "Count":
				Count = Integer.parseInt(inFieldValue);
				break;
		}
	}

	@Override
	public void SaveFieldsToXML(XmlWriter inSerializer)
	{
		inSerializer.Add("SurveyID", SurveyID.toString());
		inSerializer.Add("Name", Name);
		inSerializer.Add("Limit", Limit);
		inSerializer.Add("Count", Count);
	}

	@Override
	public String[] GetNestedCollections()
	{
		return null;
	}
}
