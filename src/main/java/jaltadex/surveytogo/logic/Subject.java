/*
 * Holds one interview's stored state and converts it to and from XML through the XMLSerializable
 * base, using field names with the Subjects_ prefix. SetFieldData parses each field from text and
 * ignores unknown names, while SaveFieldsToXML writes every field back under the same name, so a
 * field added to one must be added to the other. Answers live in a map keyed by question ID and
 * are created on demand by GetAnswer. The custom columns are an object rebuilt from their text on
 * each load.
 */
package jaltadex.surveytogo.logic;

import jaltadex.surveytogo.compatability.DotNetToJavaStringHelper;
import jaltadex.surveytogo.compatability.Guid;
import jaltadex.surveytogo.compatability.XmlWriter;
import jaltadex.surveytogo.services.helpers.XMLSerializable;

import java.util.HashMap;

/**
 * An interview's record: who conducted which survey for which task, its state flags and its
 * answers by question ID. A subject returned by the server arrives with the server's ID as its
 * own ID.
 */
public class Subject extends XMLSerializable
{
	private int mID;
	/**
	 * Starts at -1 rather than 0; only setServerID or a loaded Subjects_ServerID field change it.
	 */
	private int mServerID = -1;
	private Guid mSurveyID = Guid.Empty;
	private Guid mSurveyorID = Guid.Empty;
	private int mTaskID;
	private int mParentID;
	private int mVersion;
	/**
	 * The only Guid field left null by default.
	 */
	private Guid mSyncID;
	private String mDeviceIndex = "";
	private String mData = "";
	private boolean mCompleted;
	private boolean mFirstTimeOpenedAfterReturnedWasCompleted;
	private boolean mFirstTimeOpenedAfterReturned;
	private boolean mIsReturned;
	private boolean mIsDirty;
	private boolean mSurveySyncedWhileSubjectInProgress;
	private SubjectCustomColumns mCustomColumns = new SubjectCustomColumns("");
	/**
	 * Keyed by question ID; getAnswers hands out this map itself, so changes made by callers show
	 * up here.
	 */
	private final HashMap<Integer, SubjectAnswer> mAnswers = new HashMap<Integer, SubjectAnswer>();

	/**
	 * Used by Subjects when reading XML; SetFieldData then fills in the fields.
	 */
	public Subject()
	{
	}

	/**
	 * Sets only the identifiers; every other field keeps its default, with mID at 0 and mServerID
	 * at -1.
	 */
	public Subject(Guid inSurveyID, Guid inSurveyorID, int inTaskID)
	{
		mSurveyID = inSurveyID;
		mSurveyorID = inSurveyorID;
		mTaskID = inTaskID;
	}

	public int getID()
	{
		return mID;
	}

	public void setID(int inID)
	{
		mID = inID;
	}

	public int getServerID()
	{
		return mServerID;
	}

	public void setServerID(int inServerID)
	{
		mServerID = inServerID;
	}

	public Guid getSurveyID()
	{
		return mSurveyID;
	}

	public Guid getSurveyorID()
	{
		return mSurveyorID;
	}

	public void SetSurveyorID(Guid inSurveyorID)
	{
		mSurveyorID = inSurveyorID;
	}

	public int getTaskID()
	{
		return mTaskID;
	}

	public int getParentID()
	{
		return mParentID;
	}

	public void setParentID(int inParentID)
	{
		mParentID = inParentID;
	}

	public int getVersion()
	{
		return mVersion;
	}

	public Guid getSyncID()
	{
		return mSyncID;
	}

	/** the device index the subject was given, else its local ID */
	public String GetDisplayDeviceIndex()
	{
		// For example, an empty device index and ID 12 give "12", while the index "A-3" is
		// returned as it is.
		return DotNetToJavaStringHelper.isNullOrEmpty(mDeviceIndex) ? Integer.toString(mID) : mDeviceIndex;
	}

	public String getData()
	{
		return mData;
	}

	public boolean getCompleted()
	{
		return mCompleted;
	}

	public void setCompleted(boolean inCompleted)
	{
		mCompleted = inCompleted;
	}

	public void setFirstTimeOpenedAfterReturnedWasCompleted(boolean inValue)
	{
		mFirstTimeOpenedAfterReturnedWasCompleted = inValue;
	}

	public void setFirstTimeOpenedAfterReturned(boolean inValue)
	{
		mFirstTimeOpenedAfterReturned = inValue;
	}

	public void setIsReturned(boolean inValue)
	{
		mIsReturned = inValue;
	}

	public void setIsDirty(boolean inValue)
	{
		mIsDirty = inValue;
	}

	public void setSurveySyncedWhileSubjectInProgress(boolean inValue)
	{
		mSurveySyncedWhileSubjectInProgress = inValue;
	}

	public SubjectCustomColumns getCustomColumns()
	{
		return mCustomColumns;
	}

	/**
	 * Writes into the current custom columns object; a later load of Subjects_CustomColumns
	 * replaces that object and, with it, this value.
	 */
	public void setClockChangedMidRun(boolean inValue)
	{
		mCustomColumns.SetValue(SubjectCustomColumns.eColumns.ClockChangedMidRun, inValue);
	}

