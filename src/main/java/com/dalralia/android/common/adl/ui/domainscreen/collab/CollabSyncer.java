package com.dalralia.android.common.adl.ui.domainscreen.collab;

import com.dalralia.android.common.adl.ui.download.DownloadController;
import com.dalralia.android.common.util.AbortException;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles synchronizing a Collab folder for offline viewing.
 */
public class CollabSyncer {
		
	private static final String logTag = LogUtil.tagFor(CollabSyncer.class);
	/**
	 * Serializes sync(). running and aborted are volatile so that abort(), called from another
	 * thread without this lock, is seen by the scan and download loops.
	 */
	private final Object lock = new Object();
	
	private String syncKey;
	private CollabRepository api;
	private volatile boolean running;
	private volatile boolean aborted;
	private int maxDownloads;
	
	private CollabSyncStatus status;
	
	public CollabSyncer(String syncKey, CollabRepository api) {
		this.syncKey = syncKey;
		this.api = api;
		
		// A status already saved under syncKey is reused. Otherwise a new one starts at phase 5,
		// status 2, the values it holds before any sync has run.
		this.status = CollabSyncStatus.loadStatus(syncKey);
		if (this.status == null) {
			this.status = new CollabSyncStatus(api);
			status.setPhase(5);
			status.setStatus(2);
		}
		
		// Defaults to 2 concurrent downloads. A missing, empty or non-numeric parameter keeps the
		// default, and a parsed value is taken as is.
		maxDownloads = 2;
		String sMaxDownloads = api.getParam("max-simultaneous-downloads");
		if (sMaxDownloads != null && ! sMaxDownloads.equals("")) {
			try {
				maxDownloads = Integer.parseInt(sMaxDownloads);
			} catch (NumberFormatException x) {
				// Do nothing, use default of 2.
			}
		}
	}

	/** Helper function: Fetch the ids of the folders changed in a given folder since a given time. */
	private JSONArray fetchChangedFolderIds(String folderKey, long sinceTime) throws AbortException, JSONException {
		if (aborted) {
			throw new AbortException("Aborted.");
		}
		// In scanAll sinceTime is the last sync time. The returned "items" are read as
		// folder id strings, not item objects.
		JSONObject json = this.api.listFolderIdsAfter(folderKey, sinceTime);
		return json.getJSONArray("items");
	}
	
	/** Helper function: Build a list of files and folders for the given folder.  Recursively
	 * descends into sub folders. */
	private void collectItems(String folderKey, List<PendingDownload> downloads, Set<String> processedFolders,
			List<String> currentDownloads, boolean parentPinned) throws AbortException, JSONException {
		if (aborted) {
			throw new AbortException("Aborted.");
		}
		// Each folder is visited at most once per pass, which also stops recursion if folders
		// refer to each other.
		if (processedFolders.contains(folderKey)) {
			return;
		}
		processedFolders.add(folderKey);
	
		// Unless the folder listing is cached locally, count a scanned folder.
		boolean isCached = this.api.listFolder(folderKey, 0, 0) != null;
		
		// Enumerate its child items.
		JSONObject json = this.api.listFolderPaged(folderKey, 0, 0, true);
		if (! isCached) {
			countScannedFolder();
		}
		JSONArray items = json.getJSONArray("items");
		List<CollabItem> itemList = new ArrayList<CollabItem>();
		for (int iItem = 0; iItem < items.length(); iItem++) {
			JSONObject itemJson = items.getJSONObject(iItem);
			CollabItem item = new CollabItem(itemJson);
			itemList.add(item);
		}		
		// Download status for all listed items is fetched in one batch before the per-attachment
		// checks below.
		CollabItem.prefetchDownloadStatus(itemList);
		List<CollabItem> subfolders = new ArrayList<CollabItem>();
		for (CollabItem item : itemList) {
			
			if (item.getType().equals("folder")) {
				subfolders.add(item);
			} else if (item.getType().equals("document")) {
				
				// See if this item's folder is pinned or if it has been explicitly pinned.
				boolean itemIsPinned = parentPinned || this.api.isPinned(item.getKey());
				
				for (CollabAttachment attachment : item.getAttachments()) {
					
					// Only attachments reporting isDownloadable are considered. A pinned one's URL
					// goes into currentDownloads before the skips below, so it still reaches
					// updateFlags when its status is 1.
					if (attachment.isDownloadable()) {
						if (itemIsPinned) {
							currentDownloads.add(attachment.getUrl());
						}
						// If pinning is disabled OR item is pinned, queue up the download unless
						// the attachment's download status is 1.
						// NOTE: If pinning is enabled, only pinned items get downloaded.
						if (this.api.isPinningEnabled() && ! itemIsPinned) {
							continue;
						}
						if (attachment.getDownloadStatus() == 1) {
							continue;
						}
						downloads.add(new PendingDownload(item, attachment));
					}
				}
			}
		}
		// Checked again before recursing, so an abort stops the walk between folders.
		if (aborted) {
			throw new AbortException("Aborted.");
		}
		for (CollabItem folder : subfolders) {
			
			// If folder is pinned, then all of its children should also be considered automatically pinned.
			boolean folderPinned = parentPinned || this.api.isPinned(folder.getKey());
			
			// Recursion uses getId, while the pin check above uses getKey.
			collectItems(folder.getId(), downloads, processedFolders, currentDownloads, folderPinned);
		}		
	}

