package com.draritix.tapconversation;

import static com.draritix.tapconversation.TestHelper.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritix.tapconversation.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CategoriesTest {

	@Before
	public void setUp() {
		loadFreshData();
	}

	private static String text(View row, String tag) {
		return ((TextView) row.findViewWithTag(tag)).getText().toString();
	}

	private static int drawableRes(View row, String tag) {
		return shadowOf(((ImageView) row.findViewWithTag(tag)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void sentenceCategoriesInArrayOrderWithTheProOnlyOneLocked() throws Exception {
		final CategoriesActivity screen = start(CategoriesActivity.class, intent(CategoriesActivity.class,
				Consts.KEY_LIST_TYPE, Consts.VAL_TYPE_SENTENCES));
		final ViewGroup list = screen.findViewById(R.id.category_list);
		waitUntil(() -> list.getChildCount() > 0);

		// categories_sentences: a30, a3, a31
		assertEquals(3, list.getChildCount());
		View around = list.getChildAt(0), eating = list.getChildAt(1), shopping = list.getChildAt(2);
		assertEquals("Getting around", text(around, "text"));
		assertEquals("Eating out", text(eating, "text"));
		assertEquals("Shopping", text(shopping, "text"));

		assertEquals(R.drawable.icon_cat_small_a3, drawableRes(eating, "icon"));
		assertEquals(R.drawable.ic_cat_small_default, drawableRes(around, "icon"));

		// only pro phrases: ribbon and the upgrade dialog
		assertEquals(View.VISIBLE, shopping.findViewById(R.id.full_version_ribbon).getVisibility());
		assertEquals(View.GONE, around.findViewById(R.id.full_version_ribbon).getVisibility());
		assertEquals(View.GONE, eating.findViewById(R.id.full_version_ribbon).getVisibility());
		shopping.performClick();
		AlertDialog upgrade = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(screen.getString(R.string.dialog_upgrade_to_pro), shadowOf(upgrade).getMessage().toString());
		upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Consts.MARKET_LINK, nextStarted(screen).getDataString());

		eating.performClick();
		Intent open = nextStarted(screen);
		assertEquals(PhraseListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(Consts.VAL_TYPE_CATEGORIES, open.getStringExtra(Consts.KEY_LIST_TYPE));
		assertEquals("A3", open.getStringExtra(Consts.KEY_CATEGORY));
	}

	@Test
	public void categoriesOfAnotherLanguageStayOut() {
		// the same top category in a second language, as a database of several languages holds it
		SQLiteDatabase db = SQLiteDatabase.openDatabase("/data/data/" + context().getPackageName()
				+ "/databases/data.sql", null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("INSERT INTO categories VALUES (10, 'A30', 'Unterwegs', 0, 'de')");
		db.close();
		DataManager dm = DataManager.getInstance();
		dm.mDbHelper.loadCategories(dm);

		assertEquals("Getting around", dm.getCategoryName("A30"));
		assertEquals(6, dm.mCategories.get("A30").mCountLitePhrases);
	}

	@Test
	public void wordCategoriesThreeARowInArrayOrder() throws Exception {
		final CategoriesTableActivity screen = start(CategoriesTableActivity.class,
				intent(CategoriesTableActivity.class, Consts.KEY_LIST_TYPE, Consts.VAL_TYPE_WORDS));
		final ViewGroup list = screen.findViewById(R.id.category_list);
		waitUntil(() -> list.getChildCount() > 0);

		// categories_words: a34, a32, a35, a33
		assertEquals(2, list.getChildCount());
		View first = list.getChildAt(0), second = list.getChildAt(1);
		assertEquals("Food", text(first, "item_one"));
		assertEquals("Numbers", text(first, "item_two"));
		assertEquals("Days", text(first, "item_three"));
		assertEquals("Colours", text(second, "item_one"));
		assertEquals(View.INVISIBLE, second.findViewWithTag("item_two").getVisibility());

		second.findViewWithTag("item_one").performClick();
		Intent open = nextStarted(screen);
		assertEquals(PhraseListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(Consts.VAL_TYPE_CATEGORIES, open.getStringExtra(Consts.KEY_LIST_TYPE));
		assertEquals("A33", open.getStringExtra(Consts.KEY_CATEGORY));
	}

	@Test
	public void categoryIconsOfAGroupOpenGroupAndCategory() throws Exception {
		final CategoryIconListActivity screen = start(CategoryIconListActivity.class,
				intent(CategoryIconListActivity.class, Consts.KEY_GROUP, "QUICK"));
		final ViewGroup list = screen.findViewById(R.id.icon_list);
		waitUntil(() -> list.getChildCount() > 0);

		// QUICK holds A30, B3, C3 and the word category A32: two top categories, by name
		assertEquals(1, list.getChildCount());
		View row = list.getChildAt(0);
		List<String> names = new ArrayList<String>();
		for (String tag : new String[] {"one_txt", "two_txt", "three_txt", "four_txt"})
			names.add(text(row, tag));
		assertEquals("Eating out", names.get(0));
		assertEquals("Getting around", names.get(1));
		assertEquals("", names.get(2));
		assertEquals(R.drawable.icon_cat_a3, drawableRes(row, "one_img"));
		assertEquals(R.drawable.icon_cat_default, drawableRes(row, "two_img"));

		row.findViewWithTag("one_img").performClick();
		Intent open = nextStarted(screen);
		assertEquals(PhraseListActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(Consts.VAL_TYPE_GROUPS, open.getStringExtra(Consts.KEY_LIST_TYPE));
		assertEquals("QUICK", open.getStringExtra(Consts.KEY_GROUP));
		assertEquals("A3", open.getStringExtra(Consts.KEY_CATEGORY));
	}
}
