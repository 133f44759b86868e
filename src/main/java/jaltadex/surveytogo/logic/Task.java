/*
 * Models one task read from XML through the XMLSerializable base, with field names prefixed
 * Tasks_. SetFieldData parses each field and ignores unknown names, and SaveFieldsToXML writes all
 * of them back. The user comments and the appended comments are kept as raw XML strings and are
 * parsed into a TaskComments list only when read or when a comment is added. GetStatusText maps
 * the status to text from a string array resource by enum position.
 */
package jaltadex.surveytogo.logic;

import android.content.Context;

import jaltadex.surveytogo.R;
import jaltadex.surveytogo.compatability.DotNetToJavaStringHelper;
import jaltadex.surveytogo.compatability.Guid;
import jaltadex.surveytogo.compatability.XMLConvert;
import jaltadex.surveytogo.compatability.XmlWriter;
import jaltadex.surveytogo.services.helpers.XMLSerializable;
import jaltadex.surveytogo.services.helpers.XMLSerializableCollection;

import java.util.Date;
import java.util.List;

/**
 * A surveyor's task. Its comments, and the comments the server appended, are each kept as the
 * XML text of a TaskComments list.
 */
public class Task extends XMLSerializable
{
	private int mTaskID;
	private Guid mSurveyID = Guid.Empty;
	private Guid mSurveyorID = Guid.Empty;
	private String mName = "";
	private String mLocationText = "";
	private int mExtRefID;
	private String mTaskData = "";
	private int mSubjectID;
	private eTaskStatus mStatus = eTaskStatus.Assigned;
	/**
	 * Holds the epoch time until a Tasks_StartDate field is loaded.
	 */
	private Date mStartDate = new Date(0);
	private int mVersion;
	private String mComments = "";
	private String mAppendComments = "";
	private String mCancelText = "";

	/**
	 * Used only inside this class to parse and rebuild the comment strings.
	 */
	private static class TaskComments extends XMLSerializableCollection<TaskCommentElement>
	{
		@Override
		protected TaskCommentElement CreateNewObject()
		{
			return new TaskCommentElement();
		}

		@Override
		public String GetCollectionName()
		{
			return "TaskComments";
		}

		@Override
		public TaskCommentElement[] GetArray()
		{
			return toArray(new TaskCommentElement[size()]);
		}
	}

	public int getTaskID()
	{
		return mTaskID;
	}

	public Guid getSurveyID()
	{
		return mSurveyID;
	}

	public Guid getSurveyorID()
	{
		return mSurveyorID;
	}

	public String getName()
	{
		return mName;
	}

	public String getLocationText()
	{
		return mLocationText;
	}

	public int getExtRefID()
	{
		return mExtRefID;
	}

	public String getTaskData()
	{
		return mTaskData;
	}

	public int getSubjectID()
	{
		return mSubjectID;
	}

	public void setSubjectID(int inSubjectID)
	{
		mSubjectID = inSubjectID;
	}

	public eTaskStatus getStatus()
	{
		return mStatus;
	}

	public void setStatus(eTaskStatus inStatus)
	{
		mStatus = inStatus;
	}

	public Date getStartDate()
	{
		return mStartDate;
	}

	public int getVersion()
	{
		return mVersion;
	}

	public void setCancelText(String inCancelText)
	{
		mCancelText = inCancelText;
	}

	public String GetStatusText(Context inContext)
	{
		// Indexes the array by ordinal, so the resource must list its texts in the enum's
		// declaration order; an array that is too short throws ArrayIndexOutOfBoundsException.
		return inContext.getResources().getStringArray(R.array.task_status_texts)[mStatus.ordinal()];
	}

