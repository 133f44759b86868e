/*
 * Renders a question in which the respondent places topic cards on a target image. Render loads
 * the config and the saved answer, records which topics are shown, decodes the target and pin
 * images, and builds one PositionableContent per visible topic for PositionTermsOnImageControl.
 * The control calls back OnTermPositioned and OnTermUnPositioned, which add or remove a
 * TopicOnImagePositioning entry and save the answer each time. Stored coordinates may be
 * normalized and bottom-left based: GetNormalizedPosition converts from top-left original-image
 * pixels, and GetCurrentTopicPosition converts back. The callbacks, FinishQuestion and the helpers
 * read mAnswer, mConfig and mTargetBitmap, which Render sets, and DetachSpecific clears the views
 * and bitmaps.
 */
package jaltadex.surveytogo.android.renderers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.OrientationEventListener;
import android.widget.LinearLayout;

import jaltadex.surveytogo.UILogic;
import jaltadex.surveytogo.android.drawables.TextImageDrawable;
import jaltadex.surveytogo.execute_engine.IdxChangeEventArgs;
import jaltadex.surveytogo.logic.PositionTopicsOnImageAnswer;
import jaltadex.surveytogo.logic.Question;
import jaltadex.surveytogo.logic.QuestionConfig.ImageOrigin;
import jaltadex.surveytogo.logic.QuestionConfig.PositionTopicsOnImageConfig;
import jaltadex.surveytogo.logic.Topic;
import jaltadex.surveytogo.logic.TopicOnImagePositioning;
import jaltadex.surveytogo.logic.eQuestionCustomImages;

import java.util.ArrayList;
import java.util.HashMap;

