package com.draritix.tapconversation.appwidget;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.draritix.tapconversation.Consts;
import com.draritix.tapconversation.DataManager;
import com.draritix.tapconversation.Utils;
import com.draritix.tapconversation.model.Phrase;

// This service is for playing the phrase in audio.
public class PlaySoundService extends Service {

  /**
   * Binding is not supported; the service is only ever started with an intent.
   */
  @Override
  public IBinder onBind(Intent arg0) {
    return null;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // A sticky restart after the process was killed brings no intent.
    Bundle bundle = intent != null ? intent.getExtras() : null;
    // The key is the one TapAppWidgetProvider puts on the play intent.
    String key = bundle != null ? bundle.getString(Consts.ARG_PHRASE_KEY) : null;
    if (key!=null) {
      DataManager dm = DataManager.getInstance(this);
      Phrase p = dm.mPhrases.get(key);
      Utils.playAudio(this, p);
    }
    else {
      Utils.debug("Widget service: phrase key is null.");
    }
    // Playback goes on in Utils' player, so the service is done with this start.
    stopSelf(startId);
    // The superclass result is returned unchanged.
    return super.onStartCommand(intent, flags, startId);
  }

}
