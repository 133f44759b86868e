/*
 * Holds one task comment and moves it to and from XML through the XMLSerializable base under the
 * element name TaskComment, with the date converted by XMLConvert; Task keeps lists of these as
 * XML text.
 */
package jaltadex.surveytogo.logic;

import jaltadex.surveytogo.compatability.XMLConvert;
import jaltadex.surveytogo.compatability.XmlWriter;
import jaltadex.surveytogo.services.helpers.XMLSerializable;

import java.util.Date;

/**
 * One comment on a task.
 */
public class TaskCommentElement extends XMLSerializable
{
	/**
	 * Defaults to the moment the object is built, so a new comment is dated now unless SetDateUTC
	 * or a loaded DateUTC field replaces it.
	 */
	private Date mDateUTC = new Date();
	private String mUserName = "";
	private String mCommentText = "";
	private int mOrigin;

	public Date GetDateUTC()
	{
		return mDateUTC;
	}

	public void SetDateUTC(Date inDate)
	{
		mDateUTC = inDate;
	}

	public String GetUserName()
	{
		return mUserName;
	}

	public void SetUserName(String inUserName)
	{
		mUserName = inUserName;
	}

	public String GetCommentText()
	{
		return mCommentText;
	}

	public void SetCommentText(String inCommentText)
	{
		mCommentText = inCommentText;
	}

	public void SetOrigin(int inOrigin)
	{
		mOrigin = inOrigin;
	}

	@Override
	public String GetObjectName()
	{
		return "TaskComment";
	}

	@Override
	public void SetFieldData(String inFieldName, String inFieldValue) throws Exception
	{
		if (inFieldName.equals("DateUTC"))
		{
			mDateUTC = XMLConvert.ToDate(inFieldValue);
		}
		else if (inFieldName.equals("UserName"))
		{
			mUserName = inFieldValue;
		}
		else if (inFieldName.equals("CommentText"))
		{
			mCommentText = inFieldValue;
		}
		else if (inFieldName.equals("Origin"))
		{
			// A non-numeric Origin throws NumberFormatException; unknown field names fall through
			// every branch and are ignored.
			mOrigin = Integer.parseInt(inFieldValue);
		}
	}

	@Override
	public void SaveFieldsToXML(XmlWriter inSerializer)
	{
		inSerializer.Add("DateUTC", XMLConvert.ToString(mDateUTC));
		inSerializer.Add("UserName", mUserName);
		inSerializer.Add("CommentText", mCommentText);
		inSerializer.Add("Origin", mOrigin);
	}

	@Override
	public String[] GetNestedCollections()
	{
		return null;
	}
}
