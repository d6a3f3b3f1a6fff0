/*
 * Shows the help text, an HTML string resource, in a WebView tinted with the app title background
 * color, and hands the options menu to OptionMenuHelper.
 */
package com.draritix.tapconversation;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.draritix.tapconversation.lite.R;

public class HelpActivity extends Activity {

	private OptionMenuHelper mOptionMenuHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.help);

		mOptionMenuHelper = new OptionMenuHelper(this, true, true, true);

		WebView wv = (WebView) findViewById(R.id.help_view);
		int col = getResources().getColor(R.color.app_title_bg);
		wv.setBackgroundColor(col);
		String content = getResources().getString(R.string.help_text);
		// The string is rendered as HTML in UTF-8 with a null base URL and no history URL.
		wv.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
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
}
