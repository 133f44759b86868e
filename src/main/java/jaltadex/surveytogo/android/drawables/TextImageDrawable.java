/*
 * Lays the text out once, at construction, with an anti-aliased paint of the given size and
 * colour; Measure and Draw both reuse that layout.
 */
package jaltadex.surveytogo.android.drawables;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Text, styled or plain, laid out at its natural width (one line per line break).
 */
public class TextImageDrawable extends Drawable
{
	private final StaticLayout mLayout;

	/** the typeface is not used: the default one is kept */
	public TextImageDrawable(CharSequence inText, int inTextSizePx, int inColor, Typeface inTypeface)
	{
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(inTextSizePx);
		paint.setColor(inColor);
		// The desired width is that of the longest line, rounded up, so no line wraps; an empty
		// text measures 0 and is raised to 1 so the layout always gets a positive width.
		int width = (int) Math.ceil(Layout.getDesiredWidth(inText, paint));
		mLayout = StaticLayout.Builder.obtain(inText, 0, inText.length(), paint, Math.max(width, 1)).build();
	}

	@Override
	public SizeF Measure()
	{
		return new SizeF(mLayout.getWidth(), mLayout.getHeight());
	}

	@Override
	public void Draw(Canvas inCanvas, SizeF inSize)
	{
		mLayout.draw(inCanvas);
	}
}
