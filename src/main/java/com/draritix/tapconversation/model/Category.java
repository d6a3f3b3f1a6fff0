/*
 * Group subtype that adds a word-category flag and lite and pro phrase counters, the counters
 * starting at zero.
 */
package com.draritix.tapconversation.model;

public class Category extends AbstractGroup {
  public boolean mIsWordCategory = false;
  public int mCountLitePhrases = 0;
  public int mCountProPhrases = 0;
  
  public Category() { }
  
  public Category(long id, String tag, String value, boolean wordCat) {
    mId = id;
    mTag = tag;
    mValue = value;
    mIsWordCategory = wordCat;
  }
  
  @Override
  public String toString() {
    // W for a word category, P otherwise.
    String sReturn = "Category(" + ((mIsWordCategory)?"W":"P") + ")::ID: " + mId + "; tag: " + mTag + "; value: " + mValue;
    return sReturn;
  }
  
}
