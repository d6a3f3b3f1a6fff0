package com.draritix.tapconversation.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.draritix.tapconversation.Consts;
import com.draritix.tapconversation.DataManager;
import com.draritix.tapconversation.SplashActivity;
import com.draritix.tapconversation.Utils;
import com.draritix.tapconversation.lite.R;
import com.draritix.tapconversation.model.Phrase;

public class TapAppWidgetProvider extends AppWidgetProvider {

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    // One random phrase is chosen per update and shown on every widget instance passed in.
    Phrase p = Utils.getRandomPhrase(context);
    String catTag = Utils.getTopCategory(p.mCategoryTag);
    String key = DataManager.createPhraseKey(p.mCategoryTag, p.mSubId);
    // Perform this loop procedure for each App Widget that belongs to this provider
    for (int wId : appWidgetIds) {
      // Create an Intent to launch SplashActivity
      Intent intentOpenTap = new Intent(context, SplashActivity.class);
      intentOpenTap.putExtra(Consts.ARG_CAT_TAG, catTag);
      intentOpenTap.putExtra(Consts.ARG_PHRASE_KEY, key);
      // With request code 0 and FLAG_UPDATE_CURRENT, all widgets share one PendingIntent and its
      // extras are replaced by the latest ones. That matches because every widget in one update
      // gets the same key.
      PendingIntent piOpenTap = PendingIntent.getActivity(context, 0/* no requestCode */, intentOpenTap, PendingIntent.FLAG_UPDATE_CURRENT);
      
      Intent intentPlay = new Intent(context, PlaySoundService.class);
      intentPlay.putExtra(Consts.ARG_PHRASE_KEY, key);
      PendingIntent piPlay = PendingIntent.getService(context, 0/* no requestCode */, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);

      AppWidgetProviderInfo info = appWidgetManager.getAppWidgetInfo(wId);
      // Each widget is rebuilt from the initial layout its provider info declares.
      int layout = info.initialLayout;

      // Get the layout for the App Widget and attach an on-click listener
      // to the button
      RemoteViews views = new RemoteViews(context.getPackageName(), layout);
      views.setOnClickPendingIntent(R.id.widget_simple, piOpenTap);
      // The target-language text is the main message; the source text is the explanation.
      views.setTextViewText(R.id.txt_main_msg, p.mTarget);
      views.setTextViewText(R.id.txt_expl_msg, p.mSource);      
      views.setOnClickPendingIntent(R.id.imgbtn_play, piPlay);

      // Tell the AppWidgetManager to perform an update on the current app
      // widget
      appWidgetManager.updateAppWidget(wId, views);
    }
  }
}
