/*
 * Shows the top-level categories that have phrases in an optional group as a grid of icons, four
 * per row, and opens a phrase list for the tapped category. onCreate reads the group filter from
 * the intent extras and starts dataCollector on a new thread. That thread fills mCategories and
 * posts MSG_LOAD_START and then MSG_LOAD_FINISH to handler. The handler runs on the main thread,
 * clears the icon container, and builds rows from mCategories. The background thread and the
 * handler share mCategories, so the rows are built only after the finish message arrives.
 */
package com.draritix.tapconversation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draritix.tapconversation.lite.R;
import com.draritix.tapconversation.model.Category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

public class CategoryIconListActivity extends Activity {

	/**
	 * Prefix for each row's view tag; the row number is appended, so the third row is tagged
	 * "item.index:2".
	 */
	private static final String TAG_ITEM = "item.index:";

	private static final int MSG_LOAD_START = 1;
	private static final int MSG_LOAD_FINISH = 2;

	private OptionMenuHelper mOptionMenuHelper;

	private ArrayList<Category> mCategories;

	/**
	 * Group tag taken from the launching intent; it stays null when no extras are passed and is
	 * forwarded unchanged to the phrase list.
	 */
	private String mFilterGroup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_icon_list);

		DataManager.initIsProVersion(this);

		// Option menu handling is delegated to this helper in onCreateOptionsMenu and
		// onOptionsItemSelected below.
		mOptionMenuHelper = new OptionMenuHelper(this, true, true, true);

		Button b = (Button) findViewById(R.id.btn_main);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CategoryIconListActivity.this,
						MainActivity.class);
				startActivity(intent);
			}
		});

		mFilterGroup = null;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mFilterGroup = extras.getString(Consts.KEY_GROUP);
		}

		// Loading runs off the main thread; views are touched only through handler messages.
		new Thread(dataCollector).start();
	}

	/**
	 * Runs on the worker thread, so it must not touch views directly and reports progress only
	 * through handler messages.
	 */
	private Runnable dataCollector = new Runnable() {

		@Override
		public void run() {
			// Tells the handler to empty the icon container before the new list is built.
			handler.sendEmptyMessage(MSG_LOAD_START);

			DataManager dm = DataManager.getInstance(CategoryIconListActivity.this);

			// Subcategory tags are mapped to their top category and collected in a HashSet, so
			// several subcategories of one top category yield a single icon.
			HashSet<String> cats = dm.mDbHelper.getCategoriesByGroup(mFilterGroup);
			mCategories = new ArrayList<Category>();
			for (String cat : cats) {
				mCategories.add(dm.mCategories.get(cat));
			}
			HashSet<String> topCats = new HashSet<String>();
			for (Category c : mCategories) {
				topCats.add(Utils.getTopCategory(c.mTag));
			}
			mCategories = new ArrayList<Category>();
			for (String cat : topCats) {
				mCategories.add(dm.mCategories.get(cat));
			}

			// HashSet order is arbitrary, so the list is sorted by display name before it is
			// shown.
			Collections.sort(mCategories, new CategoryNameComparator());

			removeWords(mCategories);

			handler.sendEmptyMessage(MSG_LOAD_FINISH);
		}
	};

	/**
	 * Iterates over a copy so that removing from the original list does not break the loop.
	 */
	private void removeWords(ArrayList<Category> list) {
		ArrayList<Category> copy = new ArrayList<Category>(list);
		for(Category c : copy) {
			if (c.mIsWordCategory) {
				list.remove(c);
			}
		}
	}

	/**
	 * Looks up a drawable named "icon_cat_" plus the lowercased tag and uses it when the returned
	 * id is positive, otherwise the default category icon.
	 */
	private void setImageIcon(Category cat, ImageView iv) {
		int imgId = Utils.getResId("icon_cat_"+cat.mTag.toLowerCase(), this, R.drawable.class);
		if (imgId > 0) {
			iv.setImageResource(imgId);
		}
		else {
			iv.setImageResource(R.drawable.icon_cat_default);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		mOptionMenuHelper.onCreateOptionsMenu(menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		mOptionMenuHelper.onOptionsItemSelected(item);

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Orders categories by display text with String.compareTo, which is case-sensitive.
	 */
	private class CategoryNameComparator implements Comparator<Category> {
		@Override
		public int compare(Category c1, Category c2) {
			return c1.mValue.compareTo(c2.mValue);
		}
	}

	/**
	 * Created in a field initializer while the activity is constructed, so it binds to the main
	 * thread and may update views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_START:
				LinearLayout vItems = (LinearLayout) findViewById(R.id.icon_list);
				vItems.removeAllViews();
				break;
			case MSG_LOAD_FINISH:
				LinearLayout vItems1 = (LinearLayout) findViewById(R.id.icon_list);
				int cnt = 0;
				int max = 4;
				// Steps by four, one row per step: ten categories give rows starting at 0, 4 and
				// 8, and the last row asks for indices 8 to 11.
				for (int i = 0; i < mCategories.size(); i += max) {
					LinearLayout row = (LinearLayout) getLayoutInflater().inflate(R.layout.category_icon_row, null);
					String tag = TAG_ITEM + cnt;
					row.setTag(tag);

					TextView tvOne = (TextView) row.findViewWithTag("one_txt");
					TextView tvTwo = (TextView) row.findViewWithTag("two_txt");
					TextView tvThree = (TextView) row.findViewWithTag("three_txt");
					TextView tvFour = (TextView) row.findViewWithTag("four_txt");
					ImageView imgOne = (ImageView) row.findViewWithTag("one_img");
					ImageView imgTwo = (ImageView) row.findViewWithTag("two_img");
					ImageView imgThree = (ImageView) row.findViewWithTag("three_img");
					ImageView imgFour = (ImageView) row.findViewWithTag("four_img");

					initTextView(tvOne, imgOne, i);
					initTextView(tvTwo, imgTwo, i + 1);
					initTextView(tvThree, imgThree, i + 2);
					initTextView(tvFour, imgFour, i + 3);

					vItems1.addView(row);

					cnt++;
				}
				break;
			}
		}
	};

	/**
	 * An index past the end makes get throw, and the catch leaves that slot blank, so a short last
	 * row shows only its real entries.
	 */
	private void initTextView(TextView tv, ImageView iv, int index) {
		try {
			tv.setText(mCategories.get(index).mValue);
			setImageIcon(mCategories.get(index), iv);
			iv.setOnClickListener(new OnItemClickListener(mCategories.get(index)));
		}
		catch (Exception e) {
		}
	}

	/**
	 * Captures the category at bind time, so each icon opens its own category together with the
	 * activity's current group filter.
	 */
	private class OnItemClickListener implements View.OnClickListener {

		private Category mCategory;

		OnItemClickListener(Category category) {
			mCategory = category;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CategoryIconListActivity.this, PhraseListActivity.class);
			intent.putExtra(Consts.KEY_LIST_TYPE, Consts.VAL_TYPE_GROUPS);
			intent.putExtra(Consts.KEY_GROUP, mFilterGroup);
			intent.putExtra(Consts.KEY_CATEGORY, mCategory.mTag);
			startActivity(intent);
		}
	}

}
