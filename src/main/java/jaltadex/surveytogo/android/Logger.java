/*
 * Writes log lines under one tag. Resource messages are formatted through the application's
 * context, plain traces through String.format, and debug traces only when the debug setting is on.
 */
package jaltadex.surveytogo.android;

import android.util.Log;

import jaltadex.surveytogo.JaltadexApplication;

/**
 * Traces to android.util.Log. Numbered messages are string resources formatted with their
 * arguments.
 */
public final class Logger
{
	private static final String Tag = "SurveyToGo";

	public static void LogError(int inResId, Object... inArgs)
	{
		Log.e(Tag, JaltadexApplication.GetContext().getString(inResId, inArgs));
	}

	public static void LogMessage(int inResId, Object... inArgs)
	{
		Log.i(Tag, JaltadexApplication.GetContext().getString(inResId, inArgs));
	}

	public static void AddDebugTrace(String inFormat, Object... inArgs)
	{
		// The debug setting is read from preferences on every call, so switching it on takes
		// effect without a restart.
		if (GenInfo.IsDebug())
		{
			Log.d(Tag, String.format(inFormat, inArgs));
		}
	}

	public static void AddTrace(String inFormat, Object... inArgs)
	{
		Log.i(Tag, String.format(inFormat, inArgs));
	}

	public static void LogException(String inMessage, Exception inException)
	{
		Log.e(Tag, inMessage, inException);
	}
}
