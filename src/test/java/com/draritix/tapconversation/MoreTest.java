/*
 * Covers the More screen and the pages it leads to: each row's launch target, the about, help,
 * Japanese and characters texts, the more-apps list and the settings checkboxes. click taps a view
 * and returns the intent that tap started, or null, and opened narrows that to the started class
 * name. Web pages are checked through the data last passed to loadDataWithBaseURL, so the HTML the
 * screen built is compared without rendering it.
 */
package com.draritix.tapconversation;

import static com.draritix.tapconversation.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.draritix.tapconversation.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	private static Intent click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return nextStarted(screen);
	}

	private static String opened(Activity screen, int id) {
		return click(screen, id).getComponent().getClassName();
	}

	@Test
	public void eachRowOpensItsTarget() {
		More2Activity more = start(More2Activity.class, intent(More2Activity.class));
		// The purchase row is visible in this build and opens the same market link the other
		// screens use.
		assertEquals(View.VISIBLE, more.findViewById(R.id.btn_purchase).getVisibility());
		assertEquals(Consts.MARKET_LINK, click(more, R.id.btn_purchase).getDataString());
		assertEquals(AboutActivity.class.getName(), opened(more, R.id.btn_more_about));
		assertEquals(HelpActivity.class.getName(), opened(more, R.id.btn_more_usage));
		assertEquals(AboutJapaneseActivity.class.getName(), opened(more, R.id.btn_more_about_japanese));
		assertEquals(AppPreferences.class.getName(), opened(more, R.id.btn_more_settings));
		assertEquals(MoreAppsActivity.class.getName(), opened(more, R.id.btn_more_more_apps));
		assertEquals(CharactersActivity.class.getName(), opened(more, R.id.btn_more_right_x));
		// Rating starts a view of the market details page for this package.
		assertEquals("market://details?id=com.draritix.tapconversation.lite", click(more, R.id.btn_more_rate).getDataString());

		Intent chooser = click(more, R.id.btn_more_share);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(more.getString(R.string.share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(more.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));

		// the tourism site only after the dialog's yes
		assertNull(click(more, R.id.btn_more_left_x));
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(more.getString(R.string.more_tourism_goto_check), shadowOf(ask).getMessage().toString());
		// Saying no starts nothing. The row is then tapped again, and this time the positive
		// button starts an ACTION_VIEW of the site.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertNull(nextStarted(more));
		more.findViewById(R.id.btn_more_left_x).performClick();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent site = nextStarted(more);
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.jnto.go.jp/eng/", site.getDataString());
	}

	private static String page(Activity screen, int webViewId) {
		WebView wv = screen.findViewById(webViewId);
		// Only the data of the last loadDataWithBaseURL call is read, so a page loaded in any
		// other way would not show up here.
		return shadowOf(wv).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void aboutHelpJapaneseAndCharactersShowTheirTexts() {
		AboutActivity about = start(AboutActivity.class, intent(AboutActivity.class));
		String html = page(about, R.id.about_view);
		assertTrue(html, html.contains("<h2>Japan Travel Phrase Book</h2>"));
		assertTrue(html, html.contains("Version 1.0 (1)"));
		// No #APP_ placeholder is left in the page, so every one was replaced, and the pro label
		// is absent in this build.
		assertFalse(html, html.contains("#APP_"));
		assertFalse(html, html.contains(about.getString(R.string.pro)));

		HelpActivity help = start(HelpActivity.class, intent(HelpActivity.class));
		// Help and the Japanese page show their string resources unchanged.
		assertEquals(help.getString(R.string.help_text), page(help, R.id.help_view));
		AboutJapaneseActivity japanese = start(AboutJapaneseActivity.class, intent(AboutJapaneseActivity.class));
		assertEquals(japanese.getString(R.string.about_japanese_text), page(japanese, R.id.about_view));

		CharactersActivity characters = start(CharactersActivity.class, intent(CharactersActivity.class));
		assertEquals(characters.getString(R.string.more_char_long),
				((TextView) characters.findViewById(R.id.more_char_long)).getText().toString());
		assertNotNull(((ImageView) characters.findViewById(R.id.more_char_img)).getDrawable());
	}

	@Test
	public void moreAppsListsEachEntryAndOpensItsLink() throws Exception {
		final MoreAppsActivity apps = start(MoreAppsActivity.class, intent(MoreAppsActivity.class));
		final ViewGroup list = apps.findViewById(R.id.more_apps_list);
		// The list is filled after the screen starts, so the test waits for its first child before
		// counting rows.
		waitUntil(() -> list.getChildCount() > 0);
		assertEquals(3, list.getChildCount());

		String[][] expected = {
				{"Kana Cards", "App", "market://details?id=com.example.kanacards"},
				{"Food Words Pack", "Data", "market://details?id=com.example.foodwords"},
				{"Phrase Book Site", "Site", "http://www.example.com/phrasebook"}};
		// Icons are checked by position: the first two entries get their own drawables, and the
		// third falls to more_apps_default.
		int[] icons = {R.drawable.more_app_icon_fc, R.drawable.more_app_icon_wg_1, R.drawable.more_apps_default};
		for (int i = 0; i < expected.length; i++) {
			View row = list.getChildAt(i);
			assertEquals(expected[i][0], ((TextView) row.findViewWithTag("title")).getText().toString());
			assertEquals(expected[i][1], ((TextView) row.findViewWithTag("type")).getText().toString());
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewWithTag("icon")).getDrawable()).getCreatedFromResId());
			// Each row click must start a view of that entry's link, which is the third column of
			// expected.
			row.performClick();
			assertEquals(expected[i][2], nextStarted(apps).getDataString());
		}
	}

	@Test
	public void settingsKeepEachCheckboxInTheDefaultPreferences() {
		AppPreferences settings = start(AppPreferences.class, intent(AppPreferences.class));
		// These are the defaults read before any tap: audio on click is off and audio in quick is
		// on.
		CheckBoxPreference onClick = (CheckBoxPreference) settings.findPreference(Consts.PREF_AUDIO_ONCLICK);
		CheckBoxPreference inQuick = (CheckBoxPreference) settings.findPreference(Consts.PREF_AUDIO_IN_QUICK);
		assertFalse(onClick.isChecked());
		assertTrue(inQuick.isChecked());

		ListView list = settings.getListView();
		// Item clicks at positions 0 and 1 toggle the two checkboxes in that order, flipping each
		// default.
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 1, 1);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(settings);
		assertTrue(sp.getBoolean(Consts.PREF_AUDIO_ONCLICK, false));
		assertFalse(sp.getBoolean(Consts.PREF_AUDIO_IN_QUICK, true));
		// Utils.isAudioInQuick reads the same default preferences, so it follows the toggled
		// value.
		assertFalse(Utils.isAudioInQuick(settings));
	}
}
