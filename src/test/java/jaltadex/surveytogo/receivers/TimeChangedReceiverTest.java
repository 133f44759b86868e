/*
 * Checks how the app reacts to a time-change broadcast during an interview, after it, and with no
 * survey loaded. ClockMoved fakes a wall-clock jump by lowering UILogic's saved wall-minus-uptime
 * difference, then sends ACTION_TIME_CHANGED, so the receiver sees the clock off by that many
 * minutes. A 1-minute move logs nothing, while 5 and 10 minutes are logged as TimeChanged in
 * SubjectLogs. The subject is marked ClockChangedMidRun in both cases, but the comment is added
 * only while the survey's FlagClockChanged is on. StartInterview goes through the real screens, so
 * the logged device index is the one given to the new subject.
 */
package jaltadex.surveytogo.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Date;

import jaltadex.surveytogo.JaltadexApplication;
import jaltadex.surveytogo.MainForm;
import jaltadex.surveytogo.MainTaskForm;
import jaltadex.surveytogo.R;
import jaltadex.surveytogo.StartApp;
import jaltadex.surveytogo.StubSync;
import jaltadex.surveytogo.UILogic;
import jaltadex.surveytogo.android.DAL.Database;
import jaltadex.surveytogo.compatability.Guid;
import jaltadex.surveytogo.logic.Subject;
import jaltadex.surveytogo.logic.SubjectCustomColumns;
import jaltadex.surveytogo.logic.SurveyInternalProps;
import jaltadex.surveytogo.managers.FileManager;
import jaltadex.surveytogo.managers.SurveyManager;

@RunWith(RobolectricTestRunner.class)
public class TimeChangedReceiverTest
{
	/**
	 * A new ID each time the class loads, distinct from the stub survey's ID.
	 */
	private static final Guid Survey = Guid.NewGuid();

	/** an interview of a survey that flags clock changes */
	private static Subject Interview() throws Exception
	{
		// The survey XML holds only an ID and the internal props that turn on FlagClockChanged.
		String path = FileManager.GetInstance().GetCacheTempFilePath();
		java.nio.file.Files.write(new java.io.File(path).toPath(),
				("<Survey><ID>" + Survey + "</ID><InternalProps>{\"FlagClockChanged\":true}</InternalProps></Survey>").getBytes());
		SurveyManager.GetInstance().AddSurvey(Survey, path);
		UILogic.GetInstance().LoadSurvey(Survey);
		Subject subject = new Subject(Survey, Guid.NewGuid(), 1);
		UILogic.GetInstance().GetCurrSurvey().setCurrentSubject(subject);
		return subject;
	}

	/** the wall clock is moved by the minutes, as far as the receiver can tell */
	private static void ClockMoved(int inMinutes)
	{
		// Lowering the saved difference is the same as the wall clock now being that far ahead of
		// it; 5 minutes subtracts 300000 ms.
		UILogic.GetInstance().mLastSavedCurrTimeRealTimeDiff -= inMinutes * 60000L;
		JaltadexApplication.GetContext().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
		// Idling runs the broadcast's delivery to the receiver before the test checks its effects.
		ShadowLooper.idleMainLooper();
	}

	private MainTaskForm mTaskScreen;

	/** from the app's start, Start pressed on the first task, which has no subject yet: the question form started */
	private Intent StartInterview() throws Exception
	{
		StubSync.Settings().commit();
		Intent taskScreen = StartApp.WaitForStart(Robolectric.buildActivity(MainForm.class).setup().get());
		// Picks the first task before the task screen is built.
		UILogic.CurrentTask = 0;
		mTaskScreen = Robolectric.buildActivity(MainTaskForm.class, taskScreen).setup().get();
		mTaskScreen.findViewById(R.id.maintaskform_btn_start).performClick();
		return StartApp.WaitForStart(mTaskScreen);
	}

