/*
 * Drives the position-topics-on-image question in QuestionForm against the stub survey; the last
 * test checks quotas. Before each test the setup syncs, loads the survey, makes a fresh subject
 * current and opens the form. Tap converts a pixel of the target image file into view coordinates
 * through the painted image bounds and sends a down/up pair. Answer rereads the stored answer from
 * the subject, so assertions see what the control saved. Tests that replace the target file or
 * edit its regions call Open again, so the change reaches the control.
 */
package jaltadex.surveytogo.android.renderers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import jaltadex.surveytogo.QuestionForm;
import jaltadex.surveytogo.R;
import jaltadex.surveytogo.StubSync;
import jaltadex.surveytogo.UILogic;
import jaltadex.surveytogo.android.DAL.Database;
import jaltadex.surveytogo.managers.AttachmentManager;
import jaltadex.surveytogo.logic.PositionTopicsOnImageAnswer;
import jaltadex.surveytogo.logic.QuestionInternalProps;
import jaltadex.surveytogo.logic.Subject;
import jaltadex.surveytogo.logic.TopicOnImagePositioning;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InterviewTest
{
	/**
	 * Rebuilt by StartInterview before every test, because JUnit creates a new instance of the
	 * class for each test.
	 */
	private QuestionForm mForm;
	private Subject mSubject;

	@Before
	public void StartInterview() throws Exception
	{
		// Syncing first stores the survey and the target attachment locally before LoadSurvey
		// reads them.
		StubSync.Sync(null);
		UILogic.GetInstance().LoadSurvey(StubSync.SurveyID);
		mSubject = new Subject(StubSync.SurveyID, StubSync.SurveyorID, 1);
		// The subject is made current before Open, so the form finds it when it is created.
		UILogic.GetInstance().GetCurrSurvey().setCurrentSubject(mSubject);
		Open();
	}

	private void Open()
	{
		mForm = Robolectric.buildActivity(QuestionForm.class).setup().get();
		// setup() creates, starts and resumes the form. Idling then runs the work it posted before
		// any test reads or taps the control.
		ShadowLooper.idleMainLooper();
	}

	/** the survey's target image replaced by another */
	private static void SaveTarget(Bitmap inImage) throws Exception
	{
		// Overwrites the attachment file in place. A form that is already open keeps the bitmap it
		// decoded, so callers reopen the form afterwards.
		try (FileOutputStream out = new FileOutputStream(AttachmentManager.GetInstance().GetFilePath(StubSync.TargetID)))
		{
			inImage.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private PositionTermsOnImageControl Control()
	{
		ViewGroup panel = mForm.findViewById(R.id.questionform_panel_answer);
		// The control is the first child of the first child of the answer panel; a change to that
		// layout breaks this cast.
		return (PositionTermsOnImageControl) ((ViewGroup) panel.getChildAt(0)).getChildAt(0);
	}

	private PositionTopicsOnImageQuestion Question()
	{
		return (PositionTopicsOnImageQuestion) Control().mQuestion;
	}

	/** taps the control where it shows that pixel of the target image's file */
	private void Tap(float inImageX, float inImageY)
	{
		PositionTermsOnImageControl control = Control();
		Rect bounds = control.GetPaintedImageBounds();
		// Image pixels map to the screen through painted width over file width. With a 200 px wide
		// file painted 400 px wide, scale is 2 and image x 40.5 lands at bounds.left + 81.
		float scale = bounds.width() / (float) control.mTargetImage.OriginalWidth;
		// The same scale serves for y, which holds as long as the image is painted at its own
		// aspect ratio.
		float x = bounds.left + inImageX * scale, y = bounds.top + inImageY * scale;
		long now = SystemClock.uptimeMillis();
		control.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 50 ms after the down, at the same point, so the pair carries no
		// movement.
		control.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling 600 ms of looper time runs delayed work the tap posted before the answer is read.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
	}

	private PositionTopicsOnImageAnswer Answer(int inQuestionID)
	{
		// Parsed anew from the subject's stored answer on every call, so it always shows the
		// latest save.
		return PositionTopicsOnImageAnswer.LoadFromSubjectAnswer(mSubject.GetAnswer(inQuestionID));
	}

	@Test
	public void rendersVisibleTopicsOnTheTarget()
	{
		// The topic order lists three topics, 11, 12 and 13, but only two are shown as cards, and
		// only those two are in DisplayedTopicOrder.
		assertEquals(2, Control().GetTerms().size());
		assertEquals(Arrays.asList(11, 12), Answer(1).DisplayedTopicOrder);
		assertEquals("11,12,13", mSubject.GetAnswer(1).getTopicsOrder());
		assertEquals(200, Control().mTargetImage.OriginalWidth);
		assertEquals(16, Control().mPinImage.Bitmap.getWidth());
		assertTrue(Control().getHeight() > 0);
	}

	@Test
	public void tapsPlaceCardsOnlyOnEligibleSpots()
	{
		Tap(120.5f, 30.5f); // opaque, outside the regions
		Tap(175.5f, 100.5f); // in the bottom shelf, transparent
		assertEquals(0, Answer(1).Topics.size());

		Tap(40.5f, 30.5f);
		TopicOnImagePositioning milk = Answer(1).Topics.get(0);
		assertEquals(11, milk.TopicID);
		// normalized to 1000 x 600 with the origin at the bottom left
		assertEquals(202, milk.X);
		assertEquals(447, milk.Y);
		assertEquals(0xFFBBDEFB, milk.PositionColor);
		assertEquals(1, milk.RIdx);
		assertEquals("Top shelf", milk.RTit);
		// Not answered yet, because one of the two shown cards is still unplaced. Placing the
		// second card below makes it answered.
		assertFalse(Question().getWasAnswered());

		Tap(140.5f, 100.5f);
		TopicOnImagePositioning bread = Answer(1).Topics.get(1);
		assertEquals(12, bread.TopicID);
		assertEquals(2, bread.RIdx);
		assertEquals(0xFFDDDDDD, bread.PositionColor);
		assertTrue(Question().getWasAnswered());
	}

	@Test
	public void largeTargetIsReadAtTheFilesPixels() throws Exception
	{
		// A copy of the target ten times larger, with every region coordinate multiplied by 10
		// below. A tap at (1405, 1005) therefore must find the spot (140.5, 100.5) used earlier,
		// and X = 1405 / 2000 * 1000 = 702.5 becomes 702.
		SaveTarget(Bitmap.createScaledBitmap(BitmapFactory.decodeFile("stubs/data/attachments/target.png"), 2000, 1200, false));
		QuestionInternalProps props = Question().mLogicQuestion.getInternalProps();
		String regions = (String) props.GetValue(QuestionInternalProps.eColumns.PoistionTopicsOnImageAreas);
		// The lookbehind matches only digits right after "X": or "Y":, so Index and every other
		// number stay unscaled.
		props.SetValue(QuestionInternalProps.eColumns.PoistionTopicsOnImageAreas,
				Pattern.compile("(?<=\"[XY]\":)\\d+").matcher(regions).replaceAll(inNumber -> Integer.parseInt(inNumber.group()) * 10 + ""));
		// Reopened so the control reads both the new file and the edited regions.
		Open();
		Tap(1405, 1005);
		TopicOnImagePositioning milk = Answer(1).Topics.get(0);
		assertEquals(0xFFDDDDDD, milk.PositionColor);
		assertEquals("Bottom shelf", milk.RTit);
		assertEquals(702, milk.X);
	}

	@Test
	public void tallTargetShowsWholeInTheAnswerPanel() throws Exception
	{
		// A 120 x 200 bitmap, taller than it is wide.
		SaveTarget(Bitmap.createBitmap(120, 200, Bitmap.Config.ARGB_8888));
		Open();
		ViewGroup panel = mForm.findViewById(R.id.questionform_panel_answer);
		// A painted height over 100 shows the image was not shrunk to a sliver. The container's
		// bottom lying within the panel shows it was not cut off.
		assertTrue(Control().GetPaintedImageBounds().height() > 100);
		assertTrue(panel.getChildAt(0).getBottom() <= panel.getHeight());
	}

	@Test
	public void unorderedModeTakesPinsBackAndReportsAnEmptyShelf()
	{
		// Next moves on to question 2, which is set to unordered mode.
		mForm.findViewById(R.id.questionform_btn_next).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(Question().mConfig.UnorderedMode);
		// The first two taps place both cards. The tap at (100, 60) finds no card left to place
		// and shows the error instead.
		Tap(20, 20);
		Tap(180, 100); // no regions and transparency allowed here
		assertEquals(2, Answer(2).Topics.size());
		Tap(100, 60);
		TextView error = mForm.findViewById(R.id.questionform_tv_error);
		assertEquals("All products are placed", error.getText().toString());

		// Tapping a placed pin takes its card back, which leaves only 22 and clears the error.
		Tap(20, 20);
		assertEquals(1, Answer(2).Topics.size());
		assertEquals(22, Answer(2).Topics.get(0).TopicID);
		assertEquals("", error.getText().toString());
		// the card taken back is the next one placed
		Tap(50, 50);
		assertEquals(21, Answer(2).Topics.get(1).TopicID);

		// a target loaded at half its size: its pins and colours are still found at the file's pixels
		SampledBitmap target = Control().mTargetImage;
		target.Bitmap = Bitmap.createScaledBitmap(target.Bitmap, 100, 60, false);
		// (180, 100) is where card 22 sits, so this tap takes it back and leaves one card.
		Tap(180, 100);
		assertEquals(1, Answer(2).Topics.size());
		Tap(40, 90);
		assertEquals(0xFFDDDDDD, Answer(2).Topics.get(1).PositionColor);
	}

	@Test
	public void finishingAddsTheTimeOrResetsAnEmptyAnswer() throws Exception
	{
		Tap(40.5f, 30.5f);
		// After the tap's 600 ms of idling, this adds 3 s more, which is where the 3600 lower
		// bound comes from.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		mForm.findViewById(R.id.questionform_btn_next).performClick();
		assertTrue(Answer(1).TotalTimeOnQuestion >= 3600);
		ShadowLooper.idleMainLooper();
		// Moving to question 2 creates an entry for its answer. Pressing Next with that answer
		// still empty removes the entry and finishes the form as Completed.
		assertTrue(mSubject.getAnswers().containsKey(2));
		mForm.findViewById(R.id.questionform_btn_next).performClick();
		assertFalse(mSubject.getAnswers().containsKey(2));
		assertTrue(mForm.isFinishing());
		assertEquals(UILogic.eQuestionFormFinishStatus.Completed.getValue(), org.robolectric.Shadows.shadowOf(mForm).getResultCode());
	}

	@Test
	public void quotaIsFreeWhileOneBucketHasRoom()
	{
		assertTrue(UILogic.GetInstance().HasFreeQuotaToConductSurvey());
		// Only the Women bucket is filled here, so the false result shows that no other bucket in
		// the stub data had room.
		Database.GetInstance().getWritableDatabase().execSQL("UPDATE Buckets SET QuotaCount = QuotaLimit WHERE Name = 'Women'");
		assertFalse(UILogic.GetInstance().HasFreeQuotaToConductSurvey());
	}
}
