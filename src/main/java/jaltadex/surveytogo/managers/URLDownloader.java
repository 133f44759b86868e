/*
 * Downloads items that the server sent by URL. Each received file holds a URL, and what that URL
 * serves replaces the file in place. The attachment and subject-answer URL lists are downloaded
 * one after the other. Count, start, progress and end are reported to the optional progress
 * listener, and every byte is added to the caller's counter. The first failure logs and stops the
 * whole batch.
 */
package jaltadex.surveytogo.managers;

import jaltadex.surveytogo.android.Logger;
import jaltadex.surveytogo.compatability.Guid;
import jaltadex.surveytogo.compatability.RefObject;
import jaltadex.surveytogo.services.helpers.OnServerSyncProgress;
import jaltadex.surveytogo.services.proxy.TransferItemInfo;
import jaltadex.surveytogo.services.proxy.eTransferItemType;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Items sent as URLs arrive as files holding the URL; this replaces each with what the URL
 * serves.
 */
public class URLDownloader
{
	private static final URLDownloader sInstance = new URLDownloader();
	/** the progress slots files are shown in */
	private static final int Slots = 4;

	public static URLDownloader GetInstance()
	{
		return sInstance;
	}

	/** false when a download failed */
	public boolean HandleTransferItems(List<HashMap<Guid, TransferItemInfo>> inFilesTable, OnServerSyncProgress inProgress,
			RefObject<AtomicLong> ioDownloadedSize)
	{
		// The values are copied into a new list so that both item kinds can be numbered in one
		// sequence.
		List<TransferItemInfo> items = new ArrayList<TransferItemInfo>(inFilesTable.get(eTransferItemType.AttachmentURL.getValue()).values());
		items.addAll(inFilesTable.get(eTransferItemType.SubjectAnswerDataURL.getValue()).values());
		if (items.isEmpty())
		{
			return true;
		}
		try
		{
			if (inProgress != null)
			{
				inProgress.SetFileDownloadCount(items.size());
			}
			for (int i = 0; i < items.size(); i++)
			{
				// Files cycle through the slots. For example, the sixth file (i = 5) uses slot 1.
				int slot = i % Slots;
				String path = items.get(i).FileName;
				if (inProgress != null)
				{
					inProgress.SetFileDownloadInitialize(slot, i);
				}
				// The URL must be read and the connection opened before the file is rewritten,
				// because the same path first holds the URL and then the content.
				HttpURLConnection connection = (HttpURLConnection) new URL(FileManager.GetInstance().ReadText(path).trim()).openConnection();
				InputStream in = connection.getInputStream();
				if (inProgress != null)
				{
					// getContentLengthLong is -1 when the server sends no length.
					inProgress.SetFileDownloadStart(slot, connection.getContentLengthLong());
				}
				OutputStream out = new FileOutputStream(path);
				try
				{
					// The copy goes in 8 KB pieces, so a large file never sits in memory whole.
					byte[] buffer = new byte[8192];
					long done = 0;
					for (int read; (read = in.read(buffer)) > 0;)
					{
						out.write(buffer, 0, read);
						done += read;
						// The counter belongs to the caller, so it can sum bytes across all files
						// and calls.
						ioDownloadedSize.argvalue.addAndGet(read);
						if (inProgress != null)
						{
							inProgress.SetFileDownloadProgress(slot, i, done);
						}
					}
				}
				finally
				{
					// Both streams are closed even when the copy fails, the output first.
					out.close();
					in.close();
				}
				if (inProgress != null)
				{
					inProgress.SetFileDownloadEnd(slot);
				}
			}
			if (inProgress != null)
			{
				inProgress.SetFileDownloadDone();
			}
			return true;
		}
		catch (Exception ex)
		{
			Logger.LogException("HandleTransferItems", ex);
			// Files already downloaded in this batch keep their new content.
			return false;
		}
	}
}
