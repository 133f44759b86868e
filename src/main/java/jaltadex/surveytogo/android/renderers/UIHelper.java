/*
 * Helpers for question renderers: loading an image file into a SampledBitmap and restyling
 * EditText boxes.
 */
package jaltadex.surveytogo.android.renderers;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.EditText;

import jaltadex.surveytogo.android.AndroidSurvey;
import jaltadex.surveytogo.logic.Question;

public final class UIHelper
{
	/**
	 * The image at the file's own size, as the renderer reads its pixels and regions at the
	 * positions of the file's pixels; null when there is no file or it is no image.
	 */
	public static SampledBitmap DecodeBitmap(Context inContext, AndroidSurvey inSurvey, Question inQuestion, String inPath)
	{
		SampledBitmap bitmap = new SampledBitmap();
		// The file is decoded at full resolution, so OriginalWidth and OriginalHeight equal the
		// bitmap's own size and GetLoadedVsOriginalScale gives 1.
		bitmap.Bitmap = inPath == null ? null : BitmapFactory.decodeFile(inPath);
		if (bitmap.Bitmap == null)
		{
			return null;
		}
		bitmap.OriginalWidth = bitmap.Bitmap.getWidth();
		bitmap.OriginalHeight = bitmap.Bitmap.getHeight();
		return bitmap;
	}

	/** a faint translucent box instead of the underline */
	public static void ConvertToTransSLD(EditText inEditText)
	{
		// Alpha 24 of 255 over black gives grey at about 9% opacity; setting a colour replaces the
		// whole background drawable, underline included.
		inEditText.setBackgroundColor(Color.argb(24, 0, 0, 0));
	}

	/** a box of a few lines, written from the top */
	public static void FixEditTextBox(EditText inEditText)
	{
		// Turning single-line mode off restores multi-line input, so the three-line minimum can
		// take effect.
		inEditText.setSingleLine(false);
		inEditText.setMinLines(3);
		inEditText.setGravity(Gravity.TOP | Gravity.START);
	}
}
