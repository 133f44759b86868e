/*
 * Wraps an Android pull parser in .NET-like calls for walking XML. Every reader, top-level or
 * subtree, shares one parser, so reading through a child also moves its parent. mDepth marks where
 * a subtree ends, while mStarted and mDone record whether it has begun and finished.
 */
package jaltadex.surveytogo.compatability;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.Reader;
import java.io.StringReader;

/**
 * A forward-only reader in the manner of .NET's XmlReader, over a pull parser. A reader made by
 * ReadSubtree shares the parser and ends at the end tag of the element it was made on, leaving
 * its parent positioned there.
 */
public class XmlReader
{
	private final XmlPullParser mParser;
	/** depth of the element a subtree reader is bound to; 0 for the whole document */
	private final int mDepth;
	private boolean mStarted;
	private boolean mDone;

	public XmlReader(String inXml) throws Exception
	{
		this(new StringReader(inXml));
	}

	/** reads the XML as it goes, so a large file is never held whole */
	public XmlReader(Reader inXml) throws Exception
	{
		mParser = Xml.newPullParser();
		mParser.setInput(inXml);
		mDepth = 0;
	}

	private XmlReader(XmlPullParser inParser)
	{
		mParser = inParser;
		// Recorded at creation, while the parser stands on the subtree's start tag, so that tag's
		// matching end tag comes back at the same depth.
		mDepth = inParser.getDepth();
	}

	/** moves to the next node; false once the reader's bounds are left */
	public boolean next() throws Exception
	{
		if (mDone)
		{
			return false;
		}
		if (!mStarted)
		{
			mStarted = true;
			// a subtree reader's first read lands on the element it was made on
			if (mDepth > 0)
			{
				return true;
			}
		}
		else if (mParser.getEventType() == XmlPullParser.END_TAG && mParser.getDepth() == mDepth)
		{
			// an inner reader already read up to this reader's end tag
			mDone = true;
			return false;
		}
		// A deeper end tag, such as one closing a child, does not stop this reader; only
		// END_DOCUMENT or the end tag at mDepth does. The whole-document reader has depth 0, which
		// no end tag has, so it runs to the end of the document.
		int event = mParser.next();
		mDone = event == XmlPullParser.END_DOCUMENT || (event == XmlPullParser.END_TAG && mParser.getDepth() == mDepth);
		return !mDone;
	}

	public boolean ReadToFollowing(String inName) throws Exception
	{
		while (next())
		{
			if (IsStartElement() && inName.equals(mParser.getName()))
			{
				return true;
			}
		}
		return false;
	}

	/** a reader bounded to the element the reader stands on */
	public XmlReader ReadSubtree()
	{
		return new XmlReader(mParser);
	}

	public boolean IsStartElement() throws Exception
	{
		// Before the first next the reader reports no element, even if the parser already stands
		// on a start tag.
		return mStarted && mParser.getEventType() == XmlPullParser.START_TAG;
	}

	public String getName()
	{
		return mParser.getName();
	}

	public int getDepth()
	{
		return mParser.getDepth();
	}

	/** the text of the current text-only element; the reader ends on its end tag */
	public String ReadElementString() throws Exception
	{
		return mParser.nextText();
	}
}
