/*
 * Robolectric tests of the lite build's home-screen widget: an update broadcast to two bound
 * widgets, the click intents each widget carries, the service that plays a phrase by its key, and
 * the random phrase picker. setUp reloads the shipped data before every test, so phrase lookups
 * see a fresh DataManager.
 */
package com.draritix.tapconversation;

import static com.draritix.tapconversation.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.draritix.tapconversation.appwidget.PlaySoundService;
import com.draritix.tapconversation.appwidget.TapAppWidgetProvider;
import com.draritix.tapconversation.lite.R;
import com.draritix.tapconversation.model.Phrase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	/**
	 * Namespace for reading android: attributes from the provider's XML metadata.
	 */
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	@Before
	public void setUp() {
		loadFreshData();
	}

	@Test
	public void updateShowsOneLitePhraseOnEachWidgetWithItsTapAndPlayIntents() throws Exception {
		// the home screen binds two widgets of the provider the manifest declares, then updates them
		AppWidgetManager manager = AppWidgetManager.getInstance(context());
		ComponentName provider = new ComponentName(context(), TapAppWidgetProvider.class);
		ActivityInfo receiver = context().getPackageManager().getReceiverInfo(provider, PackageManager.GET_META_DATA);
		XmlResourceParser xml = receiver.loadXmlMetaData(context().getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
		// Skips to the first start tag, the root element, whose initialLayout attribute gives the
		// widget layout; 0 if it is absent.
		while (xml.next() != XmlResourceParser.START_TAG) { }
		AppWidgetProviderInfo info = new AppWidgetProviderInfo();
		info.provider = provider;
		info.initialLayout = xml.getAttributeResourceValue(ANDROID_NS, "initialLayout", 0);
		// Each id is both bound and given its info, so the provider's update can build views for
		// it.
		int[] ids = {11, 12};
		for (int id : ids) {
			shadowOf(manager).addBoundWidget(id, info);
			shadowOf(manager).putWidgetInfo(id, info);
		}
		context().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setComponent(provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
		// Delivers the broadcast and runs whatever the provider posted.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		// The shown phrase is found back by its target text; if several phrases shared that text,
		// the last one iterated would be taken.
		String target = ((TextView) shadowOf(manager).getViewFor(ids[0]).findViewById(R.id.txt_main_msg)).getText().toString();
		Phrase shown = null;
		for (Phrase p : DataManager.getInstance().mPhrases.values())
			if (p.mTarget.equals(target)) shown = p;
		assertNotNull(target, shown);
		assertFalse(shown.mIsPro);
		// The same key must appear in both the open and the play intents.
		String key = DataManager.createPhraseKey(shown.mCategoryTag, shown.mSubId);
		// Both widgets show the same phrase, so one update draws one phrase for all ids.
		for (int id : ids) {
			View widget = shadowOf(manager).getViewFor(id);
			assertEquals(target, ((TextView) widget.findViewById(R.id.txt_main_msg)).getText().toString());
			assertEquals(shown.mSource, ((TextView) widget.findViewById(R.id.txt_expl_msg)).getText().toString());
		}

		// Clicks go to the second widget, which shows that the intents are attached to every
		// widget, not only the first.
		View widget = shadowOf(manager).getViewFor(ids[1]);
		widget.findViewById(R.id.widget_simple).performClick();
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());
		// The open intent carries the top category of the phrase's tag, not the tag itself.
		assertEquals(Utils.getTopCategory(shown.mCategoryTag), open.getStringExtra(Consts.ARG_CAT_TAG));
		assertEquals(key, open.getStringExtra(Consts.ARG_PHRASE_KEY));

		widget.findViewById(R.id.imgbtn_play).performClick();
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PlaySoundService.class.getName(), play.getComponent().getClassName());
		assertEquals(key, play.getStringExtra(Consts.ARG_PHRASE_KEY));
	}

	@Test
	public void playServicePlaysThePhraseOfItsKey() {
		List<ShadowMediaPlayer> players = recordSounds();
		Intent play = new Intent(context(), PlaySoundService.class).putExtra(Consts.ARG_PHRASE_KEY, "B3_7");
		// Flags 0 and start id 1; playing happens inside onStartCommand, so exactly one player is
		// expected afterwards.
		Robolectric.buildService(PlaySoundService.class, play).create().startCommand(0, 1);
		assertEquals(1, players.size());
		assertEquals(R.raw.b3_7, players.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

		// a sticky restart after the process was killed brings no intent: nothing plays
		Robolectric.buildService(PlaySoundService.class).create().get().onStartCommand(null, 0, 2);
		assertEquals(1, players.size());
	}

	@Test
	public void randomPhraseIsNeverProInTheLiteBuild() {
		// Sets the pro flag from the context before any phrase is drawn.
		DataManager.initIsProVersion(context());
		java.util.Set<String> seen = new java.util.HashSet<String>();
		// The final assertion needs every lite phrase to appear at least once within these 300
		// draws.
		for (int i = 0; i < 300; i++) {
			Phrase p = Utils.getRandomPhrase(context());
			assertFalse(p.mCategoryTag + "_" + p.mSubId, p.mIsPro);
			seen.add(p.mCategoryTag + "_" + p.mSubId);
		}
		// every lite phrase can come up
		assertEquals(DataManager.getInstance().getPhrasesCount(null, false), seen.size());
	}
}
