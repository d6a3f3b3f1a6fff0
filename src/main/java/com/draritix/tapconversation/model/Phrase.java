package com.draritix.tapconversation.model;

import android.content.Context;

import com.draritix.tapconversation.DataManager;

import java.util.ArrayList;

public class Phrase {
  public enum TYPE { BOTH, USER, OTHER };
  
  public long mId;
  public String mCategoryTag;
  public int mSubId; // Sub ID
  public boolean mIsPro = false;
  
  public long mTwin = 0;
  public TYPE mType;
  public String mSpecial;
  public String mVariable; // whether it's "variable" phrase or not, and if so, what the tag is 
  public String mSource; // Explanation
  public String mTarget; // Target language text

  public String mReading_1;
  public String mReading_2;
  
  public String mInfo = null; // expanded info

  public static final String PREFIX_AUDIO = "audio_";
  public static final String PREFIX_IMAGE = "image_";
  
  public int mResAudio; // cached resource id; 0 for not yet resolved or non-existing
  public int mResImage; // cached resource id; 0 for not yet resolved or non-existing
  
  public ArrayList<Phrase> answers;

  public Phrase(long id, String category, int subID, long twin, int type, int pro, String source, String target, String reading_1, String reading_2, String variable, String special) {
    mId = id;
    mCategoryTag = category;
    mSubId = subID;
    mTwin = twin;
    // Any non-zero pro value counts as pro.
    if (pro!=0) mIsPro = true;
    mSpecial = special;
    mVariable = variable;
    mSource = source;
    mTarget = target;
    mReading_1 = reading_1;
    mReading_2 = reading_2;
    
    // Type code 1 is USER and 2 is OTHER; anything else, including 0, is BOTH.
    switch (type) {
      case 1: mType = TYPE.USER; break;
      case 2: mType = TYPE.OTHER; break;
     default: mType = TYPE.BOTH;
    }
  } // constructor

  
  public int getAudio(Context context) {
   // A found id is positive. Zero means unresolved or absent, so a missing resource is looked up
   // again on every call.
   if (mResAudio>0) return mResAudio; // memory cache
   
   String resName;
   if (mTwin==0) {
     // Example: category "greet" with sub id 3 gives the resource name audio_greet_3.
     resName = PREFIX_AUDIO + mCategoryTag + "_" + mSubId;
     // The lookup uses the fixed package com.draritix.tapconversation, whatever the caller's package.
     mResAudio = context.getResources().getIdentifier(resName, "raw", "com.draritix.tapconversation");
     return mResAudio;
   }
   else {
     DataManager dm = DataManager.getInstance();
     if (dm!=null) {
       Phrase twinp = dm.getPhrase(mTwin);
       // The twin resolves its own id, or takes it from its cache.
       mResAudio = twinp.getAudio(context);  // same (literally) phrase
       return mResAudio;
     }
   }
    
   // Reached only when DataManager has no instance yet.
   return -1;
  }
  
  
  public int getImageId(Context context) {
    if (mResImage>0) return mResImage; // memory cache
    
    String resName;
    if (mTwin==0) {
      resName = PREFIX_IMAGE + mCategoryTag + "_" + mSubId;
      // Images are looked up among raw resources as well.
      mResImage = context.getResources().getIdentifier(resName, "raw", "com.draritix.tapconversation");
      return mResImage;
    }
    else {
      DataManager dm = DataManager.getInstance();
      if (dm!=null) {
        Phrase twinp = dm.getPhrase(mTwin);
        // The twin resolves its own id, or takes it from its cache.
        mResImage = twinp.getImageId(context);  // same (literally) phrase
        return mResImage;
        
      }
    }
     
    return -1;
   }
}
