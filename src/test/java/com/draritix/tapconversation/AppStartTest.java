package com.draritix.tapconversation;

import static com.draritix.tapconversation.TestHelper.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.draritix.tapconversation.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void launcherLoadsShippedDataThenOpensHome() throws Exception {
		final SplashActivity splash = start(SplashActivity.class, intent(SplashActivity.class));
		waitUntil(() -> splash.isFinishing());

		Intent next = nextStarted(splash);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		DataManager dm = DataManager.getInstance();
		assertEquals("Getting around", dm.getCategoryName("A30"));
		assertEquals("お水をください。", dm.mPhrases.get("B3_7").mTarget);
	}

	@Test
	public void widgetExtrasOpenThePhraseInItsCategory() throws Exception {
		final SplashActivity splash = start(SplashActivity.class, intent(SplashActivity.class,
				Consts.ARG_CAT_TAG, "A3", Consts.ARG_PHRASE_KEY, "B3_7"));
		waitUntil(() -> splash.isFinishing());

		Intent next = nextStarted(splash);
		assertEquals(PhraseListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Consts.VAL_TYPE_CATEGORIES, next.getStringExtra(Consts.KEY_LIST_TYPE));
		assertEquals("A3", next.getStringExtra(Consts.KEY_CATEGORY));
		assertEquals("B3_7", next.getStringExtra(Consts.ARG_PHRASE_KEY));
	}

	@Test
	public void failedCopyShowsTheErrorOnTheSplash() throws Exception {
		// a file where the databases folder should be: the copy cannot be written
		File dir = new File("/data/data/" + context().getPackageName() + "/databases");
		File moved = new File(dir.getPath() + ".moved");
		assertTrue(!dir.exists() || dir.renameTo(moved));
		try {
			assertTrue(dir.createNewFile());
			final SplashActivity splash = start(SplashActivity.class, intent(SplashActivity.class));
			final TextView error = splash.findViewById(R.id.splash_error);
			waitUntil(() -> error.getVisibility() == View.VISIBLE);

			assertEquals(context().getString(R.string.splash_error), error.getText().toString());
			assertFalse(splash.isFinishing());
		} finally {
			dir.delete();
			moved.renameTo(dir);
		}
	}
}
