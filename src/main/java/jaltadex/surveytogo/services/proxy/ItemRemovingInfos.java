/*
 * Collection of ItemRemovingInfo read and written under an ItemRemovingInfos element;
 * CreateNewObject supplies each new entry, GetArray copies the entries into an exactly sized
 * array, and PrintDebug logs the collection's string form.
 */
package jaltadex.surveytogo.services.proxy;

import jaltadex.surveytogo.android.Logger;
import jaltadex.surveytogo.services.helpers.XMLSerializableCollection;

public class ItemRemovingInfos extends XMLSerializableCollection<ItemRemovingInfo>
{
	@Override
	protected ItemRemovingInfo CreateNewObject()
	{
		return new ItemRemovingInfo();
	}

	@Override
	public String GetCollectionName()
	{
		return "ItemRemovingInfos";
	}

	@Override
	public ItemRemovingInfo[] GetArray()
	{
		return toArray(new ItemRemovingInfo[size()]);
	}

	public void PrintDebug()
	{
		Logger.AddDebugTrace("ItemRemovingInfos: %s", this);
	}
}