	/** Helper function: Scan the given folder, descending into sub folders when fullScan is set. */
	private void scanFolders(String folderKey, Set<String> processedFolders, boolean fullScan) throws AbortException, JSONException {

		if (aborted) {
			throw new AbortException("Aborted.");
		}
		if (processedFolders.contains(folderKey)) {
			return;
		}
		processedFolders.add(folderKey);
		JSONObject json = this.api.listFolderPaged(folderKey, 0, 0, false);
		
		// Unlike collectItems, every visited folder counts as scanned here, cached or not.
		countScannedFolder();

		JSONArray items = json.getJSONArray("items");
		List<CollabItem> itemList = new ArrayList<CollabItem>();
		for (int iItem = 0; iItem < items.length(); iItem++) {
			JSONObject itemJson = items.getJSONObject(iItem);
			CollabItem item = new CollabItem(itemJson);
			itemList.add(item);
		}
		List<CollabItem> subfolders = new ArrayList<CollabItem>();
		for (CollabItem item : itemList) {			
			if (item.getType().equals("folder")) {
				subfolders.add(item);
			}
		}
		if (aborted) {
			throw new AbortException("Aborted.");
		}
		
		// Quick scan passes false, so only the folders listed by fetchChangedFolderIds are scanned,
		// without descending.
		if (fullScan) {
			for (CollabItem folder : subfolders) {
				scanFolders(folder.getId(), processedFolders, fullScan);
			}
		}
		
	}
	
	/**
	 * Helper function: Attempt to download each of the files in the set.
	 */
	private void queueDownloads(List<PendingDownload> downloads) throws AbortException {
		startDownloads(downloads);		
	}
		
	/** Helper function:  Sort the pending downloads into a consistently ordered array. */
	private void sortDownloads(List<PendingDownload> downloadsList) {
		// The list is refilled in place so callers keep the same list reference.
		PendingDownload[] downloads = downloadsList.toArray(new PendingDownload[downloadsList.size()]);
		Arrays.sort(downloads, new PendingDownloadComparator());
		downloadsList.clear();
		for (PendingDownload pd : downloads) {
			downloadsList.add(pd);
		}
	}
	
