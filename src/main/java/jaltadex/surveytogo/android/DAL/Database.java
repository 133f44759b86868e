/*
 * Opens the app's SQLite file through SQLiteOpenHelper, as one instance per application context.
 * onCreate builds every table from Schema the first time the file is made. Subjects are written as
 * a Subjects row, holding their XML in Data, plus one SubjectAnswers row per answer, always in a
 * single transaction. Server results arrive in a fixed order: AddServerResults first creates local
 * subjects and fills the server-ID-to-local-ID map. The file imports then use that map to attach
 * answer and score rows, and dependent rows are always removed before the subject row.
 */
package jaltadex.surveytogo.android.DAL;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import jaltadex.surveytogo.JaltadexApplication;
import jaltadex.surveytogo.R;
import jaltadex.surveytogo.android.Logger;
import jaltadex.surveytogo.android.controls.CustomAlertDialog;
import jaltadex.surveytogo.compatability.Guid;
import jaltadex.surveytogo.compatability.RefObject;
import jaltadex.surveytogo.compatability.XmlReader;
import jaltadex.surveytogo.logic.BucketSubject;
import jaltadex.surveytogo.logic.BucketSubjects;
import jaltadex.surveytogo.logic.Subject;
import jaltadex.surveytogo.logic.SubjectAnswer;
import jaltadex.surveytogo.logic.SubjectHeader;
import jaltadex.surveytogo.logic.Subjects;
import jaltadex.surveytogo.logic.eDeviceSetting;
import jaltadex.surveytogo.services.proxy.ItemVerInfo;
import jaltadex.surveytogo.services.proxy.ItemVerInfos;
import jaltadex.surveytogo.services.proxy.eItemType;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * The app's SQLite database. Tasks and subjects are kept as their own XML, beside the columns
 * they are looked up by.
 */
public class Database extends SQLiteOpenHelper
{
	/**
	 * Run in this order only once, when the database file is first created. Changing it does not
	 * alter an existing installation's tables.
	 */
	private static final String[] Schema = {
			"CREATE TABLE DeviceSettings (Setting TEXT, SubKey TEXT, Value TEXT, PRIMARY KEY (Setting, SubKey))",
			// the column order is the one User(Cursor) reads
			"CREATE TABLE Users (OrgID TEXT, UserID TEXT PRIMARY KEY, OrgName TEXT, UserName TEXT, HashedPassword BLOB, ExtRefID TEXT, "
					+ "OrgPropsFlags INTEGER, OrgPropsRights INTEGER, OrgMaxFileSize INTEGER, DeviceID INTEGER, OrgPropsPassword BLOB, "
					+ "LoginAttemptsCount INTEGER, HashedPasswordAlt BLOB, UserType INTEGER, FirstName TEXT, LastName TEXT, SyncDate INTEGER, "
					+ "OrgPropsFlags2 INTEGER, ServerFeatureVersion INTEGER, IgnoreFakeGPSList TEXT)",
			"CREATE TABLE Surveys (SurveyID TEXT PRIMARY KEY, Name TEXT, Version INTEGER, Path TEXT)",
			"CREATE TABLE Attachments (AttachmentID TEXT PRIMARY KEY, Version INTEGER)",
			"CREATE TABLE Tasks (TaskID INTEGER PRIMARY KEY, SurveyorID TEXT, Version INTEGER, Data TEXT)",
			"CREATE TABLE Buckets (SurveyID TEXT, Name TEXT, QuotaLimit INTEGER, QuotaCount INTEGER)",
			"CREATE TABLE Subjects (SubjectID INTEGER PRIMARY KEY AUTOINCREMENT, ServerID INTEGER, SurveyID TEXT, SurveyorID TEXT, "
					+ "TaskID INTEGER, ParentID INTEGER, Version INTEGER, SyncID TEXT, Completed INTEGER, Uploading INTEGER DEFAULT 0, Data TEXT)",
			"CREATE TABLE SubjectAnswers (SubjectID INTEGER, QuestionID INTEGER, TopicScaleID INTEGER, TopicsOrder TEXT, AnswerText TEXT, "
					+ "PRIMARY KEY (SubjectID, QuestionID))",
			"CREATE TABLE SubjectScores (SubjectID INTEGER, Name TEXT, Score INTEGER)",
			"CREATE TABLE BucketSubjects (SubjectID INTEGER, BucketName TEXT)",
			"CREATE TABLE TaskLogs (Action TEXT, SurveyID TEXT, TaskID INTEGER, Text TEXT, SubjectID INTEGER, Date INTEGER)",
			"CREATE TABLE SubjectLogs (Action TEXT, SurveyID TEXT, DeviceIndex TEXT, Text TEXT, Date INTEGER)",
			"CREATE TABLE MiscData (Type INTEGER, DataXML TEXT, Date INTEGER)" };

