/*
 * Launches MainForm under Robolectric against the stub sync server and waits for it to start the
 * task screen. It then builds MainTaskForm from that Intent, prints every visible text on it, and
 * draws its decor view into a PNG. start() commits the stub settings first, so they are in the
 * preferences when MainForm is set up. WaitForStart is also used by other tests: it runs the main
 * looper and polls the shadow for the next started Activity, so it can wait on any screen that
 * hands off to another.
 */
package jaltadex.surveytogo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app as a person would, here under Robolectric: the stub server on a free port, the
 * settings pointed at it, MainForm launched; prints what the task screen shows and writes it to
 * target/maintaskform.png. Run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	/** idles the UI thread until the Activity starts another, for up to 20 seconds */
	public static Intent WaitForStart(Activity inActivity) throws Exception
	{
		// 1000 rounds with a 20 ms sleep each give the 20 seconds. Idling before each check runs
		// posted work, such as a callback that starts the next Activity.
		for (int i = 0; i < 1000; i++)
		{
			ShadowLooper.idleMainLooper();
			// getNextStartedActivity consumes the Intent it returns, so a later call returns the
			// one after it, or null.
			Intent started = shadowOf(inActivity).getNextStartedActivity();
			if (started != null)
			{
				return started;
			}
			Thread.sleep(20);
		}
		// Reached only after about 20 seconds of sleeping with no start seen; time spent idling
		// the looper is not counted.
		throw new AssertionError("nothing was started");
	}

	/**
	 * Walks the view tree depth first. Visibility is checked only on the TextView itself, so a
	 * visible TextView inside a hidden parent is still printed.
	 */
	private static void PrintTexts(View inView)
	{
		if (inView instanceof TextView && inView.getVisibility() == View.VISIBLE)
		{
			// \r\n is replaced before \n; otherwise a Windows line break would leave a stray \r in
			// front of the slash.
			System.out.println("  " + ((TextView) inView).getText().toString().replace("\r\n", " / ").replace("\n", " / "));
		}
		if (inView instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) inView).getChildCount(); i++)
			{
				PrintTexts(((ViewGroup) inView).getChildAt(i));
			}
		}
	}

	@Test
	public void start() throws Exception
	{
		StubSync.Settings().commit();
		MainForm main = Robolectric.buildActivity(MainForm.class).setup().get();
		Intent taskScreen = WaitForStart(main);
		System.out.println("MainForm: " + ((TextView) main.findViewById(R.id.mainform_tv_status)).getText());
		// The task screen is built from the Intent MainForm started, so it gets the same extras a
		// real launch would.
		Activity form = Robolectric.buildActivity(MainTaskForm.class, taskScreen).setup().get();
		// Runs work the screen posted during setup before its texts are read.
		ShadowLooper.idleMainLooper();
		View screen = form.getWindow().getDecorView();
		System.out.println("MainTaskForm:");
		PrintTexts(screen);
		// createBitmap throws if the decor view reports a zero width or height, that is, if it was
		// never laid out.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		FileOutputStream file = new FileOutputStream("target/maintaskform.png");
		picture.compress(Bitmap.CompressFormat.PNG, 100, file);
		file.close();
		System.out.println("Screenshot: target/maintaskform.png");
	}
}
