/*
 * Gives the app access to two SQLite stores: a bundled, prebuilt phrase database and a small
 * per-app "PhraseMemory" database of saved phrases. The phrase database is first copied from the
 * assets into the app's databases folder by createDatabase, then opened read-write by openDatabase
 * into mDb, which every lookup method after that needs. Bulk loaders hand whole cursors to
 * DataManager, filtered by the language given to the constructor. Single lookups return keys built
 * by DataManager.createPhraseKey from a category tag and a subid. Each memory method opens its own
 * handle and closes it before returning.
 */
package com.draritix.tapconversation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;

public class DatabaseHelper extends SQLiteOpenHelper{
	 /**
	  * Static, so it is filled once from the first instance's package name and then shared by
	  * every instance in the process.
	  */
	 private static String DB_PATH = null;
	 private static final String DB_PATH_TEMPLATE = "/data/data/#PKG#/databases/";
	 private static final String DB_NAME = "data.sql";
	 private final Context mContext;
	 /**
	  * Stays null until openDatabase runs; every query method except the memory ones dereferences
	  * it.
	  */
	 private SQLiteDatabase mDb;
	 /**
	  * Bound as the lang parameter in the language-filtered loaders; the counting, search and
	  * relation lookups ignore it.
	  */
	 private String mLang;
	 
	 /**
	  * Builds the path by putting the package name into the template, so the copied file sits
	  * where SQLiteOpenHelper keeps its own database of the same name.
	  */
	 private String getDbPath(){
		 if(DB_PATH == null) DB_PATH = DB_PATH_TEMPLATE.replace("#PKG#", mContext.getPackageName());
		 
		 return DB_PATH;
	 }
	 
	 public DatabaseHelper(Context context, String lang){
		 super(context, DB_NAME, null, 1);
		 
		 mContext = context;
		 mLang = lang;
	 }
	 
	 /**
	  * When reset is true, the existing file is deleted and recopied even if it opens fine;
	  * otherwise the copy happens only when checkDatabase cannot open the file.
	  */
	 public void createDatabase(boolean reset) throws IOException {
		 boolean dbExist = checkDatabase();

	        if (!dbExist || reset) {
	            if(reset){
	            	String dbPath = getDbPath() + DB_NAME;
	            	File f = new File(dbPath);
	            	f.delete();
	            }
	            
	            //By calling this method and empty database will be created into the default system path
	               //of your application so we are gonna be able to overwrite that database with your database.
	        	this.getReadableDatabase();

	            // A copy failure is logged and then rethrown, so the caller must not call
	            // openDatabase after an IOException here.
	            try {

	                copyDatabase();

	            } catch (IOException e) {
	            	Log.e(Consts.LOG_TAG, "Failed copying database", e);
	            	throw e;
	            }
	        }
	 }
	 
	 /**
	  * Treats "opens read-only without SQLiteException" as "exists"; the probe handle is closed at
	  * once so it does not hold the file during the copy.
	  */
	 private boolean checkDatabase(){
		 SQLiteDatabase checkDB = null;
		 
		 try {
			String myPath = getDbPath() + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
	 	} catch (SQLiteException e) {
			//database does't exist yet.
	 	}
	 
	 	if(checkDB != null){
	 		checkDB.close();
	 	}
	 
	 	return checkDB != null ? true : false;
	 }
	 
	 /**
	  * Overwrites the file at the database path byte for byte with the asset of the same name.
	  */
	 private void copyDatabase() throws IOException{
	 	// Path to the just created empty db
		 File fdir = new File(getDbPath());
		 // Creates the databases folder if it is absent, because FileOutputStream fails when the
		 // parent folder does not exist.
		 if(!fdir.exists()) fdir.mkdirs();

		 //Open your local db as the input stream
	 	InputStream myInput = mContext.getAssets().open(DB_NAME);
	 
	 	String outFileName =getDbPath() +  DB_NAME;
	 
	 	//Open the empty db as the output stream
	 	OutputStream myOutput = new FileOutputStream(outFileName);
	 
	 	//transfer bytes from the inputfile to the outputfile
	 	byte[] buffer = new byte[1024];
	 	int length;
	 	// The loop stops when read returns -1 at end of stream; only the bytes actually read are
	 	// written.
	 	while ((length = myInput.read(buffer))>0){
	 		myOutput.write(buffer, 0, length);
	 	}
	 
	 	//Close the streams
	 	myOutput.flush();
	 	myOutput.close();
	 	myInput.close();
	 }
	 
