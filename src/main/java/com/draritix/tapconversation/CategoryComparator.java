package com.draritix.tapconversation;

import android.content.Context;

import com.draritix.tapconversation.lite.R;
import com.draritix.tapconversation.model.Category;

import java.util.Comparator;
import java.util.HashMap;

/*
 * Comparator that uses the "hard-coded" order of the categories_sentences
 * (or categories_words) string array resource.
 */

class CategoryComparator implements Comparator<Category> {
	//Index of a given category
	private HashMap<String, Integer> mIndexes; 
	
	
	CategoryComparator(Context context, boolean isSentences) {
		mIndexes = new HashMap<String, Integer>();
		int arrId;
		if (isSentences)
			arrId = R.array.categories_sentences;
		else
			arrId = R.array.categories_words;
		String[] arr = context.getResources().getStringArray(arrId);
	
		for (int i = 0; i < arr.length; i++)
			mIndexes.put(arr[i], i);
	}
	
	/**
	 * Tags absent from the array get Integer.MAX_VALUE, so they sort after every listed tag and
	 * tie with each other.
	 */
	private int getIndex(String tag) {
		Integer i = mIndexes.get(tag);
		return i == null ? Integer.MAX_VALUE : i.intValue();
	}

	@Override
	public int compare(Category c1, Category c2) {
		if (c1 == null && c2 == null)
			return 0;
		else if (c2 == null)
			return -1; //c1 is less than c2
		else if (c1 == null) 
			return 1; //c1 is greater than c2
		
		// Lowercased before lookup, so array entries must be lowercase to match.
		int c1Index = getIndex(c1.mTag.toLowerCase());
		int c2Index = getIndex(c2.mTag.toLowerCase());

		// Indexes are never negative, so this cannot overflow: 2 - MAX_VALUE is negative.
		return c1Index - c2Index;
	}	
}
