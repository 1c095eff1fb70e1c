/*
 * Snapshot of one job in Android's DownloadManager. queryById reads the job's status, reason code,
 * total size and bytes downloaded so far; getErrorMessage turns the reason into readable text.
 * DownloadTask polls this for progress while a download runs and uses the message when one fails.
 */
package com.dalralia.android.common.adl.ui.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

public class DownloadStatus {
	private long downloadId;
	private int status;
	private int reason;
	private long totalSize;
	private long bytesSoFar;

	private DownloadStatus(long downloadId, int status, int reason, long totalSize, long bytesSoFar) {
		this.downloadId = downloadId;
		this.status = status;
		this.reason = reason;
		this.totalSize = totalSize;
		this.bytesSoFar = bytesSoFar;
	}

	/**
	 * Returns null when the manager returns a null cursor or has no row for downloadId; a non-null
	 * cursor is closed either way.
	 */
	public static DownloadStatus queryById(Context context, long downloadId) {
		DownloadStatus status = null;
		DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		Cursor cursor = dm.query(query);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					int statusVal = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
					int reason = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_REASON));
					// DownloadManager reports -1 here until the size is known, which is why
					// DownloadTask checks it before setting a progress maximum.
					long totalSize = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
					long bytesSoFar = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
					status = new DownloadStatus(downloadId, statusVal, reason, totalSize, bytesSoFar);
				}
			} finally {
				cursor.close();
			}
		}

		return status;
	}

	public int getStatus() {
		return status;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public long getBytesSoFar() {
		return bytesSoFar;
	}

	public String getErrorMessage() {
		String errorMsg = "Unknown";

		// Reasons from 400 to 599 are HTTP status codes, e.g. 404 gives "HTTP Error 404"; all
		// other reasons go through the switch.
		if (reason >= 400 && reason < 600) {
			errorMsg = "HTTP Error " + reason;
		} else {
			switch (reason) {
				case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
					errorMsg = "Queued For Wifi";
					break;
				case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
					errorMsg = "Waiting for network";
					break;
				case DownloadManager.PAUSED_WAITING_TO_RETRY:
					errorMsg = "Waiting to retry";
					break;
				case DownloadManager.PAUSED_UNKNOWN:
					errorMsg = "Unknown";
					break;
				case DownloadManager.ERROR_UNKNOWN:
					errorMsg = "Unknown";
					break;
				case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
					errorMsg = "File already exists";
					break;
				case DownloadManager.ERROR_FILE_ERROR:
					errorMsg = "File error";
					break;
				case DownloadManager.ERROR_HTTP_DATA_ERROR:
					errorMsg = "HTTP data error";
					break;
				case DownloadManager.ERROR_INSUFFICIENT_SPACE:
					errorMsg = "Insufficient space";
					break;
				case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
					errorMsg = "Unhandled HTTP code";
					break;
				case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
					errorMsg = "Too many redirects";
					break;
				case DownloadManager.ERROR_DEVICE_NOT_FOUND:
					errorMsg = "Device not found";
					break;
				case DownloadManager.ERROR_CANNOT_RESUME:
					errorMsg = "Cannot resume";
					break;
				// Reasons that match none of the listed constants are shown with their number,
				// e.g. a reason of 0 gives "Unknown(0)".
				default:
					errorMsg = "Unknown(" + reason + ")";
					break;
			}
		}

		return errorMsg;
	}
}
