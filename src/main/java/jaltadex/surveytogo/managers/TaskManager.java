/*
 * Keeps tasks in the Tasks table, each serialized as XML in its Data column and tagged with its
 * task ID, surveyor and version. During a sync the stored versions go to the server. Removals are
 * then applied before the received tasks are upserted. Screens read a surveyor's tasks back by
 * parsing that XML, and subject lookups query the Subjects table by task, survey and surveyor.
 */
package jaltadex.surveytogo.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jaltadex.surveytogo.android.DAL.Database;
import jaltadex.surveytogo.compatability.Guid;
import jaltadex.surveytogo.compatability.RefObject;
import jaltadex.surveytogo.compatability.STGObjectsHashmap;
import jaltadex.surveytogo.compatability.XmlReader;
import jaltadex.surveytogo.logic.Task;
import jaltadex.surveytogo.logic.Tasks;
import jaltadex.surveytogo.services.proxy.ItemRemovingInfo;
import jaltadex.surveytogo.services.proxy.ItemRemovingInfos;
import jaltadex.surveytogo.services.proxy.ItemVerInfo;
import jaltadex.surveytogo.services.proxy.eItemType;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the surveyors' tasks, each as its own XML, and finds the subjects conducted for them.
 */
public class TaskManager
{
	private static final TaskManager sInstance = new TaskManager();

	public static TaskManager GetInstance()
	{
		return sInstance;
	}

	/** the version of each stored task; null when the database can't be read */
	public List<ItemVerInfo> GetBatchInfos()
	{
		List<ItemVerInfo> infos = new ArrayList<ItemVerInfo>();
		// Tasks are keyed by integer ID, so the Guid column is NULL; attachments do the reverse.
		return Database.GetInstance().AddVerInfos(infos, eItemType.Task, "SELECT NULL, TaskID, Version FROM Tasks") ? infos : null;
	}

	/** drops the tasks the server removed and stores the ones it sent */
	public void Update(STGObjectsHashmap inPackageDS, ItemRemovingInfos inRemovingInfos)
	{
		if (inRemovingInfos != null)
		{
			for (ItemRemovingInfo info : inRemovingInfos)
			{
				if (info.GetType() == eItemType.Task)
				{
					// Removals run before the inserts below, so a task that is both removed and
					// sent in the same package ends up stored.
					Database.GetInstance().getWritableDatabase().delete("Tasks", "TaskID = ?", new String[] { Integer.toString(info.GetItemIDInt()) });
				}
			}
		}
		Tasks tasks = (Tasks) inPackageDS.get("Tasks");
		if (tasks != null)
		{
			for (Task task : tasks)
			{
				UpdateTask(task);
			}
		}
	}

	public void UpdateTask(Task inTask)
	{
		RefObject<String> xml = new RefObject<String>(null);
		// SaveToXML hands its text back through the holder, and the text is read out of it after
		// the call.
		inTask.SaveToXML(xml);
		ContentValues values = new ContentValues();
		values.put("TaskID", inTask.getTaskID());
		values.put("SurveyorID", inTask.getSurveyorID().toString());
		values.put("Version", inTask.getVersion());
		values.put("Data", xml.argvalue);
		// Replacing on conflict turns the insert into an update for a task that is already stored.
		Database.GetInstance().getWritableDatabase().insertWithOnConflict("Tasks", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** the surveyor's tasks by task ID */
	public List<Task> GetTasks(Guid inSurveyorID) throws Exception
	{
		List<Task> tasks = new ArrayList<Task>();
		// Ordering by TaskID keeps the list in the same order on every call.
		Cursor cursor = Database.GetInstance().Query("SELECT Data FROM Tasks WHERE SurveyorID = ? ORDER BY TaskID", inSurveyorID.toString());
		try
		{
			while (cursor.moveToNext())
			{
				Task task = new Task();
				// A row whose XML can't be loaded throws out of the method, and the finally block
				// still closes the cursor.
				task.LoadFromXML(new XmlReader(cursor.getString(0)));
				tasks.add(task);
			}
		}
		finally
		{
			cursor.close();
		}
		return tasks;
	}

	/** the surveyor's latest subject for the task, or -1 */
	public int GetSubjectIDForTask(Task inTask, Guid inSurveyorID)
	{
		// Sorting by SubjectID in descending order puts the highest ID first, and that is the one
		// taken as the latest.
		return Database.GetInstance().QueryInt(-1, "SELECT SubjectID FROM Subjects WHERE TaskID = ? AND SurveyID = ? AND SurveyorID = ? ORDER BY SubjectID DESC",
				Integer.toString(inTask.getTaskID()), inTask.getSurveyID().toString(), inSurveyorID.toString());
	}

	/** -1 when the subject is not stored or has no server ID yet */
	public int GetSubjectServerIDBySubject(Guid inSurveyID, int inSubjectID)
	{
		int serverID = Database.GetInstance().QueryInt(-1, "SELECT ServerID FROM Subjects WHERE SubjectID = ? AND SurveyID = ?",
				Integer.toString(inSubjectID), inSurveyID.toString());
		// A ServerID of 0 or less counts as not yet assigned, so a stored 0 also gives -1.
		return serverID > 0 ? serverID : -1;
	}
}
