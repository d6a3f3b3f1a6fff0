/*
 * Shared id, tag and value for Category and Group; groups sort by tag, then by value, and print
 * with their runtime class name.
 */
package com.draritix.tapconversation.model;

public abstract class AbstractGroup implements Comparable<AbstractGroup> {
  public long mId;
  public String mTag;
  public String mValue;

  @Override
  public int compareTo(AbstractGroup ag) {
    // Null sorts first.
    if (ag==null) return 1;
    
    if (mTag.equals(ag.mTag)) {
      return mValue.compareTo(ag.mValue);
    }
    
    return mTag.compareTo(ag.mTag);
  }
  
  
  @Override
  public String toString() {
    String clsname = this.getClass().getSimpleName();
    return clsname + ":: tag: " + mTag + ", value: " + mValue;
  }
  
  
  
}
