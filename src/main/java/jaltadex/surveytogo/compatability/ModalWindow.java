/*
 * Subclasses configure a window through chained setters, and Show then builds and shows an
 * AlertDialog from them. The body view is inflated inside Show and kept in mBody, so findViewById
 * works only from BeforeShow onward. Both buttons share one listener, which maps the pressed
 * button to eButtonPressed and passes it to AfterShow. The dialog closes itself after either
 * button.
 */
package jaltadex.surveytogo.compatability;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import jaltadex.surveytogo.R;

/**
 * A modal question with two buttons. Its body is a message or a layout; BeforeShow runs once
 * the body exists (findViewById looks in it), AfterShow with the button pressed.
 */
public abstract class ModalWindow
{
	public enum eType
	{
		OkCancel, YesNo
	}

	public enum eButtonPressed
	{
		Positive, Negative
	}

	/**
	 * OkCancel unless SetType changes it; only the button labels depend on this.
	 */
	private eType mType = eType.OkCancel;
	private int mTitleId;
	private int mMessageId;
	private boolean mMessageIsLayout;
	private View mBody;

	public ModalWindow SetType(eType inType)
	{
		mType = inType;
		return this;
	}

	public ModalWindow SetTitle(int inResId)
	{
		mTitleId = inResId;
		return this;
	}

	/** a layout shown as the body, or a string shown as the message */
	public ModalWindow SetMessage(int inResId, boolean inIsLayout)
	{
		mMessageId = inResId;
		mMessageIsLayout = inIsLayout;
		return this;
	}

	public void Show(Activity inActivity)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(inActivity).setTitle(mTitleId);
		if (mMessageIsLayout)
		{
			mBody = inActivity.getLayoutInflater().inflate(mMessageId, null);
			builder.setView(mBody);
		}
		else
		{
			builder.setMessage(mMessageId);
		}
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Any button other than the positive one, the negative included, reports Negative.
				AfterShow(which == DialogInterface.BUTTON_POSITIVE ? eButtonPressed.Positive : eButtonPressed.Negative);
			}
		};
		boolean okCancel = mType == eType.OkCancel;
		builder.setPositiveButton(okCancel ? R.string.ok : R.string.yes, listener).setNegativeButton(okCancel ? R.string.cancel : R.string.no, listener);
		// BeforeShow runs after the body is inflated but before the dialog is on screen, so it can
		// fill in the body's views.
		BeforeShow();
		builder.show();
	}

	/** a view of the body layout; null for a message body */
	public View findViewById(int inId)
	{
		return mBody == null ? null : mBody.findViewById(inId);
	}

	protected abstract void BeforeShow();

	protected abstract void AfterShow(eButtonPressed inWhichButtonPressed);
}
