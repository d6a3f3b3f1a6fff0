package com.draritix.tapconversation;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.draritix.tapconversation.lite.R;

/**
 * The launcher screen. Loads the data off the UI thread (copying the asset anew when the app
 * version changed), then opens the home screen, or the phrase the widget asked for.
 */
public class SplashActivity extends Activity {
	private static final int MSG_LOAD_OK = 1;
	private static final int MSG_LOAD_FAILED = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		DataManager.initIsProVersion(this);

		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		final String version = getString(R.string.app_version);
		final boolean reload = !version.equals(sp.getString(Consts.PREF_CURR_VERSION, null));

		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean loaded = DataManager.load(SplashActivity.this, reload, DataManager.DEFAULT_LANGUAGE);
				if (loaded) sp.edit().putString(Consts.PREF_CURR_VERSION, version).commit();
				handler.sendEmptyMessage(loaded ? MSG_LOAD_OK : MSG_LOAD_FAILED);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_LOAD_FAILED) {
				TextView tvError = (TextView) findViewById(R.id.splash_error);
				tvError.setText(R.string.splash_error);
				tvError.setVisibility(View.VISIBLE);
				return;
			}

			Intent intent;
			Bundle extras = getIntent().getExtras();
			if (extras != null && extras.getString(Consts.ARG_CAT_TAG) != null) {
				// opened from the widget: show its phrase
				intent = new Intent(SplashActivity.this, PhraseListActivity.class);
				intent.putExtra(Consts.KEY_LIST_TYPE, Consts.VAL_TYPE_CATEGORIES);
				intent.putExtra(Consts.KEY_CATEGORY, extras.getString(Consts.ARG_CAT_TAG));
				intent.putExtra(Consts.ARG_PHRASE_KEY, extras.getString(Consts.ARG_PHRASE_KEY));
			} else {
				intent = new Intent(SplashActivity.this, MainActivity.class);
			}
			startActivity(intent);
			finish();
		}
	};
}
