/*
 * Installs received survey XML files in the "surveys" folder and indexes them in the Surveys table
 * by ID, with name, version and path. Loading looks the path up in the table and parses the file
 * again on each call. Deleting removes both the file and the row.
 */
package jaltadex.surveytogo.managers;

import android.content.ContentValues;

import jaltadex.surveytogo.android.DAL.Database;
import jaltadex.surveytogo.compatability.Guid;
import jaltadex.surveytogo.logic.Survey;
import jaltadex.surveytogo.logic.Surveys;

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
		// The file is named from the survey ID plus ".xml", so a new copy of a survey overwrites
		// the old file.
		File file = new File(FileManager.GetInstance().GetFilesDir("surveys"), inSurveyID + ".xml");
		FileManager.GetInstance().MoveFile(inTempPath, file);
		// The moved file is parsed to learn the name and version for the row. A parse failure
		// throws after the file has already been moved.
		Survey survey = ReadSurvey(file.getPath());
		ContentValues values = new ContentValues();
		values.put("SurveyID", inSurveyID.toString());
		values.put("Name", survey.getName());
		values.put("Version", survey.getVersion());
		values.put("Path", file.getPath());
		// insertOrThrow turns a failed insert into an exception for the caller.
		Database.GetInstance().getWritableDatabase().insertOrThrow("Surveys", null, values);
	}

	private static Survey ReadSurvey(String inPath) throws Exception
	{
		Surveys surveys = new Surveys();
		surveys.LoadFromXMLNoCollection(FileManager.GetInstance().ReadText(inPath));
		// Only the first survey found in the file is returned.
		return surveys.get(0);
	}

	/** the stored survey; throws when it is not stored or can't be read */
	public Survey LoadSurvey(Guid inSurveyID) throws Exception
	{
		String path = GetSurveyPath(inSurveyID);
		if (path == null)
		{
			throw new Exception("Could not load survey " + inSurveyID);
		}
		return ReadSurvey(path);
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
