package jaltadex.surveytogo.services.proxy;

import jaltadex.surveytogo.compatability.Guid;
import jaltadex.surveytogo.compatability.XmlWriter;
import jaltadex.surveytogo.services.helpers.XMLSerializable;

/**
 * An item the client holds that the server no longer has.
 */
public class ItemRemovingInfo extends XMLSerializable
{
	private eItemType mType;
	private Guid mItemID = Guid.Empty;
	private int mItemIDInt;

	public eItemType GetType()
	{
		return mType;
	}

	public Guid GetItemID()
	{
		return mItemID;
	}

	public int GetItemIDInt()
	{
		return mItemIDInt;
	}

	@Override
	public String GetObjectName()
	{
		return "ItemRemovingInfo";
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
	}

	@Override
	public void SaveFieldsToXML(XmlWriter inSerializer)
	{
		inSerializer.Add("Type", mType.toString());
		inSerializer.Add("ID", mItemID.toString());
		inSerializer.Add("IDInt", mItemIDInt);
	}

	@Override
	public String[] GetNestedCollections()
	{
		return null;
	}

	@Override
	public String toString()
	{
		return String.format("%s %s/%s", mType, mItemID, mItemIDInt);
	}
}
