/*
 * Starts the main screen and checks where each button and each random item leads. The launch in
 * @Before counts as run 1, and the rate dialog test relies on that when it counts launches. A
 * random item is forced by putting a Random whose nextDouble lands on a chosen index into the
 * screen's mRandom field and then calling execRandomItem. The result is read from the latest
 * popup, dialog, started intent or recorded sound. The helpers return null when nothing was shown
 * or started, so an assertNull checks that a step did nothing.
 */
package com.draritix.tapconversation;

import static com.draritix.tapconversation.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draritix.tapconversation.lite.R;
import com.draritix.tapconversation.model.Phrase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity main;

	@Before
	public void setUp() {
		loadFreshData();
		main = start(MainActivity.class, intent(MainActivity.class));
	}

	/**
	 * Returns the intent that this click started, read through nextStarted, so each check sees
	 * only its own button's launch.
	 */
	private Intent click(int buttonId) {
		main.findViewById(buttonId).performClick();
		return nextStarted(main);
	}

	@Test
	public void sixButtonsOpenTheirScreens() {
		// Quick, must and emergency all open the same grouped screen and differ only in their
		// extra: quick and emergency pass a group, while must passes a parent group.
		Intent quick = click(R.id.btn_quick);
		assertEquals(GroupItemListActivity.class.getName(), quick.getComponent().getClassName());
		assertEquals("QUICK", quick.getStringExtra(Consts.KEY_GROUP));

		Intent phrases = click(R.id.btn_categories);
		assertEquals(CategoriesActivity.class.getName(), phrases.getComponent().getClassName());
		assertEquals(Consts.VAL_TYPE_SENTENCES, phrases.getStringExtra(Consts.KEY_LIST_TYPE));

		Intent words = click(R.id.btn_words);
		assertEquals(CategoriesTableActivity.class.getName(), words.getComponent().getClassName());
		assertEquals(Consts.VAL_TYPE_WORDS, words.getStringExtra(Consts.KEY_LIST_TYPE));

		Intent must = click(R.id.btn_must);
		assertEquals(GroupItemListActivity.class.getName(), must.getComponent().getClassName());
		assertEquals("MUST", must.getStringExtra(Consts.KEY_PARENT_GROUP));

		Intent memory = click(R.id.btn_memory);
		assertEquals(PhraseListActivity.class.getName(), memory.getComponent().getClassName());
		assertEquals(Consts.VAL_TYPE_MEMORY, memory.getStringExtra(Consts.KEY_LIST_TYPE));

		Intent emergency = click(R.id.btn_emergency);
		assertEquals(GroupItemListActivity.class.getName(), emergency.getComponent().getClassName());
		assertEquals("GEMERGENCY", emergency.getStringExtra(Consts.KEY_GROUP));
	}

	@Test
	public void rateDialogFromTheFifteenthRunUntilAnswered() {
		// setUp was run 1
		for (int run = 2; run < Consts.NO_TIMES_PLAYED_BEFORE_RATE_REQUEST; run++) {
			start(MainActivity.class, intent(MainActivity.class));
			assertNull("run " + run, ShadowDialog.getLatestDialog());
		}
		// This start is the run numbered NO_TIMES_PLAYED_BEFORE_RATE_REQUEST, the first run that
		// shows the rate dialog.
		MainActivity fifteenth = start(MainActivity.class, intent(MainActivity.class));
		AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.request_rate_text), shadowOf(rate).getMessage().toString());

		// Accepting starts a view of the market details page and stores the confirmed flag. That
		// flag is what keeps later runs from asking again.
		rate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("market://details?id=com.draritix.tapconversation.lite",
				nextStarted(fifteenth).getDataString());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(main)
				.getBoolean(Consts.PREF_RATE_REQUEST_CONFIRMED, false));

		// The reset drops the dialog already shown, so the null check below sees only what the
		// next start produces.
		ShadowDialog.reset();
		start(MainActivity.class, intent(MainActivity.class));
		assertNull(ShadowDialog.getLatestDialog());
	}

	/** Runs entry index of the array, as a random pick landing there would. */
	private void runRandomItem(int arrayId, final int index) throws Exception {
		// The value returned is the middle of the index's share of [0, 1). For example, with 8
		// entries and index 2 it is 2.5 / 8 = 0.3125; times 8 that is 2.5, which rounds down to 2
		// and sits away from both edges of the slice.
		final int size = main.getResources().getStringArray(arrayId).length;
		Field field = MainActivity.class.getDeclaredField("mRandom");
		field.setAccessible(true);
		// Only nextDouble is overridden, so the forced index holds only for picks the screen draws
		// with that method.
		field.set(main, new Random() {
			@Override
			public double nextDouble() {
				return (index + 0.5) / size;
			}
		});
		main.execRandomItem(arrayId);
	}

	private View latestPopup() {
		PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Null when no popup has been shown yet, which lets callers tell a popup from none.
		return popup == null ? null : popup.getContentView();
	}

	private String popupText(View popup, int id) {
		TextView tv = popup.findViewById(id);
		// A hidden view gives null, so comparing the result with a string also checks that the
		// view is shown.
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
	}

	@Test
	public void randomTextStringAndImagePopups() throws Exception {
		// Entries 0, 1 and 2 of random_items show a literal text, a string resource and an image,
		// and each popup's title matches its kind.
		runRandomItem(R.array.random_items, 0);
		assertEquals("Konnichiwa means hello.", popupText(latestPopup(), R.id.popup_text));
		assertEquals(main.getString(R.string.random_title_text), popupText(latestPopup(), R.id.popup_title));

		runRandomItem(R.array.random_items, 1);
		assertEquals(main.getString(R.string.random_text_01), popupText(latestPopup(), R.id.popup_text));

		runRandomItem(R.array.random_items, 2);
		ImageView image = latestPopup().findViewById(R.id.popup_image);
		assertEquals(View.VISIBLE, image.getVisibility());
		assertEquals(R.drawable.random_image_01, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals(main.getString(R.string.random_title_image), popupText(latestPopup(), R.id.popup_title));
	}

	@Test
	public void randomSoundPlaysItsRawResource() throws Exception {
		List<ShadowMediaPlayer> players = recordSounds();
		// The sound entry plays its raw resource, leaving the player in STARTED, and also shows
		// its text in a popup.
		runRandomItem(R.array.random_items_sound, 1);
		assertEquals(1, players.size());
		assertEquals(R.raw.random_audio_02, players.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertEquals(main.getString(R.string.random_text_05), popupText(latestPopup(), R.id.popup_text));
		assertEquals(main.getString(R.string.random_title_sound), popupText(latestPopup(), R.id.popup_title));
	}

	@Test
	public void randomActionsAskForRateShareAndUpgrade() throws Exception {
		runRandomItem(R.array.random_items, 4);
		AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.request_rate_text), shadowOf(rate).getMessage().toString());
		// Declining the rate request starts nothing.
		rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertNull(nextStarted(main));

		// Entry 5 asks before sharing. Saying yes wraps a plain-text ACTION_SEND in a chooser that
		// carries the share text.
		runRandomItem(R.array.random_items, 5);
		AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
		share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent chooser = nextStarted(main);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(main.getString(R.string.share_text), send.getStringExtra(Intent.EXTRA_TEXT));

		runRandomItem(R.array.random_items, 7);
		AlertDialog upgrade = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.dialog_upgrade_to_pro), shadowOf(upgrade).getMessage().toString());
		upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Consts.MARKET_LINK, nextStarted(main).getDataString());
	}

	@Test
	public void randomPhrasePopupOpensThePhraseInItsCategory() throws Exception {
		// The phrase shown is random, so the test finds it again by matching its target text
		// against all loaded phrases. It must be a phrase not marked pro.
		runRandomItem(R.array.random_items, 6);
		View popup = latestPopup();
		String target = popupText(popup, R.id.popup_text);
		Phrase shown = null;
		for (Phrase p : DataManager.getInstance().mPhrases.values())
			if (p.mTarget.equals(target)) shown = p;
		assertNotNull(target, shown);
		assertFalse(shown.mIsPro);

		// Tapping the popup opens the phrase list on the phrase's top category. The phrase key is
		// built from the phrase's category tag and sub id, which identifies its row.
		popup.performClick();
		Intent open = nextStarted(main);
		assertEquals(PhraseListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(Consts.VAL_TYPE_CATEGORIES, open.getStringExtra(Consts.KEY_LIST_TYPE));
		assertEquals(Utils.getTopCategory(shown.mCategoryTag), open.getStringExtra(Consts.KEY_CATEGORY));
		assertEquals(DataManager.createPhraseKey(shown.mCategoryTag, shown.mSubId),
				open.getStringExtra(Consts.ARG_PHRASE_KEY));
	}
}
