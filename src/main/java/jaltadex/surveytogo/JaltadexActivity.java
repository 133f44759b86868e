/*
 * Base of the app's screens: onCreate always runs the platform's own setup first, and only then
 * calls the subclass's onCreated to build its screen.
 */
package jaltadex.surveytogo;

import android.app.Activity;
import android.os.Bundle;

/**
 * The app's Activities build their screen in onCreated.
 */
public abstract class JaltadexActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		onCreated(savedInstanceState);
	}

	public abstract void onCreated(Bundle savedInstanceState);
}
