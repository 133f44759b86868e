/*
 * Holds the app-wide UI state: the static task list and index the task screen walks, and a
 * per-application instance that owns the survey being conducted. The instance works as a facade
 * over the Database, SurveyManager, TaskManager and LoginManager singletons. A survey is started
 * in a fixed order: LoadSurvey, optionally LockSubjectOfCurrentSurveyForEdit, then
 * DoStartQuestionForm, which records a ticket and the task. The form's result must come back
 * through DoStartQuestionFormResult with that same ticket. Only then is the subject saved and the
 * task updated, and the survey dropped.
 */
package jaltadex.surveytogo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import jaltadex.surveytogo.android.AndroidSurvey;
import jaltadex.surveytogo.android.ConductSurveyParameters;
import jaltadex.surveytogo.android.DAL.Database;
import jaltadex.surveytogo.android.Logger;
import jaltadex.surveytogo.android.renderers.AndroidQuestion;
import jaltadex.surveytogo.compatability.Guid;
import jaltadex.surveytogo.compatability.RefObject;
import jaltadex.surveytogo.logic.Bucket;
import jaltadex.surveytogo.logic.Subject;
import jaltadex.surveytogo.logic.SubjectHeader;
import jaltadex.surveytogo.logic.Survey;
import jaltadex.surveytogo.logic.Surveyor;
import jaltadex.surveytogo.logic.Task;
import jaltadex.surveytogo.logic.eTaskStatus;
import jaltadex.surveytogo.logic.eUIPartsSubType;
import jaltadex.surveytogo.managers.AttachmentManager;
import jaltadex.surveytogo.managers.BucketManager;
import jaltadex.surveytogo.managers.LoginManager;
import jaltadex.surveytogo.managers.SurveyManager;
import jaltadex.surveytogo.managers.TaskManager;
import jaltadex.surveytogo.userlogic.interfaces.IVariables;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Semaphore;

/**
 * The state the app's screens share: the surveyor's tasks and the survey being conducted.
 */
public class UILogic
{
	/** the result codes of the question form */
	public enum eQuestionFormFinishStatus
	{
		/**
		 * The codes round-trip through setResult and onActivityResult; Stopped matches
		 * RESULT_CANCELED (0), while Completed's 1 is not RESULT_OK (-1).
		 */
		Stopped(0), Completed(1);

		private int intValue;

		private eQuestionFormFinishStatus(int value)
		{
			intValue = value;
		}

		public int getValue()
		{
			return intValue;
		}

		/** null for a code the question form does not return */
		public static eQuestionFormFinishStatus forValue(int value)
		{
			// A linear scan over the two values; an unknown code such as -1 yields null, which
			// DoStartQuestionFormResult rejects.
			for (eQuestionFormFinishStatus status : values())
			{
				if (status.intValue == value)
				{
					return status;
				}
			}
			return null;
		}
	}

	/** the tasks the task screen moves through, and the one it shows */
	public static List<Task> CurrentTasks = new ArrayList<Task>();
	/**
	 * An index into CurrentTasks; MainForm resets it to 0 after every sync.
	 */
	public static int CurrentTask;

	private static UILogic sInstance;
	private final Context mContext;
	/** the time and zone TimeChangedReceiver saw last, and the wall clock less the uptime then */
	public Date mLastSavedCurrTime;
	/**
	 * With a wall clock of 1,000,000 ms and an uptime of 400,000 ms, it holds 600,000. Adding a
	 * later uptime of 450,000 gives 1,050,000, the wall time had the clock not been changed.
	 */
	public long mLastSavedCurrTimeRealTimeDiff;
	public int mLastSavedCurrTimeZoneMinutes;
	/**
	 * It has a single permit, so at most one holder can have it at a time.
	 */
	public Semaphore mTimeChangeTimerSyncer = new Semaphore(1);
	/**
	 * Set only by LoadSurvey and cleared by PrepareToShowSurvey. Methods that use it without a
	 * null check need LoadSurvey to have run first.
	 */
	private AndroidSurvey mCurrSurvey;
	/** the ticket of the last question form started, and its task */
	private Guid mQuestionFormTicket;
	/**
	 * Kept together with the ticket, because the form's result names only the ticket and the task
	 * must be updated when it arrives.
	 */
	private Task mQuestionFormTask;

