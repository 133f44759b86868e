/*
 * .NET-style string checks that accept null; a string made only of spaces is not empty here.
 */
package jaltadex.surveytogo.compatability;

public final class DotNetToJavaStringHelper
{
	public static boolean isNullOrEmpty(String string)
	{
		return string == null || string.length() == 0;
	}

	/** null-safe equality: two nulls are equal */
	public static boolean stringsEqual(String s1, String s2)
	{
		return s1 == null ? s2 == null : s1.equals(s2);
	}
}