	/**
	 * Runs a sync immediately on the current thread.
	 */
	private void runSync() {
		boolean success = true;
		String error = "";
		
		// Each phase is saved before its work starts, so a status reader sees the current phase
		// while scanning or downloading.
		status.reset();
		status.setPhase(1);
		status.setStatus(1);
		status.setStartTime(System.currentTimeMillis());		
		status.save(syncKey);
		
		List<PendingDownload> downloads = null;
		try {
			status.setPhase(2);
			status.save(syncKey);
			
			scanAll();
			downloads = buildDownloadList();
			
			status.setPhase(3);
			status.save(syncKey);
			queueDownloads(downloads);
		} catch (Exception x) {
			LogUtil.debugWithCause(logTag, "Error during collab download sync", x);
			success = false;
			error = ErrorMessages.messageFor(x);
		}
		status.setStopTime(System.currentTimeMillis());
		status.setPhase(4);
		status.setStatus(success ? 2 : 3);
		status.setError(error);
		status.save(syncKey);
	}
	
	/** Registers a numbered download status for each pending download, in list order. */
	private void prepareDownloads(List<PendingDownload> downloads) throws AbortException {
		// Order numbers start at 1 and follow the sorted list. DownloadItemComparator uses them to
		// order rows.
		int i = 0;
		if (aborted) {
			throw new AbortException("Aborted.");
		}
		List<DownloadStatus> statuses = new ArrayList<DownloadStatus>();
		for (PendingDownload download : downloads) {
			// Cleared before a new status is registered, so state left by an earlier run is not
			// picked up by refreshFromDownloadManager.
			DownloadController.getInstance().retry(download.file.getUrl());
			int order = ++i;
			DownloadStatus downloadStatus = new DownloadStatus(download.file, order);
			downloadStatus.refreshFromDownloadManager();
			statuses.add(downloadStatus);
		}
		status.setDownloads(statuses);
		status.refreshDownloads();
		status.save(syncKey);
	}
	
		
	private void scanAll() throws AbortException, JSONException {
		this.status.setNumScannedFolders(0);
		this.status.save(syncKey);
		
		String sQuickScan = this.api.getParam("enable-quick-scan");
		boolean enableQuickScan = (sQuickScan != null) && (sQuickScan.equals("1"));
		
		Set<String> processedFolders = new HashSet<String>();
		String startFolder = this.api.getParam("folder");
		if (startFolder == null) {
			startFolder = "";
		}
		// The new sync time is captured before scanning, so changes made during the scan fall
		// after it and are seen on the next quick scan.
		long lastSyncTime = this.api.getLastSyncTime(startFolder);
		long currentSyncTime = System.currentTimeMillis();
		
		if (enableQuickScan) {
			JSONArray folderIds = fetchChangedFolderIds(startFolder, lastSyncTime);
			for (int i=0; i<folderIds.length(); i++) {
				String folderId = folderIds.getString(i);
				scanFolders(folderId, processedFolders, false);
			}
		} else {
			scanFolders(startFolder, processedFolders, true);
		}
		
		// Reached only if no folder scan threw, so an aborted or failed scan leaves the old sync
		// time.
		this.api.setLastSyncTime(startFolder, currentSyncTime);
		this.status.save(syncKey);
	}
	
