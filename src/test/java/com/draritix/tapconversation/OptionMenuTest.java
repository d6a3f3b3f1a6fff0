/*
 * Builds each screen's options menu into a RoboMenu and checks its titles and where its items
 * lead. menu calls onCreateOptionsMenu directly, and titles reads the result back in order. select
 * finds an item by its title, passes it to onOptionsItemSelected and returns the intent that
 * started, so no menu ever has to be shown on screen.
 */
package com.draritix.tapconversation;

import static com.draritix.tapconversation.TestHelper.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;

import com.draritix.tapconversation.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OptionMenuTest {

	private static RoboMenu menu(Activity screen) {
		RoboMenu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		return menu;
	}

	private static List<String> titles(RoboMenu menu) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++)
			titles.add(menu.getItem(i).getTitle().toString());
		return titles;
	}

	private static Intent select(Activity screen, RoboMenu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (title.equals(item.getTitle().toString())) {
				screen.onOptionsItemSelected(item);
				return nextStarted(screen);
			}
		}
		// A missing title fails the test here instead of returning null, which a later check could
		// mistake for an item that started nothing.
		throw new AssertionError("no item " + title);
	}

	@Test
	public void eachItemOpensItsTarget() {
		loadFreshData();
		More2Activity more = start(More2Activity.class, intent(More2Activity.class));
		RoboMenu menu = menu(more);
		// On the More screen the full list shows, including More, which opens More again.
		assertEquals(java.util.Arrays.asList("Main", "Phrases", "Words", "Search", "More", "Get full version"), titles(menu));

		assertEquals(MainActivity.class.getName(), select(more, menu, "Main").getComponent().getClassName());
		Intent phrases = select(more, menu, "Phrases");
		assertEquals(CategoriesActivity.class.getName(), phrases.getComponent().getClassName());
		assertEquals(Consts.VAL_TYPE_SENTENCES, phrases.getStringExtra(Consts.KEY_LIST_TYPE));
		Intent words = select(more, menu, "Words");
		assertEquals(CategoriesTableActivity.class.getName(), words.getComponent().getClassName());
		assertEquals(Consts.VAL_TYPE_WORDS, words.getStringExtra(Consts.KEY_LIST_TYPE));
		Intent search = select(more, menu, "Search");
		assertEquals(PhraseListActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(Consts.VAL_TYPE_SEARCH, search.getStringExtra(Consts.KEY_LIST_TYPE));
		assertEquals(More2Activity.class.getName(), select(more, menu, "More").getComponent().getClassName());
		// The last item opens the market link rather than a screen.
		assertEquals(Consts.MARKET_LINK, select(more, menu, "Get full version").getDataString());
	}

	@Test
	public void screensHideWhatTheirFlagsLeaveOut() {
		loadFreshData();
		MainActivity main = start(MainActivity.class, intent(MainActivity.class));
		// Each screen leaves out its own entries: the main screen drops Main, and both category
		// screens drop Phrases and Words.
		assertEquals(java.util.Arrays.asList("Phrases", "Words", "Search", "More", "Get full version"), titles(menu(main)));

		CategoriesActivity categories = start(CategoriesActivity.class, intent(CategoriesActivity.class));
		assertEquals(java.util.Arrays.asList("Main", "Search", "More", "Get full version"), titles(menu(categories)));
		CategoriesTableActivity table = start(CategoriesTableActivity.class, intent(CategoriesTableActivity.class));
		assertEquals(java.util.Arrays.asList("Main", "Search", "More", "Get full version"), titles(menu(table)));
	}
}
