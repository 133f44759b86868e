/*
 * Stores the application context in a static field when the process starts, so singletons can
 * reach it without an Activity; GetContext returns null before onCreate runs.
 */
package jaltadex.surveytogo;

import android.app.Application;
import android.content.Context;

/**
 * Gives the singletons (database, settings, files) the application's context.
 */
public class JaltadexApplication extends Application
{
	private static Context sContext;

	@Override
	public void onCreate()
	{
		super.onCreate();
		sContext = getApplicationContext();
	}

	public static Context GetContext()
	{
		return sContext;
	}
}
