/*
 * Converts between Date and ISO-like text. Output is always UTC with a Z; input ending in Z is
 * read as UTC, and input without it as the device's local time. Every access is synchronized
 * because SimpleDateFormat is not thread-safe.
 */
package jaltadex.surveytogo.compatability;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Dates in XML text. The formats hold the default time zone they were made in, so they are made
 * again when the device's zone changes.
 */
public final class XMLConvert
{
	private static SimpleDateFormat sUtcFormat;
	private static SimpleDateFormat sLocalFormat;

	static
	{
		RecreateFormatters();
	}

	public static synchronized void RecreateFormatters()
	{
		sUtcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		// The 'Z' in the pattern is only literal text, so the zone must be set to UTC for that
		// text to be true.
		sUtcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		sLocalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
	}

	public static synchronized String ToString(Date inDate)
	{
		return sUtcFormat.format(inDate);
	}

	/** UTC text with a trailing Z, else local time */
	public static synchronized Date ToDate(String inText) throws ParseException
	{
		return inText.endsWith("Z") ? sUtcFormat.parse(inText) : sLocalFormat.parse(inText);
	}
}