	/**
	 * These column orders are the field order used when a file's rows are read without names.
	 */
	private static final String[] AnswerColumns = { "SubjectID", "QuestionID", "TopicScaleID", "TopicsOrder", "AnswerText" };
	private static final String[] ScoreColumns = { "SubjectID", "Name", "Score" };

	private static Database sInstance;
	private final Context mContext;

	private Database(Context inContext)
	{
		// The file name and version 1 fix which database file is opened; onCreate runs only when
		// that file does not exist yet.
		super(inContext, "surveytogo.db", null, 1);
		mContext = inContext;
	}

	public static synchronized Database GetInstance()
	{
		// made again for a new application, whose database is another file
		if (sInstance == null || sInstance.mContext != JaltadexApplication.GetContext())
		{
			sInstance = new Database(JaltadexApplication.GetContext());
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase inDb)
	{
		for (String sql : Schema)
		{
			inDb.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase inDb, int inOldVersion, int inNewVersion)
	{
	}

	/** tells the user when the database can't be opened */
	public void CheckForDBIssue(Activity inActivity)
	{
		try
		{
			// Opening for writing creates the file and runs onCreate if needed. Only an
			// SQLiteException is caught, and it is shown to the user.
			getWritableDatabase();
		}
		catch (SQLiteException ex)
		{
			Logger.LogException("CheckForDBIssue", ex);
			new CustomAlertDialog(inActivity).SetTitle(R.string.error).SetMessage(R.string.database_error).SetPositiveButton(R.string.ok, null).show();
		}
	}

	public Cursor Query(String inSql, String... inArgs)
	{
		// The caller owns the returned cursor and must close it, as the helpers below do in
		// finally.
		return getReadableDatabase().rawQuery(inSql, inArgs);
	}

	/** the first column of the first row, or inDefault when there is none */
	public int QueryInt(int inDefault, String inSql, String... inArgs)
	{
		Cursor cursor = Query(inSql, inArgs);
		try
		{
			// The isNull check makes a NULL value give the default rather than 0. For example, a
			// missing subject gives IsSubjectUploading the default 0, so it reads as false.
			return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : inDefault;
		}
		finally
		{
			cursor.close();
		}
	}

	public String QueryString(String inSql, String... inArgs)
	{
		Cursor cursor = Query(inSql, inArgs);
		try
		{
			// Null covers both cases, a missing row and a NULL value, so callers cannot tell them
			// apart.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
		finally
		{
			cursor.close();
		}
	}

	public void InsDeviceSetting(eDeviceSetting inSetting, String inSubKey, String inValue)
	{
		ContentValues values = new ContentValues();
		values.put("Setting", inSetting.toString());
		values.put("SubKey", inSubKey);
		values.put("Value", inValue);
		// (Setting, SubKey) is the primary key, so writing the same pair again replaces the old
		// value instead of adding a row.
		getWritableDatabase().insertWithOnConflict("DeviceSettings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public String GetDeviceSetting(eDeviceSetting inSetting, String inSubKey)
	{
		return QueryString("SELECT Value FROM DeviceSettings WHERE Setting = ? AND SubKey = ?", inSetting.toString(), inSubKey);
	}

	/**
	 * Adds an info per row of a query that selects the Guid ID, the int ID and the version;
	 * false when the database can't be read.
	 */
	public boolean AddVerInfos(List<ItemVerInfo> ioInfos, eItemType inType, String inSql, String... inArgs)
	{
		try
		{
			Cursor cursor = Query(inSql, inArgs);
			try
			{
				while (cursor.moveToNext())
				{
					// Column 0 is read as a Guid string unless NULL; column 1 is the int ID and
					// column 2 the version. Any exception is logged and reported as false.
					ioInfos.add(new ItemVerInfo(inType, cursor.isNull(0) ? Guid.Empty : new Guid(cursor.getString(0)), cursor.getInt(1),
							cursor.getInt(2)));
				}
			}
			finally
			{
				cursor.close();
			}
			return true;
		}
		catch (Exception ex)
		{
			Logger.LogException("AddVerInfos " + inType, ex);
			return false;
		}
	}

	public ItemVerInfos GetSurveyVerInfos()
	{
		ItemVerInfos infos = new ItemVerInfos();
		// Null rather than a partial list when reading fails, so callers can tell a failure from
		// an empty table.
		return AddVerInfos(infos, eItemType.Survey, "SELECT SurveyID, 0, Version FROM Surveys") ? infos : null;
	}

	/** the versions of the subjects the server returned to the surveyor */
	public boolean ReadServerResultsVersions(Guid inSurveyorID, ItemVerInfos ioInfos)
	{
		// Only subjects that came from the server (ServerID > 0) take part, each reported by its
		// server ID and not by a Guid.
		return AddVerInfos(ioInfos, eItemType.Subject, "SELECT NULL, ServerID, Version FROM Subjects WHERE ServerID > 0 AND SurveyorID = ?",
				inSurveyorID.toString());
	}

	/** the versions of the subjects a supervisor synced to this device */
	public boolean GetSyncedSubjectInfos(Guid inSurveyorID, ItemVerInfos ioInfos)
	{
		return AddVerInfos(ioInfos, eItemType.SyncedSubject, "SELECT SyncID, 0, Version FROM Subjects WHERE SyncID IS NOT NULL AND SurveyorID = ?",
				inSurveyorID.toString());
	}

	/** inserts or updates the subject with its answers; a new subject gets its local ID */
	public void SaveSubject(Subject inSubject)
	{
		// Everything below commits together or not at all, so a subject is never left without its
		// answers.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try
		{
			ContentValues values = new ContentValues();
			values.put("ServerID", inSubject.getServerID());
			values.put("SurveyID", inSubject.getSurveyID().toString());
			values.put("SurveyorID", inSubject.getSurveyorID().toString());
			values.put("TaskID", inSubject.getTaskID());
			values.put("ParentID", inSubject.getParentID());
			values.put("Version", inSubject.getVersion());
			values.put("SyncID", inSubject.getSyncID() == null ? null : inSubject.getSyncID().toString());
			values.put("Completed", inSubject.getCompleted());
			// An ID of 0 or less means the subject is not stored yet. The insert gives it its row
			// ID, for example 7, and the XML and answers below are then written under 7.
			if (inSubject.getID() <= 0)
			{
				inSubject.setID((int) db.insertOrThrow("Subjects", null, values));
			}
			String id = Integer.toString(inSubject.getID());
			RefObject<String> xml = new RefObject<String>(null);
			// The XML is produced after the ID is set, so it reflects the subject as stored,
			// including a freshly assigned ID.
			inSubject.SaveToXML(xml);
			values.put("Data", xml.argvalue);
			db.update("Subjects", values, "SubjectID = ?", new String[] { id });
			// Old answers are deleted and the current ones inserted, so an answer removed from the
			// subject also disappears from the table.
			db.delete("SubjectAnswers", "SubjectID = ?", new String[] { id });
			for (SubjectAnswer answer : inSubject.getAnswers().values())
			{
				ContentValues row = new ContentValues();
				row.put("SubjectID", inSubject.getID());
				row.put("QuestionID", answer.getQuestionID());
				row.put("TopicScaleID", answer.getTopicScaleID());
				row.put("TopicsOrder", answer.getTopicsOrder());
				row.put("AnswerText", answer.getAnswerText());
				db.insertOrThrow("SubjectAnswers", null, row);
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}
	/** the subject with its answers, or null when there is none */
	public Subject LoadSubject(int inSubjectID) throws Exception
	{
		String xml = QueryString("SELECT Data FROM Subjects WHERE SubjectID = ?", Integer.toString(inSubjectID));
		if (xml == null)
		{
			return null;
		}
		Subject subject = new Subject();
		subject.LoadFromXML(new XmlReader(xml));
		// The row's key replaces any ID read from the XML, so the subject always carries its local
		// ID.
		subject.setID(inSubjectID);
		Cursor cursor = Query("SELECT QuestionID, TopicScaleID, TopicsOrder, AnswerText FROM SubjectAnswers WHERE SubjectID = ?",
				Integer.toString(inSubjectID));
		try
		{
			while (cursor.moveToNext())
			{
				// Answer rows are applied on top of what the XML gave, so the SubjectAnswers table
				// decides each question's final answer.
				SubjectAnswer answer = subject.GetAnswer(cursor.getInt(0));
				answer.setTopicScaleID(cursor.getInt(1));
				answer.setTopicsOrder(cursor.getString(2));
				answer.setAnswerText(cursor.getString(3));
			}
		}
		finally
		{
			cursor.close();
		}
		return subject;
	}

	/** null when the surveyor has no such subject of the survey */
	public SubjectHeader GetSubjectHeader(Guid inSurveyID, Guid inSurveyorID, int inSubjectID, boolean inUnused)
	{
		int subjectID = QueryInt(-1, "SELECT SubjectID FROM Subjects WHERE SubjectID = ? AND SurveyID = ? AND SurveyorID = ?",
				Integer.toString(inSubjectID), inSurveyID.toString(), inSurveyorID.toString());
		// -1 never collides with a real ID, because the AUTOINCREMENT keys start at 1.
		return subjectID == -1 ? null : new SubjectHeader(subjectID);
	}

	public boolean IsSubjectUploading(int inSubjectID)
	{
		return QueryInt(0, "SELECT Uploading FROM Subjects WHERE SubjectID = ?", Integer.toString(inSubjectID)) != 0;
	}

	/** deletes the subjects a condition on the Subjects table picks, with all that hangs on them */
	public void DeleteSubjects(String inWhere, String... inArgs)
	{
		SQLiteDatabase db = getWritableDatabase();
		// The caller's condition, with its placeholders, is reused in each statement, so the same
		// inArgs bind to every delete.
		String picked = "SubjectID IN (SELECT SubjectID FROM Subjects WHERE " + inWhere + ")";
		db.beginTransaction();
		try
		{
			// The dependent tables go first, because their subquery looks in Subjects. Deleting
			// the subject rows first would make it match nothing and leave those rows behind.
			db.delete("SubjectAnswers", picked, inArgs);
			db.delete("SubjectScores", picked, inArgs);
			db.delete("BucketSubjects", picked, inArgs);
			db.delete("Subjects", inWhere, inArgs);
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	public void DeleteSyncedBySupervisor(Guid inSyncID)
	{
		DeleteSubjects("SyncID = ?", inSyncID.toString());
	}

	public void DeleteServerResults(int[] inServerIDs)
	{
		for (int serverID : inServerIDs)
		{
			// Each server ID is deleted in its own transaction, so a failure partway leaves the
			// earlier ones deleted.
			DeleteSubjects("ServerID = ?", Integer.toString(serverID));
		}
	}

	/**
	 * Stores the returned subjects as new local subjects, mapping their server and original IDs
	 * to the local ones, and their bucket rows.
	 */
	public void AddServerResults(Subjects inSubjects, BucketSubjects inBucketSubjects, Hashtable<Integer, Integer> ioServerIDtoSubjectID,
			Hashtable<Integer, Integer> ioOriginalIDtoSubjectID, Hashtable<Guid, Guid> ioExistingSurveyorIDs, boolean inUseTransaction)
	{
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try
		{
			for (Subject subject : inSubjects)
			{
				// The incoming ID is kept only for the map. Setting the ID to 0 makes SaveSubject
				// insert a new local row, for example server subject 900 with original ID 4
				// becoming local 15.
				int originalID = subject.getID();
				subject.setID(0);
				// SaveSubject opens its own transaction, nested inside this one, so every subject
				// commits only when the outer transaction does.
				SaveSubject(subject);
				ioServerIDtoSubjectID.put(subject.getServerID(), subject.getID());
				ioOriginalIDtoSubjectID.put(originalID, subject.getID());
				// Used as a set: each surveyor ID is both key and value.
				ioExistingSurveyorIDs.put(subject.getSurveyorID(), subject.getSurveyorID());
			}
			if (inBucketSubjects != null)
			{
				for (BucketSubject row : inBucketSubjects)
				{
					// A bucket row names its subject by server ID. Rows whose server ID is not in
					// the map, including entries made by earlier calls, are skipped.
					Integer subjectID = ioServerIDtoSubjectID.get(row.SubjectID);
					if (subjectID != null)
					{
						ContentValues values = new ContentValues();
						values.put("SubjectID", subjectID);
						values.put("BucketName", row.BucketName);
						db.insertOrThrow("BucketSubjects", null, values);
					}
				}
			}
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	/**
	 * Answer rows of a server file. With inUseNames the row's fields are read by their element
	 * names, else by their order (SubjectID, QuestionID, TopicScaleID, TopicsOrder, AnswerText).
	 * Counts the rows stored per local subject.
	 */
	public void InsertSubjectAnswersFromFile(File inFile, HashMap<Integer, Integer> ioSubjectIdToAnswerCount,
			Hashtable<Integer, Integer> inServerIDtoSubjectID, boolean inUseNames)
	{
		ImportRows(inFile, "SubjectAnswer", "SubjectAnswers", AnswerColumns, inUseNames, inServerIDtoSubjectID, ioSubjectIdToAnswerCount);
	}

	public void InsertSubjectScoresFromFile(File inFile, Hashtable<Integer, Integer> inServerIDtoSubjectID)
	{
		ImportRows(inFile, "SubjectScore", "SubjectScores", ScoreColumns, true, inServerIDtoSubjectID, new HashMap<Integer, Integer>());
	}

	/** rows whose SubjectID (a server ID) has no local subject are skipped; errors are logged */
	private void ImportRows(File inFile, String inRowName, String inTable, String[] inColumns, boolean inUseNames,
			Hashtable<Integer, Integer> inServerIDtoSubjectID, HashMap<Integer, Integer> ioCounts)
	{
		try
		{
			Reader file = new InputStreamReader(new FileInputStream(inFile), "UTF-8");
			try
			{
				XmlReader reader = new XmlReader(file);
				while (reader.ReadToFollowing(inRowName))
				{
					XmlReader row = reader.ReadSubtree();
					// Steps onto the row's first node before the field loop, so the loop starts
					// inside the row.
					row.next();
					HashMap<String, String> fields = new HashMap<String, String>();
					while (row.next())
					{
						if (row.IsStartElement())
						{
							// Read by position, the nth field goes to inColumns[n]; in an answer
							// row, the third element becomes TopicScaleID.
							fields.put(inUseNames ? row.getName() : inColumns[fields.size()], row.ReadElementString());
						}
					}
					// A missing or non-numeric SubjectID throws. The exception is caught below,
					// which stops the rest of the file while keeping the rows already inserted.
					Integer subjectID = inServerIDtoSubjectID.get(Integer.parseInt(fields.get("SubjectID")));
					if (subjectID != null)
					{
						ContentValues values = new ContentValues();
						for (String column : inColumns)
						{
							values.put(column, fields.get(column));
						}
						// The server ID from the file is overwritten with the local ID. For
						// example, server 500 mapped to local 12 is stored under 12.
						values.put("SubjectID", subjectID);
						// The REPLACE acts only on SubjectAnswers, keyed by (SubjectID,
						// QuestionID), where a repeated question replaces the earlier row.
						// SubjectScores has no key, so every row is added.
						getWritableDatabase().insertWithOnConflict(inTable, null, values, SQLiteDatabase.CONFLICT_REPLACE);
						Integer count = ioCounts.get(subjectID);
						// Counted per local subject on every insert, including rows that replaced
						// an earlier one.
						ioCounts.put(subjectID, count == null ? 1 : count + 1);
					}
				}
			}
			finally
			{
				file.close();
			}
		}
		catch (Exception ex)
		{
			Logger.LogException("ImportRows " + inTable, ex);
		}
	}

	/** maps the local ID of each subject with one of the server IDs to that server ID */
	public boolean SelSubjectIDServerID(int[] inServerIDs, HashMap<Integer, Integer> outSubjectIDServerID)
	{
		for (int serverID : inServerIDs)
		{
			// Server IDs with no local subject are left out of the map. If several subjects share
			// a server ID, only the first row found is used. The result is always true.
			int subjectID = QueryInt(-1, "SELECT SubjectID FROM Subjects WHERE ServerID = ?", Integer.toString(serverID));
			if (subjectID != -1)
			{
				outSubjectIDServerID.put(subjectID, serverID);
			}
		}
		return true;
	}

	/** children that point at a parent by its server ID are pointed at its local ID */
	public void UpdateChildSubjectsParentID(int[] inServerIDs, int[] inSubjectIDs)
	{
		// The two arrays run in parallel: inSubjectIDs[i] is the local ID for inServerIDs[i].
		for (int i = 0; i < inServerIDs.length; i++)
		{
			Cursor cursor = Query("SELECT SubjectID FROM Subjects WHERE ParentID = ?", Integer.toString(inServerIDs[i]));
			try
			{
				while (cursor.moveToNext())
				{
					Subject child = LoadSubject(cursor.getInt(0));
					child.setParentID(inSubjectIDs[i]);
					// Saving rewrites the child's ParentID column and its XML together. A failure
					// stops the rest of that parent's children only, and the loop goes on with the
					// next parent.
					SaveSubject(child);
				}
			}
			catch (Exception ex)
			{
				Logger.LogException("UpdateChildSubjectsParentID", ex);
			}
			finally
			{
				cursor.close();
			}
		}
	}
}
