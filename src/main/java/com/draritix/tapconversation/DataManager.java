/*
 * Loads categories, groups and phrases from the database into in-memory maps once and serves
 * lookups from them, with a process-wide instance. load builds a DatabaseHelper, creates and opens
 * the database, fills the maps through the helper's load calls and only then publishes the
 * instance. Category tags follow a letter-plus-row scheme: "A" tags are top categories, and "B",
 * "C" and so on with the same row are their subcategories. Most queries ask the helper for phrase
 * keys ("tag_subId") and turn them into Phrase objects through mPhrases, dropping keys with no
 * loaded phrase.
 */
package com.draritix.tapconversation;

import android.content.Context;
import android.database.Cursor;

import com.draritix.tapconversation.lite.R;
import com.draritix.tapconversation.model.Category;
import com.draritix.tapconversation.model.Group;
import com.draritix.tapconversation.model.Phrase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Class responsible to managing database load operations
 */
public class DataManager {

	public static final String DEFAULT_LANGUAGE = "en";

	/**
	 * Filled during load and read directly by other classes, for example the category icon screen.
	 */
	public DatabaseHelper mDbHelper;
	public HashMap<String, Category> mCategories;
	public HashMap<String, Group> mGroups;	
	public HashMap<String, Phrase> mPhrases;
	/**
	 * Phrases grouped by category tag in cursor order; built together with mPhrases.
	 */
	public HashMap<String, ArrayList<Phrase>> mCategoryPhraseMap;
	/**
	 * Number of subcategories per top category tag, for example "A3" to 2 when "B3" and "C3"
	 * exist.
	 */
	public HashMap<String, Integer> mSubcategories;
	private String mLang;

	private static DataManager instance = null;

	/**
	 * Stays null until initIsProVersion runs, so isProVersion returns false before then.
	 */
	private static Boolean proPurchased = null;

	public static boolean isProVersion() {
		return proPurchased != null && proPurchased;
	}

	/**
	 * Any positive value in the pro_version integer resource marks the pro version.
	 */
	public static void initIsProVersion(Context context) {
		int iIsPro = context.getResources().getInteger(R.integer.pro_version);
		proPurchased = iIsPro > 0;
	}

	private DataManager(DatabaseHelper dbHelper, String lang) {
		mLang = DEFAULT_LANGUAGE;
		mDbHelper = dbHelper;
		mLang = lang;
	}

	public String getLang() {
		return mLang;
	}

	/**
	 * Builds the key used in mPhrases, for example tag "B3" and subId 7 give "B3_7".
	 */
	public static String createPhraseKey(String tag, int subId) {
		return tag + "_" + subId;
	}
	
	/**
	 * Returns null until load has succeeded.
	 */
	public static DataManager getInstance() {
		return instance;
	}

	/**
	 * Loads lazily on first use with the default language; if loading fails it still returns null.
	 */
	public static DataManager getInstance(Context context) {

		if (instance == null) {
			DataManager.load(context,
					Consts.RELOAD_DATABASE,
					DEFAULT_LANGUAGE);
		}

		return instance;
	}

	public String getCategoryName(String tag) {
		Category c = mCategories.get(tag);
		return c != null ? c.mValue : null;
	}

	/**
	 * Expects a cursor already on its first row, because the do/while reads before advancing;
	 * columns are id, tag, value, word flag, pro count and lite count.
	 */
	void setCategories(Cursor c) {
		if (c == null) {
			mCategories = null;
		} else {
			HashMap<String, Category> map = new HashMap<String, Category>();
			HashMap<String, Integer> subs = new HashMap<String, Integer>();
			do {
				long id = c.getLong(0);
				String tag = c.getString(1);
				String val = c.getString(2);
				int iIsWord = c.getInt(3);
				boolean isWord = iIsWord == 1 ? true : false;
				int iCountPro = c.getInt(4);
				int iCountLite = c.getInt(5);
				Category cat = new Category(id, tag, val, isWord);
				cat.mCountProPhrases = iCountPro;
				cat.mCountLitePhrases = iCountLite;
				map.put(cat.mTag, cat);
				// Each non-"A" tag adds one to the count of the "A" tag with the same row, so "B3"
				// and "C3" give "A3" a count of 2.
				if (!tag.startsWith("A")) {
					String nr = tag.substring(1);
					String key = "A"+nr;
					Integer count = subs.get(key);
					int intValue = count != null ? count.intValue() : 0;
					intValue ++;
					subs.put(key, intValue);
				}
			} while (c.moveToNext());
			mCategories = map;
			mSubcategories = subs;
		}
	}

	void setGroups(Cursor c) {
		if (c == null) {
			mGroups = null;
		} else {
			HashMap<String, Group> map = new HashMap<String, Group>();
			do {
				Group grp = new Group(c.getLong(0), c.getString(1), c.getString(2));
				map.put(grp.mTag, grp);
			} while (c.moveToNext());
			mGroups = map;
		}
	}

