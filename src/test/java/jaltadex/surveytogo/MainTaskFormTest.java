/*
 * Robolectric tests of the task screen. Open commits StubSync's settings, starts MainForm and
 * waits for it, then sets UILogic.CurrentTask and builds MainTaskForm from the returned Intent,
 * replacing mController and mForm; tests call it again to switch tasks. Each test clicks views,
 * menu items and dialog buttons, then checks the form's text, menu state and result code along
 * with what TaskManager and Database hold afterwards. Click helpers idle the main looper so posted
 * work and dialogs are in place before the next assertion, and data written earlier in a test
 * stays for later Open calls.
 */
package jaltadex.surveytogo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import jaltadex.surveytogo.android.DAL.Database;
import jaltadex.surveytogo.logic.Subject;
import jaltadex.surveytogo.logic.Task;
import jaltadex.surveytogo.logic.eTaskStatus;
import jaltadex.surveytogo.managers.TaskManager;

@RunWith(RobolectricTestRunner.class)
public class MainTaskFormTest
{
	private ActivityController<MainTaskForm> mController;
	private MainTaskForm mForm;

	/** syncs through MainForm, then opens the task screen on the task as MainForm does */
	private MainTaskForm Open(int inTaskIndex) throws Exception
	{
		StubSync.Settings().commit();
		Intent taskScreen = StartApp.WaitForStart(Robolectric.buildActivity(MainForm.class).setup().get());
		// The index is a static on UILogic and is set before setup, so the built form opens on
		// that task.
		UILogic.CurrentTask = inTaskIndex;
		mController = Robolectric.buildActivity(MainTaskForm.class, taskScreen).setup();
		mForm = mController.get();
		return mForm;
	}

	private String Text(int inId)
	{
		// Also reads EditText fields, since EditText extends TextView; the comments box is read
		// this way.
		return ((TextView) mForm.findViewById(inId)).getText().toString();
	}

	private Task StoredTask(int inIndex) throws Exception
	{
		// Goes through TaskManager rather than the form, so checks see what is stored for the
		// surveyor after each action.
		return TaskManager.GetInstance().GetTasks(StubSync.SurveyorID).get(inIndex);
	}

	private Menu PreparedMenu()
	{
		// A fresh menu is built and prepared on each call, so it reflects the form's current state
		// rather than what the action bar holds; ShownMenu reads the latter.
		RoboMenu menu = new RoboMenu(mForm);
		mForm.onCreateOptionsMenu(menu);
		mForm.onPrepareOptionsMenu(menu);
		return menu;
	}

