/*
 * Holds the one stub server the tests share and the preference edit that points the app at it.
 * Server starts the server lazily, and Settings and Sync both call it, so whichever test comes
 * first pays for the start. Sync commits the settings and then runs a full poll of the server
 * blocks, so the stub address is in place before the poll reads it.
 */
package jaltadex.surveytogo;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

import jaltadex.surveytogo.android.GenInfo;
import jaltadex.surveytogo.compatability.Guid;
import jaltadex.surveytogo.compatability.RefObject;
import jaltadex.surveytogo.managers.DownloadManager;
import jaltadex.surveytogo.services.helpers.AuthInfoHeader;
import jaltadex.surveytogo.services.helpers.OnServerSyncProgress;
import stubserver.SyncServer;

/**
 * The tests' sync: the stub server started once on a free port, the settings pointed at it.
 */
public final class StubSync
{
	/**
	 * Fixed IDs the stub data holds: the surveyor, the survey, and the target image attachment
	 * used by the other tests.
	 */
	public static final Guid SurveyorID = new Guid("3f2a6c1e-8b4d-4e2a-9c7f-1a2b3c4d5e6f");
	public static final Guid SurveyID = new Guid("7d9e2f10-4c3b-4a5d-8e6f-0a1b2c3d4e5f");
	public static final Guid TargetID = new Guid("a1111111-1111-4111-8111-111111111111");

	private static SyncServer sServer;

	/**
	 * synchronized so two threads can't both see null and start two servers. Port 0 lets the
	 * system choose a free port, which GetPort reads back.
	 */
	public static synchronized SyncServer Server() throws Exception
	{
		if (sServer == null)
		{
			sServer = SyncServer.Start(0, new File("stubs/data"));
		}
		return sServer;
	}

	/** the settings, already pointed at the stub */
	public static SharedPreferences.Editor Settings() throws Exception
	{
		// Returns the editor uncommitted, so callers can add more keys before they commit, as
		// SyncTest does.
		Context context = JaltadexApplication.GetContext();
		return context.getSharedPreferences(GenInfo.PreferencesName, Context.MODE_PRIVATE).edit()
				.putString("settings_server_address", "http://localhost:" + Server().GetPort());
	}

	public static void Sync(OnServerSyncProgress inProgress) throws Exception
	{
		Settings().commit();
		// The RefObject starts out holding null.
		DownloadManager.CallPollServerBlocks(JaltadexApplication.GetContext(), inProgress, new RefObject<AuthInfoHeader>(null));
	}
}
