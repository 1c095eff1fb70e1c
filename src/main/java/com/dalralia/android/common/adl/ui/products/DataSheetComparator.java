/*
 * Orders DataSheet objects by locale-sensitive title through compareTitle; the untyped compare
 * casts both arguments, so sorting any other type throws ClassCastException.
 */
package com.dalralia.android.common.adl.ui.products;

import java.util.Comparator;

/**
 *	Compares data sheet names.
 *  
 *
 */
class DataSheetComparator implements Comparator {
	final DataSheetsActivity activity;
	DataSheetComparator(DataSheetsActivity activity) {
		this.activity = activity;
	}
	
	public int compareDataSheets(DataSheet a, DataSheet b) {
		return a.compareTitle(b);
	}

	public int compare(Object o1, Object o2) {
		return this.compareDataSheets((DataSheet) o1, (DataSheet) o2);
	}
}
