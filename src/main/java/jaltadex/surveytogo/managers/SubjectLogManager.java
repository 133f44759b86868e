/*
 * Appends one row to SubjectLogs for each subject event, holding the action name, the survey, the
 * display device index, the text and the time. The overload that takes a subject reads the survey
 * ID and the device index from that subject, then defers to the plain overload.
 */
package jaltadex.surveytogo.managers;

import android.content.ContentValues;

import jaltadex.surveytogo.android.AndroidSurvey;
import jaltadex.surveytogo.android.DAL.Database;
import jaltadex.surveytogo.compatability.Guid;
import jaltadex.surveytogo.logic.Subject;

/**
 * Records events in a subject's life, by the subject's device index.
 */
public class SubjectLogManager
{
	public enum eSubjectLogAction
	{
		TimeChanged, ReturnedToSurveyorSubjectAnswers
	}

	private static final SubjectLogManager sInstance = new SubjectLogManager();

	public static SubjectLogManager GetInstance()
	{
		return sInstance;
	}

	public void AddLog(eSubjectLogAction inAction, AndroidSurvey inSurvey, Subject inSubject, String inText)
	{
		AddLog(inAction, inSubject.getSurveyID(), inSubject.GetDisplayDeviceIndex(), inText);
	}

	public void AddLog(eSubjectLogAction inAction, Guid inSurveyID, String inDeviceIndex, String inText)
	{
		ContentValues values = new ContentValues();
		// The enum's name is stored rather than its ordinal, so renaming a constant changes what
		// new rows hold.
		values.put("Action", inAction.toString());
		values.put("SurveyID", inSurveyID.toString());
		values.put("DeviceIndex", inDeviceIndex);
		values.put("Text", inText);
		values.put("Date", System.currentTimeMillis());
		Database.GetInstance().getWritableDatabase().insert("SubjectLogs", null, values);
	}
}