	/**
	 * The time, the wall-clock-minus-uptime difference and the zone are all taken at construction,
	 * so a new application starts with fresh values.
	 */
	private UILogic(Context inContext)
	{
		mContext = inContext;
		mLastSavedCurrTime = new Date();
		mLastSavedCurrTimeRealTimeDiff = System.currentTimeMillis() - SystemClock.elapsedRealtime();
		mLastSavedCurrTimeZoneMinutes = GetTimeZone(mLastSavedCurrTime);
	}

	/**
	 * Synchronized, so first calls made at the same moment build a single instance. The reference
	 * comparison catches a new Application context.
	 */
	public static synchronized UILogic GetInstance()
	{
		// made again for a new application
		if (sInstance == null || sInstance.mContext != JaltadexApplication.GetContext())
		{
			sInstance = new UILogic(JaltadexApplication.GetContext());
		}
		return sInstance;
	}

	/** the default zone's offset from UTC at the date, in minutes */
	public static int GetTimeZone(Date inDate)
	{
		// getOffset includes daylight saving at that date. An offset of 7,200,000 ms gives 120
		// minutes, and one of -18,000,000 gives -300.
		return TimeZone.getDefault().getOffset(inDate.getTime()) / 60000;
	}

	/** null while the logged-in user is not known on the device */
	public Surveyor GetSurveyor()
	{
		return LoginManager.GetInstance().GetSurveyor();
	}

	/**
	 * Returns false and leaves the out value untouched when no surveyor is known, so callers must
	 * check the result before reading it.
	 */
	public boolean GetSurveyorID(RefObject<Guid> outSurveyorID)
	{
		Surveyor surveyor = GetSurveyor();
		if (surveyor == null)
		{
			return false;
		}
		outSurveyorID.argvalue = surveyor.getID();
		return true;
	}

	/**
	 * Makes the stored subject the current survey's subject; false while it is being uploaded.
	 * outLoadError tells when it could not be read.
	 */
	public boolean LockSubjectOfCurrentSurveyForEdit(Guid inSurveyID, int inSubjectID, RefObject<Boolean> outLoadError)
	{
		// An uploading subject is refused outright. Every other case returns true, even when
		// loading failed, so callers must also check outLoadError.
		if (Database.GetInstance().IsSubjectUploading(inSubjectID))
		{
			return false;
		}
		try
		{
			Subject subject = Database.GetInstance().LoadSubject(inSubjectID);
			// A subject found under another survey's ID counts as a load error and is not made
			// current. For example, subject 5 of survey B, asked for with survey A, is rejected.
			outLoadError.argvalue = subject == null || !subject.getSurveyID().equals(inSurveyID);
			if (!outLoadError.argvalue)
			{
				mCurrSurvey.setCurrentSubject(subject);
			}
		}
		catch (Exception ex)
		{
			Logger.LogException("LockSubjectOfCurrentSurveyForEdit", ex);
			outLoadError.argvalue = true;
		}
		return true;
	}

	public String GetSurveyName(Guid inSurveyID)
	{
		return SurveyManager.GetInstance().GetSurveyName(inSurveyID);
	}

	/** the subject's own data; "" when there is no such subject of the survey */
	public String GetSubjectData(Guid inSurveyID, int inSubjectID)
	{
		try
		{
			Subject subject = Database.GetInstance().LoadSubject(inSubjectID);
			return subject != null && subject.getSurveyID().equals(inSurveyID) ? subject.getData() : "";
		}
		catch (Exception ex)
		{
			Logger.LogException("GetSubjectData", ex);
			return "";
		}
	}

