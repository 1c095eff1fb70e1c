package com.dalralia.android.common.adl.ui.domainscreen.collab;

import java.text.Collator;
import java.util.Comparator;

/**
 * Compares collab items based on sort selections. Offers consistent ordering
 * across all sort options by prioritizing folders first, followed by objects.
 * List items are logically grouped together while permitting secondary sorts.
 */

class SortOrderComparator implements Comparator<CollabItem> {
	private String primarySort;
	private String secondarySort;
	private Collator collator;
	
	public SortOrderComparator(String primarySort, String secondarySort) {
		this.primarySort = primarySort;
		this.secondarySort = secondarySort;
		collator = Collator.getInstance();
		collator.setDecomposition(Collator.NO_DECOMPOSITION);
	}
	
	/**
	 * Returns the order for one sort key; 0 when the key ties or is not one of the five known
	 * keys. Every known key other than "name" puts the larger value first.
	 */
	private int compareByField(CollabItem i1, CollabItem i2, String sort) {
		int result = 1;
		
		if(sort.equals("name")) {
			String title1 = i1.getTitle();
			String title2 = i2.getTitle();
			// Collator compares by locale rules, so case and accents order the way users expect
			// rather than by raw char codes.
			result = collator.compare(title1, title2);
			if(result != 0) {
				return result;
			}
		} else if(sort.equals("mostviewed")) {
			int views1 = i1.getViewCount();
			int views2 = i2.getViewCount();
			// "result" still holds 1 here, so a smaller count sorts later: 10 views comes after
			// 25.
			if(views1 < views2) {
				return result;
			} else if(views1 > views2) {
				return -1;
			}
		} else if(sort.equals("toprated")) {
			double rating1 = i1.getRating();
			double rating2 = i2.getRating();
			if(rating1 < rating2) {
				return result;
			} else if(rating1 > rating2) {
				return -1;
			}
		} else if(sort.equals("date")) {
			// Show most recent first
			long updated1 = i1.getUpdatedMillis();
			long updated2 = i2.getUpdatedMillis();
			if(updated1 < updated2) {
				return result;
			} else if(updated1 > updated2) {
				return -1;
			}
		} else if(sort.equals("relevance")) {
			// Show highest relevance first
			if(i1.getSearchRank() < i2.getSearchRank()) {
				return result;
			} else if(i1.getSearchRank() > i2.getSearchRank()) {
				return -1;
			}
		}
		
		return 0;
	}
	
	public int compareItems(CollabItem i1, CollabItem i2) {
		int result;
		
		String type1 = i1.getType();
		String type2 = i2.getType();
		if(type1.equals("folder") && !type2.equals("folder")) {
			// sort folder 1 at beginning of list
			result = -1;
		} else if(!type1.equals("folder") && type2.equals("folder")) {
			// sort folder 2 at beginning of list
			result = 1;
		} else {
			// Folders always precede non-folders; the primary and secondary sorts only order items
			// of the same kind, with the secondary used just on a primary tie.
			result = compareByField(i1, i2, primarySort);
			if(result == 0) {
				result = compareByField(i1, i2, secondarySort);
			}
		}
		
		return result;
	}

	public int compare(CollabItem i1, CollabItem i2) {
		return compareItems(i1, i2);
	}

}
