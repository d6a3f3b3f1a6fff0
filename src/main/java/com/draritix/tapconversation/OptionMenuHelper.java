package com.draritix.tapconversation;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.draritix.tapconversation.lite.R;

/**
 * The options menu every screen shares. The flags show Main, Phrases and Words, and More;
 * Search always shows, and "get full version" in the lite build.
 */
public class OptionMenuHelper {
	private static final int MENU_MAIN = 1;
	private static final int MENU_PHRASES = 2;
	private static final int MENU_WORDS = 3;
	private static final int MENU_SEARCH = 4;
	private static final int MENU_MORE = 5;
	private static final int MENU_GET_FULL = 6;

	private Activity mActivity;
	private boolean mShowMain;
	private boolean mShowCategories;
	private boolean mShowMore;

	public OptionMenuHelper(Activity activity, boolean showMain, boolean showCategories, boolean showMore) {
		mActivity = activity;
		mShowMain = showMain;
		mShowCategories = showCategories;
		mShowMore = showMore;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		if (mShowMain)
			menu.add(Menu.NONE, MENU_MAIN, MENU_MAIN, R.string.main).setIcon(R.drawable.ic_menu_main);
		if (mShowCategories) {
			menu.add(Menu.NONE, MENU_PHRASES, MENU_PHRASES, R.string.main_phrases).setIcon(R.drawable.ic_menu_phrases);
			menu.add(Menu.NONE, MENU_WORDS, MENU_WORDS, R.string.main_words).setIcon(R.drawable.ic_menu_words);
		}
		menu.add(Menu.NONE, MENU_SEARCH, MENU_SEARCH, R.string.search).setIcon(R.drawable.ic_menu_search);
		if (mShowMore)
			menu.add(Menu.NONE, MENU_MORE, MENU_MORE, R.string.menu_more);
		if (!DataManager.isProVersion())
			menu.add(Menu.NONE, MENU_GET_FULL, MENU_GET_FULL, R.string.menu_get_full).setIcon(R.drawable.ic_menu_upgrade);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case MENU_MAIN:
			intent = new Intent(mActivity, MainActivity.class);
			break;
		case MENU_PHRASES:
			intent = new Intent(mActivity, CategoriesActivity.class);
			intent.putExtra(Consts.KEY_LIST_TYPE, Consts.VAL_TYPE_SENTENCES);
			break;
		case MENU_WORDS:
			intent = new Intent(mActivity, CategoriesTableActivity.class);
			intent.putExtra(Consts.KEY_LIST_TYPE, Consts.VAL_TYPE_WORDS);
			break;
		case MENU_SEARCH:
			intent = new Intent(mActivity, PhraseListActivity.class);
			intent.putExtra(Consts.KEY_LIST_TYPE, Consts.VAL_TYPE_SEARCH);
			break;
		case MENU_MORE:
			intent = new Intent(mActivity, More2Activity.class);
			break;
		case MENU_GET_FULL:
			intent = Utils.getUpgradeIntent(mActivity);
			break;
		default:
			return false;
		}
		mActivity.startActivity(intent);
		return true;
	}
}
