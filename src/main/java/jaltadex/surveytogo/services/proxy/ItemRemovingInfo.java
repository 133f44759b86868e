/*
 * Names the ItemRemovingInfo element; its fields and parsing come unchanged from ItemInfo.
 */
package jaltadex.surveytogo.services.proxy;

/**
 * An item the client holds that the server no longer has.
 */
public class ItemRemovingInfo extends ItemInfo
{
	@Override
	public String GetObjectName()
	{
		return "ItemRemovingInfo";
	}
}
