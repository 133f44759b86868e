/*
 * Shows one task, picked by UILogic.CurrentTask from UILogic.CurrentTasks, and lets the surveyor
 * comment on it, start or continue its survey, and change its status from the options menu. Each
 * status change edits mCurrentTask in place, saves it through TaskManager.UpdateTask, logs it
 * through TaskLogManager and sets mTaskHasChanges, which EndForm turns into RESULT_OK or
 * RESULT_CANCELED. Starting goes through the load-survey dialog, whose callback either locks an
 * existing subject or, for new interviews under full-quota rules, checks quota on a background
 * ConductSurveyTask before DoStartQuestionForm. The execution ticket it returns is kept across
 * recreation and handed back in onActivityResult. BindData runs on every resume, rereads the task
 * and recomputes the flags that onPrepareOptionsMenu reads.
 */
package jaltadex.surveytogo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jaltadex.surveytogo.android.ConductSurveyParameters;
import jaltadex.surveytogo.android.DAL.Database;
import jaltadex.surveytogo.android.GenInfo;
import jaltadex.surveytogo.android.LoadSurvey;
import jaltadex.surveytogo.android.Logger;
import jaltadex.surveytogo.android.STGUtils;
import jaltadex.surveytogo.android.controls.CustomAlertDialog;
import jaltadex.surveytogo.android.renderers.UIHelper;
import jaltadex.surveytogo.compatability.DotNetToJavaStringHelper;
import jaltadex.surveytogo.compatability.Guid;
import jaltadex.surveytogo.compatability.ModalWindow;
import jaltadex.surveytogo.compatability.ParaRunnable;
import jaltadex.surveytogo.compatability.RefObject;
import jaltadex.surveytogo.logic.SubjectHeader;
import jaltadex.surveytogo.logic.Task;
import jaltadex.surveytogo.logic.TaskCommentElement;
import jaltadex.surveytogo.logic.Utils;
import jaltadex.surveytogo.logic.eTaskCommentOrigin;
import jaltadex.surveytogo.logic.eTaskStatus;
import jaltadex.surveytogo.managers.TaskLogManager;
import jaltadex.surveytogo.managers.TaskLogManager.eTaskLogAction;
import jaltadex.surveytogo.managers.TaskManager;
import jaltadex.surveytogo.userlogic.interfaces.IVariables;

import java.util.Date;
import java.util.List;

public class MainTaskForm extends JaltadexActivity
{
	/**
	 * Dialog ids for showDialog and onCreateDialog; each must be distinct, since the activity
	 * caches managed dialogs by id.
	 */
	private static final int DIALOG_SURVEY_EXCEPTION = 0;
	private static final int DIALOG_LOAD_SURVEY = 1;
	private static final int DIALOG_QUOTA_FULL = 2;
	/**
	 * Bundle keys for the only two fields restored after the activity is recreated.
	 */
	private static final String KEY_TASKHASCHANGES = "task_has_changes";
	private static final String KEY_EXECUTIONTICKET = "execution_ticket";
	/**
	 * The task on screen, shared by reference with UILogic.CurrentTasks; rebound in onCreated and
	 * in each BindData, and changed in place by the accept, cancel, reset and comment handlers.
	 */
	private Task mCurrentTask;
	private TextView maintaskform_tv_location;

	private TextView maintaskform_tv_taskId;
	private TextView maintaskform_tv_surveyName;
	private EditText maintaskform_et_comments;
	private TextView maintaskform_tv_additionalInfo;
	private TextView maintaskform_tv_taskAdditionalInfo;
	private EditText maintaskform_et_comment;
	/**
	 * Reason box of the cancel dialog; assigned in CancelModal.BeforeShow and read in its
	 * AfterShow, so it is null until that dialog has been shown.
	 */
	private EditText mReason;
	private Button maintaskform_btn_start;

