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
}
