/*
 * Stores quota buckets per survey in the Buckets table. An update gathers buckets from the
 * package's table and from XML bucket files. Then, inside one transaction, it deletes the survey's
 * rows (or all rows) and inserts the gathered buckets. Reading returns one survey's buckets with
 * their names, limits and counts.
 */
package jaltadex.surveytogo.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jaltadex.surveytogo.android.DAL.Database;
import jaltadex.surveytogo.compatability.Guid;
import jaltadex.surveytogo.compatability.STGObjectsHashmap;
import jaltadex.surveytogo.logic.Bucket;
import jaltadex.surveytogo.logic.Buckets;
import jaltadex.surveytogo.services.proxy.TransferItemInfo;

import java.util.HashMap;
import java.util.List;

/**
 * The surveys' quota buckets: name, limit and count.
 */
public class BucketManager
{
	private static final BucketManager sInstance = new BucketManager();

	public static BucketManager GetInstance()
	{
		return sInstance;
	}

	/**
	 * Replaces the buckets of the survey (of every survey for Guid.Empty) with those of the
	 * package's table and of the bucket files; when neither is there the stored ones stay.
	 */
	public void UpdateBucketsFromServerDS(Guid inSurveyID, HashMap<Guid, TransferItemInfo> inBucketFiles, Object inUnused1, Object inUnused2,
			STGObjectsHashmap inPackageDS) throws Exception
	{
		Buckets buckets = new Buckets();
		// Tracks whether any source arrived. An empty table still counts as arrived, so it clears
		// the stored buckets.
		boolean received = inPackageDS.get("Buckets") != null;
		if (received)
		{
			buckets.addAll((Buckets) inPackageDS.get("Buckets"));
		}
		if (inBucketFiles != null)
		{
			for (TransferItemInfo file : inBucketFiles.values())
			{
				// Every file's XML is loaded into the same collection that already holds the
				// table's buckets.
				buckets.LoadFromXML(FileManager.GetInstance().ReadText(file.FileName));
				received = true;
			}
		}
		if (!received)
		{
			return;
		}
		boolean all = inSurveyID.equals(Guid.Empty);
		SQLiteDatabase db = Database.GetInstance().getWritableDatabase();
		db.beginTransaction();
		try
		{
			// With Guid.Empty every row is deleted. Otherwise only this survey's rows go, and
			// other surveys keep theirs.
			db.delete("Buckets", all ? null : "SurveyID = ?", all ? null : new String[] { inSurveyID.toString() });
			for (Bucket bucket : buckets)
			{
				// In a single-survey update, received buckets that belong to other surveys are
				// skipped.
				if (all || bucket.SurveyID.equals(inSurveyID))
				{
					ContentValues values = new ContentValues();
					values.put("SurveyID", bucket.SurveyID.toString());
					values.put("Name", bucket.Name);
					values.put("QuotaLimit", bucket.Limit);
					values.put("QuotaCount", bucket.Count);
					db.insertOrThrow("Buckets", null, values);
				}
			}
			// Without this mark, endTransaction rolls back. So a failed insert leaves the old
			// buckets untouched.
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
	}

	public List<Bucket> GetBuckets(Guid inSurveyID)
	{
		Buckets buckets = new Buckets();
		Cursor cursor = Database.GetInstance().Query("SELECT Name, QuotaLimit, QuotaCount FROM Buckets WHERE SurveyID = ?", inSurveyID.toString());
		try
		{
			while (cursor.moveToNext())
			{
				Bucket bucket = new Bucket();
				// The survey ID is not selected from the row; it comes from the argument.
				bucket.SurveyID = inSurveyID;
				bucket.Name = cursor.getString(0);
				bucket.Limit = cursor.getInt(1);
				bucket.Count = cursor.getInt(2);
				buckets.add(bucket);
			}
		}
		finally
		{
			cursor.close();
		}
		return buckets;
	}
}
