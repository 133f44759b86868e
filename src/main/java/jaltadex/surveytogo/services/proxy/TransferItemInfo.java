/*
 * Plain record pairing a received item's Guid and version with the name of the file its data sits
 * in; toString gives the file name alone.
 */
package jaltadex.surveytogo.services.proxy;

import jaltadex.surveytogo.compatability.Guid;

/**
 * A received item and the temp file its parts were written to.
 */
public class TransferItemInfo
{
	public Guid ItemID;
	public String FileName;
	public int Version;

	public TransferItemInfo(Guid inItemID, String inFileName, int inVersion, eTransferItemType inType, boolean inIsTempFile)
	{
		ItemID = inItemID;
		FileName = inFileName;
		Version = inVersion;
	}

	@Override
	public String toString()
	{
		return FileName;
	}
}
