package com.dalralia.android.common.adl.ui.domainscreen.collab;

import java.util.Comparator;

/**
 * Provides a sort function for PendingDownload objects: by item update time, then by file name.
 */
class PendingDownloadComparator implements Comparator {

	public int compareItems(PendingDownload a, PendingDownload b) {
		// Earliest update time first. Ties are broken by file name using case-sensitive
		// String.compareTo.
		return (a.item.getUpdatedMillis() < b.item.getUpdatedMillis()) ? -1 :
			((a.item.getUpdatedMillis() > b.item.getUpdatedMillis()) ? 1 : 
				a.file.getName().compareTo(b.file.getName()));
	}

	// Implements the "raw type" version of the above function by delegation.
	public int compare(Object obj0, Object obj1) {
		return compareItems((PendingDownload) obj0, (PendingDownload) obj1);
	}
	
}
