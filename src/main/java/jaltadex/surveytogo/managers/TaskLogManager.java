/*
 * Appends one TaskLogs row per task action. Each row holds the action's enum name, the survey,
 * task and subject, free text, and the time in epoch milliseconds.
 */
package jaltadex.surveytogo.managers;

import android.content.ContentValues;

import jaltadex.surveytogo.android.DAL.Database;
import jaltadex.surveytogo.compatability.Guid;

/**
 * Records what was done with each task.
 */
public class TaskLogManager
{
	public enum eTaskLogAction
	{
		SurveyContinued, SurveyStartedFailed, SurveyStarted, CommentAdded, Canceled, Reset, InProgress
	}

	private static final TaskLogManager sInstance = new TaskLogManager();

	public static TaskLogManager GetInstance()
	{
		return sInstance;
	}

	public void AddLog(eTaskLogAction inAction, Guid inSurveyID, int inTaskID, String inText, int inSubjectID)
	{
		ContentValues values = new ContentValues();
		// The enum's name is stored, not its ordinal, so reordering the constants leaves old rows
		// readable.
		values.put("Action", inAction.toString());
		values.put("SurveyID", inSurveyID.toString());
		values.put("TaskID", inTaskID);
		values.put("Text", inText);
		values.put("SubjectID", inSubjectID);
		values.put("Date", System.currentTimeMillis());
		Database.GetInstance().getWritableDatabase().insert("TaskLogs", null, values);
	}
}
