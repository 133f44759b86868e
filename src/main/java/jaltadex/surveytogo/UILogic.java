package jaltadex.surveytogo;

import android.content.Context;

import jaltadex.surveytogo.android.AndroidSurvey;
import jaltadex.surveytogo.compatability.Guid;
import jaltadex.surveytogo.compatability.RefObject;
import jaltadex.surveytogo.logic.Surveyor;
import jaltadex.surveytogo.logic.Task;
import jaltadex.surveytogo.managers.LoginManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The state the app's screens share: the surveyor's tasks and the survey being conducted.
 */
public class UILogic
{
	/** the tasks the task screen moves through, and the one it shows */
	public static List<Task> CurrentTasks = new ArrayList<Task>();
	public static int CurrentTask;

	private static UILogic sInstance;
	private final Context mContext;
	private AndroidSurvey mCurrSurvey;

	private UILogic(Context inContext)
	{
		mContext = inContext;
	}

	public static synchronized UILogic GetInstance()
	{
		// made again for a new application
		if (sInstance == null || sInstance.mContext != JaltadexApplication.GetContext())
		{
			sInstance = new UILogic(JaltadexApplication.GetContext());
		}
		return sInstance;
	}

	/** null while the logged-in user is not known on the device */
	public Surveyor GetSurveyor()
	{
		return LoginManager.GetInstance().GetSurveyor();
	}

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

	/** the survey LoadSurvey loaded; null before */
	public AndroidSurvey GetCurrSurvey()
	{
		return mCurrSurvey;
	}
}
