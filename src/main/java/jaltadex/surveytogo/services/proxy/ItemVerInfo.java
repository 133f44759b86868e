package jaltadex.surveytogo.services.proxy;

import jaltadex.surveytogo.compatability.Guid;
import jaltadex.surveytogo.compatability.XmlWriter;
import jaltadex.surveytogo.services.helpers.XMLSerializable;

/**
 * The version of an item the client holds; the server sends only newer ones.
 */
public class ItemVerInfo extends XMLSerializable
{
	private eItemType mType;
	private Guid mItemID = Guid.Empty;
	private int mItemIDInt;
	private int mVersion;

	public ItemVerInfo()
	{
	}

	public ItemVerInfo(eItemType inType, Guid inItemID, int inItemIDInt, int inVersion)
	{
		mType = inType;
		mItemID = inItemID;
		mItemIDInt = inItemIDInt;
		mVersion = inVersion;
	}

	@Override
	public String GetObjectName()
	{
		return "ItemVerInfo";
	}

	@Override
	public void SetFieldData(String inFieldName, String inFieldValue)
	{
		if (inFieldName.equals("Type"))
		{
			mType = eItemType.valueOf(inFieldValue);
		}
		else if (inFieldName.equals("ID"))
		{
			mItemID = new Guid(inFieldValue);
		}
		else if (inFieldName.equals("IDInt"))
		{
			mItemIDInt = Integer.parseInt(inFieldValue);
		}
		else if (inFieldName.equals("Version"))
		{
			mVersion = Integer.parseInt(inFieldValue);
		}
	}

	@Override
	public void SaveFieldsToXML(XmlWriter inSerializer)
	{
		inSerializer.Add("Type", mType.toString());
		inSerializer.Add("ID", mItemID.toString());
		inSerializer.Add("IDInt", mItemIDInt);
		inSerializer.Add("Version", mVersion);
	}

	@Override
	public String[] GetNestedCollections()
	{
		return null;
	}

	@Override
	public String toString()
	{
		return String.format("%s %s/%s v%s", mType, mItemID, mItemIDInt, mVersion);
	}
}
