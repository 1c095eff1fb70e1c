/*
 * Orders download rows by status group: codes 2 to 4 first, then any code not listed, then
 * complete, then pending last. Rows in the same group are ordered by their order number.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import java.util.Comparator;

/**
 * Sorts the download statuses for binding to a view.
 */
class DownloadItemComparator implements Comparator {
	
	private int statusPriority(DownloadStatus download) {
		switch (download.getStatus()) {
			case DownloadStatus.DLS_PENDING:	return 4;
			case 2:
			case 3:
			case 4:		return 1;
			case DownloadStatus.DLS_COMPLETE:	return 3;
		}
		return 2;
	}

	public int compareDownloads(DownloadStatus a, DownloadStatus b) {
		int priorityA = statusPriority(a);
		int priorityB = statusPriority(b);
		if (priorityA < priorityB) {
			return -1;
		}
		if (priorityA > priorityB) {
			return 1;
		}
		// Within a group the order number ascends, but the result is reversed when a is finished,
		// so finished rows list the highest order first.
		int compare = (a.getOrder() < b.getOrder()) ? -1 : 
			((a.getOrder() > b.getOrder()) ? 1 : 0);
		if (a.isFinished()) {
			compare = -compare;
		}
		return compare;
	}

	public int compare(Object a0, Object b0) {
		return compareDownloads((DownloadStatus) a0, (DownloadStatus) b0);
	}

	
}
