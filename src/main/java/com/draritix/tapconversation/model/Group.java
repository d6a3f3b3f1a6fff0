/*
 * Concrete group with only the id, tag and value it inherits.
 */
package com.draritix.tapconversation.model;

public class Group extends AbstractGroup {

  public Group(long id, String tag, String value) {
    mId = id;
    mTag = tag;
    mValue = value;
  }
  
  public Group() { }

}
