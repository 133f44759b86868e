package jaltadex.surveytogo.android.renderers;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.EditText;

import jaltadex.surveytogo.android.AndroidSurvey;
import jaltadex.surveytogo.logic.Question;

public final class UIHelper
{
	/**
	 * The image sampled down by powers of two while it stays larger than the screen; null when
	 * there is no file or it is no image.
	 */
	public static SampledBitmap DecodeBitmap(Context inContext, AndroidSurvey inSurvey, Question inQuestion, String inPath)
	{
		if (inPath == null)
		{
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(inPath, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
		{
			return null;
		}
		DisplayMetrics metrics = inContext.getResources().getDisplayMetrics();
		int screen = Math.max(metrics.widthPixels, metrics.heightPixels);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= screen)
		{
			options.inSampleSize *= 2;
		}
		SampledBitmap bitmap = new SampledBitmap();
		bitmap.Bitmap = BitmapFactory.decodeFile(inPath, options);
		bitmap.OriginalWidth = bounds.outWidth;
		bitmap.OriginalHeight = bounds.outHeight;
		return bitmap;
	}

	/** a faint translucent box instead of the underline */
	public static void ConvertToTransSLD(EditText inEditText)
	{
		inEditText.setBackgroundColor(Color.argb(24, 0, 0, 0));
	}

	/** a box of a few lines, written from the top */
	public static void FixEditTextBox(EditText inEditText)
	{
		inEditText.setSingleLine(false);
		inEditText.setMinLines(3);
		inEditText.setGravity(Gravity.TOP | Gravity.START);
	}
}
