/*
 * Holds shared string keys and values for intent extras, preferences and fragment arguments, plus
 * a few numeric settings. Screens put and read the same keys, so changing a value changes what
 * every reader finds.
 */
package com.draritix.tapconversation;

public class Consts {

	public static final String LOG_TAG = "com.draritix.tapconversation.lite";
	
	/**
	 * getInstance passes this as forceReload, so while it is false an existing DataManager
	 * instance is reused.
	 */
	public static final boolean RELOAD_DATABASE = false;

	/**
	 * Extra key for the kind of list to show; its values are the VAL_ constants below, for example
	 * VAL_TYPE_GROUPS from the category icon screen.
	 */
	public static final String KEY_LIST_TYPE = "list.type";

	public static final String VAL_ALL = "list.all";
	public static final String VAL_TYPE_STIMULI = "list.stimuli";
	public static final String VAL_TYPE_ANSWERS = "list.answers";
	public static final String VAL_TYPE_WORDS = "list.words";
	public static final String VAL_TYPE_SENTENCES = "list.sentences";
	public static final String VAL_TYPE_CATEGORIES = "list.categories";
	public static final String VAL_TYPE_GROUPS = "list.groups";
	public static final String VAL_TYPE_MEMORY = "list.memory";
	public static final String VAL_TYPE_SEARCH = "list.search";

	/**
	 * Extra keys for the selected phrase, answer, category and group; the icon screen sends
	 * KEY_GROUP and KEY_CATEGORY with category tags.
	 */
	public static final String KEY_PHRASE = "list.phrase";
	public static final String KEY_ANSWER = "list.answer";
	public static final String KEY_CATEGORY = "list.category";
	public static final String KEY_GROUP = "list.group";
	public static final String KEY_PARENT_GROUP = "list.parent.group";

	public static final String KEY_TITLE = "key.screen.title";

	/**
	 * Extra key whose value is VAL_USER_THIS or VAL_USER_OTHER.
	 */
	public static final String KEY_USER = "display.user";
	public static final String VAL_USER_THIS = "display.user.this";
	public static final String VAL_USER_OTHER = "display.user.other";
	
	public static final String PREFIX_INFO_IMG = "info_";

	/**
	 * Preference keys; the writer and the reader must use the same string for a stored value to be
	 * found.
	 */
	public static final String PREF_AUDIO_IN_QUICK = "play.audio.in.quick";
	public static final String PREF_AUDIO_ONCLICK = "play.audio.onclick";
	
	public static final String MARKET_LINK = "market://details?id=com.draritix.tapconversation.pro";
	public static final String MARKET_LINK_APPS = "market://search?q=pub:Example Apps";
	public static final int NO_TIMES_PLAYED_BEFORE_RATE_REQUEST = 15;
	public static final String PREF_RATE_REQUEST_CONFIRMED = "rate.request.confirmed";
	public static final String PREF_KEY_RUNNING = "running.times";
	public static final String PREF_CURR_VERSION = "current.version";
	public static final String PREF_SPEECH_EXPL_READ = "speech.test.expl.read";
	
	/**
	 * Argument keys for passing a phrase key, sub id, category tag and popup size between
	 * components.
	 */
	public static final String ARG_PHRASE_KEY = "arg.phrase.key";
	public static final String ARG_PHRASE_SUBID = "arg.phrase.subid";
	public static final String ARG_CAT_TAG = "arg.category.tag";
	public static final String ARG_POPUP_BIG = "arg.popup.big";

	public static final int TOAST_DURATION = 2000;
}
