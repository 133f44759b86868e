/*
 * Starts a worker thread that polls the server through DownloadManager, posting each progress
 * report to the status text on the UI thread. When the sync ends, the error message, or null, goes
 * back to the UI thread. There the surveyor's tasks are loaded into UILogic's shared list and the
 * task screen is opened. A sync error, or a failure to load tasks, stays on this screen as the
 * status text.
 */
package jaltadex.surveytogo;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import jaltadex.surveytogo.compatability.RefObject;
import jaltadex.surveytogo.managers.DownloadManager;
import jaltadex.surveytogo.managers.TaskManager;
import jaltadex.surveytogo.services.helpers.AuthInfoHeader;

/**
 * The app's start: syncs with the server off the UI thread, showing its progress, then opens
 * the task screen on the surveyor's tasks. A failed sync is shown here.
 */
public class MainForm extends JaltadexActivity
{
	private TextView mStatus;

	@Override
	public void onCreated(Bundle savedInstanceState)
	{
		setContentView(R.layout.frm_mainform);
		mStatus = findViewById(R.id.mainform_tv_status);
		mStatus.setText(R.string.mainform_msg_syncing);
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				// Null means success; any exception from the sync is turned into its message, so
				// the UI thread gets a plain string across threads.
				String error = null;
				try
				{
					DownloadManager.CallPollServerBlocks(MainForm.this, new SyncProgress(), new RefObject<AuthInfoHeader>(null));
				}
				catch (Exception ex)
				{
					error = ex.getMessage();
				}
				// Copied into a final local so the anonymous Runnable posted to the UI thread can
				// capture it.
				final String result = error;
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						SyncEnded(result);
					}
				});
			}
		}).start();
	}

	private void SyncEnded(String inError)
	{
		try
		{
			if (inError != null)
			{
				// Rethrown so that one catch reports both a failed sync and a failure while
				// reading the tasks, in the same status format.
				throw new Exception(inError);
			}
			UILogic.CurrentTasks = TaskManager.GetInstance().GetTasks(UILogic.GetInstance().GetSurveyor().getID());
		}
		catch (Exception ex)
		{
			mStatus.setText(getString(R.string.mainform_msg_sync_failed, ex.getMessage()));
			return;
		}
		// The task screen always begins at the first task; with zero tasks only the count "0" is
		// shown and no screen is opened.
		UILogic.CurrentTask = 0;
		mStatus.setText(getString(R.string.mainform_msg_tasks, UILogic.CurrentTasks.size()));
		if (!UILogic.CurrentTasks.isEmpty())
		{
			startActivity(new Intent(this, MainTaskForm.class));
		}
	}

	/**
	 * Progress arrives on the sync thread, so every update is posted to the UI thread before the
	 * TextView is touched.
	 */
	private void ShowStatus(final String inText)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mStatus.setText(inText);
			}
		});
	}

	private class SyncProgress extends DownloadManager.OnServerSyncProgressBase
	{
		@Override
		public void ReportPrimary(int inProgress, int inMaxProgress)
		{
			ShowStatus(getString(R.string.mainform_msg_sync_progress, inProgress));
		}

		@Override
		public void ReportSecondary(int inProgress, int inFileIndex, int inFileProgress, String inMessage)
		{
			// An empty secondary message leaves the last status on screen rather than blanking it.
			if (!inMessage.isEmpty())
			{
				ShowStatus(inMessage);
			}
		}
	}
}
