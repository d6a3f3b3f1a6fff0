/*
 * Shows the about_japanese_text resource as HTML in a WebView on the app title background colour,
 * with no placeholder substitution, and routes the option menu through an OptionMenuHelper.
 */
package com.draritix.tapconversation;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.draritix.tapconversation.lite.R;

public class AboutJapaneseActivity extends Activity {
	private OptionMenuHelper mOptionMenuHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_japanese);

		mOptionMenuHelper = new OptionMenuHelper(this, true, true, true);


		WebView wv = (WebView) findViewById(R.id.about_view);
		int col = getResources().getColor(R.color.app_title_bg);
		wv.setBackgroundColor(col);

		String content = getResources().getString(R.string.about_japanese_text);
		wv.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
	}

	
    /**
     * The helper adds and handles the shared menu items, but the value returned always comes from
     * the superclass, so the helper's own result is not used.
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
}
