/*
 * Callers measure first and then pass a size to Draw, which an implementation may ignore.
 */
package jaltadex.surveytogo.android.drawables;

import android.graphics.Canvas;

/**
 * Content that knows its own size and draws itself at the canvas origin.
 */
public abstract class Drawable
{
	public abstract SizeF Measure();

	public abstract void Draw(Canvas inCanvas, SizeF inSize);
}
