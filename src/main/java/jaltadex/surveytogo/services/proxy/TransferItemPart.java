/*
 * One chunk of an item's file as carried in a Part element: the item's Guid, transfer type,
 * version, and a Data element holding the bytes in Base64. Loading fills fields by element name;
 * saving writes them in the fixed order ItemID, Type, Version, Data.
 */
package jaltadex.surveytogo.services.proxy;

import jaltadex.surveytogo.compatability.Base64;
import jaltadex.surveytogo.compatability.Guid;
import jaltadex.surveytogo.compatability.XmlWriter;
import jaltadex.surveytogo.services.helpers.XMLSerializable;

/**
 * A piece of an item's file; an item's parts arrive one after another.
 */
public class TransferItemPart extends XMLSerializable
{
	private Guid mItemID;
	private eTransferItemType mType;
	private int mVersion;
	/**
	 * Starts empty, so GetPartData and TransferBlock.GetSize work on a part that had no Data
	 * element.
	 */
	private byte[] mPartData = new byte[0];

	public Guid GetItemID()
	{
		return mItemID;
	}

	public eTransferItemType GetType()
	{
		return mType;
	}

	public int GetVersion()
	{
		return mVersion;
	}

	public byte[] GetPartData()
	{
		return mPartData;
	}

	@Override
	public String GetObjectName()
	{
		return "Part";
	}

	@Override
	public void SetFieldData(String inFieldName, String inFieldValue)
	{
		if (inFieldName.equals("ItemID"))
		{
			mItemID = new Guid(inFieldValue);
		}
		else if (inFieldName.equals("Type"))
		{
			// valueOf throws for a name not in eTransferItemType, and LoadFromXML passes that on
			// to its caller.
			mType = eTransferItemType.valueOf(inFieldValue);
		}
		else if (inFieldName.equals("Version"))
		{
			mVersion = Integer.parseInt(inFieldValue);
		}
		else if (inFieldName.equals("Data"))
		{
			mPartData = Base64.decode(inFieldValue);
		}
	}

	@Override
	public void SaveFieldsToXML(XmlWriter inSerializer)
	{
		inSerializer.Add("ItemID", mItemID.toString());
		inSerializer.Add("Type", mType.toString());
		inSerializer.Add("Version", mVersion);
		inSerializer.Add("Data", mPartData);
	}

	@Override
	public String[] GetNestedCollections()
	{
		return null;
	}
}
