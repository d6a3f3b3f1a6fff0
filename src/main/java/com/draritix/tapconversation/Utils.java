package com.draritix.tapconversation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.draritix.tapconversation.lite.R;
import com.draritix.tapconversation.model.Phrase;

import java.util.Random;

/**
 * Static helpers shared by the screens, the widget and the speech check.
 */
public class Utils {

	/** The one sound that plays at a time. */
	private static MediaPlayer mPlayer = null;
	private static Random mRandom = null;

	/**
	 * The id of the resource named name, in the type the R inner class names (R.drawable.class
	 * looks among the drawables); 0 when the app defines none.
	 */
	public static int getResId(String name, Context context, Class<?> rClass) {
		return context.getResources().getIdentifier(name, rClass.getSimpleName(), context.getPackageName());
	}

	/**
	 * Time based, so it differs from run to run, and shifted by the argument.
	 */
	public static long createSeed(int salt) {
		return System.currentTimeMillis() * 31 + salt;
	}

	/**
	 * Plays the raw resource after stopping any sound still playing; an id of 0 or below plays
	 * nothing.
	 */
	public static void playAudio(Context context, int resId) {
		stopAudio(context);
		if (resId <= 0) return;

		mPlayer = MediaPlayer.create(context, resId);
		if (mPlayer != null) mPlayer.start();
	}

	/**
	 * Plays the sound of the phrase (of its twin when it has one), named like R.raw.b3_7 for
	 * category B3 and sub id 7.
	 */
	public static void playAudio(Context context, Phrase phrase) {
		if (phrase.mTwin != 0) {
			Phrase twin = DataManager.getInstance(context).getPhrase(phrase.mTwin);
			if (twin != null) phrase = twin;
		}
		int resId = getResId(phrase.mCategoryTag.toLowerCase() + "_" + phrase.mSubId, context, R.raw.class);
		if (resId > 0) {
			playAudio(context, resId);
		} else {
			stopAudio(context);
			Toast.makeText(context, R.string.no_sound, Toast.LENGTH_SHORT).show();
		}
	}

	public static void stopAudio(Context context) {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * A random phrase of the loaded data: any phrase in the pro build, a lite one in the lite
	 * build.
	 */
	public static Phrase getRandomPhrase(Context context) {
		DataManager dm = DataManager.getInstance(context);
		Boolean isPro = DataManager.isProVersion() ? null : Boolean.FALSE;
		if (mRandom == null) mRandom = new Random(createSeed(7));
		int count = dm.getPhrasesCount(null, isPro);
		// getNthPhrase counts from 1.
		return dm.getNthPhrase(mRandom.nextInt(count) + 1, isPro);
	}

	/**
	 * "B3" and "A3" both give "A3".
	 */
	public static String getTopCategory(String tag) {
		return "A" + tag.substring(1);
	}

	public static boolean isTopCategory(String topTag, String tag) {
		return getTopCategory(tag).equals(topTag);
	}

	/**
	 * Counts this run and answers true from the NO_TIMES_PLAYED_BEFORE_RATE_REQUEST-th run on,
	 * until the request is confirmed.
	 */
	public static boolean rateRequestRequired(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		int runs = sp.getInt(Consts.PREF_KEY_RUNNING, 0) + 1;
		sp.edit().putInt(Consts.PREF_KEY_RUNNING, runs).commit();
		return runs >= Consts.NO_TIMES_PLAYED_BEFORE_RATE_REQUEST
				&& !sp.getBoolean(Consts.PREF_RATE_REQUEST_CONFIRMED, false);
	}

	public static void setRateRequestConfirmed(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean(Consts.PREF_RATE_REQUEST_CONFIRMED, true).commit();
	}

	public static void startRateIntent(Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + activity.getPackageName())));
	}

	public static void startShareIntent(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text));
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_title)));
	}

	/**
	 * Opens the market page of the pro app.
	 */
	public static Intent getUpgradeIntent(Context context) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse(Consts.MARKET_LINK));
	}

	public static boolean isAudioInQuick(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean(Consts.PREF_AUDIO_IN_QUICK, true);
	}

	public static void debug(String msg) {
		Log.d(Consts.LOG_TAG, msg);
	}

	/**
	 * Drops ASCII and Unicode punctuation, such as 。、！？「」.
	 */
	public static String unpunctuate(String s) {
		return s.replaceAll("[\\p{Punct}\\p{IsPunctuation}]", "");
	}

	/**
	 * Drops what a recognizer never returns: spaces and the ~ placeholders.
	 */
	public static String makeSayable(String s) {
		return s.replaceAll("[\\s\u3000~\uff5e\u301c]", "");
	}

	public static void initActivityLayout(Activity activity, int layoutRes, int colorRes) {
		View content = activity.getLayoutInflater().inflate(layoutRes, null);
		content.setBackgroundColor(activity.getResources().getColor(colorRes));
		activity.setContentView(content);
	}
}
