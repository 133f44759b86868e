/*
 * Runs UILogic.LoadSurvey on a new background thread each time the dialog starts, then passes the
 * outcome back on the UI thread. The dialog is closed through the activity's managed-dialog id, so
 * the activity must have created it under mDialogId. After that, exactly one of the two callbacks
 * runs.
 */
package jaltadex.surveytogo.android;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import jaltadex.surveytogo.R;
import jaltadex.surveytogo.UILogic;
import jaltadex.surveytogo.compatability.Guid;
import jaltadex.surveytogo.compatability.ParaRunnable;

/**
 * Shown while the survey loads into UILogic off the UI thread; each time it shows it loads
 * again, then closes and runs onLoaded, or onError with the reason.
 */
public class LoadSurvey extends Dialog
{
	private final Activity mActivity;
	private final int mDialogId;
	private final Guid mSurveyID;
	private final Runnable mOnLoaded;
	private final ParaRunnable<String> mOnError;

	public LoadSurvey(Activity inActivity, int inDialogId, Guid inSurveyID, boolean inCancelable, Runnable inOnLoaded, ParaRunnable<String> inOnError)
	{
		super(inActivity);
		mActivity = inActivity;
		mDialogId = inDialogId;
		mSurveyID = inSurveyID;
		mOnLoaded = inOnLoaded;
		mOnError = inOnError;
		setCancelable(inCancelable);
		TextView message = new TextView(inActivity);
		message.setText(R.string.loadsurvey_message);
		message.setPadding(40, 40, 40, 40);
		setContentView(message);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				String error = null;
				try
				{
					UILogic.GetInstance().LoadSurvey(mSurveyID);
				}
				catch (Exception ex)
				{
					Logger.LogException("LoadSurvey", ex);
					error = ex.getMessage();
				}
				// Copied into a final local so the UI-thread runnable can capture it.
				final String result = error;
				mActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// The dialog is closed before either callback runs, so a callback can show
						// another dialog straight away.
						mActivity.dismissDialog(mDialogId);
						if (result == null)
						{
							mOnLoaded.run();
						}
						else
						{
							mOnError.PaRun(result);
						}
					}
				});
			}
		}).start();
	}
}
