/*
 * Draws one card and its pin. Journey is the card's progress from its shelf slot toward its image
 * position: the card shrinks by 1 − Journey and moves linearly, while the pin grows over the last
 * quarter. The first Draw draws only the pin, and the second draws the shelf card and then the
 * pin.
 */
package jaltadex.surveytogo.android.renderers;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import jaltadex.surveytogo.android.drawables.SizeF;

class TermView {
	public PositionableContent Term;
	public SizeF ContentSize;
	/**
	 * cardScale is 1 − Journey, so the card stops drawing once Journey passes 0.98.
	 */
	public float Journey;
	public int ShelfIndex;

	public void Draw(Canvas inCanvas, Bitmap inPinImage, Paint inPinPaint,
			float inDisplayedVsPhysicalImageScale, Rect inTargetImageBounds,
			float inPinScale) {
		if (this.Term.Position != null) {
			float pinScale = 0;
			float appearPct = 0.75f;
			if (Journey > appearPct) {
				// Maps Journey 0.75 to 1 onto pin scale 0 to 1; for example, Journey 0.9 gives
				// 0.15 / 0.25 = 0.6.
				pinScale = (Journey - appearPct) / (1f - appearPct);
			}
			if (pinScale > 0.02f) {
				float pinWidth = inPinImage.getWidth() * pinScale * inPinScale;
				float pinHeight = inPinImage.getHeight() * pinScale
						* inPinScale;
				// Centres the pin on the position after converting original-image pixels to screen
				// pixels and offsetting by the image bounds.
				float pinPlotX = inTargetImageBounds.left
						+ (this.Term.Position.x * inDisplayedVsPhysicalImageScale)
						- pinWidth / 2;
				float pinPlotY = inTargetImageBounds.top
						+ (this.Term.Position.y * inDisplayedVsPhysicalImageScale)
						- pinHeight / 2;
				Rect pinRect = new Rect((int) pinPlotX, (int) pinPlotY,
						(int) (pinPlotX + pinWidth), (int) (pinPlotY + pinHeight));
				inCanvas.drawBitmap(inPinImage, null, pinRect, inPinPaint);
			}
		}
	}

	public void Draw(Canvas inCanvas, float inCardHeight, float inViewWidth,
			float inCardWidth, float inThickness, float inStackIndicatorHeight,
			int inTopShelfCardIndex, Paint inCardBgPaint,
			Paint inCardBorderPaint, Paint inCardShadowPaint,
			float inContentScale, Bitmap inPinImage, Paint inPinPaint,
			float inDisplayedVsPhysicalImageScale, Rect inTargetImageBounds,
			float inPinScale) {
		float cardScale = 1f - Journey;
		float pinScale = 0;
		float appearPct = 0.75f;
		if (Journey > appearPct) {
			pinScale = (Journey - appearPct) / (1f - appearPct);
		}
		if (cardScale > 0.02f) {
			float cardMiddleX = inViewWidth / 2;
			// Cards at or below the top shelf index share the top slot, and each card above it
			// sits one thickness higher. With indicator height 40, thickness 4, ShelfIndex 3 and
			// top index 1, the centre is 40 − 8 + cardHeight / 2.
			float cardMiddleY = inStackIndicatorHeight
					- ((this.ShelfIndex < inTopShelfCardIndex ? inTopShelfCardIndex
							: this.ShelfIndex) - inTopShelfCardIndex)
					* inThickness + inCardHeight / 2;
			if (this.Term.Position != null) {
				// Move the card from its shelf position towards its place on the image.
				float displayedX = inTargetImageBounds.left
						+ this.Term.Position.x
						* inDisplayedVsPhysicalImageScale;
				float displayedY = inTargetImageBounds.top
						+ this.Term.Position.y
						* inDisplayedVsPhysicalImageScale;
				// Linear interpolation: at Journey 0.5 the card centre is halfway between the
				// shelf and the target point.
				cardMiddleX += this.Journey * (displayedX - cardMiddleX);
				cardMiddleY += this.Journey * (displayedY - cardMiddleY);
			}
			inCanvas.save();
			// Scaling around the card centre shrinks the card in place, and the card and content
			// drawn after this are scaled with it.
			inCanvas.scale(cardScale, cardScale, cardMiddleX, cardMiddleY);

			// Narrows the card by 10% of its height on each side.
			float adjustment = inCardHeight * 0.10f;
			RectF cardRectf = new RectF(cardMiddleX + adjustment
					- inCardWidth / 2, cardMiddleY - inCardHeight / 2,
					cardMiddleX + inCardWidth / 2 - adjustment, cardMiddleY
							+ inCardHeight / 2);
			float cornerRadius = 0.3f * inCardHeight;
			float shadowOffset = inThickness * 0.5f;
			// The shadow is drawn half a thickness higher, then the rectangle moves back for the
			// background and border.
			cardRectf.offset(0f, -shadowOffset);
			inCanvas.drawRoundRect(cardRectf, cornerRadius, cornerRadius,
					inCardShadowPaint);
			cardRectf.offset(0f, shadowOffset);
			inCanvas.drawRoundRect(cardRectf, cornerRadius, cornerRadius,
					inCardBgPaint);
			inCanvas.drawRoundRect(cardRectf, cornerRadius, cornerRadius,
					inCardBorderPaint);
			inCanvas.scale(inContentScale, inContentScale, cardMiddleX,
					cardMiddleY);
			// After the extra content scale, the content's top-left is placed so that its centre
			// lands on the card centre.
			inCanvas.translate(cardMiddleX - ContentSize.Width / 2, cardMiddleY
					- ContentSize.Height / 2);

			Term.Content.Draw(inCanvas, ContentSize);
			// Restoring drops the card transforms, so the pin below is drawn at screen scale.
			inCanvas.restore();
		}
		if (pinScale > 0.02f) {
			float pinWidth = inPinImage.getWidth() * pinScale * inPinScale;
			float pinHeight = inPinImage.getHeight() * pinScale * inPinScale;
			float pinPlotX = inTargetImageBounds.left
					+ (this.Term.Position.x * inDisplayedVsPhysicalImageScale)
					- pinWidth / 2;
			float pinPlotY = inTargetImageBounds.top
					+ (this.Term.Position.y * inDisplayedVsPhysicalImageScale)
					- pinHeight / 2;
			Rect pinRect = new Rect((int) pinPlotX, (int) pinPlotY,
					(int) (pinPlotX + pinWidth), (int) (pinPlotY + pinHeight));
			inCanvas.drawBitmap(inPinImage, null, pinRect, inPinPaint);
		}
	}
}
