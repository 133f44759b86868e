/*
 * Collection of ItemVerInfo under an ItemVerInfos element; GetArray copies it into an exactly
 * sized array and PrintDebug logs its string form as a debug trace.
 */
package jaltadex.surveytogo.services.proxy;

import jaltadex.surveytogo.android.Logger;
import jaltadex.surveytogo.services.helpers.XMLSerializableCollection;

public class ItemVerInfos extends XMLSerializableCollection<ItemVerInfo>
{
	@Override
	protected ItemVerInfo CreateNewObject()
	{
		return new ItemVerInfo();
	}

	@Override
	public String GetCollectionName()
	{
		return "ItemVerInfos";
	}

	@Override
	public ItemVerInfo[] GetArray()
	{
		return toArray(new ItemVerInfo[size()]);
	}

	public void PrintDebug()
	{
		Logger.AddDebugTrace("ItemVerInfos: %s", this);
	}
}