	/**
	 * A duplicate key replaces the earlier phrase in mPhrases, but both are still appended to the
	 * category list.
	 */
	void setPhrases(Cursor c) {
		if (c == null) {
			mPhrases = null;
			mCategoryPhraseMap = null;
		} else {
			HashMap<String, Phrase> map = new HashMap<String, Phrase>();
			mCategoryPhraseMap = new HashMap<String, ArrayList<Phrase>>();
			do {
				Phrase p = new Phrase(c.getLong(0), c.getString(1),
						c.getInt(2), c.getLong(3), c.getInt(4), c.getInt(5),
						c.getString(6), c.getString(7), c.getString(8),
						c.getString(9), c.getString(10), c.getString(11));
				String key = createPhraseKey(p.mCategoryTag, p.mSubId);
				map.put(key, p);
				ArrayList<Phrase> ps = mCategoryPhraseMap.get(p.mCategoryTag);
				if (ps == null) {
					ps = new ArrayList<Phrase>();
					mCategoryPhraseMap.put(p.mCategoryTag, ps);
				}
				ps.add(p);
			} while (c.moveToNext());
			mPhrases = map;
		}
	}

	/**
	 * Attaches info text to phrases that are already loaded; rows whose tag and sub id match no
	 * phrase are skipped.
	 */
	void setInfos(Cursor c) {
		if (c != null && mPhrases != null) {
			do {
				String pkey = createPhraseKey(c.getString(0), c.getInt(1));
				Phrase p = mPhrases.get(pkey);
				if (p != null) {
					p.mInfo = c.getString(2);
				}
			} while (c.moveToNext());
		}
	}

	/**
	 * Categories, groups and phrases are loaded in this order through the helper, which passes the
	 * cursors back to the setters.
	 */
	private void loadModel() {
		mDbHelper.loadCategories(this);
		mDbHelper.loadGroups(this);
		mDbHelper.loadPhrases(this);
	}

	/**
	 * Closes the helper once; afterwards any call that needs mDbHelper would fail.
	 */
	public void cleanup() {
		if (mDbHelper != null) {
			mDbHelper.close();
			mDbHelper = null;
		}
	}

	/**
	 * Returns true at once when an instance exists and no reload is forced; otherwise true only
	 * after a full load.
	 */
	public static boolean load(Context context, boolean forceReload, String lang) {

		boolean result = true;
		if (instance != null && ! forceReload) {
			//no need
			return result;
		}
		
		result = false;
		DatabaseHelper dbHelper = new DatabaseHelper(context, lang);

		try {
			dbHelper.createDatabase(forceReload);
		} catch (IOException e) {
			// On failure the previous instance, if any, remains in place.
			return result;
		}
		dbHelper.openDatabase();

		DataManager d = new DataManager(dbHelper, lang);
		d.loadModel();
		// Published only after loadModel completes, so getInstance never returns a half-filled
		// manager.
		instance = d;
		result = true;
		
		return result;
	}

	public Phrase getPhrase(long id) {
		String pTag = mDbHelper.getPhraseKeyById(id);
		return pTag != null ? mPhrases.get(pTag) : null;
	}
	
	/**
	 * Rebuilds subcategory tags from the count: char 66 is 'B', so "A3" with a count of 2 yields
	 * "B3" and "C3".
	 */
	public ArrayList<String> getSubcategories(String categoryTag) {
		Integer cnt = mSubcategories.get(categoryTag);
		ArrayList<String> ls = new ArrayList<String>();
		if (cnt != null && cnt > 0) {
			String row = categoryTag.substring(1);
			for (int i = 0; i < cnt; i ++) {
				char col = (char) (i + 66);
				String s = String.valueOf(col);
				ls.add(s+row);
			}
			Collections.sort(ls);
			return ls;
		}
		return ls;
	}

	/**
	 * When the tag has no direct phrase list it is treated as a top category, and the phrases of
	 * "B"+row, "C"+row and so on are joined while those categories exist.
	 */
	public ArrayList<Phrase> getPhrases(String categoryTag) {
		if (!mCategoryPhraseMap.containsKey(categoryTag)) {
			int i = 1;
			ArrayList<Phrase> ps = new ArrayList<Phrase>();
			String row = categoryTag.substring(1);
			// collect phrases of subcategories B<row>, C<row>, ... while they exist
			String catTag = ((char) (i + 65)) + row;
			while (mCategories.containsKey(catTag)) {
				ArrayList<Phrase> ls = mCategoryPhraseMap.get(catTag);
				if (ls != null) {
					ps.addAll(ls);
				}
				catTag = ((char) (++i + 65)) + row;
			}
			return ps;
		}
		return mCategoryPhraseMap.get(categoryTag);
	}

	/**
	 * Falls back to getPhrases when the subcategories yield no phrases, so a top category with
	 * phrases only under its own tag still returns them.
	 */
	public ArrayList<Phrase> getPhrasesUnderTopCategory(String categoryTag) {
		ArrayList<Phrase> ls = new ArrayList<Phrase>();
		ArrayList<String> subcats = getSubcategories(categoryTag);
		for(String subcat : subcats) {
			ArrayList<Phrase> phsByCat = getPhrases(subcat);
			ls.addAll(phsByCat);
		}
		if(ls.size() == 0) {
			ls = getPhrases(categoryTag);
		}
		return ls;
	}

