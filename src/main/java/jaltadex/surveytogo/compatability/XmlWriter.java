/*
 * Builds the XML in a StringBuilder, so toString returns everything written so far at any point.
 */
package jaltadex.surveytogo.compatability;

/**
 * Writes elements and escaped text; attributes and namespaces are not used by the protocol.
 */
public class XmlWriter
{
	private final StringBuilder mOut = new StringBuilder();

	public XmlWriter startTag(String inNamespace, String inName)
	{
		mOut.append('<').append(inName).append('>');
		return this;
	}

	public XmlWriter endTag(String inNamespace, String inName)
	{
		mOut.append("</").append(inName).append('>');
		return this;
	}

	public void endDocument()
	{
	}

	/** an element with text; a null value writes nothing */
	public void Add(String inName, String inValue)
	{
		if (inValue != null)
		{
			startTag("", inName);
			for (char c : inValue.toCharArray())
			{
				// Only markup characters are escaped, and quotes pass through since no attribute
				// values are written; a carriage return becomes a character reference because XML
				// parsers turn a raw CR into a line feed.
				switch (c)
				{
					case '<':
						mOut.append("&lt;");
						break;
					case '>':
						mOut.append("&gt;");
						break;
					case '&':
						mOut.append("&amp;");
						break;
					case '\r':
						mOut.append("&#13;");
						break;
					default:
						mOut.append(c);
				}
			}
			endTag("", inName);
		}
	}

	public void Add(String inName, byte[] inValue)
	{
		Add(inName, inValue == null ? null : Base64.encodeBytes(inValue));
	}

	public void Add(String inName, int inValue)
	{
		Add(inName, Integer.toString(inValue));
	}

	@Override
	public String toString()
	{
		return mOut.toString();
	}
}
