package com.dalralia.android.common.adl.ui.domainscreen.collab;

/**
 * Bridges a CollabItem with one of its CollabAttachments for download sequencing.
 */
class PendingDownload {
	
	/**
	 * item supplies the update time used for ordering. file supplies the URL, name and size used
	 * for downloading.
	 */
	public CollabItem item;
	public CollabAttachment file;
	
	public PendingDownload(CollabItem item, CollabAttachment file) {
		this.item = item;
		this.file = file;
	}
}