	public ArrayList<Phrase> getPhrasesUnderGroup(String tag) {
		ArrayList<String> keys = mDbHelper.getPhrasesByGroup(tag);
		ArrayList<Phrase> ls = new ArrayList<Phrase>();
		for(String key : keys) {
			Phrase p = mPhrases.get(key);
			if (p != null) {
				ls.add(p);
			}
		}
		return ls;
	}

	/**
	 * Keeps only the group's phrases that Utils.isTopCategory matches against the given top
	 * category tag.
	 */
	public ArrayList<Phrase> getPhrasesUnderGroup(String groupTag, String topCatTag) {
		ArrayList<Phrase> ls = new ArrayList<Phrase>();
		ArrayList<Phrase> ps = getPhrasesUnderGroup(groupTag);
		for(Phrase p : ps) {
			if (Utils.isTopCategory(topCatTag, p.mCategoryTag)) {
				ls.add(p);
			}
		}
		return ls;
	}

	public ArrayList<Phrase> getPhrasesGroupAndSubcat(String groupTag, String catTag) {
		ArrayList<Phrase> ls = new ArrayList<Phrase>();
		ArrayList<Phrase> ps = getPhrasesUnderGroup(groupTag);
		for(Phrase p : ps) {
			if (catTag.equals(p.mCategoryTag)) {
				ls.add(p);
			}
		}
		return ls;
	}

	/**
	 * With a null isPro and loaded phrases this is the total phrase count and ignores catTag;
	 * otherwise the helper counts in the database.
	 */
	public int getPhrasesCount(String catTag, Boolean isPro) {
		return isPro == null && mPhrases != null ? mPhrases.size() : mDbHelper.getPhrasesCount(catTag, isPro);
	}

	public Phrase getNthPhrase(int pos, Boolean isPro) {
		String key = mDbHelper.getPhraseKeyByNthPos(pos, isPro);
		return key != null ? mPhrases.get(key) : null;
	}

	public ArrayList<Phrase> getAnswers(String tag, int subId) {
		ArrayList<Phrase> ls = new ArrayList<Phrase>();
		ArrayList<String> ks = mDbHelper.getAnswers(tag, subId);
		for(String k : ks) {
			Phrase p = mPhrases.get(k);
			if (p != null) {
				ls.add(p);
			}
		}
		return ls;
	}

	public ArrayList<Phrase> getStimuli(String tag, int subId) {
		ArrayList<Phrase> ls = new ArrayList<Phrase>();
		ArrayList<String> ks = mDbHelper.getStimuli(tag, subId);
		for(String k : ks) {
			Phrase p = mPhrases.get(k);
			if (p != null) {
				ls.add(p);
			}
		}
		return ls;
	}

	public ArrayList<Phrase> getMemoryPhrases(Context context) {
		ArrayList<Phrase> ls = new ArrayList<Phrase>();
		ArrayList<String> ks = mDbHelper.getMemoryPhrases(context);
		for(String k : ks) {
			Phrase p = mPhrases.get(k);
			if (p != null) {
				ls.add(p);
			}
		}
		return ls;
	}

	public ArrayList<Phrase> searchSource(String term) {
		ArrayList<Phrase> ls = new ArrayList<Phrase>();
		ArrayList<String> ks = mDbHelper.searchSource(term);
		for(String k : ks) {
			Phrase p = mPhrases.get(k);
			if (p != null) {
				ls.add(p);
			}
		}
		return ls;
	}

	public ArrayList<Phrase> searchTarget(String term) {
		ArrayList<Phrase> ls = new ArrayList<Phrase>();
		ArrayList<String> ks = mDbHelper.search(term, "target");
		for(String k : ks) {
			Phrase p = mPhrases.get(k);
			if (p != null) {
				ls.add(p);
			}
		}
		return ls;
	}

	public ArrayList<Phrase> searchReading1(String term) {
		ArrayList<Phrase> ls = new ArrayList<Phrase>();
		ArrayList<String> ks = mDbHelper.search(term, "target_1");
		for(String k : ks) {
			Phrase p = mPhrases.get(k);
			if (p != null) {
				ls.add(p);
			}
		}
		return ls;
	}

	/**
	 * Keeps all of l1 and appends items of l2 whose id is not in l1; duplicates within l2 itself
	 * are not removed.
	 */
	public static ArrayList<Phrase> addUnique(ArrayList<Phrase> l1, ArrayList<Phrase> l2) {
		ArrayList<Phrase> ls = new ArrayList<Phrase>(l1);
		for(Phrase p2 : l2) {
			boolean unique = true;
			for(Phrase p1 : l1) {
				if (p2.mId == p1.mId) {
					unique = false;
					break;
				}
			}
			if (unique) {
				ls.add(p2);
			}
		}
		return ls;
	}

}