	/**
	 * Menu flags set by SetButtonText and SetResetButton during BindData and read by
	 * onPrepareOptionsMenu; mAllowSetAsCompleted also gates SetTaskAsCompleted.
	 */
	private boolean mAllowAccept;
	private boolean mAllowReset;
	/**
	 * Value returned by DoStartQuestionForm and passed to DoStartQuestionFormResult, tying a
	 * question form result to the run that started it.
	 */
	private Guid mExecutionTicket;
	/**
	 * Becomes true after any saved change on this screen; EndForm reports it to the caller.
	 */
	private boolean mTaskHasChanges = false;
	private boolean mAllowSetAsCompleted;

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		Logger.AddDebugTrace("MainTaskForm::onConfigurationChanged");
	}

	@Override
	public void onCreated(Bundle savedInstanceState)
	{
		Utils.ApplySharedTheme(this);
		boolean customTitle = Utils.AskCustomTitle(this);
		setContentView(R.layout.frm_maintaskform);
		if (customTitle)
		{
			STGUtils.SetCustomTitle(this);
		}

		// Keeps the soft keyboard closed when the form opens, although the layout holds edit
		// boxes.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		maintaskform_et_comment = findViewById(R.id.maintaskform_et_comment);
		maintaskform_tv_location = findViewById(R.id.maintaskform_tv_location);
		maintaskform_tv_taskId = findViewById(R.id.maintaskform_tv_taskId);
		maintaskform_tv_surveyName = findViewById(R.id.maintaskform_tv_surveyName);
		maintaskform_et_comments = findViewById(R.id.maintaskform_et_comments);
		maintaskform_tv_additionalInfo = findViewById(R.id.maintaskform_tv_additionalInfo);
		maintaskform_tv_taskAdditionalInfo = findViewById(R.id.maintaskform_tv_taskAdditionalInfo);
		Button maintaskform_btn_addComment = findViewById(R.id.maintaskform_btn_addComment);
		maintaskform_btn_start = findViewById(R.id.maintaskform_btn_start);

		// Opens the load-survey dialog; starting or continuing the survey happens in that dialog's
		// Runnable in onCreateDialog.
		maintaskform_btn_start.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{				
				showDialog(DIALOG_LOAD_SURVEY);	
			}		
		});

		// AddComment ignores empty text, the box is cleared either way, and the list is rebuilt
		// from the task so a saved comment shows at once.
		maintaskform_btn_addComment.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AddComment(maintaskform_et_comment.getText().toString());
				maintaskform_et_comment.getText().clear();

				RefreshTaskComment();

			}
		});
		// A non-null bundle means recreation, for example after rotation or process restore.
		if (savedInstanceState != null)
		{
			mTaskHasChanges = savedInstanceState.getBoolean(KEY_TASKHASCHANGES);
			// and so the result of a question form started before it is still handled
			mExecutionTicket = (Guid) savedInstanceState.getSerializable(KEY_EXECUTIONTICKET);
		}

		// Bound here too: restoring the action bar after recreation prepares the options menu
		// before onResume binds the task.
		mCurrentTask = UILogic.CurrentTasks.get(UILogic.CurrentTask);
		UIHelper.ConvertToTransSLD(maintaskform_et_comment);
		UIHelper.ConvertToTransSLD(maintaskform_et_comments);

		UILogic.GetInstance().PrepareToShowSurvey();
	}

	/**
	 * Managed dialogs are built once per id and reused, so arguments such as the survey ID are
	 * taken at first show; the callbacks read mCurrentTask only when they run.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog retVal = null;
		switch (id)
		{
			case DIALOG_SURVEY_EXCEPTION:
				retVal = new CustomAlertDialog(this).SetMessage(R.string.maintaskform_dialog_surveyexception_message).SetTitle(R.string.error).SetPositiveButton(R.string.ok, null);
				break;
			case DIALOG_LOAD_SURVEY:
				// The Runnable decides between continuing and starting an interview; the
				// ParaRunnable receives an error text and shows it through ShowLoadError.
				retVal = new LoadSurvey(this, DIALOG_LOAD_SURVEY, mCurrentTask.getSurveyID(), true, new Runnable()
				{
					@Override
					public void run()
					{
						// -1 means this surveyor has no subject for the task yet, so the else
						// branch starts a new interview; any other value continues that subject.
						int subjectID = TaskManager.GetInstance().GetSubjectIDForTask(mCurrentTask, UILogic.GetInstance().GetSurveyor().getID());

						// Filled by LockSubjectOfCurrentSurveyForEdit; even after a successful
						// lock, a true value aborts with the load-failed message.
						RefObject<Boolean> outLoadError = new RefObject<Boolean> (false);
						if (subjectID != -1)
						{
							if (UILogic.GetInstance().LockSubjectOfCurrentSurveyForEdit(mCurrentTask.getSurveyID(), subjectID, outLoadError))
							{
								if (!outLoadError.argvalue)
								{
									
									TaskLogManager.GetInstance().AddLog(eTaskLogAction.SurveyContinued, mCurrentTask.getSurveyID(), mCurrentTask.getTaskID(), "", subjectID);
									// The third argument is true when an existing subject is
									// continued; both new-interview paths pass false.
									mExecutionTicket = UILogic.GetInstance().DoStartQuestionForm(MainTaskForm.this, 0, true, false, null, mCurrentTask, null);
								}
								else
								{
									TaskLogManager.GetInstance().AddLog(eTaskLogAction.SurveyStartedFailed, mCurrentTask.getSurveyID(), mCurrentTask.getTaskID(),
											"There was an error loading task subject", subjectID);
									ShowLoadError(MainTaskForm.this.getResources().getString(R.string.mainform_msg_subject_load_failed_message));
								}
							}
							else
							{
								TaskLogManager.GetInstance().AddLog(eTaskLogAction.SurveyStartedFailed, mCurrentTask.getSurveyID(), mCurrentTask.getTaskID(),
										"User tried to open a subject that is currently in the progress of being uploaded to the server", subjectID);
								ShowLoadError(MainTaskForm.this.getResources().getString(R.string.mainform_msg_uploadInProgress));
							}
						}
						else
						{
							// The quota check runs only when the survey refuses to start with full
							// quotas and defines at least one bucket; ConductSurveyTask then
							// starts the form or shows DIALOG_QUOTA_FULL.
							if (UILogic.GetInstance().GetCurrSurvey().getSurvey().getDoNotStartInterviewIfQuotasAreFull()
									&& UILogic.GetInstance().GetCurrSurvey().getSurvey().getBucketNames().size() > 0)
							{
								new ConductSurveyTask(mCurrentTask).execute();						 
							}
							else
							{
								TaskLogManager.GetInstance().AddLog(eTaskLogAction.SurveyStarted, mCurrentTask.getSurveyID(), mCurrentTask.getTaskID(), "", subjectID);
								mExecutionTicket = UILogic.GetInstance().DoStartQuestionForm(MainTaskForm.this, 0, false, false, null, mCurrentTask, null);
							}						
						}
					}

				}, new ParaRunnable<String>(null)
				{
					@Override
					public void PaRun(String inError)
					{						
						ShowLoadError(inError);
					}					
				});
				break;
			case DIALOG_QUOTA_FULL:
				retVal = new CustomAlertDialog(this).SetMessage(R.string.mainform_msg_quota_full_message).SetTitle(R.string.error).SetPositiveButton(R.string.ok, null);
				break; 

		}
		return retVal;
	}

	/**
	 * Null or empty text falls back to a fixed message; the OK handler only dismisses. Built and
	 * shown directly, so each error gets a new dialog instead of a cached one.
	 */
	protected void ShowLoadError(String inError)
	{
		new CustomAlertDialog(MainTaskForm.this)
                .SetTitle(getString(R.string.app_name))
                .SetMessage(DotNetToJavaStringHelper.isNullOrEmpty(inError) ? "Could not load survey" : inError)
                .SetIcon(R.drawable.ic_dialog_warning)
                .SetPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                    }
                }).show();		
	}

	/**
	 * requestCode is not checked: every result is treated as a question form result. resultCode is
	 * mapped to a finish status and passed with the saved ticket; if DoStartQuestionFormResult
	 * sets csp.argvalue.retVal to true, this form closes too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			RefObject<ConductSurveyParameters> csp = new RefObject<ConductSurveyParameters> (null);
			RefObject<String> deviceIndex = new RefObject<String> (null);				
			RefObject<String> status = new RefObject<String> (null);
			RefObject<IVariables> outputParams = new RefObject<IVariables> (null);

			UILogic.eQuestionFormFinishStatus value = UILogic.eQuestionFormFinishStatus.forValue(resultCode);
			UILogic.GetInstance().DoStartQuestionFormResult(this, value, mExecutionTicket, true, csp, deviceIndex, status, outputParams);
			
			if (csp.argvalue.retVal)
			{
				EndForm();
			}
		}
		catch (Exception ex)
		{
			// On any exception the error is logged, the error dialog is shown and the screen is
			// rebound so it shows the task's stored state.
			Logger.LogError(R.string.ERROR_MTF001E, new Object[] { Utils.GetException(ex) });
			showDialog(DIALOG_SURVEY_EXCEPTION);
			BindData();

		}
	}

	/**
	 * Only when AddNewUserComment accepts the element is the task saved, logged and flagged. The
	 * check runs before trimming, so text of only spaces arrives as an empty string. Example: on
	 * an Assigned task a comment moves the status to InProgress and the log says so; on an
	 * InProgress task only a plain CommentAdded entry is written.
	 */
	protected void AddComment(String inComment)
	{
		if (!DotNetToJavaStringHelper.isNullOrEmpty(inComment))
		{
			TaskCommentElement element = new TaskCommentElement();
			element.SetDateUTC(new Date());
			element.SetUserName(UILogic.GetInstance().GetSurveyor().mName);
			element.SetOrigin(eTaskCommentOrigin.Android.getValue());
			element.SetCommentText(inComment.trim());

			if (mCurrentTask.AddNewUserComment(element))
			{
				if (mCurrentTask.getStatus() == eTaskStatus.Assigned)
				{
					// status can be changed to InProgress only if it's assigned
					mCurrentTask.setStatus(eTaskStatus.InProgress);

					TaskLogManager.GetInstance().AddLog(eTaskLogAction.CommentAdded, mCurrentTask.getSurveyID(), mCurrentTask.getTaskID(),
							"Status was Assigned, Changed to InProgress", mCurrentTask.getSubjectID());
				}
				else
				{
					TaskLogManager.GetInstance().AddLog(eTaskLogAction.CommentAdded, mCurrentTask.getSurveyID(), mCurrentTask.getTaskID(), "",
							mCurrentTask.getSubjectID());
				}

				TaskManager.GetInstance().UpdateTask(mCurrentTask);
				Logger.AddTrace("Task comment added id = %s status = %s", mCurrentTask.getTaskID(), mCurrentTask.getStatus().toString());
				mTaskHasChanges = true;
			}
		}
	}

	/**
	 * putSerializable needs a Serializable value, so Guid must stay Serializable for the ticket to
	 * survive recreation.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putBoolean(KEY_TASKHASCHANGES, mTaskHasChanges);
		outState.putSerializable(KEY_EXECUTIONTICKET, mExecutionTicket);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * Runs on every return to the foreground, including after the question form closes, so changes
	 * made there appear here.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		BindData();
		Database.GetInstance().CheckForDBIssue(this);
	}

	/**
	 * Example: name "Visit" and location "Main St" give "Visit\r\n Main St"; an empty name gives "
	 * Main St" with a leading space. Task 12 with ext ref 0 shows "12 : <status> "; with ext ref 5
	 * it shows "12 : <status>  - 5". The two info lines hide when their data is null or empty.
	 */
	private void BindData()
	{

		mCurrentTask = UILogic.CurrentTasks.get(UILogic.CurrentTask);

		String taskName = "";
		if (!DotNetToJavaStringHelper.isNullOrEmpty(mCurrentTask.getName()))
		{
			taskName = mCurrentTask.getName() + "\r\n";
		}
		maintaskform_tv_location.setText(String.format("%s %s", taskName, mCurrentTask.getLocationText()));
		maintaskform_tv_taskId.setText(String.format("%d : %s %s", mCurrentTask.getTaskID(), mCurrentTask.GetStatusText(this),
				mCurrentTask.getExtRefID() > 0 ? String.format(" - %d", mCurrentTask.getExtRefID()) : ""));
		maintaskform_tv_surveyName.setText(UILogic.GetInstance().GetSurveyName(mCurrentTask.getSurveyID()));

		int subjectID = TaskManager.GetInstance().GetSubjectIDForTask(mCurrentTask, UILogic.GetInstance().GetSurveyor().getID());

		String subjectData = UILogic.GetInstance().GetSubjectData(mCurrentTask.getSurveyID(), subjectID);
		if (!DotNetToJavaStringHelper.isNullOrEmpty(subjectData))
		{
			maintaskform_tv_additionalInfo.setText("Additional Info: " + subjectData);
			maintaskform_tv_additionalInfo.setVisibility(View.VISIBLE);
		}
		else
		{
			maintaskform_tv_additionalInfo.setVisibility(View.GONE);
		}

		if (!DotNetToJavaStringHelper.isNullOrEmpty(mCurrentTask.getTaskData()))
		{
			maintaskform_tv_taskAdditionalInfo.setText("Task Additional Info: " + mCurrentTask.getTaskData());
			maintaskform_tv_taskAdditionalInfo.setVisibility(View.VISIBLE);
		}
		else
		{
			maintaskform_tv_taskAdditionalInfo.setVisibility(View.GONE);
		}

		// These calls set the flags before invalidateOptionsMenu makes onPrepareOptionsMenu read
		// them.
		SetButtonText();
		SetResetButton();
		RefreshTaskComment();
		// the menu shows the states just set
		invalidateOptionsMenu();
	}

	/**
	 * Appended items come first, then regular comments, each as "[date][user]: text\r\n" with the
	 * date in the device locale; a null list is skipped. The whole text is rebuilt and replaces
	 * the box each time.
	 */
	private void RefreshTaskComment()
	{
		List<TaskCommentElement> comments = mCurrentTask.GetCommentItems();
		List<TaskCommentElement> appends = mCurrentTask.GetAppendCommentItems();

		StringBuilder sb = new StringBuilder();

		if (appends != null)
		{
			for (TaskCommentElement e : appends)
			{
				sb.append(String.format("[%s][%s]: %s\r\n", e.GetDateUTC().toLocaleString(), e.GetUserName(), e.GetCommentText()));
			}
		}

		if (comments != null)
		{
			for (TaskCommentElement e : comments)
			{
				sb.append(String.format("[%s][%s]: %s\r\n", e.GetDateUTC().toLocaleString(), e.GetUserName(), e.GetCommentText()));
			}
		}

		maintaskform_et_comments.setText(sb.toString());
	}

	/**
	 * Reset is allowed only when a local subject exists (not -1) and has no server ID (-1).
	 * Example: subject 7 with server ID -1 may be reset; with server ID 30 it may not.
	 */
	private void SetResetButton()
	{
		int subjectID = TaskManager.GetInstance().GetSubjectIDForTask(mCurrentTask, UILogic.GetInstance().GetSurveyor().getID());
		int serverID = subjectID == -1 ? -1 : TaskManager.GetInstance().GetSubjectServerIDBySubject(mCurrentTask.getSurveyID(), subjectID);
		mAllowReset = (subjectID != -1 && serverID == -1);

	}

	/**
	 * The task can be modified when it has subject ID 0 or when CanEditTaskSubject allows it.
	 * Labels: Assigned keeps the start text and allows accept, InProgress shows complete,
	 * Completed and ReturnToSurveyor show edit, and any other status keeps the start text.
	 */
	private void SetButtonText()
	{
		boolean canModify = mCurrentTask.getSubjectID() == 0 || (UILogic.GetInstance().CanEditTaskSubject(mCurrentTask.getSubjectID(), mCurrentTask.getSurveyID()));
		mAllowSetAsCompleted = UILogic.GetInstance().CanSetTaskAsCompleted(mCurrentTask.getSurveyID());
		// Date should not be in the future!
		maintaskform_btn_start.setEnabled(mCurrentTask.getStartDate().before(new Date()) && mCurrentTask.getStatus() != eTaskStatus.CanceledBySubject && canModify);
		String buttonText = getString(R.string.maintaskform_btn_start_start);
		mAllowAccept = false;

		switch (mCurrentTask.getStatus())
		{
			case Assigned:
				mAllowAccept = true;
				break;
			case InProgress:
				buttonText = getString(R.string.maintaskform_btn_start_complete);
				break;
			case Completed:
			case ReturnToSurveyor:
				buttonText = getString(R.string.maintaskform_btn_start_edit);
				break;
		}
		maintaskform_btn_start.setText(buttonText);
	}

	/**
	 * Only inflates; enable and visible states are set in onPrepareOptionsMenu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.maintaskform_menu, menu);

		return true;
	}

	/**
	 * Used by back, cancel, set-as-completed and a finished question form; the caller sees
	 * RESULT_OK only if something here changed.
	 */
	private void EndForm()
	{
		setResult(mTaskHasChanges ? RESULT_OK : RESULT_CANCELED);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		EndForm();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean retVal = true;
		switch (item.getItemId())
		{
			// Moves the shared index and restarts this activity with the same intent, so onCreated
			// and BindData show the neighbouring task; onPrepareOptionsMenu disables the items at
			// the list ends so the index stays in range.
			case R.id.maintaskform_menu_item_next:
				UILogic.CurrentTask++;
				finish();
				startActivity(getIntent());
				break;
			case R.id.maintaskform_menu_item_prev:
				UILogic.CurrentTask--;
				finish();
				startActivity(getIntent());
				break;
			case R.id.maintaskform_menu_item_set_as_completed:
			{
				SetTaskAsCompleted();
			}
			break;
			case R.id.maintaskform_menu_item_find:
				break;
			case R.id.maintaskform_menu_item_accept:
				AcceptTask();
				break;
			case R.id.maintaskform_menu_item_cancel:
				CancelTask();
				break;
			case R.id.maintaskform_menu_item_reset:
				ResetTask();
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
		}

		return retVal;
	}

	/**
	 * The dialog body is the cancel layout, which holds the reason box that CancelModal wires up.
	 */
	private void CancelTask()
	{

		ModalWindow window = new CancelModal();
		window.SetType(ModalWindow.eType.OkCancel).SetTitle(R.string.maintaskform_dialog_cancel_title).SetMessage(R.layout.maintaskform_dialog_cancel, true).Show(this);
	}

	/**
	 * Handles the cancel dialog; only the positive button changes anything.
	 */
	private class CancelModal extends ModalWindow
	{
		@Override
		protected void BeforeShow()
		{
			mReason = (EditText)findViewById(R.id.maintaskform_dialog_cancel_edittext);
			UIHelper.FixEditTextBox(mReason);
			UIHelper.ConvertToTransSLD(mReason);
		}

		@Override
		protected void AfterShow(eButtonPressed inWhichButtonPressed)
		{
			// Positive - request cancellation of the task
			if (inWhichButtonPressed == eButtonPressed.Positive)
			{
				// The task becomes CancelRequest and its cancel text is "[date][surveyor]:
				// reason\r\n", using Date.toString rather than the locale format of comments; then
				// it is saved, flagged and the form ends.
				mCurrentTask.setStatus(eTaskStatus.CancelRequest);
				mCurrentTask.setCancelText(String.format("[%s][%s]: %s\r\n", new Date().toString(), UILogic.GetInstance().GetSurveyor().mName, mReason.getText()
						.toString()));
				TaskLogManager.GetInstance().AddLog(eTaskLogAction.Canceled, mCurrentTask.getSurveyID(), mCurrentTask.getTaskID(), "", mCurrentTask.getSubjectID());

				TaskManager.GetInstance().UpdateTask(mCurrentTask);

				Logger.AddTrace("Task cancel request id = %s status = %s", mCurrentTask.getTaskID(), mCurrentTask.getStatus().toString());
				mTaskHasChanges = true;
				EndForm();
			}

		}

	}

	/**
	 * Asks Yes/No; ResetModal acts on the answer.
	 */
	private void ResetTask()
	{
		ModalWindow window = new ResetModal();
		window.SetType(ModalWindow.eType.YesNo).SetTitle(R.string.maintaskform_dialog_reset_title).SetMessage(R.string.maintaskform_dialog_reset_message, false).Show(this);
	}

	private class ResetModal extends ModalWindow
	{
		@Override
		protected void BeforeShow()
		{

		}

		/**
		 * Only if DeleteSubject returns true is the task detached (subject -1), set back to
		 * Assigned, saved and rebound; otherwise nothing changes and no message is shown. Since
		 * setSubjectID runs first, the log entry carries -1 as subject.
		 */
		@Override
		protected void AfterShow(eButtonPressed inWhichButtonPressed)
		{
			RefObject<Boolean> outIsUploading = new RefObject<Boolean> (null);

			if (inWhichButtonPressed == eButtonPressed.Positive)
			{
				int subjectID = TaskManager.GetInstance().GetSubjectIDForTask(mCurrentTask, UILogic.GetInstance().GetSurveyor().getID());

				if (UILogic.GetInstance().DeleteSubject(subjectID, mCurrentTask.getSurveyID(), outIsUploading))
				{
					mCurrentTask.setSubjectID(-1);
					// in case this wasn't before
					mCurrentTask.setStatus(eTaskStatus.Assigned);

					TaskLogManager.GetInstance().AddLog(eTaskLogAction.Reset, mCurrentTask.getSurveyID(), mCurrentTask.getTaskID(), "", mCurrentTask.getSubjectID());
					TaskManager.GetInstance().UpdateTask(mCurrentTask);
					Logger.AddTrace("Task reset id = %s status = %s", mCurrentTask.getTaskID(), mCurrentTask.getStatus().toString());
					mTaskHasChanges = true;
					BindData();
				}
			}
		}

	}

	/**
	 * Only an Assigned task can be accepted; any other status leaves it untouched, matching the
	 * accept item being enabled only for Assigned.
	 */
	private void AcceptTask()
	{
		if (mCurrentTask.getStatus() == eTaskStatus.Assigned)
		{
			mCurrentTask.setStatus(eTaskStatus.InProgress);
			TaskLogManager.GetInstance().AddLog(eTaskLogAction.InProgress, mCurrentTask.getSurveyID(), mCurrentTask.getTaskID(), "Task Accepted", mCurrentTask.getSubjectID());
			TaskManager.GetInstance().UpdateTask(mCurrentTask);
			Logger.AddTrace("Task accpeted id = %s status = %s", mCurrentTask.getTaskID(), mCurrentTask.getStatus().toString());
			mTaskHasChanges = true;
			BindData();
		}
	}

	/**
	 * Needs permission from mAllowSetAsCompleted, a status other than Completed and a local
	 * subject above 0, the same conditions that make the menu item visible. On Yes the subject
	 * header is loaded; if found, the subject is marked completed and the form ends, and a null
	 * header does nothing. The return value is always true.
	 */
	private boolean SetTaskAsCompleted()
	{
		boolean retVal = true;
		if (mAllowSetAsCompleted && mCurrentTask.getStatus() != eTaskStatus.Completed)
		{
			// does this task have a related subject?
			int subjectID = TaskManager.GetInstance().GetSubjectIDForTask(mCurrentTask, UILogic.GetInstance().GetSurveyor().getID());
			if (subjectID > 0)
			{
				android.content.DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								// Yes!!
								SubjectHeader sbj = Database.GetInstance().GetSubjectHeader(mCurrentTask.getSurveyID(), UILogic.GetInstance().GetSurveyor().getID(), subjectID, false);
								if (sbj != null)
								{
									UILogic.GetInstance().SetSubjectOfCurrentSurveyCompleted(sbj, true, mCurrentTask.getSurveyID(), mCurrentTask);
									EndForm();
								}
								break;
							case DialogInterface.BUTTON_NEGATIVE:
								// No button clicked
								break;
						}
					}
				};

				new CustomAlertDialog(this).SetMessage(R.string.taskmainform_msg_setCompleted).SetPositiveButton(R.string.yes, dialogClickListener)
						.SetNegativeButton(R.string.no, dialogClickListener).SetTitle(R.string.mainform_msg_setCompletedTitle).show();
			}
		}

		return retVal;
	}

	/**
	 * Checks free quota in doInBackground and acts on it in onPostExecute on the UI thread; the
	 * result travels in mConductSurvey because the AsyncTask result type is Void.
	 */
	private class ConductSurveyTask extends AsyncTask <Void, Void, Void>
	{
		/**
		 * Shadows the activity field, so the form started later uses the task passed in when the
		 * check began.
		 */
		private final Task mCurrentTask;
		private boolean mConductSurvey;
		
		public ConductSurveyTask(Task inTask)
		{
			super();
			this.mCurrentTask = inTask;
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			mConductSurvey = UILogic.GetInstance().HasFreeQuotaToConductSurvey();																			
			return null;
		}			

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// Skips both starting and the quota dialog if the activity is already closing when the
			// check returns.
			if (!isFinishing())
			{
				if (mConductSurvey)
				{
					// Logged with subject -1, since this path only runs when no subject exists
					// yet.
					TaskLogManager.GetInstance().AddLog(eTaskLogAction.SurveyStarted, mCurrentTask.getSurveyID(), mCurrentTask.getTaskID(), "", -1);
					mExecutionTicket = UILogic.GetInstance().DoStartQuestionForm(MainTaskForm.this, 0, false, false, null, mCurrentTask, null);
				}
				else
				{
					showDialog(DIALOG_QUOTA_FULL); 
				}
			}
		}
	}

	/**
	 * Reset is hidden when GenInfo forbids resets and otherwise enabled by mAllowReset. Prev is
	 * disabled at index 0 and next at the last index. Example: with three tasks, index 0 disables
	 * prev and index 2 disables next; with one task both are disabled.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		final MenuItem prev = menu.findItem(R.id.maintaskform_menu_item_prev);
		final MenuItem next = menu.findItem(R.id.maintaskform_menu_item_next);
		final MenuItem reset = menu.findItem(R.id.maintaskform_menu_item_reset);
		final MenuItem accept = menu.findItem(R.id.maintaskform_menu_item_accept);
		final MenuItem setAsComp = menu.findItem(R.id.maintaskform_menu_item_set_as_completed);

		accept.setEnabled(mAllowAccept);
		reset.setVisible(!GenInfo.GetInstance().GetDoNotAllowResetTask());
		reset.setEnabled(mAllowReset);
		// show the set as completed only if there's a subject related to this task
		int subjectID = TaskManager.GetInstance().GetSubjectIDForTask(mCurrentTask, UILogic.GetInstance().GetSurveyor().getID());
		setAsComp.setVisible(subjectID > 0 && mAllowSetAsCompleted && mCurrentTask.getStatus() != eTaskStatus.Completed);
		setAsComp.setEnabled(mAllowSetAsCompleted);

		if (UILogic.CurrentTask == 0)
			prev.setEnabled(false);
		if (UILogic.CurrentTask == UILogic.CurrentTasks.size() - 1)
			next.setEnabled(false);

		return super.onPrepareOptionsMenu(menu);

	}
}
