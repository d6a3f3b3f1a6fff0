/*
 * Builds a settings screen in code with two audio checkboxes, keyed PREF_AUDIO_ONCLICK and
 * PREF_AUDIO_IN_QUICK, stored in the default SharedPreferences. Each checkbox's change listener
 * writes the new value itself and reports whether the write worked. The screen is attached only
 * after both preferences have been added to mRoot.
 */
package com.draritix.tapconversation;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuItem;

import com.draritix.tapconversation.lite.R;

public class AppPreferences extends PreferenceActivity {
    private PreferenceScreen mRoot;
    private OptionMenuHelper mOptionMenuHelper;

    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceManager pm = getPreferenceManager();
        mRoot = pm.createPreferenceScreen(this);
        
        mOptionMenuHelper = new OptionMenuHelper(this, true, true, true);

        
        CheckBoxPreference prfAudioOnClick = new CheckBoxPreference(this);
        prfAudioOnClick.setKey(Consts.PREF_AUDIO_ONCLICK);
        // Off until the user changes it; the default applies only while no value is stored under
        // this key.
        prfAudioOnClick.setDefaultValue(false);
        prfAudioOnClick.setTitle(R.string.pref_audio_onclick_title);
        prfAudioOnClick.setSummary(R.string.pref_audio_onclick_text);
        prfAudioOnClick.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	       	 @Override
	     	 public boolean onPreferenceChange(Preference preference, Object newValue) {
	     		 boolean yes = (Boolean) newValue;
	     		 SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppPreferences.this);
	     		 // commit() writes synchronously and returns false on failure; returning that
	     		 // result makes the checkbox keep its old state when the write did not succeed.
	     		 return sp.edit().putBoolean(Consts.PREF_AUDIO_ONCLICK, yes).commit();
	       	 } 
        });
        mRoot.addPreference(prfAudioOnClick);
        
        CheckBoxPreference prfAudioInQuick = new CheckBoxPreference(this);
        prfAudioInQuick.setKey(Consts.PREF_AUDIO_IN_QUICK);
        // Unlike the tap setting, this one starts on.
        prfAudioInQuick.setDefaultValue(true);
        prfAudioInQuick.setTitle(R.string.pref_audio_quick_title);
        prfAudioInQuick.setSummary(R.string.pref_audio_quick_text);
        prfAudioInQuick.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	       	 @Override
	     	 public boolean onPreferenceChange(Preference preference, Object newValue) {
	     		 boolean yes = (Boolean) newValue;
	     		 SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppPreferences.this);
	     		 return sp.edit().putBoolean(Consts.PREF_AUDIO_IN_QUICK, yes).commit();
	       	 } 
        });
        mRoot.addPreference(prfAudioInQuick);

        // Must run after every addPreference call has built mRoot; the menu helper was created
        // earlier, so it exists before the options menu is built.
        setPreferenceScreen(mRoot);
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