	public HashMap<Integer, SubjectAnswer> getAnswers()
	{
		return mAnswers;
	}

	/** the answer to the question, made empty when there is none yet */
	public SubjectAnswer GetAnswer(int inQuestionID)
	{
		// A missing answer is created with the question ID and stored, so a later call returns the
		// same object and getAnswers then includes it.
		SubjectAnswer answer = mAnswers.get(inQuestionID);
		if (answer == null)
		{
			answer = new SubjectAnswer(inQuestionID);
			mAnswers.put(inQuestionID, answer);
		}
		return answer;
	}

	@Override
	public String GetObjectName()
	{
		return "Subject";
	}

	@Override
	public void SetFieldData(String inFieldName, String inFieldValue)
	{
		// Values are parsed without checks: a malformed number throws NumberFormatException, while
		// Boolean.parseBoolean reads anything other than "true", in any case, as false.
		switch (inFieldName)
		{
			case "Subjects_SubjectID":
				mID = Integer.parseInt(inFieldValue);
				break;
			case "Subjects_ServerID":
				mServerID = Integer.parseInt(inFieldValue);
				break;
			case "Subjects_SurveyID":
				mSurveyID = new Guid(inFieldValue);
				break;
			case "Subjects_SurveyorID":
				mSurveyorID = new Guid(inFieldValue);
				break;
			case "Subjects_TaskID":
				mTaskID = Integer.parseInt(inFieldValue);
				break;
			case "Subjects_ParentID":
				mParentID = Integer.parseInt(inFieldValue);
				break;
			case "Subjects_Version":
				mVersion = Integer.parseInt(inFieldValue);
				break;
			case "Subjects_SyncID":
				mSyncID = new Guid(inFieldValue);
				break;
			case "Subjects_DeviceIndex":
				mDeviceIndex = inFieldValue;
				break;
			case "Subjects_Data":
				mData = inFieldValue;
				break;
			case "Subjects_Completed":
				mCompleted = Boolean.parseBoolean(inFieldValue);
				break;
			case "Subjects_FirstTimeOpenedAfterReturnedWasCompleted":
				mFirstTimeOpenedAfterReturnedWasCompleted = Boolean.parseBoolean(inFieldValue);
				break;
			case "Subjects_FirstTimeOpenedAfterReturned":
				mFirstTimeOpenedAfterReturned = Boolean.parseBoolean(inFieldValue);
				break;
			case "Subjects_IsReturned":
				mIsReturned = Boolean.parseBoolean(inFieldValue);
				break;
			case "Subjects_IsDirty":
				mIsDirty = Boolean.parseBoolean(inFieldValue);
				break;
			case "Subjects_SurveySyncedWhileSubjectInProgress":
				mSurveySyncedWhileSubjectInProgress = Boolean.parseBoolean(inFieldValue);
				break;
			case "Subjects_CustomColumns":
				// Replaces the whole object, dropping any values set before the load.
				mCustomColumns = new SubjectCustomColumns(inFieldValue);
				break;
		}
	}

	@Override
	public void SaveFieldsToXML(XmlWriter inSerializer)
	{
		inSerializer.Add("Subjects_SubjectID", mID);
		inSerializer.Add("Subjects_ServerID", mServerID);
		inSerializer.Add("Subjects_SurveyID", mSurveyID.toString());
		inSerializer.Add("Subjects_SurveyorID", mSurveyorID.toString());
		inSerializer.Add("Subjects_TaskID", mTaskID);
		inSerializer.Add("Subjects_ParentID", mParentID);
		inSerializer.Add("Subjects_Version", mVersion);
		// mSyncID is the one field that can be null, so it is written as null rather than through
		// toString.
		inSerializer.Add("Subjects_SyncID", mSyncID == null ? null : mSyncID.toString());
		inSerializer.Add("Subjects_DeviceIndex", mDeviceIndex);
		inSerializer.Add("Subjects_Data", mData);
		inSerializer.Add("Subjects_Completed", Boolean.toString(mCompleted));
		inSerializer.Add("Subjects_FirstTimeOpenedAfterReturnedWasCompleted", Boolean.toString(mFirstTimeOpenedAfterReturnedWasCompleted));
		inSerializer.Add("Subjects_FirstTimeOpenedAfterReturned", Boolean.toString(mFirstTimeOpenedAfterReturned));
		inSerializer.Add("Subjects_IsReturned", Boolean.toString(mIsReturned));
		inSerializer.Add("Subjects_IsDirty", Boolean.toString(mIsDirty));
		inSerializer.Add("Subjects_SurveySyncedWhileSubjectInProgress", Boolean.toString(mSurveySyncedWhileSubjectInProgress));
		inSerializer.Add("Subjects_CustomColumns", mCustomColumns.toString());
	}

	@Override
	public String[] GetNestedCollections()
	{
		// There are no nested collections, so answers never travel inside this XML.
		return null;
	}
}
