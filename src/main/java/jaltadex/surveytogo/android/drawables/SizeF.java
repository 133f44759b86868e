/*
 * A mutable width and height pair in floating-point pixels.
 */
package jaltadex.surveytogo.android.drawables;

public class SizeF
{
	public float Width;
	public float Height;

	public SizeF(float inWidth, float inHeight)
	{
		Width = inWidth;
		Height = inHeight;
	}
}