	 /**
	  * Opens a second, independent handle on the copied file, separate from the one
	  * SQLiteOpenHelper manages, so it must come after createDatabase.
	  */
	 public void openDatabase() throws SQLException
	 {
		 //Open the database
	 	String myPath = getDbPath() + DB_NAME;
	 	mDb = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	 }
	 
     /**
      * Closes both handles: mDb from openDatabase and, through super, the one the helper opened.
      */
     @Override
     public synchronized void close() 
     {
    	 if(mDb != null) mDb.close();
    	 super.close();
     }
 
	 /**
	  * Left empty because the schema and data come from the copied asset rather than from SQL run
	  * here.
	  */
	 @Override
	 public void onCreate(SQLiteDatabase db) {

	 }
	 
	 @Override
	 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	 }
	 
	 public void loadCategories(DataManager aData){
		 // Tags starting with 'A' that have no phrases of their own come back with zero counts. The
		 // tp and tl subqueries add a zero-count row for categories with no pro or no lite phrases,
		 // so the join keeps them. Each UNION takes its column names from its first SELECT, so tp
		 // exposes count_pro and tl count_lite.
		 String q = "SELECT c._id, c.tag, c.value, c.isword, 0 AS count_pro, 0 AS count_lite FROM categories AS c "
				 	+ "WHERE c.lang = ? AND c.tag LIKE 'A%' AND c.tag NOT IN (SELECT category_tag FROM phrases) "
				 	+ "UNION "
				 	+ "SELECT c._id, c.tag, c.value, c.isword, count_pro, count_lite FROM categories AS c, "
				 	+ "(SELECT COUNT(pro) AS count_pro, tmp_p.category_tag FROM phrases AS tmp_p WHERE pro = 1 GROUP BY tmp_p.category_tag "
				 	+ "UNION "
				 	+ "SELECT 0 AS count_lite, tmp_c.tag FROM categories AS tmp_c WHERE NOT EXISTS "
					+ "(SELECT COUNT(pro) AS count_lite, tmp_p.category_tag FROM phrases AS tmp_p WHERE pro = 1 AND tmp_p.category_tag = tmp_c.tag GROUP BY tmp_p.category_tag)) AS tp, "
					+ "(SELECT COUNT(pro) AS count_lite, tmp_p.category_tag FROM phrases AS tmp_p WHERE pro = 0 GROUP BY tmp_p.category_tag "
					+ "UNION "
					+ "SELECT 0 AS count_lite, tmp_c.tag FROM categories AS tmp_c WHERE NOT EXISTS "
					+ "(SELECT COUNT(pro) AS count_lite, tmp_p.category_tag FROM phrases AS tmp_p WHERE pro = 0 AND tmp_p.category_tag = tmp_c.tag GROUP BY tmp_p.category_tag)) AS tl "
					+ "WHERE c.lang = ? AND c.tag = tp.category_tag AND c.tag = tl.category_tag";

		 // The language is bound twice, once for each "c.lang = ?" placeholder in the two halves
		 // of the UNION.
		 Cursor c = mDb.rawQuery(q, new String[]{mLang, mLang});
		 
		 // Null signals "no rows". The cursor is closed right after the setter returns, so
		 // DataManager must read everything it needs during the call.
		 if(c.moveToFirst()) aData.setCategories(c);
		 else aData.setCategories(null);
		 
		 c.close();
	 }
	 
	 public void loadGroups(DataManager aData){
		 String q = "SELECT _id, tag, value FROM groups WHERE lang = ?";
		 Cursor c = mDb.rawQuery(q, new String[]{mLang});
		 
		 if(c.moveToFirst()) aData.setGroups(c);
		 else aData.setGroups(null);
		 
		 c.close();
	 }

	 /**
	  * Phrase rows get their display text from sources in the current language. A phrase with no
	  * source row in that language is left out by the inner join.
	  */
	 public void loadPhrases(DataManager aData){
		 String q = "SELECT p._id, p.category_tag, p.subid, p.twin, p.type, p.pro, s.value, p.target, p.target_1, p.target_2, p.variable, p.special FROM phrases AS p, sources AS s"
		 			+ " WHERE s.lang = ? AND s.phrase_id = p._id";
		 Cursor c = mDb.rawQuery(q, new String[]{mLang});
		 
		 if(c.moveToFirst()) aData.setPhrases(c);
		 else aData.setPhrases(null);
		 
		 c.close();
		 
		 // Info texts are matched to phrases by the pair of category tag and subid, not by phrase
		 // _id.
		 q = "SELECT p.category_tag, p.subid, i.value FROM phrases AS p, infos AS i"
		 	+ " WHERE p.category_tag = i.category_tag AND p.subid = i.subid AND i.lang = ?";
		 c = mDb.rawQuery(q, new String[]{mLang});
		 
		 if(c.moveToFirst()) aData.setInfos(c);
		 else aData.setInfos(null); 
		 
		 c.close();
	 }
	 
	 public String getPhraseKeyById(long id){
		 String s;
		 String q = "SELECT category_tag, subid FROM phrases WHERE _id = ?";
		 // The id is concatenated into a string because rawQuery only binds String arguments.
		 Cursor c = mDb.rawQuery(q, new String[]{"" + id});
		 
		 if(c.moveToFirst()){
			 String cat = c.getString(0);
			 int subId = c.getInt(1);
			 c.close();
			 s = DataManager.createPhraseKey(cat, subId);
		 } else {
			 c.close();
			 s = null;
		 }
		 
		 return s; 
	 }
	 
	 /**
	  * Each category_tag and subid pair in the group becomes one phrase key, kept in the order the
	  * cursor returns the rows, so a pair listed twice appears twice.
	  */
	 public ArrayList<String> getPhrasesByGroup(String tag){
		 ArrayList<String> ls = new ArrayList<String>();
		 String q = "SELECT category_tag, subid FROM group_phrases WHERE group_tag = ?";
		 Cursor c = mDb.rawQuery(q, new String[]{"" + tag});
		 
		 if(c.moveToFirst()){
			 do{
				 String catTag = c.getString(0); 
				 int subId = c.getInt(1);
				 ls.add(DataManager.createPhraseKey(catTag, subId));
			 }while(c.moveToNext());
		 } 
		 
		 c.close();
		 return ls;
	 }
	 
	/**
	 * pos is 1-based: the cursor starts before the first row and move is relative, so pos 1 lands
	 * on the first row. A pos past the end makes move return false and the method returns null. A
	 * null isPro drops the pro filter.
	 */
	public String getPhraseKeyByNthPos(int pos, Boolean isPro){
		boolean hasProCond = isPro != null ? true : false;
		 
		String q = "SELECT category_tag, subid FROM phrases ";
		String[] args = null;
		
		if (hasProCond){
			args = new String[1];
			args[0] = isPro.booleanValue() == true ? "1" : "0";
			q += "WHERE pro = ? ";

		} 
		
		q += "ORDER BY category_tag, subid";		
 
		Cursor c = mDb.rawQuery(q, args);
		
		String s = null;
		if (c.move(pos)){
	 		 s  = DataManager.createPhraseKey(c.getString(0), c.getInt(1));
		}
		
		c.close();
		return s;
	 }
	
	 /**
	  * Either filter may be null. Without a category there is no GROUP BY, so COUNT always yields
	  * one row (0 if nothing matches). With a category and no matching rows, the grouped query
	  * returns no row and cnt stays 0.
	  */
	 public int getPhrasesCount(String catTag, Boolean isPro){
		 boolean hasProCond = isPro != null ? true : false;
		 boolean hasCatCond = catTag != null ? true : false;
		 // The literal 'empty' keeps the select list at two columns when no category is given;
		 // only column 0 is read.
		 String secondCol = hasCatCond ? "category_tag" : "'empty'";
		 String q = "SELECT COUNT(_id), " + secondCol + " FROM phrases";
		 String[] vals = null;
		 
		 if(hasCatCond || hasProCond){
			 String proVal = null;
			 if(hasProCond) proVal = isPro.booleanValue() == true ? "1" : "0";
			
			 if(hasCatCond && hasProCond) vals = new String[]{catTag, proVal};
			 else if(hasCatCond) vals = new String[]{catTag};
			 else vals = new String[]{proVal};
			
			 q += " WHERE ";
			 if(hasCatCond) q += "category_tag = ? ";
			 if(hasCatCond && hasProCond) q += "AND ";
			 if(hasProCond) q += "pro = ? ";
			 if(hasCatCond) q += "GROUP BY category_tag";
		 }
		 
		 Cursor c = mDb.rawQuery(q, vals);
		 
		 int cnt = 0;
		 if(c.moveToFirst()) cnt = c.getInt(0);
		 
		 c.close();
		 return cnt;
	 }
	 
	 public ArrayList<String> getAnswers(String tag, int subId){
		 ArrayList<String> ls = new ArrayList<String>();
		 String q = "SELECT answer_cat_tag, answer_subid FROM answers"
		 		  + " WHERE base_cat_tag = ? AND base_subid = ?";
		 Cursor c = mDb.rawQuery(q, new String[]{tag, "" + subId});
		 
		 if(c.moveToFirst()){
			 do{
				 String aCatTag = c.getString(0); 
				 int aSubId = c.getInt(1);
				 ls.add(DataManager.createPhraseKey(aCatTag, aSubId));
			 }while(c.moveToNext());
		 } 
		 
		 c.close();
		 return ls;
	 }
	 
	 public ArrayList<String> getStimuli(String tag, int subId){
		 ArrayList<String> ls = new ArrayList<String>();
		 String q = "SELECT stimul_cat_tag, stimul_subid FROM stimuli"
		 		  + " WHERE base_cat_tag = ? AND base_subid = ?";
		 Cursor c = mDb.rawQuery(q, new String[]{tag, "" + subId});
		 
		 if(c.moveToFirst()){
			 do{
				 String sCatTag = c.getString(0); 
				 int sSubId = c.getInt(1);
				 ls.add(DataManager.createPhraseKey(sCatTag, sSubId));
			 }while(c.moveToNext());
		 } 
		 
		 c.close();
		 return ls;
	 }
	 
	 /**
	  * The term is wrapped in % for a substring match. column is put into the SQL text as it
	  * stands, so it has to be a column name of phrases.
	  */
	 public ArrayList<String> search(String term, String column){
		 ArrayList<String> ls = new ArrayList<String>();
		 
		 String q = "SELECT category_tag, subid FROM phrases WHERE " + column + " LIKE ? ORDER BY category_tag, subid";
		 Cursor c = mDb.rawQuery(q, new String[]{"%" + term + "%"});
		 
		 if(c.moveToFirst()){
			 do{
				 String tag = c.getString(0); 
				 int subId = c.getInt(1);
				 ls.add(DataManager.createPhraseKey(tag, subId));
			 }while(c.moveToNext());
		 }
		 
		 c.close();
		 return ls; 
	 }
	 
	 public ArrayList<String> searchSource(String term){
		 ArrayList<String> ls = new ArrayList<String>();
		 
		 // This search matches English source text only, whatever language the helper was built
		 // with.
		 String q = "SELECT p.category_tag, p.subid FROM phrases AS p, sources AS s"
				 + " WHERE s.phrase_id=p._id AND s.lang='en' AND s.value LIKE ? ORDER BY p.category_tag, p.subid";
		 Cursor c = mDb.rawQuery(q, new String[]{"%" + term + "%"});
		 
		 if(c.moveToFirst()){
			 do{
				 String tag = c.getString(0); 
				 int subId = c.getInt(1);
				 ls.add(DataManager.createPhraseKey(tag, subId));
			 }while(c.moveToNext());
		 }
		 
		 c.close();
		 return ls; 
	 }
	 
	 /**
	  * A HashSet is used because one category can hold several phrases in the same group; each tag
	  * is kept once.
	  */
	 public HashSet<String> getCategoriesByGroup(String group){
		 HashSet<String> ls = new HashSet<String>();
		 
		 String q = "SELECT category_tag FROM group_phrases WHERE group_tag = ?";
		 Cursor c = mDb.rawQuery(q, new String[]{group});
		 
		 if(c.moveToFirst()){
			 do{
				 String tag = c.getString(0); 
				 ls.add(tag);
			 }while(c.moveToNext());
		 }
		 
		 c.close();
		 return ls;
	 }
	 
	 /**
	  * Opens or creates the memory database in the app's private storage and creates the table on
	  * first use; the caller owns the returned handle and must close it.
	  */
	 public SQLiteDatabase getMemoryDatabase(Context context, boolean readonly){
		SQLiteDatabase db; 

		int flags = Context.MODE_PRIVATE;
		db = context.openOrCreateDatabase("PhraseMemory", flags, null);
		String create = "create table IF NOT EXISTS memory (_id integer primary key,cat_tag text,subid integer,timestamp integer)";
		db.execSQL(create);

		return db;
	 }

	 /**
	  * True when at least one memory row matches the tag and subid pair.
	  */
	 public boolean isMemory(Context context, String tag, int subId){
		SQLiteDatabase db = getMemoryDatabase(context, true);
		Cursor c = db.rawQuery("SELECT cat_tag, subid FROM memory WHERE cat_tag = ? AND subid = ?", new String[]{tag, "" + subId});

		boolean ret = c.moveToFirst();
		c.close(); 
		db.close();

		return ret;
	}

	/**
	 * Stores the save time in milliseconds so getMemoryPhrases can list entries in the order they
	 * were saved.
	 */
	public boolean addToMemory(Context context, String tag, int subId){
		ContentValues v = new ContentValues();
		v.put("cat_tag", tag);
		v.put("subid", subId);

		long ts = Calendar.getInstance().getTimeInMillis();
		v.put("timestamp", ts);

		SQLiteDatabase db = null;
		try{
			db = getMemoryDatabase(context, false);
			db.insertOrThrow("memory", null, v);

		}catch(SQLiteConstraintException e){
			Log.e(Consts.LOG_TAG, "Could not add to memory: " + tag + "_" + subId, e);
			return false;
		}finally{
			// The handle is closed on every path, including the constraint failure that returns
			// false.
			if(db != null)
				db.close();
		}

		return true;
	}

	/**
	 * Deletes every row matching the pair and reports true if any row was removed; removing
	 * something not in memory returns false.
	 */
	public boolean removeFromMemory(Context context, String tag, int subId){
		SQLiteDatabase db = getMemoryDatabase(context, false);

		int ret = db.delete("memory", "cat_tag = ? AND subid = ?", new String[]{tag, "" + subId});
		db.close();

		return ret > 0;
	}

	 public ArrayList<String> getMemoryPhrases(Context context){
		 ArrayList<String> ls = new ArrayList<String>();
		 
		 SQLiteDatabase db = getMemoryDatabase(context, true);

		 // Ascending timestamp puts the oldest saved phrase first.
		 String q = "SELECT cat_tag, subid, timestamp FROM memory ORDER BY timestamp";
		 Cursor c = db.rawQuery(q, null);
		 
		 if(c.moveToFirst()){
			 do{
				 String tag = c.getString(0); 
				 int subId = c.getInt(1);
				 ls.add(DataManager.createPhraseKey(tag, subId));
			 }while(c.moveToNext());
		 }

		 c.close(); 
		 db.close();
		 
		 return ls; 
	 }

	 
}