public class PositionTopicsOnImageQuestion extends AndroidQuestion implements
		PositionTermsOnImageControl.TermPositionedListener {

	/**
	 * Created and enabled in Render so the container is re-measured on rotation; disabled and
	 * cleared in DetachSpecific.
	 */
	OrientationEventListener mOrientationListener; 

	public PositionTopicsOnImageQuestion(Question inQuestion) {
		super(inQuestion);
	}

	@Override
	public void Render() {
		mContext = mAnswerPanel.getContext();
		mConfig = PositionTopicsOnImageConfig.LoadFromQuestion(mLogicQuestion);
		mAnswer = PositionTopicsOnImageAnswer
				.LoadFromSubjectAnswer(getCurrSubjectAnswer());
		this.getCurrSubjectAnswer()
				.setTopicScaleID(mLogicQuestion.getTopicScaleID());
		this.getCurrSubjectAnswer().setTopicsOrder(
				mLogicQuestion.GetTopicsOrderString());
		// Hidden topics are filtered out both here and in the card loop below, so the saved
		// display order matches the cards actually shown.
		ArrayList<Integer> invisibleTopics = this.getInvisibleTopicIndices();
		ArrayList<Integer> displayOrder = new ArrayList<Integer>();
		for (Topic topic : this.getTopics()) {
			if (!invisibleTopics.contains(topic.getIndex()))
				displayOrder.add(topic.getID());
		}
		mAnswer.DisplayedTopicOrder = displayOrder;
		// Saved at once so the stored answer carries the displayed order even if the respondent
		// positions nothing.
		mAnswer.Save(getCurrSubjectAnswer());
		String path = UILogic.GetQuestionAttachmentPath(this, getSurvey(),
				eQuestionCustomImages.dblTopicsOnImage_Target.toString(), false);
		mTargetBitmap = UIHelper.DecodeBitmap(mContext, getEngine(),
				mLogicQuestion, path);
		path = UILogic.GetQuestionAttachmentPath(this, getSurvey(),
				eQuestionCustomImages.dblTopicsOnImage_Pin.toString(), false);
		mPinBitmap = UIHelper.DecodeBitmap(mContext, getEngine(),
				mLogicQuestion, path);
		ArrayList<PositionableContent> terms = new ArrayList<PositionableContent>();
		mTermTopics = new HashMap<PositionableContent, Topic>();
		for (Topic topic : this.getTopics()) {
			if (!invisibleTopics.contains(topic.getIndex())) {
				int textSize = StyleHelper.GetTopicTextSizePx(mContext, this);
				CharSequence sequence = getUseHTMLInAnswersAndTopics(topic) ? GetITextAsHTML(
						mContext, topic, null) : GetIText(topic);
				TextImageDrawable drawable = new TextImageDrawable(sequence,
						textSize, Color.BLACK, null);
				PositionableContent positionable = new PositionableContent();
				positionable.Content = drawable;
				// Restored from the saved answer; this is null for a topic with no saved entry.
				positionable.Position = this.GetCurrentTopicPosition(topic
						.getID());
				terms.add(positionable);
				mTermTopics.put(positionable, topic);
			}
		}
		this.mControlContainer = new ControlContainer(mContext);
		mControl = new PositionTermsOnImageControl(this, mContext, mTargetBitmap,
				this.mConfig.IgnoreTransparentRegions,
				this.mConfig.UnorderedMode,
				PositionTopicsOnImageRegions.Parse(this.mConfig.HTMLMap),
				mPinBitmap, terms);
		mControl.AddOnPositionedListener(this);
		mControlContainer.addView(mControl, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mAnswerPanel.addView(mControlContainer);
		// requestLayout makes ControlContainer.onMeasure run again with the current question
		// control height.
		mOrientationListener = new OrientationEventListener(mContext) { 
		    @Override 
		    public void onOrientationChanged(int orientation) { 
		    	if (mControlContainer != null) {
		    		mControlContainer.requestLayout();
		    	}
		    }
		};
		mOrientationListener.enable();
	}

	Context mContext;
	PositionTopicsOnImageConfig mConfig;
	PositionTopicsOnImageAnswer mAnswer;
	SampledBitmap mTargetBitmap;
	SampledBitmap mPinBitmap;
	/**
	 * Maps each card back to its topic. PositionableContent has no equals or hashCode, so lookups
	 * match by object identity and need the very instances passed to the control.
	 */
	HashMap<PositionableContent, Topic> mTermTopics;
	PositionTermsOnImageControl mControl;

	@Override
	protected boolean getSpecificWasAnsweredCorrectly() {
		return super.getWasAnswered() && AllTopicsPositioned();
	}

	/**
	 * True once every card has an entry; in unordered mode it is always true.
	 */
	boolean AllTopicsPositioned() {
		return mAnswer.Topics.size() == mTermTopics.size()
				|| mConfig.UnorderedMode;
	}

	public PointF GetCurrentTopicPosition(int inTopicID) {
		PointF result = null;
		for (TopicOnImagePositioning info : mAnswer.Topics) {
			if (info.TopicID == inTopicID) {
				double x = info.X;
				double y = info.Y;
				// Undoes the normalization: with NormalizedWidth 1000 and OriginalWidth 500 the
				// factor is 2, so a stored X of 400 becomes 200 image pixels.
				if (mConfig.NormalizedWidth != null) {
					double factor = ((double) mConfig.NormalizedWidth)
							/ mTargetBitmap.OriginalWidth;
					x = x / factor;
				}
				if (mConfig.NormalizedHeight != null) {
					double factor = ((double) mConfig.NormalizedHeight)
							/ mTargetBitmap.OriginalHeight;
					y = y / factor;
				}

				// Y is converted to TopLeft origin.
				if (this.mConfig.TargetImageOrigin == ImageOrigin.BottomLeft) {
					// The flip comes after unscaling, the reverse of GetNormalizedPosition's
					// order. With OriginalHeight 300, a stored y of 100 becomes 200.
					y = mTargetBitmap.OriginalHeight - y;
				}
				result = new PointF((float) x, (float) y);
				break;
			}
		}
		return result;
	}

	@Override
	public void FinishQuestion() {
		super.FinishQuestion();
		// Nothing to save if Render never ran or no page control is attached.
		if (mAnswer == null || mQControl == null)
			return;
		// With no positioned topics the subject answer is reset instead of saving an empty list.
		if (mAnswer.Topics.size() == 0) {
			ResetSubjectAnswer();
		} else {
			// Time accumulates across visits to the question.
			mAnswer.TotalTimeOnQuestion += mQControl.GetTimeOnPage();
			mAnswer.Save(getCurrSubjectAnswer());
		}
	}

	@Override
	protected void DetachSpecific(boolean inIsResume) {
		super.DetachSpecific(inIsResume);
		mOrientationListener.disable();
		mOrientationListener = null;
		mTargetBitmap = null;
		mPinBitmap = null;
		mControlContainer=  null;
		mControl = null;
	}

	@Override
	public void OnTermPositioned(PositionableContent inTerm) {
		// TimeToAnswer is cumulative: the time from earlier visits plus the time on the current
		// page.
		long time = mAnswer.TotalTimeOnQuestion + mQControl.GetTimeOnPage();
		Topic topic = mTermTopics.get(inTerm);
		TopicOnImagePositioning topicAnswer = new TopicOnImagePositioning();
		topicAnswer.TopicID = topic.getID();
		topicAnswer.TimeToAnswer = time;
		// The colour is sampled at the top-left, unnormalized position, before conversion.
		topicAnswer.PositionColor = GetPixelColor((int) inTerm.Position.x,
				(int) inTerm.Position.y);
		double[] normalizedPos = GetNormalizedPosition(inTerm.Position);
		// Normalized coordinates are truncated to whole numbers when stored.
		topicAnswer.X = (int) normalizedPos[0];
		topicAnswer.Y = (int) normalizedPos[1];
		if (inTerm.Region!=null) {
			topicAnswer.RIdx = inTerm.Region.getIndex();
			topicAnswer.RTit = inTerm.Region.getTitle();
		}
		mAnswer.Topics.add(topicAnswer);
		mAnswer.Save(getCurrSubjectAnswer());
		OnAnswerUpdated();
		// All terms positioned: report the question as answered after a short delay.
		if (mAnswer.Topics.size() == mTermTopics.size()) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					PositionTopicsOnImageQuestion.this.OnAnswered(IdxChangeEventArgs.CreateEmptyArgs());
				}
			};
			// Posting on the control's view runs the callback on the UI thread after 500 ms.
			mControl.postDelayed(r, 500);
		}
	}

	@Override
	public void OnTermUnPositioned(PositionableContent inTerm) {
		Topic topic = mTermTopics.get(inTerm);
		TopicOnImagePositioning toRemove = null;
		// There is no break, so if several entries share the topic ID, only the last one is
		// removed.
		for (TopicOnImagePositioning info : mAnswer.Topics) {
			if (info.TopicID == topic.getID()) {
				toRemove = info;
			}
		}
		if (toRemove != null) {
			mAnswer.Topics.remove(toRemove);
			mAnswer.Save(getCurrSubjectAnswer());
			OnAnswerUpdated();
		}
	}

	int GetPixelColor(int x, int y) {
		// x and y are in original-image units; the bitmap may be loaded smaller
		float loadedVsPhysicalImageScale = mTargetBitmap.GetLoadedVsOriginalScale();
		// With a loaded-vs-original scale of 0.5, original x 400 reads loaded pixel 200.
		return mTargetBitmap.Bitmap.getPixel((int) (x * loadedVsPhysicalImageScale), (int) (y * loadedVsPhysicalImageScale));
	}

	double[] GetNormalizedPosition(PointF inImagePosition) {
		// Image positions are top-left based; flip Y when the target image
		// origin is bottom-left, then scale to the normalized dimensions.
		double x = inImagePosition.x;
		double y = inImagePosition.y;
		if (this.mConfig.TargetImageOrigin == ImageOrigin.BottomLeft) {
			y = mTargetBitmap.OriginalHeight - y;
		}
		if (mConfig.NormalizedWidth != null) {
			double factor = ((double) mConfig.NormalizedWidth)
					/ mTargetBitmap.OriginalWidth;
			x *= factor;
		}
		if (mConfig.NormalizedHeight != null) {
			double factor = ((double) mConfig.NormalizedHeight)
					/ mTargetBitmap.OriginalHeight;
			// Example: OriginalHeight 300, top-left y 100 flips to 200, and NormalizedHeight 600
			// gives factor 2, so y is 400.
			y *= factor;
		}
		return new double[] { x, y };
	}

	ControlContainer mControlContainer;

	/**
	 * Forces the parent's width exactly and caps the height at the question control height, so the
	 * image control never grows taller than the question area.
	 */
	class ControlContainer extends LinearLayout {

		public ControlContainer(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int maxHeight = PositionTopicsOnImageQuestion.this
					.getQuestionControlHeight();
			super.onMeasure(MeasureSpec.makeMeasureSpec(
					MeasureSpec.getSize(widthMeasureSpec),
					MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
					maxHeight, MeasureSpec.AT_MOST));
		};

	}

}
