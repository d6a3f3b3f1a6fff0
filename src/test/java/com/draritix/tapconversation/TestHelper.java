/*
 * Static steps shared by the tests: the application context, a fresh DataManager, polling of the
 * main looper, capture of created media players, and building and following activity intents.
 * waitUntil and nextStarted both idle the main looper, because the app's workers deliver results
 * through it. recordSounds must run before the code that creates the players, since only later
 * creations are recorded.
 */
package com.draritix.tapconversation;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared steps of the tests: fresh data, screens built by their worker threads. */
final class TestHelper {
	private TestHelper() { }

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Copies the shipped asset anew, as a start after an update does. */
	static DataManager loadFreshData() {
		// Any earlier singleton is cleaned up first, so each test starts from a newly loaded copy.
		if (DataManager.getInstance() != null) DataManager.getInstance().cleanup();
		assertTrue(DataManager.load(context(), true, DataManager.DEFAULT_LANGUAGE));
		return DataManager.getInstance();
	}

	/** Idles the main looper until the condition holds (the app's workers post through it). */
	static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Deadline of 10000 ms; the condition is checked before each idle, so one that already
		// holds returns without running the looper.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			// The short sleep gives background threads time to post before the next idle.
			Thread.sleep(5);
		}
	}

	/** The sounds the app creates from now on, each one playable. */
	static List<ShadowMediaPlayer> recordSounds() {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Each source reports a duration of 100 ms and no preparation delay, so the players can
		// prepare and start. The create listener replaces any earlier one.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		return players;
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static Intent intent(Class<?> cls, String... extras) {
		Intent intent = new Intent(context(), cls);
		// Extras are key/value pairs: ("a", "1", "b", "2") puts a=1 and b=2; an odd count throws
		// on the last key.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra(extras[i], extras[i + 1]);
		return intent;
	}

	static Intent nextStarted(Activity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		// Consumes the recorded intent, so a second call returns the following one or null.
		return shadowOf(activity).getNextStartedActivity();
	}
}
