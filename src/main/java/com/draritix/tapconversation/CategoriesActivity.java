/*
 * Lists categories of either sentences or words, chosen by the KEY_LIST_TYPE extra, as a vertical
 * list of inflated rows, each with an icon, text and colour. A background thread reads the
 * categories from DataManager into mTopCategories, then posts MSG_LOAD_FINISH to a main-thread
 * Handler that builds the views; MSG_LOAD_START goes first to empty the list. In the lite build,
 * categories whose content is wholly pro get a ribbon and a fixed background, and tapping one
 * opens an upgrade dialog instead of PhraseListActivity.
 */
package com.draritix.tapconversation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draritix.tapconversation.lite.R;
import com.draritix.tapconversation.model.Category;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

public class CategoriesActivity extends Activity {
	private static final int MSG_LOAD_START = 1;
	private static final int MSG_LOAD_FINISH = 2;
	private static final int DLG_UPGRADE = 1;
	
	/**
	 * With no extras at all it stays true; with extras, anything but VAL_TYPE_SENTENCES, including
	 * a missing type, selects words.
	 */
	private boolean mIsSentences = true;
	/**
	 * Written on the loader thread before MSG_LOAD_FINISH is sent, and read only by the handler
	 * for that message.
	 */
	private ArrayList<Category> mTopCategories;

