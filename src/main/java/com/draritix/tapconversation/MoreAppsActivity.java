/*
 * Lists related apps, data and sites read from a string-array resource, where each entry holds
 * five colon-separated fields: type, icon name, title, description and target. A background thread
 * parses the entries into AppItem objects and signals a main-thread Handler. The handler clears
 * the list container on the first message and, after parsing, inflates one row per item with a
 * listener that opens a web address for sites or a market details URI otherwise. The thread and
 * the handler share the items list and the myself context.
 */
package com.draritix.tapconversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritix.tapconversation.lite.R;

import java.util.ArrayList;

public class MoreAppsActivity extends Activity {
	/**
	 * Message codes sent from the parsing thread: START clears the list and FINISH builds the
	 * rows.
	 */
	private static final int MSG_LOAD_START			= 1;
	private static final int MSG_LOAD_FINISH		= 2;

	static class AppItem {
		static enum TYPE {APP, DATA, SITE}
		
		TYPE mType;
		int mImageResId;
		String mTitle;
		String mDesc;
		String mData;
		
		Context mContext;
		
		AppItem(Context context, String[] textItems) {
			// The type field is upper-cased before valueOf, so "app" or "Site" both match; a value
			// outside APP, DATA and SITE throws IllegalArgumentException. Each entry needs at
			// least five fields, or reading index 4 throws.
			mType		= TYPE.valueOf(textItems[0].toUpperCase());
			mImageResId	= Utils.getResId(textItems[1], context, R.drawable.class);
			mTitle		= textItems[2];
			mDesc		= textItems[3];
			mData = textItems[4];
			
			mContext = context;
			
			return;
		}
		
		int getImageResId() {
			// A non-positive id from the name lookup falls back to the default icon.
			return (mImageResId > 0) ? mImageResId : R.drawable.more_apps_default;
		}
		
		String getTypeString() {
			String result;
			
			switch (mType) {
			case SITE:
				result = mContext.getString(R.string.more_apps_type_site);
				break;
			case DATA:
				result = mContext.getString(R.string.more_apps_type_data);
				break;
			case APP:
				result = mContext.getString(R.string.more_apps_type_app);
				break;
			default:
				result = "---";
				break;
			}
			
			return result;
		}
	}
	
	/**
	 * Runs off the main thread. items gets a fresh list that is fully filled before FINISH is
	 * sent, so the handler iterates a complete list from this run.
	 */
	private Runnable dataCollector = new Runnable() {
		public void run() {
			handler.sendEmptyMessage(MSG_LOAD_START);
			
			items = new ArrayList<AppItem>();
			String[] arrItems = MoreAppsActivity.this.getResources().getStringArray(R.array.more_apps);
			for (String s : arrItems) {
				String[] textItems = s.split(":");
				items.add(new AppItem(myself, textItems));
			}
			
			handler.sendEmptyMessage(MSG_LOAD_FINISH);
			
			return;
		}
	};

	/**
	 * Created as a field while the activity is built on the main thread, so its messages run there
	 * and it can change views.
	 */
	private	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_START:
				ViewGroup container = (ViewGroup)findViewById(R.id.more_apps_list);
				container.removeAllViews();
				break;
			case MSG_LOAD_FINISH:
				ViewGroup parent = (ViewGroup)findViewById(R.id.more_apps_list);
				
				for (AppItem item : items) {
					ViewGroup con = (ViewGroup)getLayoutInflater().inflate(R.layout.more_apps_item, null);
					
					ImageView icon;
					icon = (ImageView)con.findViewWithTag("icon");
					icon.setImageResource(item.getImageResId());
					
					TextView title;
					title = (TextView)con.findViewWithTag("title");
					title.setText(item.mTitle);
					
					TextView desc;
					desc = (TextView)con.findViewWithTag("desc");
					desc.setText(item.mDesc);
					
					TextView type;
					type = (TextView)con.findViewWithTag("type");
					type.setText(item.getTypeString());
					
					con.setOnClickListener(new OnItemClickListener(item));
					
					parent.addView(con);
				}
				
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.more_apps);

        // Must be set before the thread starts, because the parser passes it to every AppItem as
        // the context for resource and string lookups.
        myself = this;

        mOptionMenuHelper = new OptionMenuHelper(this, true, true, true);
        
        (new Thread(dataCollector)).start();

		return;
	}
	
	private class OnItemClickListener implements View.OnClickListener {
		private AppItem mAppItem;
		
		OnItemClickListener(AppItem item) {
			mAppItem = item;
		}
		
		public void onClick(View v) {
			// SITE targets are prefixed with the http scheme; APP and DATA targets go into a
			// market details URI as an id.
			String uri = (mAppItem.mType == AppItem.TYPE.SITE)
					? "http://" + mAppItem.mData
					: "market://details?id=" + mAppItem.mData;
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
			startActivity(intent);
		}
	}

    public boolean onCreateOptionsMenu(Menu menu) {
    	mOptionMenuHelper.onCreateOptionsMenu(menu);
    	return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
    	mOptionMenuHelper.onOptionsItemSelected(item);
    	return super.onOptionsItemSelected(item);
    }
	
	private MoreAppsActivity myself;
	private ArrayList<AppItem> items;
	private OptionMenuHelper mOptionMenuHelper;
}