	private static int Logs()
	{
		return Database.GetInstance().QueryInt(0, "SELECT COUNT(*) FROM SubjectLogs WHERE Action = 'TimeChanged'");
	}

	@Test
	public void clockJumpDuringInterviewIsLoggedAndFlagged() throws Exception
	{
		Subject subject = Interview();
		ClockMoved(1);
		assertEquals(0, Logs());
		// After the 1-minute move, the semaphore still has one permit available.
		assertEquals(1, UILogic.GetInstance().mTimeChangeTimerSyncer.availablePermits());
		ClockMoved(5);
		assertEquals(1, Logs());
		SubjectCustomColumns columns = subject.getCustomColumns();
		assertEquals(Boolean.TRUE, columns.GetValue(SubjectCustomColumns.eColumns.ClockChangedMidRun));
		assertTrue(((String) columns.GetValue(SubjectCustomColumns.eColumns.FlaggedByClockChangedComment)).contains("Device Time has changed"));
		assertEquals(1L, columns.GetValue(SubjectCustomColumns.eColumns.QualityControlFlagNew));

		// a survey that does not ask for it leaves the subject unflagged
		UILogic.GetInstance().GetCurrSurvey().getSurvey().getInternalProps().SetValue(SurveyInternalProps.eColumns.FlagClockChanged, false);
		Subject other = new Subject(Survey, Guid.NewGuid(), 2);
		UILogic.GetInstance().GetCurrSurvey().setCurrentSubject(other);
		ClockMoved(10);
		// The log count grows even with the flag off.
		assertEquals(2, Logs());
		assertEquals(Boolean.TRUE, other.getCustomColumns().GetValue(SubjectCustomColumns.eColumns.ClockChangedMidRun));
		assertNull(other.getCustomColumns().GetValue(SubjectCustomColumns.eColumns.FlaggedByClockChangedComment));
	}

	@Test
	public void clockChangeOfNewInterviewIsLoggedUnderItsSubject() throws Exception
	{
		Intent questionForm = StartInterview();
		Subject subject = UILogic.GetInstance().GetCurrSurvey().getCurrentSubject();
		ClockMoved(5);
		// The task screen receives the Stopped result after the clock change, and the log row must
		// then carry the subject's device index.
		shadowOf(mTaskScreen).receiveResult(questionForm, UILogic.eQuestionFormFinishStatus.Stopped.getValue(), null);
		assertEquals(subject.GetDisplayDeviceIndex(), Database.GetInstance().QueryString("SELECT DeviceIndex FROM SubjectLogs WHERE Action = 'TimeChanged'"));
	}

	@Test
	public void afterTheInterviewClockChangesLogNothing() throws Exception
	{
		Intent questionForm = StartInterview();
		Subject subject = UILogic.GetInstance().GetCurrSurvey().getCurrentSubject();
		// Here the result arrives before the clock moves, so the interview is already over when
		// the change comes.
		shadowOf(mTaskScreen).receiveResult(questionForm, UILogic.eQuestionFormFinishStatus.Stopped.getValue(), null);
		ClockMoved(5);
		assertEquals(0, Logs());
		assertNull(subject.getCustomColumns().GetValue(SubjectCustomColumns.eColumns.ClockChangedMidRun));
	}

	@Test
	public void withoutSurveyNothingIsLoggedButTheTimeMoves() throws Exception
	{
		// The epoch serves as the saved time, so any update the receiver makes shows up as a
		// positive time.
		UILogic.GetInstance().mLastSavedCurrTime = new Date(0);
		ClockMoved(5);
		assertEquals(0, Logs());
		assertTrue(UILogic.GetInstance().mLastSavedCurrTime.getTime() > 0);
		long saved = UILogic.GetInstance().mLastSavedCurrTimeRealTimeDiff;
		// the jump was taken in: the same clock is no change
		assertTrue(Math.abs(saved - (System.currentTimeMillis() - android.os.SystemClock.elapsedRealtime())) < 1000);
	}
}
