/*
 * Shows the phrases of one group as a grid, three per table row, above a display area for the
 * phrase last tapped. Each DataCollector takes a rising number from mLoads, fetches and sorts the
 * group's phrases on a worker thread, and posts start and finish messages that the handler applies
 * only for the newest load. Tapping a phrase selects it and may play its audio; the language
 * button flips mSourceShowing and relabels rows in place. Under parent group "MUST", toggle
 * buttons switch sub-group and reload, and the static mLastGroup keeps the choice for later
 * instances in the process.
 */
package com.draritix.tapconversation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.draritix.tapconversation.lite.R;
import com.draritix.tapconversation.model.Group;
import com.draritix.tapconversation.model.Phrase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GroupItemListActivity extends Activity {

	/**
	 * Only parent group "MUST" gets the sub-group menu, and only stored groups starting with it
	 * are restored.
	 */
	private static final String GROUP_MUST = "MUST";
	private static final String PREFIX_MENU_ITEM_RES_NAME = "group_menu_item_";
	/** only used with 'GROUP_MUST' to memorize last used group-id */
	private static String mLastGroup = null;

	/** current group-id */
	private String mGroup;
	/** parent group-id */
	private String mParentGroup;
	/** used with data/display refresh */
	private static final String TAG_ITEM = "item.index:";

	private OptionMenuHelper mOptionMenuHelper;

	private DataManager mDataManager;
	private ArrayList<Phrase> mPhrases;
	/** tags for subgroups */
	private String[] mSubGroupTags;
	/** true while the phrase list shows source phrases */
	private boolean mSourceShowing = true;
	private Phrase mSelectedPhrase = null;

	/** used with display refreshing */
	private static final int MSG_LOAD_START = 1;
	/** used with display refreshing */
	private static final int MSG_LOAD_FINISH = 2;
	/** number of the newest DataCollector; messages of older ones are dropped */
	private int mLoads = 0;
	/**
	 * Messages carry their load number in arg1; both cases compare it to mLoads, so a slower,
	 * older load can neither clear nor fill the rows of a newer one.
	 */
	private Handler handler = new Handler(){
	    @Override
	    public void handleMessage(Message msg){
	        switch (msg.what){
	        case MSG_LOAD_START:
	        	if (msg.arg1 != mLoads) break;
	        	// clear all items for refresh
	    		TableLayout vItems = (TableLayout) findViewById(R.id.group_item_list);
	    		vItems.removeAllViews();
	            break;
	        case MSG_LOAD_FINISH:
	        	if (msg.arg1 != mLoads) break;
	        	// The list arrives already sorted by GroupPhraseComparator and becomes the one
	        	// that switchLang and the click listeners index into.
	        	mPhrases = (ArrayList<Phrase>) msg.obj;
	        	// The group is remembered only after a load under "MUST" finishes, so
	        	// presetGroupWithLast can reopen this sub-group next time.
	        	if (hasSubGroups(mParentGroup)) {
	        		mLastGroup = mGroup;
	        	}
	    		initTitleText();

	    		// fill data list
	    		vItems = (TableLayout) findViewById(R.id.group_item_list);
	    		if (hasValidItems()) {
	    			int cnt = 0;
	    			// Row cnt holds phrases cnt*3 to cnt*3+2; for example, 7 phrases give rows at
	    			// i = 0, 3, 6, and the last row's indexes 7 and 8 fall out of range, so
	    			// initTextViewItem hides those cells. The row tag records cnt for switchLang.
	    			for (int i=0; i < mPhrases.size(); i+=3) {
	    				// create each row
	    				TableRow row = (TableRow) getLayoutInflater().inflate(R.layout.group_item_row, null);
	    				String tag = TAG_ITEM + cnt;
	    				row.setTag(tag);
	    				TextView tvLeft = (TextView) row.findViewWithTag("left");
	    				TextView tvMiddle = (TextView) row.findViewWithTag("middle");
	    				TextView tvRight = (TextView) row.findViewWithTag("right");
	    				initTextViewItem(tvLeft, i);
	    				initTextViewItem(tvMiddle, i+1);
	    				initTextViewItem(tvRight, i+2);
	    				vItems.addView(row);
	    				cnt ++;
	    			}
	    		} else {
	    			// With no phrases, one untagged row shows the "no items" text; switchLang
	    			// skips it because its tag lacks TAG_ITEM.
	    			TableRow row = (TableRow) getLayoutInflater().inflate(R.layout.group_item_row, null);
	    			TextView tvLeft = (TextView) row.findViewWithTag("left");
	    			tvLeft.setText(R.string.no_items);
	    			float textSize = getResources().getDimension(R.dimen.group_item_show_text);
	    			tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
	    			tvLeft.setBackgroundColor(Color.TRANSPARENT);
	    			row.findViewWithTag("middle").setVisibility(View.GONE);
	    			row.findViewWithTag("right").setVisibility(View.GONE);
	    			vItems.addView(row);
	    		}

	    		// Refreshes the display area; after a sub-group switch mSelectedPhrase is null, so
	    		// the default text shows.
	    		showSelectedPhrase();

	            break;
	        }
	    }
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_item_list);
        
        DataManager.initIsProVersion(this);
        mOptionMenuHelper = new OptionMenuHelper(this, true, true, true);
        mDataManager = DataManager.getInstance(this);

        // load arguments from caller
        Bundle extras = getIntent().getExtras();
        if (extras != null){
        	mGroup = extras.getString(Consts.KEY_GROUP);
        	mParentGroup = extras.getString(Consts.KEY_PARENT_GROUP);

    		// presetGroupWithLast must run before initSubCategories, so a restored group gets its
    		// button checked and the fallback to the first sub-group is skipped.
    		if (hasSubGroups(mParentGroup)) {
    			// show sub group menu
    			ViewGroup vg = (ViewGroup) findViewById(R.id.group_menu);
    			presetGroupWithLast();
    			initSubCategories(mParentGroup, vg);
    			vg.setVisibility(View.VISIBLE);
    		}
    		// The title is the mValue of mGroup's entry in mDataManager.mGroups; it is set again
    		// when each load finishes.
    		initTitleText();
        }

        Button btnMain = (Button) findViewById(R.id.btn_main);
        btnMain.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(GroupItemListActivity.this, MainActivity.class);
				startActivity(intent);
			}
        });

        final Button bLang = (Button) findViewById(R.id.btn_switch_lang);
        final String ja = getResources().getString(R.string.navi_switch_lang_ja);
        final String en = getResources().getString(R.string.navi_switch_lang_en);
        // The label starts as the ja string while mSourceShowing is true; each click swaps the
        // label and sets mSourceShowing to false when the label was ja, before switchLang reads it
        // through getPhraseString.
        bLang.setText(ja);
        bLang.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				boolean isCurrentLangJa = ja.equals(bLang.getText());
				if (isCurrentLangJa) {
					bLang.setText(en);
				} else {
					bLang.setText(ja);
				}
				mSourceShowing = !isCurrentLangJa;
				switchLang(isCurrentLangJa);
			}
        });

        // The first load starts only after mGroup is settled above, since DataCollector reads
        // mGroup when its thread runs.
        new Thread(new DataCollector()).start();
    }

    private void presetGroupWithLast() {
    	// A group passed by the caller wins; the memorized one is used only when none or an empty
    	// one came in.
    	if ((mGroup == null || "".equals(mGroup)) &&
    			(mLastGroup != null && mLastGroup.startsWith(GROUP_MUST))) {
    		mGroup = mLastGroup;
    	}
    }

    private boolean hasSubGroups(String grp) {
		return (GROUP_MUST.equals(grp));
    }

    private void initTitleText() {
		TextView tvTitle = (TextView) findViewById(R.id.txt_page_title);
		Group gGroup = mDataManager.mGroups.get(mGroup);
		tvTitle.setText(gGroup.mValue);
	}

	private void initSubCategories(String parentGroup, ViewGroup vg) {
		// Button i is found by the resource name group_menu_item_ plus i; the first failed lookup
		// or cast ends the loop, so buttons must exist for each array index used. A button starts
		// checked when its group's mTag equals mGroup.
		mSubGroupTags = getResources().getStringArray(R.array.must_subgroups);
		for (int i=0; i < mSubGroupTags.length; i++) {
			try {
				// parse resource to find Menuitem
				int menuItemId = Utils.getResId(PREFIX_MENU_ITEM_RES_NAME + i, this, R.id.class);
				Group group = mDataManager.mGroups.get(mSubGroupTags[i]);
				ToggleButton v = (ToggleButton) vg.findViewById(menuItemId);
				v.setText(group.mValue);
				v.setTextOff(group.mValue);
				v.setTextOn(group.mValue);
				if (mGroup != null && mGroup.equals(group.mTag)) {
					v.setChecked(true);
				}
				v.setOnClickListener(new OnSubGroupMenuItemClickListener(vg, i));
			} catch (Exception e) {
				break;
			}
		}

		// With no group chosen, the first sub-group is taken and highlighted without a reload,
		// since onCreate starts the first load itself.
		if (mGroup == null || "".equals(mGroup)) {
			mGroup = mSubGroupTags[0];
			setSubGroupMenuItem(vg, 0, false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Menu building and item handling are delegated to OptionMenuHelper; the super result is
		// returned.
		mOptionMenuHelper.onCreateOptionsMenu(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		mOptionMenuHelper.onOptionsItemSelected(item);
		
		return super.onOptionsItemSelected(item);
	}

    @Override
    protected void onStop() {
    	// Stops any playing audio when the screen leaves view.
    	Utils.stopAudio(this);
    	super.onStop();
    }

    /**
     * The display area shows the other side of the phrase than the grid: while the grid shows
     * mSource, it shows mTarget with mReading_2, and otherwise mSource with no reading.
     */
    private void showSelectedPhrase() {
		TextView tvReading = (TextView) findViewById(R.id.group_items_display_helper);
		TextView tvMain = (TextView) findViewById(R.id.group_items_display_main);
    	String reading = "";
    	String main;
    	if (mSelectedPhrase != null) {
        	reading = mSourceShowing ? mSelectedPhrase.mReading_2 : "";
        	main = mSourceShowing ? mSelectedPhrase.mTarget : mSelectedPhrase.mSource;
    	} else {
        	main = getResources().getString(R.string.group_item_default_text);
    	}
		tvReading.setText(reading);
		tvMain.setText(main);
    }

    private String getPhraseString(Phrase p) {
    	return mSourceShowing ? p.mSource : p.mTarget;
    }

    private void switchLang(boolean toTarget) {
    	TableLayout vItems = (TableLayout) findViewById(R.id.group_item_list);
    	// Child i maps to phrases i*3 onward, which holds because the handler clears the table
    	// before adding rows in order. Out-of-range middle and right lookups throw and are
    	// ignored; those cells were hidden when the row was built.
    	for (int i=0; i < vItems.getChildCount(); i++) {
    		View v = vItems.getChildAt(i);
    		Object otag = v.getTag();
    		String tag = "";
    		if (otag != null) {
    			tag = otag.toString();
    		}
    		if (tag.startsWith(TAG_ITEM)) {
    			// now item-row
    			int idxLeft = i * 3, idxMiddle = i * 3 + 1, idxRight = i * 3 + 2;
    			TextView tvLeft = (TextView) v.findViewWithTag("left");
    			TextView tvMiddle = (TextView) v.findViewWithTag("middle");
    			TextView tvRight = (TextView) v.findViewWithTag("right");
    			// left always exists
    			tvLeft.setText(getPhraseString(mPhrases.get(idxLeft)));
    			try {
    				tvMiddle.setText(getPhraseString(mPhrases.get(idxMiddle)));
    			} catch (Exception e) {}
    			try {
    				tvRight.setText(getPhraseString(mPhrases.get(idxRight)));
    			} catch (Exception e) {}
    		}
    	}

    	// change selected phrase
		if (mSelectedPhrase != null) {
			TextView tvMain = (TextView) findViewById(R.id.group_items_display_main);
			TextView tvReading = (TextView) findViewById(R.id.group_items_display_helper);
    		if (mSourceShowing) {
    			tvMain.setText(mSelectedPhrase.mTarget);
    			tvReading.setText(mSelectedPhrase.mReading_2);
    		} else {
    			tvMain.setText(mSelectedPhrase.mSource);
    			tvReading.setText("");
    		}
		}
    }
    
	/**
	 * An index past the list end throws, and the cell becomes INVISIBLE, which keeps its space in
	 * the row.
	 */
	private void initTextViewItem(TextView tv, int index) {
		try {
			Phrase p = mPhrases.get(index);
			tv.setText(getPhraseString(p));
			tv.setOnClickListener(new OnAudioClickListener(p));
		} catch (Exception e) {
			// out of range? hide current view
			tv.setVisibility(View.INVISIBLE);
		}
	}

	private boolean hasValidItems() {
		return (mPhrases != null && mPhrases.size() > 0);
	}

	/**
	 * Checks and bolds only the button at pos and unchecks the rest, deriving a NORMAL typeface
	 * each time so bold does not carry over; this also re-checks a button the click just toggled
	 * off. It then clears the selection and sets mGroup, starting a new load only when
	 * updateScreen is true.
	 */
	private void setSubGroupMenuItem(ViewGroup vg, int pos, boolean updateScreen) {
		ToggleButton vChecked = null;
		for (int i=0; i < mSubGroupTags.length; i++) {
			try {
				// parse resource to find Menuitem
				int menuItemId = Utils.getResId(PREFIX_MENU_ITEM_RES_NAME + i, this, R.id.class);
				ToggleButton v = (ToggleButton) vg.findViewById(menuItemId);
				Typeface tf = Typeface.create(v.getTypeface(), Typeface.NORMAL);
				if (i != pos) {
					v.setTypeface(tf, Typeface.NORMAL);
					v.setChecked(false);
				} else {
					v.setTypeface(tf, Typeface.BOLD);
					v.setChecked(true);
					vChecked = v;
				}
			} catch (Exception e) {
			}
		}
		mSelectedPhrase = null;
		mGroup = mSubGroupTags[pos];
		if (updateScreen) {
			new Thread(new DataCollector()).start();
		} else if (vChecked != null) {
			vChecked.setChecked(true);
		}
	}

    private class DataCollector implements Runnable {
    	/** created on the UI thread, so a later load always has a higher number */
    	private final int mLoad = ++mLoads;

    	@Override
    	public void run() {
    		handler.obtainMessage(MSG_LOAD_START, mLoad, 0).sendToTarget();
    		
    		DataManager dm = DataManager.getInstance(GroupItemListActivity.this);
    		// Sorted on the worker thread and handed to the handler, which takes it as mPhrases.
    		ArrayList<Phrase> phrases = dm.getPhrasesUnderGroup(mGroup);
    		Collections.sort(phrases, new GroupPhraseComparator());

    		handler.obtainMessage(MSG_LOAD_FINISH, mLoad, 0, phrases).sendToTarget();
    	}
    }

	/**
	 * Orders null phrases last and others by the keys from
	 * DataManager.createPhraseKey(mCategoryTag, mSubId), compared as strings with
	 * String.compareTo.
	 */
	private class GroupPhraseComparator implements Comparator<Phrase> {
		private int compareByKey(Phrase p1, Phrase p2) {
			String k1 = DataManager.createPhraseKey(p1.mCategoryTag, p1.mSubId);
			String k2 = DataManager.createPhraseKey(p2.mCategoryTag, p2.mSubId);
			return k1.compareTo(k2);
		}

		@Override
		public int compare(Phrase p1, Phrase p2) {
			// For example, compare(p, null) gives -1, so p sorts first; two nulls are equal.
			return (p1 == null && p2 == null) ? 0 : (
					(p2 == null) ? -1 : (p1 == null) ? 1 :
						compareByKey(p1, p2));
		}
	}

	private class OnAudioClickListener implements View.OnClickListener {
		private Phrase mPhrase;

		OnAudioClickListener(Phrase phrase) {
			mPhrase = phrase;
		}

		public void onClick(View v) {
			// Audio plays only when Utils.isAudioInQuick allows it; the phrase is selected and
			// displayed either way.
			if (Utils.isAudioInQuick(GroupItemListActivity.this)) {
				Utils.playAudio(GroupItemListActivity.this, mPhrase);
			}

			mSelectedPhrase = mPhrase;
			showSelectedPhrase();
		}
	}

	/** event-handler for click on sub-group menu button */
	private class OnSubGroupMenuItemClickListener implements View.OnClickListener {
		private ViewGroup mContainer;
		private int mPosition;
		OnSubGroupMenuItemClickListener(ViewGroup container, int groupPosition) {
			mContainer = container;
			mPosition = groupPosition;
		}
		/**
		 * Passing true makes the switch reload the list for the new sub-group.
		 */
		public void onClick(View v) {
			setSubGroupMenuItem(mContainer, mPosition, true);
		}
	}
}