	/**
	 * Hands the downloads to the download controller, at most maxDownloads at a time.
	 * This method will block until all downloads complete, so the caller should have an additional thread.
	 */
	private void startDownloads(List<PendingDownload> pending) throws AbortException {
		if (aborted) {
			throw new AbortException("Aborted.");
		}
		DownloadController.getInstance().removeUnusedFiles();
		List<PendingDownload> downloading = new ArrayList<PendingDownload>();
		
		// Ends only when nothing is pending and every started download reports finished.
		while (pending.size() > 0 || downloading.size() > 0) {
			
			if (aborted) {
				throw new AbortException("Aborted.");
			}
			// Evict any downloads that have completed or failed from the "downloading" list.
			List<PendingDownload> newDownloading = new ArrayList<PendingDownload>();
			for (PendingDownload download : downloading) {				
				// Relies on prepareDownloads having registered a status for this URL.
				DownloadStatus downloadStatus = this.status.getDownloadStatus(download.file.getUrl());
				downloadStatus.refreshFromDownloadManager();
				if (! downloadStatus.isFinished()) {
					newDownloading.add(download);
				}
			}
			// Initiate pending downloads up to the maximum concurrency set.
			while (newDownloading.size() < this.maxDownloads && pending.size() > 0) {
				PendingDownload download = pending.remove(0);
				newDownloading.add(download);
				String authHeader = null;
				if (this.api.isAuthenticated()) {
					try {
						// The access token is URL-encoded into the header value. UTF-8 is always
						// supported by Java, so the catch below is not expected to run.
						authHeader = "oauth-accesstoken=" + URLEncoder.encode(this.api.getCredentials().getAccessToken(), "UTF-8");
					} catch (UnsupportedEncodingException x) {
						throw new RuntimeException(x);
					}
				}
				DownloadController.getInstance().enqueueDownload(download.file.getUrl(), download.file.getName(),
						this.api.getAccountId(), null, this.api.getCacheKeyPrefix(),
						1,
						authHeader, download.item.getUpdatedMillis(), download.file.getSize());
				DownloadStatus downloadStatus = this.status.getDownloadStatus(download.file.getUrl());
				downloadStatus.markQueued();
			}
			downloading = newDownloading;
			this.status.refreshDownloads();
			this.status.save(syncKey);
			
			// Poll the status every 100 ms.
			try {
				// An interrupt does not stop the loop. Only the aborted flag does.
				Thread.sleep(100);
			} catch (InterruptedException x) {
				// No-op.
			}
		}
				
	}
	
	/**
	 * Aborts any in-progress downloads.
	 */
	private void abortDownloads() {
		// Each cancel failure is logged separately, so one failure does not stop the remaining
		// cancels.
		for (DownloadStatus download : this.status.getDownloadStatuses()) {
			download.refreshFromDownloadManager();
			if (! download.isFinished()) {
				try {
					DownloadController.getInstance().cancel(download.getUrl());
				} catch (Exception x) {
					LogUtil.verboseWithCause(logTag, "Error when aborting download: " + download.getUrl(), x);
				}
			}
		}
		this.status.refreshDownloads();
		this.status.save(syncKey);
	}
	
	public CollabSyncStatus getStatus(boolean refreshDownloadStatuses) {
		if (refreshDownloadStatuses) {
			this.status.refreshDownloads();
			this.status.save(syncKey);
		}
		return this.status;
	}
	
	/**
	 * Runs a sync on the current thread.  Blocks until complete.
	 * Other threads calling in the meantime wait for the lock.
	 */
	public void sync() {
		synchronized (this.lock) {
			// Callers waiting on the lock each run a fresh sync once the previous one finishes.
			// aborted is reset so an earlier abort() does not cancel the new run.
			if (! this.running) {
				this.running = true;
				this.aborted = false;
				try {
					runSync();
				} finally {
					this.running = false;
				}
			}
		}
	}
	
	/** Aborts an ongoing sync, if any. */
	public void abort() {
		// The flag is set before cancelling so the download loop stops starting new downloads. No
		// lock is taken, so this can interrupt a running sync.
		this.aborted = true;
		abortDownloads();
	}
	
	private void countScannedFolder() {
		this.status.incrementScannedFolders();
		this.status.save(syncKey);
	}

	private List<PendingDownload> buildDownloadList() throws AbortException, JSONException {
		Set<String> processedFolders = new HashSet<String>();
		List<PendingDownload> downloads = new ArrayList<PendingDownload>();
		List<String> currentDownloads = new ArrayList<String>();
		String startFolder = this.api.getParam("folder");
		if (startFolder == null) {
			startFolder = "";
		}
		this.api.reloadPinnedItems();
		collectItems(startFolder, downloads, processedFolders, currentDownloads, false);
		
		DownloadController.getInstance().updateFlags(this.api.getCacheKeyPrefix(), currentDownloads);
		
		// Sort the file list so we can approximate sequential download ordering.
		sortDownloads(downloads);
		
		// Add each file to the download queue.
		prepareDownloads(downloads);
		
		return downloads;

	}
}
