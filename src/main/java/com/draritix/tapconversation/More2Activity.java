/*
 * Shows the "more" screen, a set of buttons that open other activities (about, usage, settings,
 * more apps, characters), fire share or rate intents from Utils, open the upgrade intent, or
 * confirm before leaving the app for an outside web page. Whether the purchase button appears
 * depends on the pro flag, so DataManager.initIsProVersion must run before isProVersion is read in
 * onCreate. Menu calls go to an OptionMenuHelper, and the single confirmation dialog is built in
 * onCreateDialog.
 */
package com.draritix.tapconversation;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.draritix.tapconversation.lite.R;

public class More2Activity extends Activity {
	
    /**
     * Dialog id for the confirmation shown before opening the external site.
     */
    private static final int DLG_VISIT_JNTO = 1;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.initActivityLayout(this, R.layout.more2, R.color.app_title_bg);

        // initialized data manager
        DataManager.initIsProVersion(this);

        mOptionMenuHelper = new OptionMenuHelper(this, true, true, true);

        View vPurchase = findViewById(R.id.btn_purchase);
        boolean proPurchased = DataManager.isProVersion();
        // Pro users don't see the purchase button, and GONE also frees its space in the layout.
        // Other users get a click handler that opens the upgrade intent.
        if (proPurchased) {
        	vPurchase.setVisibility(View.GONE);
        } else {
	        vPurchase.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = Utils.getUpgradeIntent(More2Activity.this);
					startActivity(intent);
				}
	        });
        }

        View vAbout = findViewById(R.id.btn_more_about);
        vAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(More2Activity.this, AboutActivity.class);
				startActivity(intent);
			}
        });

        View vUsage = findViewById(R.id.btn_more_usage);
        vUsage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(More2Activity.this, HelpActivity.class);
				startActivity(intent);
			}
        });

        View vAboutJap = findViewById(R.id.btn_more_about_japanese);
        vAboutJap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(More2Activity.this, AboutJapaneseActivity.class);
				startActivity(intent);
			}
        });
        
        View rlSettings = findViewById(R.id.btn_more_settings);
        rlSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(More2Activity.this, AppPreferences.class);
				startActivity(intent);
			}
        });

        View vMoreApps = findViewById(R.id.btn_more_more_apps);
        vMoreApps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(More2Activity.this, MoreAppsActivity.class);
				startActivity(intent);
			}
        });

        View vShare = findViewById(R.id.btn_more_share);
        vShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.startShareIntent(More2Activity.this);
			}
        });

        View vRate = findViewById(R.id.btn_more_rate);
        vRate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.startRateIntent(More2Activity.this);
			}
        });

        View vJnto = findViewById(R.id.btn_more_left_x);
        // This button only asks for confirmation; the browser is opened from the dialog's positive
        // button.
        vJnto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DLG_VISIT_JNTO);
			}
        });
        
        View vCharacters = findViewById(R.id.btn_more_right_x);
        vCharacters.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(More2Activity.this, CharactersActivity.class);
				startActivity(intent);
			}
        });

        return;
    }

    private void gotoSiteJnto() {
    	// Opens a fixed web address with ACTION_VIEW, so the system picks the app that handles it.
    	Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.jnto.go.jp/eng/"));
    	startActivity(browserIntent);
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
    	mOptionMenuHelper.onCreateOptionsMenu(menu);
    	return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
    	mOptionMenuHelper.onOptionsItemSelected(item);
    	return super.onOptionsItemSelected(item);
    }
    
	/**
	 * Created once per id by the activity and reused on later showDialog calls. It is
	 * non-cancelable, so the back key won't close it without an answer.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog result = null;
		
		switch (id) {
		case DLG_VISIT_JNTO:
					result = new AlertDialog.Builder(this)
						.setMessage(R.string.more_tourism_goto_check)
						.setCancelable(false)
						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int whichButton) {
						    	// The dialog is dismissed before the browser starts, so it isn't
						    	// still open when the user returns.
						    	dialog.dismiss();
						    	gotoSiteJnto();
						    }
						})
						.setNegativeButton(R.string.no,  new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int whichButton) {
						    	dialog.dismiss();
						    }
						})
						.create();
			break;
		default:
			result = super.onCreateDialog(id);
			break;
		}

		return result;
	}
	
    private OptionMenuHelper mOptionMenuHelper;
}
