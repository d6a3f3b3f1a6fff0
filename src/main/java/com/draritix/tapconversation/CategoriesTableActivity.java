/*
 * Shows sentence or word categories, picked by the KEY_LIST_TYPE extra, as a grid of three per
 * row; each cell is a TextView that opens PhraseListActivity for its category's tag. A worker
 * thread fills and sorts mCategories from DataManager, then messages a main-thread Handler, which
 * empties the container and inflates one category_table_row for every three categories. Unlike the
 * list screen, every non-word category is included, not only the top-level ones, and cells have no
 * pro gating.
 */
package com.draritix.tapconversation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draritix.tapconversation.lite.R;
import com.draritix.tapconversation.model.Category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class CategoriesTableActivity extends Activity {
	private static final int MSG_LOAD_START = 1;
	private static final int MSG_LOAD_FINISH = 2;
	private static final int DLG_PURCHASE_PRO = 1;

	private boolean mIsSentences = true;
	private ArrayList<Category> mCategories;

    private OptionMenuHelper mOptionMenuHelper;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_table);

		DataManager.initIsProVersion(this);

        mOptionMenuHelper = new OptionMenuHelper(this, true, false, true);



		Button b = (Button) findViewById(R.id.btn_back_main);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CategoriesTableActivity.this, MainActivity.class);
				startActivity(intent);
			}
		});

		// Without extras the screen keeps sentences; extras without the sentences value, including
		// a missing type, select words.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String type = extras.getString(Consts.KEY_LIST_TYPE);
			mIsSentences = Consts.VAL_TYPE_SENTENCES.equals(type);
		}

		TextView tv = (TextView) findViewById(R.id.collection_title);
		if (mIsSentences)
			tv.setText(R.string.categories_title_sentences);
		else
			tv.setText(R.string.categories_title_words);

		// The worker reads DataManager off the UI thread, and only the handler touches views.
		new Thread(dataCollector).start();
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


	
	
	private Runnable dataCollector = new Runnable() {
		@Override
		public void run() {
			// Sent before loading so the container is cleared on the main thread; MSG_LOAD_FINISH
			// follows only after mCategories has been assigned.
			handler.sendEmptyMessage(MSG_LOAD_START);

			if (mIsSentences)
				loadSentenceCategories();
			else
				loadWordCategories();

			handler.sendEmptyMessage(MSG_LOAD_FINISH);
		}
	};

	private void loadSentenceCategories() {
		DataManager dm = DataManager.getInstance(this);

		HashSet<Category> cats = new HashSet<Category>();
		for (Category c : dm.mCategories.values()) {
			if (!c.mIsWordCategory) 
				cats.add(c);
		}
		mCategories = new ArrayList<Category>(cats);
		// Both branches sort with CategoryComparator, against either the sentences or the words
		// array, and unlisted tags go last.
		Collections.sort(mCategories, new CategoryComparator(this, true));
	}

	private void loadWordCategories() {
		DataManager dm = DataManager.getInstance(this);

		HashSet<Category> cats = new HashSet<Category>();
		for (Category c : dm.mCategories.values()) {
			if (c.mIsWordCategory)
				cats.add(c);
		}
		mCategories = new ArrayList<Category>(cats);
		Collections.sort(mCategories, new CategoryComparator(this, false));
	}	

	
	/**
	 * The Handler is created on the main thread during construction, so its messages run there
	 * even when they are posted from the worker.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_START: {
				LinearLayout ll = (LinearLayout) findViewById(R.id.category_list);
				ll.removeAllViews();
				break;
			}
			case MSG_LOAD_FINISH: {

				// For example, 7 categories give rows starting at 0, 3 and 6; the last row fills
				// item_one with index 6 and hides the other two cells.
				final int step = 3; //One row consists of 3 items
				LinearLayout ll = (LinearLayout) findViewById(R.id.category_list);

				for (int i = 0; i < mCategories.size(); i += step) {
					//see our resources at /res/layout/category_table_row.xml
					LinearLayout row = (LinearLayout) getLayoutInflater().inflate(R.layout.category_table_row, null);
					initCategory(row, "item_one", i);
					initCategory(row, "item_two", i + 1);
					initCategory(row, "item_three", i + 2);
					
					ll.addView(row);
				}
				break;
			}			
			}
		}
	};

	/**
	 * Fills the cell tagged layoutTag with the category at pos, or hides it when pos is past the
	 * end of the list.
	 */
	private void initCategory(ViewGroup container, String layoutTag, int pos) {
		TextView tv = null;
		try {
			tv = (TextView)container.findViewWithTag(layoutTag);
			// Throws IndexOutOfBoundsException for positions past the end, and the catch then sets
			// the cell INVISIBLE, which keeps its space in the row.
			Category c = mCategories.get(pos);
			tv.setText(c.mValue);
			// Each cell gets its own listener holding the category it opens.
			tv.setOnClickListener(new OnRowClickListener(this, c));			
		} catch (Exception e) {
			/*
			 * If item is not found (== null) or Categories collection size is less than required position (IndexOutOfBoundsException)
			 */
			if (tv != null) //found but exception occurred
				tv.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * Static, so it holds only the Context passed in and no implicit outer reference; it opens the
	 * phrase list filtered to mCategory's tag.
	 */
	private static class OnRowClickListener implements View.OnClickListener {
		private Context mContext;
		private Category mCategory;

		OnRowClickListener(Context context, Category category) {
			mContext = context;
			mCategory = category;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, PhraseListActivity.class);
			intent.putExtra(Consts.KEY_LIST_TYPE, Consts.VAL_TYPE_CATEGORIES);
			intent.putExtra(Consts.KEY_CATEGORY, mCategory.mTag);
			mContext.startActivity(intent);
		}
	}


    /*
     * Dialogs
     */
    @Override
	protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	switch (id) {
    	// Built when showDialog is called with this id; Yes dismisses and starts the upgrade
    	// intent, while No only dismisses.
    	case DLG_PURCHASE_PRO: 
    		dialog = new AlertDialog.Builder(this)
    		.setMessage(R.string.dialog_upgrade_to_pro)
    		.setCancelable(false)
    		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    				Intent intent = Utils.getUpgradeIntent(CategoriesTableActivity.this);
    				startActivity(intent);
    			}
    		})
    		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    			}
    		})
    		.create();
    		break;
    		
    	default:
    		dialog = super.onCreateDialog(id);
    		break;
    	}

    	return dialog;
    }

}
