/*
 * Uses UILogic's current surveyor's name as the action bar subtitle, and changes nothing when
 * there is no surveyor or the activity has no action bar.
 */
package jaltadex.surveytogo.android;

import android.app.Activity;

import jaltadex.surveytogo.UILogic;
import jaltadex.surveytogo.logic.Surveyor;

public final class STGUtils
{
	/** the title bar names the surveyor */
	public static void SetCustomTitle(Activity inActivity)
	{
		Surveyor surveyor = UILogic.GetInstance().GetSurveyor();
		if (surveyor != null && inActivity.getActionBar() != null)
		{
			inActivity.getActionBar().setSubtitle(surveyor.mName);
		}
	}
}
