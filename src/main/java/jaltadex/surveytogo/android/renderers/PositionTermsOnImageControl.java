/*
 * Shows a target image beneath a shelf of term cards, and lets the user tap the image to place
 * terms on it. A tap on an eligible spot moves the top shelf term there; in unordered mode, a tap
 * on a placed pin sends that term back to the shelf. Each move sets the term's Position and Region
 * and calls every registered TermPositionedListener. Each move then runs a short animation that
 * redraws the view. onMeasure must run DetermineShelfBounds before the shelf height and image
 * bounds are used, because those depend on the card sizes it caches.
 */
package jaltadex.surveytogo.android.renderers;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.nineoldandroids.animation.ValueAnimator;

import jaltadex.surveytogo.UILogic;
import jaltadex.surveytogo.android.drawables.SizeF;
import jaltadex.surveytogo.compatability.RefObject;
import jaltadex.surveytogo.execute_engine.ExecuteQuestion;
import jaltadex.surveytogo.logic.eUIPartsSubType;

import java.util.ArrayList;

public class PositionTermsOnImageControl extends View {

	/**
	 * All terms in constructor order, with ShelfIndex matching that order; drawing walks this list
	 * from last to first.
	 */
	ArrayList<TermView> mTerms = new ArrayList<TermView>();
	/**
	 * A stack whose last element is the top card; the constructor fills it in reverse, so the
	 * first term given is taken first.
	 */
	ArrayList<TermView> mTermsOnShelf = new ArrayList<TermView>();
	SampledBitmap mTargetImage;
	SampledBitmap mPinImage;
	Paint mPaint;
	Paint mShelfBgPaint;
	Paint mCardBgPaint;
	Paint mCardBorderPaint;
	Paint mCardShadowPaint;
	/**
	 * Set by DetermineShelfBounds: the downscale factor for card content, and the largest card
	 * height and padded width after scaling.
	 */
	float mTermPaintFactor;
	int mMaxTermHeight;
	int mMaxTermWidth;

	GestureDetectorCompat mGestureDetector;

	/**
	 * When true, taps on pixels with zero alpha in the target bitmap are rejected.
	 */
	boolean mIgnoreTransparentRegions;
	PositionTopicsOnImageRegions mRegions;
	ExecuteQuestion mQuestion;

	/**
	 * In unordered mode no card shelf takes height, and tapping a placed pin returns its term to
	 * the shelf.
	 */
	boolean mUnorderedMode;

	ArrayList<TermPositionedListener> mListeners = new ArrayList<TermPositionedListener>();

	/**
	 * Called after a term is given a position and region, or after it is sent back to the shelf
	 * with both cleared.
	 */
	public interface TermPositionedListener {
		public void OnTermPositioned(PositionableContent inTerm);

		public void OnTermUnPositioned(PositionableContent inTerm);
	}

