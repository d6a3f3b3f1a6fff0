/*
 * Starts the platform speech recognizer in Japanese for one phrase and grades the returned
 * candidates against that phrase's target text. sendRecogSpeechIntent must come first: it stores
 * the phrase that getGrade, given the activity's result arguments, reads once and clears.
 * gradeToString picks a random message for a grade from a semicolon-separated string resource.
 */
package com.draritix.tapconversation.speech;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;

import com.draritix.tapconversation.Utils;
import com.draritix.tapconversation.lite.R;
import com.draritix.tapconversation.model.Phrase;

import java.util.ArrayList;
import java.util.Random;

public class SpeechCheck {
  /**
   * Shared by all instances and seeded on first use.
   */
  private static Random randomer = null;

  public enum Grade {
    VERY_BAD, BAD, OK, GOOD, SUPERB
  }

  /**
   * Request code passed to startActivityForResult and checked by getGrade.
   */
  public static final int RQS_RECOGNITION = 1;
  public static final int RQS_LANG_CHECK = 2;

  // Phrase to be compared with the recognition result
  private Phrase mPhrase;
  // Activity for getResources
  private Activity mActivity;

  public SpeechCheck(Activity act) {
    mActivity = act;
  }

  public void sendRecogSpeechIntent(Phrase phrase) {
    // phrase to be graded
    mPhrase = phrase;
    Intent intentRS = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    intentRS.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
    intentRS.putExtra(RecognizerIntent.EXTRA_LANGUAGE, LanguageDetailsChecker.LANG_JA); // hard-coded :)
    intentRS.putExtra(RecognizerIntent.EXTRA_PROMPT, mActivity.getResources().getString(R.string.recog_dialog_title));

    mActivity.startActivityForResult(intentRS, RQS_RECOGNITION);
  }

  // returns grade: null if grading not possible or result not OK
  public Grade getGrade(int requestCode, int resultCode, Intent data) {
    Grade grade = null;

    // A missing phrase, another request code or a non-OK result leaves the grade null.
    if (mPhrase != null && requestCode == RQS_RECOGNITION & resultCode == Activity.RESULT_OK) {
      // The target is stripped of punctuation and made sayable so that it can equal a recognizer
      // candidate exactly.
      String sPhrase = Utils.unpunctuate(mPhrase.mTarget);
      sPhrase = Utils.makeSayable(sPhrase);
      mPhrase = null;  // avoid accidental comparison loops

      ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
      int size = result.size();
      if (result.contains(sPhrase)) {
        int idx = result.indexOf(sPhrase);
        // With 5 candidates, a match at index 0 or 1 (below 5 / 2 = 2) gives SUPERB, and a match
        // at index 2 to 4 gives OK.
        grade = (idx < size / 2) ? Grade.SUPERB : Grade.OK;
      }
      else {
        grade = Grade.VERY_BAD;
      }
    }

    return grade;
  }

  // for display
  public String gradeToString(Grade grade) {
    if (randomer == null)
      randomer = new Random(Utils.createSeed(-1));
    int resMsgCat = 0;
    switch (grade) {
      case VERY_BAD:
        resMsgCat = R.string.recog_result_verybad;
        break;
      case BAD:
        resMsgCat = R.string.recog_result_bad;
        break;
      case OK:
        resMsgCat = R.string.recog_result_ok;
        break;
      case GOOD:
        resMsgCat = R.string.recog_result_good;
        break;
      case SUPERB:
        resMsgCat = R.string.recog_result_superb;
        break;
      default:
        return null;
    }
    String sResponseCat = mActivity.getResources().getString(resMsgCat);
    String[] answers = sResponseCat.split(";");
    // nextFloat stays below 1, so irand runs from 0 to answers.length - 1; for example, 0.7 with 3
    // answers gives 2.
    int irand = (int) (randomer.nextFloat() * answers.length);
    return answers[irand];
  }

}
