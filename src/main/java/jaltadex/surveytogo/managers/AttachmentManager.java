/*
 * Keeps attachment files in the app's "attachments" folder, each named by its attachment ID, and
 * records their versions in the Attachments table. During a sync, the stored versions are listed
 * for the server and server removals delete both file and row. ClearAndInsert rewrites the rows
 * for received attachments, and HandleFiles then moves the downloaded files to their paths. Both
 * sync steps log a failure and return false instead of throwing.
 */
package jaltadex.surveytogo.managers;

import android.content.ContentValues;

import jaltadex.surveytogo.android.DAL.Database;
import jaltadex.surveytogo.android.Logger;
import jaltadex.surveytogo.compatability.Guid;
import jaltadex.surveytogo.compatability.STGObjectsHashmap;
import jaltadex.surveytogo.services.proxy.ItemRemovingInfo;
import jaltadex.surveytogo.services.proxy.ItemRemovingInfos;
import jaltadex.surveytogo.services.proxy.ItemVerInfo;
import jaltadex.surveytogo.services.proxy.TransferItemInfo;
import jaltadex.surveytogo.services.proxy.eItemType;
import jaltadex.surveytogo.services.proxy.eTransferItemType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Survey attachments (images and such): one file per attachment ID, with its version.
 */
public class AttachmentManager
{
	private static final AttachmentManager sInstance = new AttachmentManager();

	public static AttachmentManager GetInstance()
	{
		return sInstance;
	}

	/** null when the database can't be read */
	public List<ItemVerInfo> GetCurrentAttachmentInfo()
	{
		List<ItemVerInfo> infos = new ArrayList<ItemVerInfo>();
		// Attachments are keyed only by Guid, so the integer-ID column is filled with 0. The task
		// query does the reverse and fills the Guid with NULL.
		return Database.GetInstance().AddVerInfos(infos, eItemType.Attachment, "SELECT AttachmentID, 0, Version FROM Attachments") ? infos : null;
	}

	public String GetFilePath(Guid inAttachmentID)
	{
		// GetFilesDir creates the folder on demand, but the file itself may not exist yet.
		return new File(FileManager.GetInstance().GetFilesDir("attachments"), inAttachmentID.toString()).getPath();
	}

	private void Delete(Guid inAttachmentID)
	{
		FileManager.GetInstance().DeleteFile(GetFilePath(inAttachmentID));
		// Removing a file or row that is absent does nothing. That is why Delete can serve both to
		// remove an attachment and to clear it before reinserting.
		Database.GetInstance().getWritableDatabase().delete("Attachments", "AttachmentID = ?", new String[] { inAttachmentID.toString() });
	}

	public void RemoveFiles(ItemRemovingInfos inRemovingInfos)
	{
		if (inRemovingInfos != null)
		{
			for (ItemRemovingInfo info : inRemovingInfos)
			{
				// Removal lists cover every item kind, and only attachment entries are handled
				// here.
				if (info.GetType() == eItemType.Attachment)
				{
					Delete(info.GetItemID());
				}
			}
		}
	}

	/** the received attachments, by file or by URL, replace their old rows and files */
	public boolean ClearAndInsert(STGObjectsHashmap inPackageDS, List<HashMap<Guid, TransferItemInfo>> inFilesTable)
	{
		try
		{
			// Attachments sent as files and attachments sent as URLs get the same kind of row, so
			// both lists are walked.
			for (eTransferItemType type : new eTransferItemType[] { eTransferItemType.Attachment, eTransferItemType.AttachmentURL })
			{
				for (TransferItemInfo info : inFilesTable.get(type.getValue()).values())
				{
					// This also deletes the old file, so HandleFiles must run after this method or
					// the newly moved file would be removed.
					Delete(info.ItemID);
					ContentValues values = new ContentValues();
					values.put("AttachmentID", info.ItemID.toString());
					values.put("Version", info.Version);
					// insertOrThrow raises an exception on a constraint error. The catch logs it
					// and returns false, and rows written before the error stay in place.
					Database.GetInstance().getWritableDatabase().insertOrThrow("Attachments", null, values);
				}
			}
			return true;
		}
		catch (Exception ex)
		{
			Logger.LogException("ClearAndInsert", ex);
			return false;
		}
	}

	/** moves the received files into place */
	public boolean HandleFiles(HashMap<Guid, TransferItemInfo> inFiles)
	{
		try
		{
			for (TransferItemInfo info : inFiles.values())
			{
				// FileName is the downloaded temp file, and MoveFile replaces any file already at
				// the target path.
				FileManager.GetInstance().MoveFile(info.FileName, new File(GetFilePath(info.ItemID)));
			}
			return true;
		}
		catch (Exception ex)
		{
			Logger.LogException("HandleFiles", ex);
			return false;
		}
	}
}