	/** false when the comments could not be written */
	public boolean AddNewUserComment(TaskCommentElement inElement)
	{
		try
		{
			// The whole list is parsed, extended and written back; if parsing or saving throws,
			// mComments is not reassigned and keeps its old text.
			TaskComments comments = ReadComments(mComments);
			comments.add(inElement);
			mComments = comments.SaveToXML();
			return true;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	/** null when the comments can't be read */
	public List<TaskCommentElement> GetCommentItems()
	{
		// A parse failure gives null while empty text gives an empty list, so callers can tell
		// unreadable comments from no comments.
		return ReadCommentsOrNull(mComments);
	}

	public List<TaskCommentElement> GetAppendCommentItems()
	{
		// Follows the same null and empty rules as GetCommentItems.
		return ReadCommentsOrNull(mAppendComments);
	}

	private static List<TaskCommentElement> ReadCommentsOrNull(String inXML)
	{
		try
		{
			return ReadComments(inXML);
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	private static TaskComments ReadComments(String inXML) throws Exception
	{
		TaskComments comments = new TaskComments();
		// Null or empty text skips parsing and yields an empty list.
		if (!DotNetToJavaStringHelper.isNullOrEmpty(inXML))
		{
			comments.LoadFromXML(inXML);
		}
		return comments;
	}

	@Override
	public String GetObjectName()
	{
		return "Task";
	}

	@Override
	public void SetFieldData(String inFieldName, String inFieldValue) throws Exception
	{
		switch (inFieldName)
		{
			case "Tasks_TaskID":
				mTaskID = Integer.parseInt(inFieldValue);
				break;
			case "Tasks_SurveyID":
				mSurveyID = new Guid(inFieldValue);
				break;
			case "Tasks_SurveyorID":
				mSurveyorID = new Guid(inFieldValue);
				break;
			case "Tasks_Name":
				mName = inFieldValue;
				break;
			case "Tasks_Location":
				mLocationText = inFieldValue;
				break;
			case "Tasks_ExtRefID":
				mExtRefID = Integer.parseInt(inFieldValue);
				break;
			case "Tasks_TaskData":
				mTaskData = inFieldValue;
				break;
			case "Tasks_SubjectID":
				mSubjectID = Integer.parseInt(inFieldValue);
				break;
			case "Tasks_Status":
				// valueOf throws IllegalArgumentException for a status name that is not an
				// eTaskStatus constant.
				mStatus = eTaskStatus.valueOf(inFieldValue);
				break;
			case "Tasks_StartDate":
				// Dates go through XMLConvert in both directions, so the loaded and saved text
				// share one format.
				mStartDate = XMLConvert.ToDate(inFieldValue);
				break;
			case "Tasks_Version":
				mVersion = Integer.parseInt(inFieldValue);
				break;
			case "Tasks_Comments":
				// Stored as raw XML and parsed only when the comments are read or extended.
				mComments = inFieldValue;
				break;
			case "Tasks_AppendComments":
				mAppendComments = inFieldValue;
				break;
			case "Tasks_CancelText":
				mCancelText = inFieldValue;
				break;
		}
	}

	@Override
	public void SaveFieldsToXML(XmlWriter inSerializer)
	{
		inSerializer.Add("Tasks_TaskID", mTaskID);
		inSerializer.Add("Tasks_SurveyID", mSurveyID.toString());
		inSerializer.Add("Tasks_SurveyorID", mSurveyorID.toString());
		inSerializer.Add("Tasks_Name", mName);
		inSerializer.Add("Tasks_Location", mLocationText);
		inSerializer.Add("Tasks_ExtRefID", mExtRefID);
		inSerializer.Add("Tasks_TaskData", mTaskData);
		inSerializer.Add("Tasks_SubjectID", mSubjectID);
		inSerializer.Add("Tasks_Status", mStatus.toString());
		inSerializer.Add("Tasks_StartDate", XMLConvert.ToString(mStartDate));
		inSerializer.Add("Tasks_Version", mVersion);
		inSerializer.Add("Tasks_Comments", mComments);
		inSerializer.Add("Tasks_AppendComments", mAppendComments);
		inSerializer.Add("Tasks_CancelText", mCancelText);
	}

	@Override
	public String[] GetNestedCollections()
	{
		// There are no nested collections; the comments travel as text fields instead.
		return null;
	}
}
