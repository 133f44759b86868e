/*
 * One draggable card: its drawable, its position in top-left original-image pixels, and the region
 * it was placed in, which may be null.
 */
package jaltadex.surveytogo.android.renderers;

import android.graphics.PointF;

import jaltadex.surveytogo.android.drawables.Drawable;

public class PositionableContent {
	public PointF Position;
	public Drawable Content;
	public PositionTopicsOnImageRegion Region;
}