	/** false while the subject is being uploaded */
	public boolean CanEditTaskSubject(int inSubjectID, Guid inSurveyID)
	{
		return !Database.GetInstance().IsSubjectUploading(inSubjectID);
	}

	/** the survey's own flag; false when the survey can't be read */
	public boolean CanSetTaskAsCompleted(Guid inSurveyID)
	{
		try
		{
			// Any failure, including a survey that cannot be read or a null survey, turns into
			// false instead of an exception.
			return SurveyManager.GetInstance().LoadSurvey(inSurveyID).getAllowSetAsCompleted();
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	/** deletes the local subject and its answers, unless it is being uploaded */
	public boolean DeleteSubject(int inSubjectID, Guid inSurveyID, RefObject<Boolean> outIsUploading)
	{
		outIsUploading.argvalue = Database.GetInstance().IsSubjectUploading(inSubjectID);
		if (outIsUploading.argvalue)
		{
			return false;
		}
		// The condition also matches the survey ID, so a subject of another survey is not deleted,
		// yet true is still returned.
		Database.GetInstance().DeleteSubjects("SubjectID = ? AND SurveyID = ?", Integer.toString(inSubjectID), inSurveyID.toString());
		return true;
	}

	/** the subject becomes completed, and so does its task */
	public void SetSubjectOfCurrentSurveyCompleted(SubjectHeader inHeader, boolean inUnused, Guid inSurveyID, Task inTask)
	{
		try
		{
			// The subject is saved before the task. If the task update then fails, the subject
			// stays completed; failures are only logged, never thrown.
			Subject subject = Database.GetInstance().LoadSubject(inHeader.SubjectID);
			subject.setCompleted(true);
			Database.GetInstance().SaveSubject(subject);
			inTask.setStatus(eTaskStatus.Completed);
			TaskManager.GetInstance().UpdateTask(inTask);
			Logger.AddTrace("Subject set as completed task = %s subject = %s", inTask.getTaskID(), inHeader.SubjectID);
		}
		catch (Exception ex)
		{
			Logger.LogException("SetSubjectOfCurrentSurveyCompleted", ex);
		}
	}

	/** the survey LoadSurvey loaded; null before */
	public AndroidSurvey GetCurrSurvey()
	{
		return mCurrSurvey;
	}

	/**
	 * drops the current survey, so the next LoadSurvey loads the task's own; kept while a question
	 * form's result is awaited, as it holds the interviewed subject
	 */
	public void PrepareToShowSurvey()
	{
		if (mQuestionFormTicket == null)
		{
			mCurrSurvey = null;
		}
	}

	/** makes the stored survey the current one; throws when it can't be read */
	public void LoadSurvey(Guid inSurveyID) throws Exception
	{
		// A new AndroidSurvey has no current subject, so any subject locked before this call is
		// dropped.
		mCurrSurvey = new AndroidSurvey(SurveyManager.GetInstance().LoadSurvey(inSurveyID));
	}

	/** the survey's own text for the part, else the app's */
	public String GetSurveyText(AndroidSurvey inSurvey, eUIPartsSubType inPart)
	{
		String text = inSurvey.getSurvey().GetUIText(inPart);
		if (text != null)
		{
			return text;
		}
		// Only the no-more-topics part has an app string to fall back on; any other part the
		// survey lacks comes back as "".
		return inPart == eUIPartsSubType.QuestionPositionTopicsOnImageNoMoreTopics ? mContext.getString(R.string.question_no_more_topics) : "";
	}

	/** the file of the question's attachment of that name, as the sync stored it; null without one */
	public static String GetQuestionAttachmentPath(AndroidQuestion inQuestion, Survey inSurvey, String inName, boolean inUnused)
	{
		Guid attachmentID = inQuestion.mLogicQuestion.GetAttachmentID(inName);
		return attachmentID == null ? null : AttachmentManager.GetInstance().GetFilePath(attachmentID);
	}

	/** false when no quota bucket of the current survey has room left */
	public boolean HasFreeQuotaToConductSurvey()
	{
		// Needs a loaded survey. Only buckets the survey names are counted. With buckets A (full)
		// and B (not full), both named, the result is true; with no named buckets it is false.
		Survey survey = mCurrSurvey.getSurvey();
		for (Bucket bucket : BucketManager.GetInstance().GetBuckets(survey.getID()))
		{
			if (survey.getBucketNames().contains(bucket.Name) && !bucket.IsFull())
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts the question form on the current survey, for a new subject of the task (stored, so
	 * that it has its ID while the interview runs) or, to continue, for the subject locked for
	 * edit. The returned ticket is handed back with the form's result.
	 */
	public Guid DoStartQuestionForm(Activity inActivity, int inRequestCode, boolean inContinue, boolean inUnused, Object inUnused2, Task inTask,
			Object inUnused3)
	{
		if (!inContinue)
		{
			// A new subject is tied to the survey, the logged-in surveyor and the task. This needs
			// GetSurveyor to be non-null.
			mCurrSurvey.setCurrentSubject(new Subject(mCurrSurvey.getSurvey().getID(), GetSurveyor().getID(), inTask.getTaskID()));
			Database.GetInstance().SaveSubject(mCurrSurvey.getCurrentSubject());
		}
		mQuestionFormTask = inTask;
		// The ticket is issued only after the save has succeeded, so a failed save starts no form.
		// A new ticket also makes any result carrying an older one fail the check.
		mQuestionFormTicket = Guid.NewGuid();
		inActivity.startActivityForResult(new Intent(inActivity, QuestionForm.class), inRequestCode);
		return mQuestionFormTicket;
	}

	/**
	 * Saves the interviewed subject, completed or not, links it to its task and sets the task's
	 * status. csp's retVal tells the task screen to close (the interview was completed). The
	 * survey is then dropped, as before the start.
	 */
	public void DoStartQuestionFormResult(Activity inActivity, eQuestionFormFinishStatus inStatus, Guid inTicket, boolean inUnused,
			RefObject<ConductSurveyParameters> outCsp, RefObject<String> outDeviceIndex, RefObject<String> outStatus,
			RefObject<IVariables> outOutputParams) throws Exception
	{
		// Checked before anything changes, so a stray result leaves the pending ticket, task and
		// subject as they were.
		if (inTicket == null || !inTicket.equals(mQuestionFormTicket) || inStatus == null)
		{
			throw new Exception(String.format("Unexpected question form result %s for ticket %s", inStatus, inTicket));
		}
		// Clearing the ticket here is what lets the PrepareToShowSurvey call at the end really
		// drop the survey.
		mQuestionFormTicket = null;
		boolean completed = inStatus == eQuestionFormFinishStatus.Completed;
		Subject subject = mCurrSurvey.getCurrentSubject();
		subject.setCompleted(completed);
		Database.GetInstance().SaveSubject(subject);
		// The task is linked to the subject whatever the outcome. Stopped leaves the task
		// InProgress, so it can be continued later.
		mQuestionFormTask.setSubjectID(subject.getID());
		mQuestionFormTask.setStatus(completed ? eTaskStatus.Completed : eTaskStatus.InProgress);
		TaskManager.GetInstance().UpdateTask(mQuestionFormTask);
		Logger.AddTrace("Question form ended %s task = %s subject = %s", inStatus, mQuestionFormTask.getTaskID(), subject.getID());
		outCsp.argvalue = new ConductSurveyParameters();
		outCsp.argvalue.retVal = completed;
		outDeviceIndex.argvalue = subject.GetDisplayDeviceIndex();
		outStatus.argvalue = inStatus.toString();
		outOutputParams.argvalue = null;
		PrepareToShowSurvey();
	}
}
