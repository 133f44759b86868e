/*
 * Base for item descriptors exchanged with the server: a type plus a Guid ID and an int ID, parsed
 * field by field and written back as Type, ID and IDInt elements. Subclasses supply the element
 * name and any extra fields.
 */
package jaltadex.surveytogo.services.proxy;

import jaltadex.surveytogo.compatability.Guid;
import jaltadex.surveytogo.compatability.XmlWriter;
import jaltadex.surveytogo.services.helpers.XMLSerializable;

/**
 * An item the client and the server speak of: its type, and its Guid or int ID.
 */
public abstract class ItemInfo extends XMLSerializable
{
	protected eItemType mType;
	/**
	 * Starts as Guid.Empty, so an item whose ID was never set still writes an ID.
	 */
	protected Guid mItemID = Guid.Empty;
	protected int mItemIDInt;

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
	public void SetFieldData(String inFieldName, String inFieldValue)
	{
		// Unknown names are ignored, which lets ItemVerInfo pass every field here before checking
		// its own Version.
		if (inFieldName.equals("Type"))
		{
			// valueOf throws for text that is not an eItemType constant name.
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
