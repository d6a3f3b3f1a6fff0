package com.draritix.tapconversation.speech;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;

import com.draritix.tapconversation.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcast receiver that collects the language preference and the
 * supported languages returned by the speech recognizer.
 */
public class LanguageDetailsChecker extends BroadcastReceiver {
  /**
   * Starts empty, so isLangSupported returns false until a reply lists languages.
   */
  private List<String> mSupportedLanguages = new ArrayList<String>();
  private String mLangPreference;

  public static final String LANG_EN_US = "en-US";
  public static final String LANG_EN_GB = "en-GB";
  public static final String LANG_JA = "ja-JP";
  
  // To get the suggested language preference for returning results.
  public String getPreferredLang() {
    return mLangPreference;
  }
  
  // To check if the return language is supported
  public Boolean isLangSupported(String lang) {
      // Callers must handle a null result, not only true or false.
      if (mSupportedLanguages != null) {
          return Boolean.valueOf(mSupportedLanguages.contains(lang));
      } else {
        // Return null for unknown.
        return null;
      }
  }
  
  @Override
  public void onReceive(Context context, Intent intent) {
      // With true, an empty bundle is created when no result extras were set, so results is not
      // null.
      final Bundle results = getResultExtras(true);
      // Each value is replaced only when the reply carries its key; otherwise the previous value
      // is kept.
      if (results.containsKey(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE)) {
          mLangPreference = results
                  .getString(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE);
      }
      if (results.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)) {
          mSupportedLanguages = results
                  .getStringArrayList(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
          
          Utils.debug("Supported Languages:");
          for (String sl : mSupportedLanguages) {
            Utils.debug("- " + sl);            
          }
          
          return;
      }
  }
}
