/*
 * Links a subject ID to a bucket by name, read and written through XMLSerializable in the same way
 * as Bucket. Field names other than SubjectID and BucketName are ignored, and a non-numeric
 * SubjectID throws NumberFormatException.
 */
package jaltadex.surveytogo.logic;

import jaltadex.surveytogo.compatability.XmlWriter;
import jaltadex.surveytogo.services.helpers.XMLSerializable;

/**
 * The quota bucket a returned subject counts in.
 */
public class BucketSubject extends XMLSerializable
{
	public int SubjectID;
	public String BucketName = "";

	@Override
	public String GetObjectName()
	{
		return "BucketSubject";
	}

	@Override
	public void SetFieldData(String inFieldName, String inFieldValue)
	{
		if (inFieldName.equals("SubjectID"))
		{
			SubjectID = Integer.parseInt(inFieldValue);
		}
		else if (inFieldName.equals("BucketName"))
		{
			BucketName = inFieldValue;
		}
	}

	@Override
	public void SaveFieldsToXML(XmlWriter inSerializer)
	{
		inSerializer.Add("SubjectID", SubjectID);
		inSerializer.Add("BucketName", BucketName);
	}

	@Override
	public String[] GetNestedCollections()
	{
		return null;
	}
}
