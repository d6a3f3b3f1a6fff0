/*
 * Opens the phrase list in each of its list types and checks the rows it draws, the actions under
 * a tapped row, the memory book, search and the speech check. open waits until the page title has
 * text, which is taken as the sign that the list has loaded. rows flattens the list into strings,
 * so a whole list is compared in one assert. A tapped row shows an action container whose buttons
 * are found by tag. Sounds are read from recorded ShadowMediaPlayers and popups from the
 * application shadow. The recognizer's answers come from a broadcast receiver the test registers
 * and from an activity result it delivers.
 */
package com.draritix.tapconversation;

import static com.draritix.tapconversation.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draritix.tapconversation.lite.R;
import com.draritix.tapconversation.speech.LanguageDetailsChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhraseListTest {

	@Before
	public void setUp() {
		loadFreshData();
	}

	private static PhraseListActivity open(String... extras) throws Exception {
		PhraseListActivity screen = start(PhraseListActivity.class, intent(PhraseListActivity.class, extras));
		waitForList(screen);
		return screen;
	}

	/**
	 * An empty title means the list is still loading, so callers that reuse a screen clear the
	 * title first.
	 */
	private static void waitForList(final PhraseListActivity screen) throws Exception {
		final TextView title = screen.findViewById(R.id.txt_page_title);
		waitUntil(() -> title.getText().length() > 0);
	}

	/** Each row as one line: "# header", "locked", or source | reading | target. */
	private static List<String> rows(PhraseListActivity screen) {
		ViewGroup list = screen.findViewById(R.id.phrase_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// The pro icon is tested first, so a locked row is reported as locked whatever other
			// views it holds. A row without source_text is a header, and the row is itself a
			// TextView.
			if (row.findViewById(R.id.phrase_item_pro_icon) != null)
				rows.add("locked");
			else if (row.findViewById(R.id.source_text) == null)
				rows.add("# " + ((TextView) row).getText());
			else
				rows.add(text(row, R.id.source_text) + " | " + text(row, R.id.target_reading_text)
						+ " | " + text(row, R.id.target_text));
		}
		return rows;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Rows without source_text, such as headers, are passed over by the null check. A missing row
	 * fails the test instead of returning null.
	 */
	private static View row(PhraseListActivity screen, String source) {
		ViewGroup list = screen.findViewById(R.id.phrase_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView tv = list.getChildAt(i).findViewById(R.id.source_text);
			if (tv != null && source.contentEquals(tv.getText())) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + source);
	}

	/**
	 * Actions live inside phrase_item_ext_container and are told apart by tag: play, info,
	 * answers, stimuli, memory and speech.
	 */
	private static View action(View row, String tag) {
		return row.findViewById(R.id.phrase_item_ext_container).findViewWithTag(tag);
	}

	@Test
	public void categoryListsItsSubcategoriesUnderHeadersAndLocksProPhrases() throws Exception {
		PhraseListActivity screen = open(Consts.KEY_LIST_TYPE, Consts.VAL_TYPE_CATEGORIES, Consts.KEY_CATEGORY, "A3");
		// A3 lists its sub-categories under header rows, and pro phrases appear in place as locked
		// rows.
		assertEquals("Eating out", text(screen.getWindow().getDecorView(), R.id.txt_page_title));
		assertEquals(Arrays.asList(
				"# Ordering",
				"A table for two, please. | futari desu | 二人です。",
				"The menu, please. | menyuu o kudasai | メニューをください。",
				"locked",
				"Water, please. | omizu o kudasai | お水をください。",
				"# Paying",
				"The bill, please. | okaikei o onegai shimasu | お会計をお願いします。",
				"locked",
				"Thank you. | arigatou gozaimasu | ありがとうございます。"), rows(screen));

		((ViewGroup) screen.findViewById(R.id.phrase_list)).getChildAt(3).performClick();
		AlertDialog upgrade = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.dialog_upgrade_to_pro), shadowOf(upgrade).getMessage().toString());
		upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Consts.MARKET_LINK, nextStarted(screen).getDataString());
	}

	@Test
	public void groupAndCategoryListAndTheGivenPhraseOpen() throws Exception {
		// A group list crossed with a category gives only the phrases that are in both, here three
		// of them, with no headers.
		PhraseListActivity group = open(Consts.KEY_LIST_TYPE, Consts.VAL_TYPE_GROUPS,
				Consts.KEY_GROUP, "QUICK", Consts.KEY_CATEGORY, "A3");
		assertEquals(Arrays.asList(
				"The menu, please. | menyuu o kudasai | メニューをください。",
				"Water, please. | omizu o kudasai | お水をください。",
				"The bill, please. | okaikei o onegai shimasu | お会計をお願いします。"), rows(group));
		// Rows start collapsed.
		assertEquals(View.GONE, row(group, "Water, please.").findViewById(R.id.phrase_item_ext_container).getVisibility());

		PhraseListActivity widget = open(Consts.KEY_LIST_TYPE, Consts.VAL_TYPE_CATEGORIES,
				Consts.KEY_CATEGORY, "A3", Consts.ARG_PHRASE_KEY, "B3_7");
		assertEquals(View.VISIBLE, row(widget, "Water, please.").findViewById(R.id.phrase_item_ext_container).getVisibility());
		assertEquals(View.GONE, row(widget, "The menu, please.").findViewById(R.id.phrase_item_ext_container).getVisibility());
	}

	@Test
	public void rowActionsPlayInformAndLinkAnswersAndStimuli() throws Exception {
		List<ShadowMediaPlayer> players = recordSounds();
		// With audio on click set, tapping a row plays its sound as well as opening its actions.
		PreferenceManager.getDefaultSharedPreferences(context()).edit()
				.putBoolean(Consts.PREF_AUDIO_ONCLICK, true).commit();
		PhraseListActivity screen = open(Consts.KEY_LIST_TYPE, Consts.VAL_TYPE_CATEGORIES, Consts.KEY_CATEGORY, "A30");

		View station = row(screen, "Where is the station?");
		station.performClick();
		assertEquals(R.raw.a30_0, players.get(0).getSourceResId());
		// Only the actions a phrase has are shown. The station question has answers but no info or
		// stimuli, and the next phrase has the reverse.
		assertEquals(View.GONE, action(station, "info").getVisibility());
		assertEquals(View.GONE, action(station, "stimuli").getVisibility());
		action(station, "answers").performClick();
		Intent answers = nextStarted(screen);
		assertEquals(Consts.VAL_TYPE_ANSWERS, answers.getStringExtra(Consts.KEY_LIST_TYPE));
		// The answers list is opened with the tapped phrase's key.
		assertEquals("A30_0", answers.getStringExtra(Consts.KEY_PHRASE));

		View straight = row(screen, "It is straight ahead.");
		straight.performClick();
		assertEquals(View.GONE, action(straight, "answers").getVisibility());
		action(straight, "stimuli").performClick();
		Intent stimuli = nextStarted(screen);
		assertEquals(Consts.VAL_TYPE_STIMULI, stimuli.getStringExtra(Consts.KEY_LIST_TYPE));
		assertEquals("A30_1", stimuli.getStringExtra(Consts.KEY_PHRASE));
		action(straight, "info").performClick();
		View info = latestPopup();
		assertEquals("Often said with a hand pointing the way.", text(info, R.id.information_text));
		// This info popup has text only, so its image stays GONE.
		assertEquals(View.GONE, info.findViewById(R.id.popup_image).getVisibility());

		// a second tap closes the actions
		station.performClick();
		assertEquals(View.GONE, station.findViewById(R.id.phrase_item_ext_container).getVisibility());

		PhraseListActivity eating = open(Consts.KEY_LIST_TYPE, Consts.VAL_TYPE_CATEGORIES, Consts.KEY_CATEGORY, "A3");
		View water = row(eating, "Water, please.");
		water.performClick();
		action(water, "info").performClick();
		ImageView image = latestPopup().findViewById(R.id.popup_image);
		assertEquals(R.drawable.info_b3_7, shadowOf(image.getDrawable()).getCreatedFromResId());
		action(water, "play").performClick();
		// The players list grows with every sound, so its last entry is the sound just played.
		assertEquals(R.raw.b3_7, players.get(players.size() - 1).getSourceResId());

		// the twin plays the sound of its original
		View twin = row(eating, "Thank you.");
		twin.performClick();
		// The same English text in this category plays a30_3, the sound of the phrase it repeats,
		// rather than a sound of its own.
		assertEquals(R.raw.a30_3, players.get(players.size() - 1).getSourceResId());
	}

	private static View latestPopup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return popup.getContentView();
	}

	@Test
	public void answersAndStimuliListsShowTheLinkedPhrases() throws Exception {
		// Answers and stimuli link both ways. A30_0 lists the straight-ahead phrase as its answer,
		// and A30_1 lists the station question as its stimulus.
		PhraseListActivity answers = open(Consts.KEY_LIST_TYPE, Consts.VAL_TYPE_ANSWERS, Consts.KEY_PHRASE, "A30_0");
		assertEquals(answers.getString(R.string.answers), text(answers.getWindow().getDecorView(), R.id.txt_page_title));
		assertEquals(Arrays.asList("It is straight ahead. | massugu desu | まっすぐです。"), rows(answers));

		PhraseListActivity stimuli = open(Consts.KEY_LIST_TYPE, Consts.VAL_TYPE_STIMULI, Consts.KEY_PHRASE, "A30_1");
		assertEquals(Arrays.asList("Where is the station? | eki wa doko desu ka | 駅はどこですか？"), rows(stimuli));
	}

	@Test
	public void memoryBookGainsStarredPhrasesOldestFirstAndLosesUnstarredOnes() throws Exception {
		PhraseListActivity eating = open(Consts.KEY_LIST_TYPE, Consts.VAL_TYPE_CATEGORIES, Consts.KEY_CATEGORY, "A3");
		View water = row(eating, "Water, please.");
		water.performClick();
		ImageButton star = (ImageButton) action(water, "memory");
		// The memory button's drawable shows the starred state: off before the tap and on after
		// it.
		assertEquals(R.drawable.ic_star_off, shadowOf(star.getDrawable()).getCreatedFromResId());
		star.performClick();
		assertEquals(R.drawable.ic_star_on, shadowOf(star.getDrawable()).getCreatedFromResId());
		// A short pause between the two stars keeps them from tying when they are ordered by time,
		// so the oldest-first check below has a clear first entry.
		Thread.sleep(5);
		View menu = row(eating, "The menu, please.");
		menu.performClick();
		action(menu, "memory").performClick();

		PhraseListActivity memory = open(Consts.KEY_LIST_TYPE, Consts.VAL_TYPE_MEMORY);
		assertEquals(Arrays.asList(
				"Water, please. | omizu o kudasai | お水をください。",
				"The menu, please. | menyuu o kudasai | メニューをください。"), rows(memory));

		View first = row(memory, "Water, please.");
		first.performClick();
		action(first, "memory").performClick();
		// Unstarring inside the memory list removes the row at once, and a newly opened memory
		// list agrees.
		assertEquals(Arrays.asList("The menu, please. | menyuu o kudasai | メニューをください。"), rows(memory));
		assertEquals(Arrays.asList("The menu, please. | menyuu o kudasai | メニューをください。"),
				rows(open(Consts.KEY_LIST_TYPE, Consts.VAL_TYPE_MEMORY)));
	}

	private static List<String> search(PhraseListActivity screen, String term) throws Exception {
		((EditText) screen.findViewById(R.id.search_field)).setText(term);
		((TextView) screen.findViewById(R.id.txt_page_title)).setText("");
		screen.findViewById(R.id.search_btn).performClick();
		waitForList(screen);
		return rows(screen);
	}

	@Test
	public void searchFindsEnglishJapaneseAndReadingOnceEach() throws Exception {
		PhraseListActivity screen = start(PhraseListActivity.class,
				intent(PhraseListActivity.class, Consts.KEY_LIST_TYPE, Consts.VAL_TYPE_SEARCH));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.search_container).getVisibility());

		// A term can match the English, the Japanese or the reading, and each search returns
		// exactly one row.
		assertEquals(Arrays.asList("Where is the station? | eki wa doko desu ka | 駅はどこですか？"), search(screen, "station"));
		assertEquals(Arrays.asList("Water, please. | omizu o kudasai | お水をください。"), search(screen, "水"));
		assertEquals(Arrays.asList("Please call a doctor. | isha o yonde kudasai | 医者を呼んでください。"), search(screen, "yonde"));
		// in both the English and the reading
		assertEquals(Arrays.asList("sushi | sushi | 寿司"), search(screen, "sushi"));
	}

	@Test
	public void anEmptyTermSearchesNothing() throws Exception {
		PhraseListActivity screen = start(PhraseListActivity.class,
				intent(PhraseListActivity.class, Consts.KEY_LIST_TYPE, Consts.VAL_TYPE_SEARCH));
		((EditText) screen.findViewById(R.id.search_field)).setText("  ");
		screen.findViewById(R.id.search_btn).performClick();
		// An empty term never sets a title, so waitForList would never return. Instead the test
		// sleeps briefly and runs the main looper's pending work before it checks.
		Thread.sleep(50);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// A whitespace-only term counts as empty: the list has no rows and the title stays empty.
		assertEquals(0, ((ViewGroup) screen.findViewById(R.id.phrase_list)).getChildCount());
		assertEquals("", text(screen.getWindow().getDecorView(), R.id.txt_page_title));
	}

	/** The recognizer's language details, answered as a recognizer supporting these would. */
	private static void recognizerSupports(final String... languages) {
		// The receiver answers ACTION_GET_LANGUAGE_DETAILS by writing the supported languages into
		// the result extras. getResultExtras(true) creates a bundle when none exists yet.
		context().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				Bundle extras = getResultExtras(true);
				extras.putStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES,
						new ArrayList<String>(Arrays.asList(languages)));
				setResultExtras(extras);
			}
		}, new IntentFilter(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS));
	}

	private static void answerRecognizer(Activity screen, String... candidates) {
		// The speech action must have started a recognize intent that asks for Japanese. The
		// candidates are then delivered as the RESULT_OK result of that same intent.
		Intent asked = nextStarted(screen);
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		assertEquals(LanguageDetailsChecker.LANG_JA, asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		Intent result = new Intent();
		result.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(candidates)));
		shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, result);
	}

	@Test
	public void speechCheckGradesTheRecognizersAnswer() throws Exception {
		recognizerSupports("en-US", "ja-JP");
		PhraseListActivity screen = open(Consts.KEY_LIST_TYPE, Consts.VAL_TYPE_CATEGORIES, Consts.KEY_CATEGORY, "A30");
		View station = row(screen, "Where is the station?");
		station.performClick();

		// first time: the explanation, then the recognizer
		action(station, "speech").performClick();
		AlertDialog expl = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.recog_expl), shadowOf(expl).getMessage().toString());
		expl.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The first candidate is the phrase's Japanese text without its final mark, and it earns
		// the superb grade. The toast picks one of several semicolon-separated messages, so the
		// check accepts any of them.
		answerRecognizer(screen, "駅はどこですか", "駅は何処ですか");
		assertTrue(Arrays.asList(screen.getString(R.string.recog_result_superb).split(";"))
				.contains(ShadowToast.getTextOfLatestToast()));

		// The reset clears the explanation dialog, so the null check proves that the second tap
		// skips it.
		ShadowDialog.reset();
		action(station, "speech").performClick();
		assertNull(ShadowDialog.getLatestDialog());
		// A shortened answer earns the very bad grade.
		answerRecognizer(screen, "駅はどこ");
		assertTrue(Arrays.asList(screen.getString(R.string.recog_result_verybad).split(";"))
				.contains(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void noSpeechCheckWithoutJapaneseRecognition() throws Exception {
		recognizerSupports("en-US");
		PhraseListActivity screen = open(Consts.KEY_LIST_TYPE, Consts.VAL_TYPE_CATEGORIES, Consts.KEY_CATEGORY, "A30");
		View station = row(screen, "Where is the station?");
		station.performClick();
		// With only en-US supported, Japanese recognition is unavailable, so the speech action is
		// hidden.
		assertEquals(View.GONE, action(station, "speech").getVisibility());
	}
}