	public PositionTermsOnImageControl(ExecuteQuestion inQuestion, Context context, SampledBitmap inTargetImage,
			boolean inIgnoreTransparentRegions, boolean inUnorderedMode, PositionTopicsOnImageRegions inAcceptedRegions,
			SampledBitmap inPinImage, ArrayList<PositionableContent> inTerms) {
		super(context);

		mTargetImage = inTargetImage;
		mIgnoreTransparentRegions = inIgnoreTransparentRegions;
		mUnorderedMode = inUnorderedMode;
		mPinImage = inPinImage;
		mRegions = inAcceptedRegions;
		mQuestion = inQuestion;

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
		mShelfBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mShelfBgPaint.setStyle(Paint.Style.FILL);
		mShelfBgPaint.setColor(0xFF283593);

		mCardBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCardBgPaint.setStyle(Paint.Style.FILL);
		mCardBgPaint.setColor(0xFFE8EAF6);

		mCardBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCardBorderPaint.setStyle(Paint.Style.STROKE);
		mCardBorderPaint.setColor(0xFF5C6BC0);

		mCardShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCardShadowPaint.setStyle(Paint.Style.FILL);
		mCardShadowPaint.setColor(0xEE9FA8DA);

		// Shelf indexes follow input order, so ShelfIndex 0 is the first term given.
		int iTerm = 0;
		for (PositionableContent term : inTerms) {
			TermView tv = new TermView();
			tv.Term = term;
			tv.ShelfIndex = iTerm;
			iTerm++;
			mTerms.add(tv);
		}

		for (int i = mTerms.size() - 1; i >= 0; i--) {
			TermView term = mTerms.get(i);
			mTermsOnShelf.add(term); // Cards coming from above (top down)
		}

		GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

			// Returning true here claims the gesture, so the detector goes on to get the events
			// that lead to onSingleTapUp.
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				onTap(e);
				return super.onSingleTapUp(e);
			}
		};
		mGestureDetector = new GestureDetectorCompat(getContext(), gestureListener);
	}

	public ArrayList<TermView> GetTerms() {
		return mTerms;
	}

	public void AddOnPositionedListener(TermPositionedListener inListener) {
		mListeners.add(inListener);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Let the GestureDetector interpret this event
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * Works in three coordinate spaces: view pixels, loaded-bitmap pixels used for the eligibility
	 * tests, and original-image units stored in Term.Position.
	 */
	void onTap(MotionEvent e) {
		float xPos = e.getX();
		float yPos = e.getY();

		Rect imageBounds = GetPaintedImageBounds();
		RefObject<PositionTopicsOnImageRegion> region = new RefObject<PositionTopicsOnImageRegion>(null);
		RefObject<TermView> draggedTerm = new RefObject<TermView>(null);
		if (imageBounds.contains((int) xPos, (int) yPos)) {
			xPos -= imageBounds.left;
			yPos -= imageBounds.top;

			// Translate from screen to image coordinates
			float displayedVsPhysicalImageScale = imageBounds.width() / (float) mTargetImage.Bitmap.getWidth();
			// Example: painted width 500 over a 1000 px bitmap gives scale 0.5, so a tap 100 px
			// right of the image's left edge maps to bitmap x 200.
			float physX = xPos / displayedVsPhysicalImageScale;
			float physY = yPos / displayedVsPhysicalImageScale;

			// Drop only allowed in the accepted regions
			if (IsEligibleTermPosition(physX, physY, region, draggedTerm)) {

				// A null outTerm means no placed pin was hit, which is always the case outside
				// unordered mode, so the tap places a shelf term.
				if (draggedTerm.argvalue == null) {
					if (mTermsOnShelf.size() > 0) {
						// Dropped a term from the dock onto an accepted region
						// animate to the target position
						int index = mTermsOnShelf.size() - 1;
						// Takes the top card, the last element of the shelf list.
						TermView term = mTermsOnShelf.get(index);
						mTermsOnShelf.remove(index);
						// Converts bitmap pixels to original-image units; with a
						// loaded-to-original scale of 0.5, bitmap x 200 is stored as 400.
						float loadedVsPhysicalImageScale = mTargetImage.GetLoadedVsOriginalScale();
						physX /= loadedVsPhysicalImageScale;
						physY /= loadedVsPhysicalImageScale;
						term.Term.Position = new PointF(physX, physY);
						term.Term.Region = region.argvalue;

						AnimateTermToTarget(term, 0);

						for (TermPositionedListener listener : mListeners) {
							listener.OnTermPositioned(term.Term);
						}
					} else {
						// The shelf is empty, so the tap only reports that no topics are left, and
						// only in unordered mode.
						if (mUnorderedMode) {
							mQuestion.UpdateErrorMsg(UILogic.GetInstance().GetSurveyText(
									((AndroidQuestion) mQuestion).getAndroidSurvey(),
									eUIPartsSubType.QuestionPositionTopicsOnImageNoMoreTopics));
						}
					}

				} else {
					// Translate back from target position to card position
					draggedTerm.argvalue.Term.Position = null;
					draggedTerm.argvalue.Term.Region = null;
					// Adding it at the end makes the returned term the next one taken from the
					// shelf.
					mTermsOnShelf.add(draggedTerm.argvalue); // Cards coming from above (top down)

					AnimateTermToTarget(draggedTerm.argvalue, 0);

					for (TermPositionedListener listener : mListeners) {
						listener.OnTermUnPositioned(draggedTerm.argvalue.Term);
					}

					// Clears the no-more-topics message, since the shelf holds a term again.
					if (mUnorderedMode) {
						mQuestion.UpdateErrorMsg("");
					}

				}
			}
		}
	}

	// Total height of the shelf (cards + indicator for remaining cards)
	int GetShelfHeight() {
		// Unordered mode has no card stack, so the height is 0. Example: card height 55 plus an
		// indicator of 12 gives 67, and the 20% padding, truncated to 13, gives 80.
		int height = 0;
		if (!mUnorderedMode) {
			height = GetStackIndicatorHeight() + GetCardHeight();
		}
		int bottomPadding = (int) (height * 0.2f);
		height += bottomPadding;

		return height;
	}

	/**
	 * Takes bitmap-pixel coordinates and tests them against each placed term's pin rectangle in
	 * original-image units; the first term hit is returned.
	 */
	private boolean IsInsidePositionedTerm(float inX, float inY, RefObject<TermView> outTerm) {
		boolean retVal = false;
		for (TermView term : mTerms) {
			if (term.Term.Position == null) {
				continue;
			}

			// Hit area is the whole pin image, centered on the mark position
			Rect imageBounds = GetPaintedImageBounds();
			// Dividing the pin bitmap's size by the displayed-to-original scale turns its
			// on-screen pixel size into original-image units, so the pin rectangle is centred on
			// the stored position.
			float displayedVsPhysicalImageScale = imageBounds.width() / (float) mTargetImage.OriginalWidth;
			float pinWidth = mPinImage.Bitmap.getWidth() / displayedVsPhysicalImageScale;
			float pinHeight = mPinImage.Bitmap.getHeight() / displayedVsPhysicalImageScale;
			float left = term.Term.Position.x - pinWidth / 2;
			float top = term.Term.Position.y - pinHeight / 2;

			Rect r = new Rect((int) left, (int) top, (int) (left + pinWidth), (int) (top + pinHeight));
			// The tap is in loaded-bitmap pixels, so it is taken to original-image units too.
			float loadedVsPhysicalImageScale = mTargetImage.GetLoadedVsOriginalScale();
			retVal = r.contains((int) (inX / loadedVsPhysicalImageScale), (int) (inY / loadedVsPhysicalImageScale));
			if (retVal) {
				outTerm.argvalue = term;
				break;
			}
		}

		return retVal;
	}

	/**
	 * Coordinates are in loaded-bitmap pixels; outRegion receives the first polygon region that
	 * contains the point.
	 */
	boolean IsEligibleTermPosition(float inX, float inY, RefObject<PositionTopicsOnImageRegion> outRegion,
			RefObject<TermView> outTerm) {
		boolean eligible = true;

		if (mUnorderedMode) {
			eligible = IsInsidePositionedTerm(inX, inY, outTerm);
		}

		// In unordered mode a hit on a placed pin returns true at once, with outTerm set and no
		// transparency or region check. Otherwise eligible is reset, because the pin test left it
		// false.
		if (!mUnorderedMode || !eligible) {

			eligible = true;

			// Here eligible is already true, so only a pixel with zero alpha changes the result.
			if (mIgnoreTransparentRegions) {
				// Transparent regions not eligible
				int color = mTargetImage.Bitmap.getPixel((int) inX, (int) inY);
				if (Color.alpha(color) > 0) {
					eligible = true;
				} else {
					eligible = false;
				}
			}

			// With no regions configured, any spot that passes the alpha test is eligible, and
			// outRegion stays null.
			if (mRegions != null && mRegions.getRegions() != null && mRegions.getRegions().length > 0) {
				// Only in accepted regions eligible
				boolean inRegion = false;
				for (PositionTopicsOnImageRegion r : mRegions.getRegions()) {
					// TODO: eligibility according to region interaction?
					if (r.getShape() == PositionTopicsOnImageRegion.eShape.poly) {
						// Only poly regions are tested; regions of other shapes never set
						// inRegion.
						Point[] points = new Point[r.getPoints().size()];
						inRegion = PointInPolygon(new Point((int) inX, (int) inY), r.getPoints().toArray(points));
					}

					if (inRegion) {
						outRegion.argvalue = r;
						break;
					}
				}

				eligible = eligible && inRegion;
			}
		}

		return eligible;
	}

	// Even-odd ray casting test
	private static boolean PointInPolygon(Point point, Point[] vertices) {
		// Fewer than three vertices enclose no area, so such regions never match.
		if (vertices.length < 3) {
			return false;
		}

		// Starting with the last vertex as the previous one closes the polygon through the edge
		// from last to first.
		Point oldPoint = new Point(vertices[vertices.length - 1].x, vertices[vertices.length - 1].y);
		Point p1, p2;
		boolean inside = false;

		for (int i = 0; i < vertices.length; i++) {
			Point newPoint = new Point(vertices[i].x, vertices[i].y);
			if (newPoint.x > oldPoint.x) {
				p1 = oldPoint;
				p2 = newPoint;
			} else {
				p1 = newPoint;
				p2 = oldPoint;
			}

			// The first test keeps only edges whose x-span holds point.x, using a half-open span
			// so a shared vertex counts once. The cross products, in long to avoid int overflow,
			// tell which side of the edge the point is on. Example: square
			// (0,0),(10,0),(10,10),(0,10) with point (5,5) toggles only on the top edge, giving
			// inside.
			if ((newPoint.x < point.x) == (point.x <= oldPoint.x)
					&& ((long) point.y - p1.y) * (p2.x - p1.x) < ((long) p2.y - p1.y) * (point.x - p1.x)) {
				inside = !inside;
			}
			oldPoint = newPoint;
		}

		return inside;
	}

	/**
	 * Every frame sets the term's Journey to the animated fraction, 0 to 1 over 500 ms after the
	 * given delay, and triggers a redraw.
	 */
	void AnimateTermToTarget(final TermView inTerm, int inDelay) {
		ValueAnimator anim = ValueAnimator.ofFloat(0, 1);
		anim.setDuration(500);
		anim.setStartDelay(inDelay);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				inTerm.Journey = animation.getAnimatedFraction();
				invalidate();
			}
		});
		anim.start();
	}

	@Override
	protected void onMeasure(final int inWidthMeasureSpec, final int inHeightMeasureSpec) {

		// Card sizes must be known first, because CalcPaintedImageBounds uses GetShelfHeight, and
		// that reads mMaxTermHeight through GetCardHeight.
		int width = MeasureSpec.getSize(inWidthMeasureSpec);
		DetermineShelfBounds(width);

		// Height is determined by the bottom of the painted image
		RefObject<Float> imageScale = new RefObject<Float>(null);
		int heightSpecSize = MeasureSpec.getSize(inHeightMeasureSpec);
		Rect r = CalcPaintedImageBounds(width, heightSpecSize, imageScale);
		// The view takes exactly the height that ends at the painted image's bottom edge.
		int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(r.bottom, MeasureSpec.EXACTLY);

		super.onMeasure(inWidthMeasureSpec, newHeightMeasureSpec);
	}

	/**
	 * Also stores each term's measured size in ContentSize for later drawing.
	 */
	void DetermineShelfBounds(int inViewWidth) {
		int maxTermHeight = 0;
		int maxTermWidth = 0;
		for (TermView term : mTerms) {
			SizeF size = term.Term.Content.Measure();
			maxTermWidth = Math.max(maxTermWidth, (int) size.Width);
			maxTermHeight = Math.max(maxTermHeight, (int) size.Height);
			term.ContentSize = size;
		}

		// Downscale if necessary in order to fit the widest padded card into
		// the view
		float bodyWidth = maxTermWidth + sPaddingFactor * maxTermHeight * 2;

		// Example: widest content 300 and tallest 50 give a padded width of 340; in a 170 px view
		// the factor is 0.5, so the max height becomes 25 and the max width 170.
		float paintFactor;
		if (bodyWidth > inViewWidth) {
			paintFactor = inViewWidth / bodyWidth;
		} else {
			paintFactor = 1;
		}

		mTermPaintFactor = paintFactor;
		mMaxTermHeight = (int) (maxTermHeight * paintFactor);
		mMaxTermWidth = (int) (bodyWidth * paintFactor);
	}

	static float sPaddingFactor = 0.4f;
	/**
	 * On the first draw, terms that already have a Position leave the shelf and animate in, from
	 * the last term back, starting at 300 ms with 200 ms between them.
	 */
	boolean mFirstDrawing = true;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mFirstDrawing) {
			mFirstDrawing = false;
			int initialDelay = 300;
			for (int i = mTerms.size() - 1; i >= 0; i--) {
				TermView term = mTerms.get(i);
				if (term.Term.Position != null) {
					mTermsOnShelf.remove(term);
					AnimateTermToTarget(term, initialDelay);
					initialDelay += 200;
				}
			}
		}

		DrawShelf(canvas);

		// Paint the image, below the shelf
		final int viewWidth = getWidth();
		final int viewHeight = getHeight();
		RefObject<Float> imageScale = new RefObject<Float>(null);
		Rect imageBounds = CalcPaintedImageBounds(viewWidth, viewHeight, imageScale);
		canvas.drawBitmap(mTargetImage.Bitmap, null, imageBounds, mPaint);

		int cardHeight = GetCardHeight();
		float stackThick = GetCardThickness();
		float indicatorHeight = GetStackIndicatorHeight();
		int topShelfIndex;
		if (mTermsOnShelf.size() > 0) {
			topShelfIndex = mTermsOnShelf.get(mTermsOnShelf.size() - 1).ShelfIndex;
		} else {
			// An empty shelf uses Integer.MAX_VALUE as the top shelf index.
			topShelfIndex = Integer.MAX_VALUE;
		}

		// Paint all terms, from the last shelf index to the first
		float displayedVsPhysicalImageScale = imageBounds.width() / (float) mTargetImage.OriginalWidth;
		// Unordered mode draws only pins; otherwise each term also gets the shelf card layout and
		// paints.
		for (int i = mTerms.size() - 1; i >= 0; i--) {
			TermView term = mTerms.get(i);

			if (mUnorderedMode) {
				term.Draw(canvas, mPinImage.Bitmap, mPaint, displayedVsPhysicalImageScale, imageBounds,
						imageScale.argvalue);
			} else {
				term.Draw(canvas, cardHeight, viewWidth, mMaxTermWidth, stackThick, indicatorHeight, topShelfIndex,
						mCardBgPaint, mCardBorderPaint, mCardShadowPaint, mTermPaintFactor, mPinImage.Bitmap, mPaint,
						displayedVsPhysicalImageScale, imageBounds, imageScale.argvalue);
			}
		}
	}

	/**
	 * Uses the current view size, so it only gives correct bounds after layout.
	 */
	Rect GetPaintedImageBounds() {
		final int viewWidth = getWidth();
		final int viewHeight = getHeight();
		RefObject<Float> imageScale = new RefObject<Float>(null);
		return CalcPaintedImageBounds(viewWidth, viewHeight, imageScale);
	}

	// Calc bounds of the image below the shelf and above the view's bottom
	Rect CalcPaintedImageBounds(int inViewWidth, int inViewHeight, RefObject<Float> outImageScale) {
		// The image fits the area between the shelf and the view bottom. Example: a 1000x880 view
		// with an 80 px shelf leaves 800 of height; a 400x400 image has aspect 1 below 1.25, so
		// the scale is 2, giving left 100, top 80, bottom 880.
		int maxImageBounds = inViewHeight - GetShelfHeight();
		int imageWidth = mTargetImage.Bitmap.getWidth();
		int imageHeight = mTargetImage.Bitmap.getHeight();

		float viewAspect = inViewWidth / (float) maxImageBounds;
		float imageAspect = (float) imageWidth / imageHeight;

		// An image aspect below the area's aspect means height is the limit; otherwise width is.
		if (imageAspect < viewAspect) {
			// Image higher than broad, limit height
			outImageScale.argvalue = maxImageBounds / (float) imageHeight;
		} else {
			// Image broader than high, limit width
			outImageScale.argvalue = inViewWidth / (float) imageWidth;
		}

		float paintedWidth = outImageScale.argvalue * imageWidth;
		float paintedHeight = outImageScale.argvalue * imageHeight;

		// Centered horizontally
		int shelfHeight = GetShelfHeight();
		Rect imageBounds = new Rect();
		imageBounds.left = (int) ((inViewWidth - paintedWidth) / 2);
		imageBounds.top = shelfHeight;
		imageBounds.right = imageBounds.left + (int) paintedWidth;
		imageBounds.bottom = shelfHeight + (int) paintedHeight;
		return imageBounds;
	}

	/**
	 * Spreads at most 15 px of stack depth over all terms at up to 4 px each: 2 terms give 4 px
	 * each, 5 terms give 3 px each.
	 */
	float GetCardThickness() {
		final float pixelsPerCardEffect = 4;
		final float maximumEffect = 15;

		float availableHeight = Math.min(mTerms.size() * pixelsPerCardEffect, maximumEffect);
		return availableHeight / mTerms.size();
	}

	int GetStackIndicatorHeight() {
		return Math.min(mTerms.size() * 4, 15);
	}

	int GetCardHeight() {
		// The padding is 40% of the max term height, added above and below the content, plus one
		// more padding below the card: 25 gives padding 10, card 45, result 55.
		int sectionPadding = (int) (sPaddingFactor * mMaxTermHeight);
		int cardHeight = mMaxTermHeight + sectionPadding * 2;
		return sectionPadding + cardHeight;
	}

	int DrawShelf(Canvas inCanvas) {

		int shelfHeight = GetStackIndicatorHeight() + GetCardHeight();

		return shelfHeight;
	}
}
