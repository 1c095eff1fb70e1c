/*
 * Decides whether a URL must be fetched, fetches it through DownloadController and tells
 * BaseDownloadActivity what to do next. doWork looks up the stored record and applies
 * redownloadMode. It then either stops early with a prompt action, or enqueues the download and
 * re-reads the record every 100 ms, mirroring DownloadManager progress, until the status leaves 1.
 * The outcome is left in downloadedFile and resultAction. onComplete reads them to show the
 * confirm dialog or the view-old dialog, or to pass the file to onFileReady.
 */
package com.dalralia.android.common.adl.ui.download;

import android.app.Activity;
import android.os.Environment;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.util.AbortException;
import com.dalralia.android.common.util.AttachmentFile;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.MediaUtil;
import com.dalralia.android.common.util.NoNetworkException;

import java.io.File;
import java.io.IOException;

class DownloadTask extends BackgroundTask {
	/**
	 * Values for resultAction: ask before downloading, offer the stored copy against a newer one,
	 * or open the file.
	 */
	static final int ACTION_CONFIRM = 1;
	static final int ACTION_VIEW_OLD = 2;
	static final int ACTION_VIEW_NEW = 3;

	private String title;
	private String description;
	private String url;
	private String mimeType;
	private String sourceId;
	private int preserve;
	private String extraParams;
	private long modified;
	private int redownloadMode;
	private long expectedSize;

	/**
	 * Taken from startDownload's overridePolicy; when true, the task downloads without consulting
	 * redownloadMode and without prompting.
	 */
	private boolean force;
	private boolean skipConfirm;
	private File downloadedFile;
	private int resultAction;

	public DownloadTask(String url, String title, String description, String mimeType, String sourceId, int preserve,
			boolean skipConfirm, String extraParams, long modified, int redownloadMode, long expectedSize, boolean force) {
		this.url = url;
		this.title = title;
		this.description = description;
		this.mimeType = mimeType;
		this.sourceId = sourceId;
		this.preserve = preserve;
		this.skipConfirm = skipConfirm;
		this.extraParams = extraParams;
		this.modified = modified;
		this.redownloadMode = redownloadMode;
		this.expectedSize = expectedSize;
		this.force = force;
	}

	@Override
	public void doWork() throws AbortException, NoNetworkException, IOException {
		DownloadRecord currentDownload = null;
		boolean needDownload = false;
		boolean isOlder = false;

		currentDownload = DownloadController.getInstance().getDownload(url);
		// With no record, or a record with no last download id, a download is needed whatever
		// redownloadMode says.
		if (currentDownload == null || currentDownload.getLastDownloadId() == 0) {
			needDownload = true;
		} else {
			// redownloadMode: 1 always, 2 never, 3 when newer, 4 ask when newer
			if (redownloadMode == 1) {
				needDownload = true;
			} else if (redownloadMode == 2) {
				needDownload = false;
			} else if (redownloadMode == 3 || redownloadMode == 4) {
				// Modes 3 and 4 refetch only when the given modified time is above the stored one;
				// 0 means unknown and keeps the stored copy. For example, 200 against a stored 150
				// refetches, while 150 against 150 does not. Any mode outside 1 to 4 leaves
				// needDownload false.
				if (modified != 0 && modified > currentDownload.getLastModified()) {
					isOlder = true;
					needDownload = true;
				}
			}
		}

		if (force || needDownload) {
			if (!force) {
				// In mode 4 with a newer version, the task stops here and offers the stored copy,
				// found under the app's external downloads directory by its last filename.
				if (isOlder && redownloadMode == 4) {
					File downloadDir = AdlApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
					if (downloadDir == null) {
						throw new AbortException("Unable to access external storage");
					}
					downloadedFile = new AttachmentFile(downloadDir, currentDownload.getLastFilename());
					resultAction = ACTION_VIEW_OLD;

					return;
				} else {
					// Any other unforced run asks for confirmation first, unless skipConfirm was
					// set.
					if (!skipConfirm) {
						resultAction = ACTION_CONFIRM;

						return;
					}
				}
			}

			// Connectivity is checked only when a download will actually start, so keeping the
			// stored copy needs no network.
			if (!MediaUtil.isConnected()) {
				throw new NoNetworkException();
			}

			LogUtil.info(BaseDownloadActivity.TAG, "Download starting: " + url);
			currentDownload = DownloadController.getInstance().enqueueDownload(url, title, description, mimeType, sourceId, preserve,
					extraParams, modified, expectedSize);
			// status 1: still downloading
			while (currentDownload.getStatus() == 1) {
				DownloadStatus downloadStatus = DownloadStatus.queryById(AdlApplication.getInstance(),
						currentDownload.getNextDownloadId());
				// Progress is updated only once the manager knows the total size (it reports -1
				// before that) and when it still has the job.
				if (downloadStatus != null && downloadStatus.getTotalSize() >= 0) {
					setMax((int) downloadStatus.getTotalSize());
					setProgress((int) downloadStatus.getBytesSoFar());
				}

				try {
					// An interrupt only ends this sleep early; the loop then carries on with the
					// abort check.
					Thread.sleep(100);
				} catch (InterruptedException e1) {
				}

				// Aborting calls DownloadController.cancel(url) before throwing, so onComplete
				// sees an aborted task with an error.
				if (isAborted()) {
					DownloadController.getInstance().cancel(url);
					throw new AbortException("Download aborted.");
				}

				// Re-reads the record every round, because nothing in this loop changes its
				// status.
				currentDownload = DownloadController.getInstance().getDownload(url);
			}

			// status 2: completed
			if (currentDownload.getStatus() != 2) {
				// Uses DownloadManager's reason for the next download id when the manager still
				// knows that job; otherwise the message is a generic failure.
				DownloadStatus downloadStatus = DownloadStatus.queryById(AdlApplication.getInstance(),
						currentDownload.getNextDownloadId());
				if (downloadStatus != null) {
					throw new AbortException("Download failed: " + downloadStatus.getErrorMessage());
				} else {
					throw new AbortException("Download failed");
				}
			}
		}

		// Reached both after a finished download and when the stored copy is kept; touch(url) is
		// called before the file is handed back.
		File downloadDir = AdlApplication.getInstance().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if (downloadDir == null) {
			throw new AbortException("Unable to access external storage");
		}
		DownloadController.getInstance().touch(url);
		downloadedFile = new AttachmentFile(downloadDir, currentDownload.getLastFilename());
		resultAction = ACTION_VIEW_NEW;
	}

	@Override
	public void onComplete(Activity activity) {
		BaseDownloadActivity downloadActivity = (BaseDownloadActivity) activity;
		try {
			if (getError() == null) {
				downloadActivity.showContent();
				switch (resultAction) {
					case ACTION_CONFIRM:
						downloadActivity.showConfirmDialog();
						break;
					case ACTION_VIEW_OLD:
						downloadActivity.showViewOldDialog(downloadedFile);
						break;
					case ACTION_VIEW_NEW:
						downloadActivity.onFileReady(downloadedFile);
						break;
					default:
						throw new IllegalArgumentException("Unknown download response action: " + resultAction);
				}
			} else if (isAborted()) {
				downloadActivity.showContent();
				downloadActivity.finish();
			} else {
				downloadActivity.showError(ErrorMessages.messageFor(getError()));
			}
		} catch (Exception e) {
			downloadActivity.showError(ErrorMessages.messageFor(e));
		}
	}
}
