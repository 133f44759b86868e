/*
 * Item descriptor that adds a version number to ItemInfo's type and IDs, parsed and written as a
 * Version element after the inherited fields.
 */
package jaltadex.surveytogo.services.proxy;

import jaltadex.surveytogo.compatability.Guid;
import jaltadex.surveytogo.compatability.XmlWriter;

/**
 * The version of an item the client holds; the server sends only newer ones.
 */
public class ItemVerInfo extends ItemInfo
{
	private int mVersion;

	/**
	 * Used when loading from XML, where every field arrives later through SetFieldData.
	 */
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
		// The base handles Type, ID and IDInt and ignores Version, so both steps run for every
		// field name.
		super.SetFieldData(inFieldName, inFieldValue);
		if (inFieldName.equals("Version"))
		{
			mVersion = Integer.parseInt(inFieldValue);
		}
	}

	@Override
	public void SaveFieldsToXML(XmlWriter inSerializer)
	{
		super.SaveFieldsToXML(inSerializer);
		inSerializer.Add("Version", mVersion);
	}

	@Override
	public String toString()
	{
		return super.toString() + " v" + mVersion;
	}
}