	/** the menu as the action bar shows it, the window's own */
	private Menu ShownMenu()
	{
		// Idling first lets any posted menu refresh run before the panel is read.
		ShadowLooper.idleMainLooper();
		// getPanelState is reached by reflection with its int feature and boolean arguments; the
		// panel's menu field is the menu the window actually shows.
		Object panel = ReflectionHelpers.callInstanceMethod(mForm.getWindow(), "getPanelState", ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL),
				ClassParameter.from(boolean.class, false));
		return ReflectionHelpers.getField(panel, "menu");
	}

	private void Menu(int inItemId)
	{
		// Idling afterwards lets work and dialogs posted by the menu handler appear before the
		// next assertion.
		shadowOf(mForm).clickMenuItem(inItemId);
		ShadowLooper.idleMainLooper();
	}

	private static void Press(int inButton)
	{
		// Clicks a button on the most recent dialog, so that dialog must already be shown;
		// inButton is one of AlertDialog's BUTTON_ constants.
		ShadowAlertDialog.getLatestAlertDialog().getButton(inButton).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String LatestDialogMessage()
	{
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void showsTheTask() throws Exception
	{
		// Task 0 has no subject yet, so the subject info line is hidden while the task's own info
		// shows.
		Open(0);
		assertEquals("Corner Store\r\n 12 Main St", Text(R.id.maintaskform_tv_location));
		assertEquals("1 : Assigned  - 345", Text(R.id.maintaskform_tv_taskId));
		assertEquals("Shelf Placement", Text(R.id.maintaskform_tv_surveyName));
		assertEquals(View.GONE, mForm.findViewById(R.id.maintaskform_tv_additionalInfo).getVisibility());
		assertEquals("Task Additional Info: Ask for the manager", Text(R.id.maintaskform_tv_taskAdditionalInfo));
		// a subject with data stored while the form was away is shown on its return
		Subject local = new Subject(StubSync.SurveyID, StubSync.SurveyorID, 1);
		local.SetFieldData("Subjects_Data", "Shop: Corner");
		Database.GetInstance().SaveSubject(local);
		// Pausing and resuming makes the form reload, and that reload is what shows the newly
		// stored subject's data.
		mController.pause().resume();
		assertEquals(View.VISIBLE, mForm.findViewById(R.id.maintaskform_tv_additionalInfo).getVisibility());
		assertEquals("Start", Text(R.id.maintaskform_btn_start));
		assertTrue(mForm.findViewById(R.id.maintaskform_btn_start).isEnabled());

		// Task 1 has a returned subject, so its info shows, the task info is hidden and the button
		// reads Edit.
		Open(1);
		assertEquals("Additional Info: Shop: Market Hall, stall 4", Text(R.id.maintaskform_tv_additionalInfo));
		assertEquals(View.GONE, mForm.findViewById(R.id.maintaskform_tv_taskAdditionalInfo).getVisibility());
		String comments = Text(R.id.maintaskform_et_comments);
		// The whole comments text is the assertion message, so a failure prints it in full.
		assertTrue(comments, comments.indexOf("[Supervisor]: Please redo the shelf") < comments.indexOf("[Dana]: Shop was closed"));
		assertEquals("Edit", Text(R.id.maintaskform_btn_start));
	}

	@Test
	public void addsCommentsAndAcceptsTheTask() throws Exception
	{
		Open(0);
		EditText comment = mForm.findViewById(R.id.maintaskform_et_comment);
		// A blank comment adds nothing, so the task stays Assigned.
		comment.setText("");
		mForm.findViewById(R.id.maintaskform_btn_addComment).performClick();
		assertEquals(eTaskStatus.Assigned, StoredTask(0).getStatus());
		// The spaces around the comment are trimmed: both the stored text and the shown line read
		// Back at five.
		comment.setText(" Back at five ");
		mForm.findViewById(R.id.maintaskform_btn_addComment).performClick();
		assertEquals("", comment.getText().toString());
		assertTrue(Text(R.id.maintaskform_et_comments).endsWith("[Dana Levi]: Back at five\r\n"));
		// Adding the first real comment moves the task from Assigned to InProgress, and the new
		// comment is first in the task's comment list.
		assertEquals(eTaskStatus.InProgress, StoredTask(0).getStatus());
		assertEquals("Back at five", StoredTask(0).GetCommentItems().get(0).GetCommentText());

		Open(2);
		// Accepting task 2 sets it InProgress, turns the start button into Complete and disables
		// Accept from then on.
		assertTrue(PreparedMenu().findItem(R.id.maintaskform_menu_item_accept).isEnabled());
		Menu(R.id.maintaskform_menu_item_accept);
		assertEquals(eTaskStatus.InProgress, StoredTask(2).getStatus());
		assertEquals("Complete", Text(R.id.maintaskform_btn_start));
		assertFalse(PreparedMenu().findItem(R.id.maintaskform_menu_item_accept).isEnabled());
	}

	@Test
	public void cancelRequestKeepsTheReason() throws Exception
	{
		Open(0);
		// Cancel opens a dialog whose edit text holds the reason.
		Menu(R.id.maintaskform_menu_item_cancel);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.maintaskform_dialog_cancel_edittext)).setText("Shop closed for good");
		// Confirming stores CancelRequest, saves the reason as a signed comment and finishes the
		// form with RESULT_OK.
		Press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(eTaskStatus.CancelRequest, StoredTask(0).getStatus());
		// The raw Tasks row is checked; TaskID 1 is the task at index 0, as
		// startsAndEndsInterviews also shows.
		assertTrue(Database.GetInstance().QueryString("SELECT Data FROM Tasks WHERE TaskID = 1").contains("[Dana Levi]: Shop closed for good"));
		assertTrue(mForm.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(mForm).getResultCode());
	}

	@Test
	public void resetDeletesTheLocalSubject() throws Exception
	{
		Open(0);
		// Reset stays disabled while task 0 has no local subject.
		assertFalse(PreparedMenu().findItem(R.id.maintaskform_menu_item_reset).isEnabled());
		Subject local = new Subject(StubSync.SurveyID, StubSync.SurveyorID, 1);
		Database.GetInstance().SaveSubject(local);
		mController.pause().resume();
		Menu(R.id.maintaskform_menu_item_accept);
		// With a local subject saved and the task accepted, Reset becomes enabled.
		assertTrue(PreparedMenu().findItem(R.id.maintaskform_menu_item_reset).isEnabled());
		Menu(R.id.maintaskform_menu_item_reset);
		// Confirming deletes the subject and returns the task to Assigned with subject ID -1.
		Press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(null, Database.GetInstance().LoadSubject(local.getID()));
		assertEquals(eTaskStatus.Assigned, StoredTask(0).getStatus());
		assertEquals(-1, StoredTask(0).getSubjectID());
		// a returned subject has a server ID, so its task can't be reset
		Open(1);
		assertFalse(PreparedMenu().findItem(R.id.maintaskform_menu_item_reset).isEnabled());
	}

	@Test
	public void setsTheReturnedSubjectAsCompleted() throws Exception
	{
		Open(0);
		// Set as completed is hidden on task 0 and shown on task 1, which has a returned subject.
		assertFalse(PreparedMenu().findItem(R.id.maintaskform_menu_item_set_as_completed).isVisible());
		Open(1);
		assertTrue(PreparedMenu().findItem(R.id.maintaskform_menu_item_set_as_completed).isVisible());
		Menu(R.id.maintaskform_menu_item_set_as_completed);
		// Confirming completes both the task and its subject, then closes the form.
		Press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(eTaskStatus.Completed, StoredTask(1).getStatus());
		// The subject ID is looked up through TaskManager rather than read from the stored task.
		int subjectID = TaskManager.GetInstance().GetSubjectIDForTask(StoredTask(1), StubSync.SurveyorID);
		assertTrue(Database.GetInstance().LoadSubject(subjectID).getCompleted());
		assertTrue(mForm.isFinishing());
	}

	/** presses start and waits for the survey to load and the question form to start */
	private Intent Start() throws Exception
	{
		mForm.findViewById(R.id.maintaskform_btn_start).performClick();
		// The returned Intent is later passed to receiveResult to act as the question form
		// finishing.
		return StartApp.WaitForStart(mForm);
	}

	@Test
	public void startsAndEndsInterviews() throws Exception
	{
		Open(0);
		Intent questionForm = Start();
		// The launch targets QuestionForm, and the current subject is bound to the task whose
		// TaskID is 1.
		assertEquals(QuestionForm.class.getName(), questionForm.getComponent().getClassName());
		Subject subject = UILogic.GetInstance().GetCurrSurvey().getCurrentSubject();
		assertEquals(1, subject.getTaskID());
		// the interview is stopped: the task is in progress and the form stays
		shadowOf(mForm).receiveResult(questionForm, UILogic.eQuestionFormFinishStatus.Stopped.getValue(), null);
		assertFalse(mForm.isFinishing());
		assertEquals(subject.getID(), StoredTask(0).getSubjectID());
		assertEquals(eTaskStatus.InProgress, StoredTask(0).getStatus());
		// a result nobody asked for shows the exception dialog
		shadowOf(mForm).receiveResult(questionForm, UILogic.eQuestionFormFinishStatus.Completed.getValue(), null);
		// Idling lets the posted exception dialog appear before its message is read.
		ShadowLooper.idleMainLooper();
		assertEquals(mForm.getString(R.string.maintaskform_dialog_surveyexception_message), LatestDialogMessage());

		// continued, then completed: the form closes
		Open(0);
		Intent again = Start();
		// Continuing reuses the same subject rather than creating a new one.
		assertEquals(subject.getID(), UILogic.GetInstance().GetCurrSurvey().getCurrentSubject().getID());
		shadowOf(mForm).receiveResult(again, UILogic.eQuestionFormFinishStatus.Completed.getValue(), null);
		assertTrue(mForm.isFinishing());
		assertEquals(eTaskStatus.Completed, StoredTask(0).getStatus());
	}

	@Test
	public void menuFollowsTheBoundTask() throws Exception
	{
		Open(2);
		// recreate makes a new activity instance, so mForm is replaced; the shown menu must still
		// follow the task after that.
		mForm = mController.recreate().get();
		assertTrue(ShownMenu().findItem(R.id.maintaskform_menu_item_accept).isEnabled());
		Menu(R.id.maintaskform_menu_item_accept);
		// The window's own menu changes after the accept, so the recreated form refreshes it and
		// not only a freshly prepared copy.
		assertFalse(ShownMenu().findItem(R.id.maintaskform_menu_item_accept).isEnabled());
	}

	@Test
	public void interviewResultReachesARecreatedForm() throws Exception
	{
		Open(0);
		Intent questionForm = Start();
		Subject subject = UILogic.GetInstance().GetCurrSurvey().getCurrentSubject();
		// The form is recreated between starting the interview and receiving the result; the new
		// instance must still finish, complete the task and mark the started subject completed.
		mForm = mController.recreate().get();
		shadowOf(mForm).receiveResult(questionForm, UILogic.eQuestionFormFinishStatus.Completed.getValue(), null);
		assertTrue(mForm.isFinishing());
		assertEquals(eTaskStatus.Completed, StoredTask(0).getStatus());
		assertEquals(subject.getID(), StoredTask(0).getSubjectID());
		assertTrue(Database.GetInstance().LoadSubject(subject.getID()).getCompleted());
	}

	@Test
	public void startIsRefusedWhileUploadingOrWithFullQuotas() throws Exception
	{
		Open(1);
		// Marking every subject as uploading must block Start with the upload message.
		Database.GetInstance().getWritableDatabase().execSQL("UPDATE Subjects SET Uploading = 1");
		mForm.findViewById(R.id.maintaskform_btn_start).performClick();
		WaitForDialog(mForm.getString(R.string.mainform_msg_uploadInProgress));

		Open(2);
		// Filling every bucket's quota must block Start on task 2 with the quota message.
		Database.GetInstance().getWritableDatabase().execSQL("UPDATE Buckets SET QuotaCount = QuotaLimit");
		mForm.findViewById(R.id.maintaskform_btn_start).performClick();
		WaitForDialog(mForm.getString(R.string.mainform_msg_quota_full_message));
		// Nothing was started from this form, so the refusal came before any question form.
		assertEquals(null, shadowOf(mForm).getNextStartedActivity());
	}

	private void WaitForDialog(String inMessage) throws Exception
	{
		// Polls up to 500 times with 20 ms sleeps, about 10 seconds, idling the looper each round
		// so posted dialogs get shown; an older dialog with another message does not end the wait,
		// and the final assert reports the message last seen.
		for (int i = 0; i < 500 && (ShadowAlertDialog.getLatestAlertDialog() == null || !inMessage.equals(LatestDialogMessage())); i++)
		{
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(inMessage, LatestDialogMessage());
	}

	@Test
	public void movesBetweenTasksAndReportsChangesOnBack() throws Exception
	{
		Open(0);
		Menu prepared = PreparedMenu();
		// On the first task Prev is off and Next is on; Next moves CurrentTask to 1, finishes this
		// form and starts another.
		assertFalse(prepared.findItem(R.id.maintaskform_menu_item_prev).isEnabled());
		assertTrue(prepared.findItem(R.id.maintaskform_menu_item_next).isEnabled());
		Menu(R.id.maintaskform_menu_item_next);
		assertEquals(1, UILogic.CurrentTask);
		assertTrue(mForm.isFinishing());
		assertNotNull(shadowOf(mForm).getNextStartedActivity());

		Open(2);
		assertFalse(PreparedMenu().findItem(R.id.maintaskform_menu_item_next).isEnabled());
		// With nothing changed, going back reports RESULT_CANCELED.
		mForm.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(mForm).getResultCode());

		Open(2);
		Menu(R.id.maintaskform_menu_item_accept);
		// After an accept the form is recreated, and going back must still report RESULT_OK, with
		// the button still reading Complete.
		mForm = mController.recreate().get();
		mForm.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(mForm).getResultCode());
		Button start = mForm.findViewById(R.id.maintaskform_btn_start);
		assertEquals("Complete", start.getText().toString());
	}
}
