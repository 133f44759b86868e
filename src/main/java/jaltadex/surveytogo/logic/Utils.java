/*
 * Stateless static helpers used across the app. They turn numbers into display text (time spans,
 * file sizes), turn decimal text held in byte arrays into numbers, capture stack traces as text,
 * unbox integer lists into arrays, and set up activity windows. No helper keeps state, so they can
 * be called in any order and from anywhere.
 */
package jaltadex.surveytogo.logic;

import android.app.Activity;
import android.view.Window;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Locale;

public final class Utils
{
	/** major.minor.build.revision of the logic this client speaks */
	private static final String LogicVersion = "1.0.0.0";

	/** "hh:mm:ss", with days in front when there are any */
	public static String TimeSpanFromMilliSeconds(long inMilliSeconds)
	{
		long seconds = inMilliSeconds / 1000;
		// Hours wrap at 24 because whole days go in front. For example, 90061000 ms is 90061 s,
		// which gives 1 day and "01:01:01", returned as "1.01:01:01".
		String time = String.format(Locale.US, "%02d:%02d:%02d", (seconds / 3600) % 24, (seconds / 60) % 60, seconds % 60);
		return seconds >= 86400 ? (seconds / 86400) + "." + time : time;
	}

	/** the exception's text with its stack trace */
	public static String GetException(Exception inException)
	{
		StringWriter text = new StringWriter();
		inException.printStackTrace(new PrintWriter(text));
		return text.toString();
	}

	/** the number whose decimal text the bytes hold */
	public static int IntFromByteArray(byte[] inBytes)
	{
		// Trims first, so whitespace around the digits is accepted, while any other text throws
		// NumberFormatException. The bytes are decoded with the platform's default charset.
		return Integer.parseInt(new String(inBytes).trim());
	}

	public static long LongFromByteArray(byte[] inBytes)
	{
		return Long.parseLong(new String(inBytes).trim());
	}

	public static String getLogicVersionNoRevision()
	{
		return LogicVersion.substring(0, LogicVersion.lastIndexOf('.'));
	}

	public static int[] ToIntArray(List<Integer> inList)
	{
		int[] retVal = new int[inList.size()];
		for (int i = 0; i < retVal.length; i++)
		{
			// Unboxing throws NullPointerException if the list holds a null.
			retVal[i] = inList.get(i);
		}
		return retVal;
	}

	/** 512 gives "512 B", 1536 "1.5 KB" */
	public static String GetFileSizeString(long inSize)
	{
		String[] units = { "B", "KB", "MB", "GB" };
		double size = inSize;
		int unit = 0;
		// Stops at GB, so larger sizes stay in GB. For example, 5 TB shows as "5120.0 GB".
		while (size >= 1024 && unit < units.length - 1)
		{
			size /= 1024;
			unit++;
		}
		// Plain bytes print the exact count with no decimal. Every larger unit keeps one decimal,
		// so 1048576 gives "1.0 MB".
		return unit == 0 ? inSize + " B" : String.format(Locale.US, "%.1f %s", size, units[unit]);
	}

	/** the look all the app's screens share */
	public static void ApplySharedTheme(Activity inActivity)
	{
		inActivity.setTheme(android.R.style.Theme_Material_Light_DarkActionBar);
	}

	/** asks for the title bar before the content is set; true when the screen gets one */
	public static boolean AskCustomTitle(Activity inActivity)
	{
		// The result is the platform's answer, so callers should branch on it rather than assume
		// the bar is there.
		return inActivity.requestWindowFeature(Window.FEATURE_ACTION_BAR);
	}
}
