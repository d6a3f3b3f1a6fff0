/*
 * Shows a static layout and shares the app's option menu handling through OptionMenuHelper,
 * forwarding both menu callbacks to it before calling the superclass.
 */
package com.draritix.tapconversation;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.draritix.tapconversation.lite.R;

public class CharactersActivity extends Activity {

	private OptionMenuHelper mOptionMenuHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_characters);

		mOptionMenuHelper = new OptionMenuHelper(this, true, true, true);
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
