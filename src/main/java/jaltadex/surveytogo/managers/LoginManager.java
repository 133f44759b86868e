/*
 * Keeps the Users table from the server package and finds the logged-in surveyor in it. Update
 * upserts every received user with the time it was stored. GetSurveyor matches the user name from
 * the settings, ignoring case, and builds a Surveyor from that row. Users missing from a later
 * package stay stored, since nothing here deletes rows.
 */
package jaltadex.surveytogo.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import jaltadex.surveytogo.android.DAL.Database;
import jaltadex.surveytogo.android.GenInfo;
import jaltadex.surveytogo.compatability.Guid;
import jaltadex.surveytogo.compatability.STGObjectsHashmap;
import jaltadex.surveytogo.logic.Surveyor;
import jaltadex.surveytogo.services.proxy.User;
import jaltadex.surveytogo.services.proxy.Users;

/**
 * Keeps the package's users; the logged-in one is the user with the settings' user name.
 */
public class LoginManager
{
	private static final LoginManager sInstance = new LoginManager();

	public static LoginManager GetInstance()
	{
		return sInstance;
	}

	/** the name the surveyor logs in with */
	public static String getUserID()
	{
		return GenInfo.GetInstance().getUserName();
	}

	public void Update(STGObjectsHashmap inPackageDS)
	{
		Users users = (Users) inPackageDS.get("Users");
		if (users == null)
		{
			// A package without users leaves the stored users as they are.
			return;
		}
		for (User user : users)
		{
			ContentValues values = new ContentValues();
			values.put("OrgID", user.GetOrgID());
			values.put("UserID", user.GetUserID());
			values.put("OrgName", user.GetOrgEnglishName());
			values.put("UserName", user.GetUserName());
			values.put("HashedPassword", user.GetPassword());
			values.put("ExtRefID", user.GetExtRefID());
			values.put("OrgPropsFlags", user.GetOrgPropsFlags());
			values.put("OrgPropsRights", user.GetOrgPropsRights());
			values.put("OrgMaxFileSize", user.GetOrgMaxFileSize());
			values.put("DeviceID", user.GetDeviceID());
			values.put("OrgPropsPassword", user.GetOrgPropsPassword());
			values.put("LoginAttemptsCount", user.GetLoginAttemptsAllowedAmount());
			values.put("HashedPasswordAlt", user.GetPasswordAlt());
			values.put("UserType", user.GetUserType().getValue());
			values.put("FirstName", user.GetFirstName());
			values.put("LastName", user.GetLastName());
			// Stamps when this device stored the row, in epoch milliseconds.
			values.put("SyncDate", System.currentTimeMillis());
			values.put("OrgPropsFlags2", user.GetOrgPropsFlags2());
			values.put("ServerFeatureVersion", user.getServerFeatureVersion());
			values.put("IgnoreFakeGPSList", user.getIgnoreFakeGPSList());
			// CONFLICT_REPLACE swaps out any row that clashes on a unique key. So a user sent
			// again overwrites the old row instead of failing.
			Database.GetInstance().getWritableDatabase().insertWithOnConflict("Users", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}

	/** null while the logged-in user is not among the stored users */
	public Surveyor GetSurveyor()
	{
		// NOCASE lets the stored name match the settings' user name whatever its letter case.
		Cursor cursor = Database.GetInstance().Query("SELECT * FROM Users WHERE UserName = ? COLLATE NOCASE", getUserID());
		try
		{
			// If several rows match, only the first is used.
			if (!cursor.moveToFirst())
			{
				return null;
			}
			User user = new User(cursor);
			// Trimming removes the joining space when one part is empty. For example, "Ann" and ""
			// give "Ann", and two empty parts fall back to the user name.
			String name = (user.GetFirstName() + " " + user.GetLastName()).trim();
			return new Surveyor(new Guid(user.GetUserID()), name.length() > 0 ? name : user.GetUserName());
		}
		finally
		{
			cursor.close();
		}
	}
}
