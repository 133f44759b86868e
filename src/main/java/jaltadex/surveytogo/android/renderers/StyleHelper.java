/*
 * Converts the fixed 18sp topic text size to pixels for the device's density and font scale,
 * truncated to an int.
 */
package jaltadex.surveytogo.android.renderers;

import android.content.Context;
import android.util.TypedValue;

public final class StyleHelper
{
	private static final float TopicTextSizeSp = 18;

	public static int GetTopicTextSizePx(Context inContext, AndroidQuestion inQuestion)
	{
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TopicTextSizeSp, inContext.getResources().getDisplayMetrics());
	}
}
