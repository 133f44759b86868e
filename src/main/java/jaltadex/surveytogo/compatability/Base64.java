/*
 * Decodes with the MIME decoder, which skips line breaks and other characters outside the
 * alphabet, and encodes on a single line with no breaks.
 */
package jaltadex.surveytogo.compatability;

public final class Base64
{
	public static byte[] decode(String inText)
	{
		return java.util.Base64.getMimeDecoder().decode(inText);
	}

	public static String encodeBytes(byte[] inData)
	{
		return java.util.Base64.getEncoder().encodeToString(inData);
	}
}
