package jaltadex.surveytogo.managers;

import android.content.ContentValues;

import jaltadex.surveytogo.android.DAL.Database;
import jaltadex.surveytogo.compatability.Guid;
import jaltadex.surveytogo.compatability.XmlReader;

import java.io.File;

/**
 * Keeps each survey's file under the app's files, with its name and version in the database.
 */
public class SurveyManager
{
	private static final SurveyManager sInstance = new SurveyManager();

	public static SurveyManager GetInstance()
	{
		return sInstance;
	}

	public void DeleteSurvey(Guid inSurveyID)
	{
		String path = GetSurveyPath(inSurveyID);
		if (path != null)
		{
			FileManager.GetInstance().DeleteFile(path);
		}
		Database.GetInstance().getWritableDatabase().delete("Surveys", "SurveyID = ?", new String[] { inSurveyID.toString() });
	}

	/** moves the received file into place and records the name and version it holds */
	public void AddSurvey(Guid inSurveyID, String inTempPath) throws Exception
	{
		File file = new File(FileManager.GetInstance().GetFilesDir("surveys"), inSurveyID + ".xml");
		FileManager.GetInstance().MoveFile(inTempPath, file);
		// a survey file starts with its ID, name and version, before its questions
		XmlReader reader = new XmlReader(FileManager.GetInstance().ReadText(file.getPath()));
		ContentValues values = new ContentValues();
		values.put("SurveyID", inSurveyID.toString());
		values.put("Name", reader.ReadToFollowing("Name") ? reader.ReadElementString() : "");
		values.put("Version", reader.ReadToFollowing("Version") ? Integer.parseInt(reader.ReadElementString()) : 0);
		values.put("Path", file.getPath());
		Database.GetInstance().getWritableDatabase().insertOrThrow("Surveys", null, values);
	}

	/** null when the survey is not stored */
	public String GetSurveyPath(Guid inSurveyID)
	{
		return Database.GetInstance().QueryString("SELECT Path FROM Surveys WHERE SurveyID = ?", inSurveyID.toString());
	}

	public String GetSurveyName(Guid inSurveyID)
	{
		return Database.GetInstance().QueryString("SELECT Name FROM Surveys WHERE SurveyID = ?", inSurveyID.toString());
	}
}
