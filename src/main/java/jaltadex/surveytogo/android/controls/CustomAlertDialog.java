/*
 * Wraps AlertDialog's setters in methods that return the dialog, so its message, title, icon and
 * two buttons can be set in one expression before show. Resource ids are turned into text through
 * the dialog's own context.
 */
package jaltadex.surveytogo.android.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * An alert dialog built in one chain. A button with a null listener just closes the dialog.
 */
public class CustomAlertDialog extends AlertDialog
{
	public CustomAlertDialog(Context inContext)
	{
		super(inContext);
	}

	public CustomAlertDialog SetMessage(int inResId)
	{
		return SetMessage(getContext().getString(inResId));
	}

	public CustomAlertDialog SetMessage(String inMessage)
	{
		setMessage(inMessage);
		return this;
	}

	public CustomAlertDialog SetTitle(int inResId)
	{
		setTitle(inResId);
		return this;
	}

	public CustomAlertDialog SetTitle(String inTitle)
	{
		setTitle(inTitle);
		return this;
	}

	public CustomAlertDialog SetIcon(int inResId)
	{
		setIcon(inResId);
		return this;
	}

	public CustomAlertDialog SetPositiveButton(int inTextId, DialogInterface.OnClickListener inListener)
	{
		// Setting the positive button again replaces the earlier one, since AlertDialog keeps one
		// button per slot.
		setButton(BUTTON_POSITIVE, getContext().getString(inTextId), inListener);
		return this;
	}

	public CustomAlertDialog SetNegativeButton(int inTextId, DialogInterface.OnClickListener inListener)
	{
		setButton(BUTTON_NEGATIVE, getContext().getString(inTextId), inListener);
		return this;
	}
}