	private OptionMenuHelper mOptionMenuHelper;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_list);

		// Sets the pro flag before the list is built, since the colours, ribbons and click
		// handling all read DataManager.isProVersion().
		DataManager.initIsProVersion(this);
		mOptionMenuHelper = new OptionMenuHelper(this, true, false, true);


		Button b = (Button) findViewById(R.id.btn_back_main);
		b.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CategoriesActivity.this, MainActivity.class);
				startActivity(intent);
			}
		});
		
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
				
		// Loading runs off the UI thread, and views are touched only from the handler.
		new Thread(dataCollector).start();
	}

	private Runnable dataCollector = new Runnable() {
		@Override
		public void run() {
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

		// The HashSet drops duplicate values before sorting, going by Category's equals and
		// hashCode.
		HashSet<Category> cats = new HashSet<Category>();
		for (Category c : dm.mCategories.values()) {
			if (!c.mIsWordCategory && 
					c.mTag.startsWith("A")) //top-level sentence categories only
				cats.add(c);
		}
		mTopCategories = new ArrayList<Category>(cats);
		// CategoryComparator orders by the position of the lowercased tag in the
		// categories_sentences array; tags not listed there sort after all listed ones.
		Collections.sort(mTopCategories, new CategoryComparator(this, true));
	}

	private void loadWordCategories() {
		DataManager dm = DataManager.getInstance(this);

		HashSet<Category> cats = new HashSet<Category>();
		for (Category c : dm.mCategories.values()) {
			if (c.mIsWordCategory)
				cats.add(c);
		}
		mTopCategories = new ArrayList<Category>(cats);
		// No comparator is given, so words use Category's own natural ordering rather than the
		// resource array order.
		Collections.sort(mTopCategories);
	}

	private void setCategoryIcon(ImageView iv, Category c) {
		// For example, tag "A1" looks up the drawable icon_cat_small_a1; an id of 0 or less falls
		// back to the default small icon.
		String name = "icon_cat_small_" + c.mTag.toLowerCase();
		int imgId = Utils.getResId(name, this, R.drawable.class);
		if (imgId > 0)
			iv.setImageResource(imgId);
		else
			iv.setImageResource(R.drawable.ic_cat_small_default);		
	}

	
	/**
	 * Pro-only means pro phrases and no lite ones, or else there are subcategories and every one is
	 * known, has no lite phrases and has at least one pro phrase.
	 */
	private boolean isWholeCategoryProVersion(Category c) {
		if (c.mCountProPhrases > 0 && c.mCountLitePhrases == 0) //only pro phrases here
			return true;
		
		DataManager dm = DataManager.getInstance();
		ArrayList<String> subcats = dm.getSubcategories(c.mTag);
		
		// Starts false for an empty subcategory list, so a category with no subcategories counts
		// as pro-only only through the check above. Example: subcategories X (0 lite, 2 pro) and Y
		// (0 lite, 0 pro) give false; if Y had 1 pro phrase, the result would be true.
		boolean allHaveProPhrases = !subcats.isEmpty();
		for (String subcat : subcats) {
			Category cSub = dm.mCategories.get(subcat);
			
			if (cSub == null || cSub.mCountLitePhrases > 0) //unknown subcat or one with lite phrases
				return false;
			allHaveProPhrases &= cSub.mCountProPhrases > 0; //a subcat without pro phrases as well
		}
		
		return allHaveProPhrases;
	}
	
	private void setCategoryBg(ViewGroup ll, Category c, boolean isTop, boolean isBottom, boolean isWholeCatPro) {
		String tag = c.mTag.toLowerCase();

		// In the lite build a pro-only category shows the ribbon and the pro colour, skipping the
		// per-category colour.
		if (!DataManager.isProVersion() && isWholeCatPro) {		
			ll.findViewById(R.id.full_version_ribbon).setVisibility(View.VISIBLE);
			ll.setBackgroundResource(R.color.topitem_pro_required);
			return;
		}
		
		//default color
		int colId = Utils.getResId("cat_" + tag, this, R.color.class);
		ll.setBackgroundColor( colId > 0 ? getResources().getColor(colId) :
			getResources().getColor(R.color.collection_bg_default));		
	}

	/**
	 * Takes the same isWholeCatPro as setCategoryBg, so the ribbon and the upgrade dialog appear
	 * on the same items.
	 */
	private void initCategoryOnClickListener(ViewGroup item, final Category c, boolean isWholeCatPro) {
		if (!DataManager.isProVersion() && isWholeCatPro) {
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(DLG_UPGRADE);
				}
			});		
		} else {
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CategoriesActivity.this, PhraseListActivity.class);
					intent.putExtra(Consts.KEY_LIST_TYPE, Consts.VAL_TYPE_CATEGORIES);
					intent.putExtra(Consts.KEY_CATEGORY, c.mTag);
					startActivity(intent);
					
				}
			});			
		}		
	}
	
	private Handler handler = new Handler() {
		/*
		 * inflate layout top_item at runtime and set proper image and text for it
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_START: {
				LinearLayout ll = (LinearLayout) findViewById(R.id.category_list);
				// Clears rows from any earlier load so a rerun does not duplicate them.
				ll.removeAllViews();
				break;
			}
			case MSG_LOAD_FINISH: {
				LinearLayout ll = (LinearLayout) findViewById(R.id.category_list);

				final int size = mTopCategories.size();
				for (int i = 0; i < size; i++) {
					Category c = mTopCategories.get(i);

					//see our resources at /res/layout/top_item.xml
					ViewGroup catItem = (ViewGroup) getLayoutInflater().inflate(R.layout.top_item, null);
					ImageView img = (ImageView)catItem.findViewWithTag("icon");
					img.setImageDrawable(CategoriesActivity.this.getResources().getDrawable(R.drawable.ic_sample));
					TextView tv = (TextView)catItem.findViewWithTag("text");
					tv.setText(c.mValue);

					// Computed once per item and shared by the background and the click setup.
					boolean wholeCatIsPro = isWholeCategoryProVersion(c);
					setCategoryIcon(img, c);
					setCategoryBg(catItem, c, i == 0, i == size - 1, wholeCatIsPro);
					
					initCategoryOnClickListener(catItem, c, wholeCatIsPro);
					
					ll.addView(catItem);
				}
				break;
			}			
			}
		}
	};

    /*
     * Options menu
     */	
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


    /*
     * Dialogs
     */
    @Override
	protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
    	switch (id) {
    	// Built by showDialog and reused by the Activity after that; it is not cancelable, so only
    	// Yes or No closes it.
    	case DLG_UPGRADE: 
    		dialog = new AlertDialog.Builder(this)
    		.setMessage(R.string.dialog_upgrade_to_pro)
    		.setCancelable(false)
    		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    				Intent intent = Utils.getUpgradeIntent(CategoriesActivity.this);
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
