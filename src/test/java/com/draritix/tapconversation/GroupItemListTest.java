/*
 * Drives the grouped item screen through its intent extras and checks the grid it builds, the
 * large display a tap fills, the sound that tap plays and the sub-group menu shown for a parent
 * group. Each test opens the screen with open, which waits until the first table row carries a
 * tag, and then reads cells by row index and by the tags left, middle and right. The last chosen
 * sub-group lives in a static field, so setUp clears it before each test to keep one test's choice
 * out of the next.
 */
package com.draritix.tapconversation;

import static com.draritix.tapconversation.TestHelper.*;
import static org.junit.Assert.*;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draritix.tapconversation.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupItemListTest {

	@Before
	public void setUp() throws Exception {
		loadFreshData();
		// the last MUST sub-group is kept in a static across screens
		java.lang.reflect.Field last = GroupItemListActivity.class.getDeclaredField("mLastGroup");
		last.setAccessible(true);
		last.set(null, null);
	}

	/**
	 * Extras come as key, value pairs, in the order the callers pass them. The grid is still empty
	 * when start returns, so this waits until row 0 exists and has a tag before any cell is read.
	 */
	private static GroupItemListActivity open(String... extras) throws Exception {
		final GroupItemListActivity screen = start(GroupItemListActivity.class,
				intent(GroupItemListActivity.class, extras));
		final TableLayout table = screen.findViewById(R.id.group_item_list);
		waitUntil(() -> table.getChildCount() > 0 && table.getChildAt(0).getTag() != null);
		return screen;
	}

	/**
	 * A cell is found by the tag on its view, not by its child position, so the lookup does not
	 * depend on how a row orders its cells.
	 */
	private static String cell(GroupItemListActivity screen, int row, String tag) {
		TableLayout table = screen.findViewById(R.id.group_item_list);
		return ((TextView) table.getChildAt(row).findViewWithTag(tag)).getText().toString();
	}

	private static String text(GroupItemListActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void quickShowsThreeARowAndATapShowsItLargeAndPlaysIt() throws Exception {
		List<ShadowMediaPlayer> players = recordSounds();
		GroupItemListActivity screen = open(Consts.KEY_GROUP, "QUICK");
		TableLayout table = screen.findViewById(R.id.group_item_list);

		assertEquals("Quick phrases", text(screen, R.id.txt_page_title));
		// Three rows of three cells each. The last row starts with an item and leaves its middle
		// cell INVISIBLE rather than GONE, so the cell keeps its space and the columns stay
		// aligned.
		assertEquals(3, table.getChildCount());
		assertEquals("Where is the station?", cell(screen, 0, "left"));
		assertEquals("How much is it?", cell(screen, 0, "middle"));
		assertEquals("Thank you.", cell(screen, 0, "right"));
		assertEquals("The bill, please.", cell(screen, 2, "left"));
		assertEquals(View.INVISIBLE, table.getChildAt(2).findViewWithTag("middle").getVisibility());

		table.getChildAt(0).findViewWithTag("left").performClick();
		assertEquals("駅はどこですか？", text(screen, R.id.group_items_display_main));
		assertEquals("えきはどこですか", text(screen, R.id.group_items_display_helper));
		// recordSounds was set up before the screen opened, so the first recorded player is the
		// one this tap created.
		assertEquals(R.raw.a30_0, players.get(0).getSourceResId());

		// the language button swaps the table and the large display
		screen.findViewById(R.id.btn_switch_lang).performClick();
		assertEquals("駅はどこですか？", cell(screen, 0, "left"));
		assertEquals("Where is the station?", text(screen, R.id.group_items_display_main));
		assertEquals(screen.getString(R.string.navi_switch_lang_en), text(screen, R.id.btn_switch_lang));
	}

	@Test
	public void noSoundWhenAudioInQuickIsOff() throws Exception {
		List<ShadowMediaPlayer> players = recordSounds();
		PreferenceManager.getDefaultSharedPreferences(context()).edit()
				.putBoolean(Consts.PREF_AUDIO_IN_QUICK, false).commit();
		// The preference is committed before the screen starts, so it is already off for the first
		// tap.
		GroupItemListActivity screen = open(Consts.KEY_GROUP, "GEMERGENCY");
		assertEquals("Emergency", text(screen, R.id.txt_page_title));
		assertEquals("Help!", cell(screen, 0, "left"));

		((TableLayout) screen.findViewById(R.id.group_item_list)).getChildAt(0).findViewWithTag("left").performClick();
		assertEquals("助けて！", text(screen, R.id.group_items_display_main));
		// The tap still fills the large display. Only the sound is left out, so no player is
		// recorded.
		assertTrue(players.isEmpty());
	}

	@Test
	public void mustShowsItsSubGroupsAndRemembersTheLastOne() throws Exception {
		// An empty group together with a parent group lets the screen choose the sub-group itself.
		// With nothing remembered, it picks the first toggle, Polite.
		final GroupItemListActivity screen = open(Consts.KEY_GROUP, "", Consts.KEY_PARENT_GROUP, "MUST");
		ViewGroup menu = screen.findViewById(R.id.group_menu);
		assertEquals(View.VISIBLE, menu.getVisibility());
		String[] names = {"Polite", "Asking", "Eating", "Counting", "Trouble"};
		int[] toggles = {R.id.group_menu_item_0, R.id.group_menu_item_1, R.id.group_menu_item_2,
				R.id.group_menu_item_3, R.id.group_menu_item_4};
		for (int i = 0; i < toggles.length; i++)
			assertEquals(names[i], ((ToggleButton) menu.findViewById(toggles[i])).getText().toString());
		assertTrue(((ToggleButton) menu.findViewById(R.id.group_menu_item_0)).isChecked());
		assertEquals("Polite", text(screen, R.id.txt_page_title));
		assertEquals("Thank you.", cell(screen, 0, "left"));

		menu.findViewById(R.id.group_menu_item_1).performClick();
		// Switching the sub-group reloads the table, so the test waits for the title to change
		// before it reads any cells.
		waitUntil(() -> "Asking".contentEquals(((TextView) screen.findViewById(R.id.txt_page_title)).getText()));
		assertTrue(((ToggleButton) menu.findViewById(R.id.group_menu_item_1)).isChecked());
		assertFalse(((ToggleButton) menu.findViewById(R.id.group_menu_item_0)).isChecked());
		assertEquals("Where is the station?", cell(screen, 0, "left"));

		// A new screen opened with the same extras starts on Asking, which shows that the choice
		// outlived the previous screen.
		GroupItemListActivity again = open(Consts.KEY_GROUP, "", Consts.KEY_PARENT_GROUP, "MUST");
		assertEquals("Asking", text(again, R.id.txt_page_title));
		assertTrue(((ToggleButton) again.findViewById(R.id.group_menu_item_1)).isChecked());
	}
}
