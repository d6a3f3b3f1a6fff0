/*
 * Launches the manifest's launcher activity under Robolectric with native drawing, waits until the
 * splash either finishes or shows its error view, and follows at most one activity it started. It
 * then prints every visible text of the landing screen and renders its decor view into a PNG. The
 * TestHelper steps drive the main looper so the app's worker threads can post their results.
 */
package com.draritix.tapconversation;

import static com.draritix.tapconversation.TestHelper.*;
import static org.junit.Assert.assertNotNull;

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

import java.io.FileOutputStream;

/**
 * Starts the app in its host as the launcher does (README: "Start"): the manifest's launcher
 * activity with no extras, then the screen it lands on, reported with its texts and a screenshot
 * in target/start-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void launch() throws Exception {
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		assertNotNull("no launcher activity", launch);
		// The activity class is resolved by name from the launch intent, so the test follows
		// whatever the manifest declares; setup() carries it through create, start and resume.
		final Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Fails with "timed out" after 10 seconds if neither happens; each check idles the main
		// looper so posted work runs.
		waitUntil(() -> splash.isFinishing() || hasVisibleError(splash.getWindow().getDecorView()));
		Activity screen = splash;
		// Null when the splash only showed its error, in which case the splash itself is reported
		// and captured.
		Intent next = nextStarted(splash);
		if (next != null)
			screen = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);

		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getName());
		printTexts(root);

		// The decor view's size comes from the layout that setup() performed; a zero width or
		// height would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if the target
		// folder does not exist.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start-screen.png");
	}

	private static boolean hasVisibleError(View root) {
		View error = root.findViewById(com.draritix.tapconversation.lite.R.id.splash_error);
		return error != null && error.getVisibility() == View.VISIBLE;
	}

	private static void printTexts(View v) {
		// An invisible view hides its whole subtree, so visible children of a hidden parent are
		// never printed.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
