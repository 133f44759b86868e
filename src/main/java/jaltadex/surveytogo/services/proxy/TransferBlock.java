/*
 * Holds the parts of one received block in the order given, and totals their decoded data lengths.
 */
package jaltadex.surveytogo.services.proxy;

/**
 * One block of a package: a run of item parts.
 */
public class TransferBlock
{
	private final TransferItemPart[] mParts;

	public TransferBlock(TransferItemPart[] inParts)
	{
		mParts = inParts;
	}

	public TransferItemPart[] GetParts()
	{
		return mParts;
	}

	/** bytes of part data */
	public long GetSize()
	{
		// A part that never received a Data element adds 0, since its array starts empty.
		long size = 0;
		for (TransferItemPart part : mParts)
		{
			size += part.GetPartData().length;
		}
		return size;
	}

	@Override
	public String toString()
	{
		return String.format("Parts[%s] Size[%s]", mParts.length, GetSize());
	}
}
