/*
 * Shows an About page as HTML in a WebView and fills the about_text resource's #APP_NAME# and
 * #APP_VERSION# placeholders. The name gains the pro label when DataManager reports the pro build,
 * and the option menu is handled by a shared OptionMenuHelper.
 */
package com.draritix.tapconversation;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.draritix.tapconversation.lite.R;

public class AboutActivity extends Activity {
	private OptionMenuHelper mOptionMenuHelper;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		mOptionMenuHelper = new OptionMenuHelper(this, true, true, true);

		Resources res = getResources();


		// Stays empty when the package lookup throws, so only the version shows; otherwise a
		// versionCode of 12, for example, gives " (12)".
		String sAppCode = "";
		try {
			sAppCode = " (" + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + ")";			
		} catch (Exception e) {
			//version code is optional, show the version without it
		}


		WebView wv = (WebView) findViewById(R.id.about_view);
		int col = res.getColor(R.color.app_title_bg);
		wv.setBackgroundColor(col);

		String content = res.getString(R.string.about_text);

		String sAppName = res.getString(R.string.app_name);
		if (DataManager.isProVersion())
			sAppName += " " + res.getString(R.string.pro);
		// Built from the version label, a space, the app_version string and then sAppCode.
		String sAppVersion = res.getString(R.string.version) + 
				" " + res.getString(R.string.app_version) + sAppCode;

		content = content.
				replace("#APP_NAME#", sAppName).
				replace("#APP_VERSION#", sAppVersion);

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
