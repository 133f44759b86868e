/*
 * Reads the app's settings from the private "settings" preferences file. Each setting is stored
 * under the entry name of its resource and falls back to that resource's own value when the key is
 * absent. GetInstance keeps one instance and replaces it whenever JaltadexApplication reports a
 * different context, so callers fetch it each time rather than keep it. The typed getters all go
 * through GetBool or GetString, which read the preferences again on every call, so a changed
 * setting shows on the next read.
 */
package jaltadex.surveytogo.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import jaltadex.surveytogo.JaltadexApplication;
import jaltadex.surveytogo.R;

/**
 * Device settings: the app's preferences, keyed by the names of their defaults in
 * res/values/settings.xml.
 */
public class GenInfo
{
	/**
	 * Whatever writes these settings must use this same file name for the reads here to see them.
	 */
	public static final String PreferencesName = "settings";

	private static GenInfo sInstance;
	private final Context mContext;

	private GenInfo(Context inContext)
	{
		mContext = inContext;
	}

	public static synchronized GenInfo GetInstance()
	{
		// made again for a new application, whose preferences may differ
		if (sInstance == null || sInstance.mContext != JaltadexApplication.GetContext())
		{
			sInstance = new GenInfo(JaltadexApplication.GetContext());
		}
		return sInstance;
	}

	private SharedPreferences Prefs()
	{
		return mContext.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
	}

	private boolean GetBool(int inResId)
	{
		Resources res = mContext.getResources();
		// The key is the resource's entry name, so R.bool.settings_debug is looked up as
		// "settings_debug", and the resource's own value is returned when that key was never
		// written.
		return Prefs().getBoolean(res.getResourceEntryName(inResId), res.getBoolean(inResId));
	}

	private String GetString(int inResId)
	{
		Resources res = mContext.getResources();
		return Prefs().getString(res.getResourceEntryName(inResId), res.getString(inResId));
	}

	public static boolean IsDebug()
	{
		// Static so callers such as Logger need no instance of their own.
		return GetInstance().GetBool(R.bool.settings_debug);
	}

	public String getServerAddress()
	{
		return GetString(R.string.settings_server_address);
	}

	public String getUserName()
	{
		return GetString(R.string.settings_user_name);
	}

	public String getPassword()
	{
		return GetString(R.string.settings_password);
	}

	public String getOrganization()
	{
		return GetString(R.string.settings_organization);
	}

	public boolean getGetBlocksASync()
	{
		return GetBool(R.bool.settings_get_blocks_async);
	}

	public boolean getGetAttachmentsAsURL()
	{
		return GetBool(R.bool.settings_get_attachments_as_url);
	}

	public boolean getGetSubjectAnswersAsURL()
	{
		return GetBool(R.bool.settings_get_subject_answers_as_url);
	}

	public boolean getCutScales()
	{
		return GetBool(R.bool.settings_cut_scales);
	}

	public boolean getPartialQuotas()
	{
		return GetBool(R.bool.settings_partial_quotas);
	}

	public boolean getQuotasInFile()
	{
		return GetBool(R.bool.settings_quotas_in_file);
	}

	public boolean getBreakServerSubjectsToFiles()
	{
		return GetBool(R.bool.settings_break_server_subjects_to_files);
	}

	public boolean GetDoNotAllowResetTask()
	{
		return GetBool(R.bool.settings_do_not_allow_reset_task);
	}
}
