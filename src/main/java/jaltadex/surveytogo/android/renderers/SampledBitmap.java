/*
 * Pairs a bitmap with its source image's size; for example, a 400-wide load of a 1600-wide file
 * gives a scale of 0.25.
 */
package jaltadex.surveytogo.android.renderers;

import android.graphics.Bitmap;

/**
 * An image as loaded, with the size of the file's own image.
 */
public class SampledBitmap
{
	public Bitmap Bitmap;
	public int OriginalWidth;
	public int OriginalHeight;

	/** the loaded bitmap's pixels per pixel of the file's own image */
	public float GetLoadedVsOriginalScale()
	{
		return Bitmap.getWidth() / (float) OriginalWidth;
	}
}
