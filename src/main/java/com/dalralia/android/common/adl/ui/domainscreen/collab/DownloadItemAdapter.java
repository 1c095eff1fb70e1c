/*
 * List adapter that shows one row per download in a CollabSyncStatus, ordered by
 * DownloadItemComparator. rebuildItems takes a sorted snapshot of the status's downloads, so the
 * list does not pick up changes to the status until setStatus swaps in another status and notifies
 * the view. getView recycles or inflates a row and fills in its icon, name, progress bar, percent,
 * byte counts and status line from that row's DownloadStatus.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.util.MediaUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Provides data binding from a DownloadStatus to a view.
 */
class DownloadItemAdapter extends BaseAdapter {

	/**
	 * Supplies the image loader used for the row icons.
	 */
	final CollabSyncActivity activity;
	
	private LayoutInflater inflater;
	private List<DownloadStatus> items;
	private CollabSyncStatus status;
	
	public DownloadItemAdapter(CollabSyncActivity activity, Context context, CollabSyncStatus status) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
		this.status = status;
		rebuildItems();
	}
	
	/**
	 * Sorts a separate array built from a new list, so the status's own collection is not
	 * reordered here; the result replaces items in a single assignment.
	 */
	private void rebuildItems() {
		List<DownloadStatus> buffer = new ArrayList<DownloadStatus>();
		for (DownloadStatus item : this.status.getDownloadStatuses()) {
			buffer.add(item);
		}
		DownloadStatus[] itemsArray = buffer.toArray(new DownloadStatus[buffer.size()]);
		Arrays.sort(itemsArray, new DownloadItemComparator());
		
		List<DownloadStatus> newItems = new ArrayList<DownloadStatus>();
		for (DownloadStatus item : itemsArray) {
			newItems.add(item);
		}
		this.items = newItems;		
	}
	
	public void setStatus(CollabSyncStatus status) {
		this.status = status;
		rebuildItems();
		// Must come after rebuildItems, so the view rereads the count and the rows from the new
		// snapshot.
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.items.size();
	}

	public Object getItem(int position) {
		return this.items.get(position);
	}

	public long getItemId(int position) {
		// Positions double as ids, so an id can point to a different download after a rebuild
		// re-sorts the rows.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still carries the previous download's values, so every branch below sets
		// each view again.
		if (convertView == null) {
			convertView = this.inflater.inflate(LayoutResourceIds.list_item_collab_download, parent, false);
		}					
		DownloadStatus downloadStatus = this.items.get(position);
		String mimeType = downloadStatus.getMimeType();
		// When no type was recorded, it is guessed from the URL.
		if ((mimeType == null) || (mimeType.equals(""))) {
			mimeType = MediaUtil.mimeTypeOf(downloadStatus.getUrl());
		}
		ImageView image = (ImageView) convertView.findViewById(ViewIds.image);
		String thumbnailUrl = MediaUtil.iconForMimeType(mimeType);
		if ((thumbnailUrl != null) && (! thumbnailUrl.equals(""))) {
			image.setVisibility(View.VISIBLE);
			this.activity.getImageLoader().displayImage(image, thumbnailUrl);
		} else {
			image.setVisibility(View.INVISIBLE);
		}
		TextView titleView = (TextView) convertView.findViewById(ViewIds.title);
		titleView.setText(downloadStatus.getFilename());
		
		long size = downloadStatus.getSize();
		long complete = downloadStatus.getBytesDownloaded();
		
		// For a positive size this clamps complete into 0..size, so the bar and the percent stay
		// between 0 and 100.
		if (complete < 0) {
			complete = 0;
		}
		if (complete > size) {
			complete = size;
		}
		
		// The progress bar only takes int values.
		// If the number of bytes exceeds Integer.MAX_VALUE, both values are divided by Integer.MAX_VALUE.
		
		ProgressBar progress = (ProgressBar) convertView.findViewById(ViewIds.progress);
		
		// The max is set first, since setProgress clamps to the current max.
		if (size <= 0) {
			// An unknown or zero size shows a full bar, which matches the 100% text below.
			progress.setMax(10000);
			progress.setProgress(10000);
		} else if (size <= Integer.MAX_VALUE) {
			progress.setMax((int)size);
			progress.setProgress((int)complete);
		} else {
			// Example: size 5,000,000,000 with 3,000,000,000 done gives max 2 and progress 1, so
			// the bar moves in coarse steps at this scale.
			int scaledProgress = (int)(complete / Integer.MAX_VALUE);
			int scaledMax = (int)(size / Integer.MAX_VALUE);
			progress.setMax(scaledMax);
			progress.setProgress(scaledProgress);
		}
		
		double sizeDouble = size;
		double completeDouble = complete;
		
		TextView percentView = (TextView) convertView.findViewById(ViewIds.percent);
		if (size > 0) {
			// Multiplies before dividing in long arithmetic. Example: 512 of 2048 bytes gives
			// 51200 / 2048 = 25%.
			percentView.setText(Integer.toString((int)(complete * 100 / size)) + "%");
		} else {
			percentView.setText("100%");
		}
		
		// Decide whether to display bytes, KB or MB as appropriate.
		String unit = "B";
		// Units step at 1024, so 1536 bytes is 1.5 KB and 3,145,728 bytes is 3 MB. The unit is
		// chosen from the size alone, and the completed amount is shown in that same unit.
		if (sizeDouble >= 1024) {
			unit = "KB";
			completeDouble /= 1024.0;
			sizeDouble /= 1024.0;
			if (sizeDouble >= 1024) {
				unit = "MB";
				completeDouble /= 1024.0;
				sizeDouble /= 1024.0;
			}
		}
		// Format the size and the completed amount in the chosen unit.
		String sizeText = "";
		String completeText = "";
		
		if (unit.equals("B")) {
			// Simple formatting code for bytes.
			sizeText = "" + size;
			completeText = "" + complete;
		} else {
			// For KB or MB, use a decimal formatter to display fractional units.
			DecimalFormat decimalFormat = new DecimalFormat("#.#");
			// "#.#" shows at most one decimal and drops a trailing zero, so 3.0 prints as 3.
			sizeText = decimalFormat.format(sizeDouble);
			completeText = decimalFormat.format(completeDouble);
		}
		
		TextView numberView = (TextView) convertView.findViewById(ViewIds.number);		
		numberView.setText(completeText + " / " + sizeText + " " + unit);
				
		TextView statusView = (TextView) convertView.findViewById(ViewIds.status);
		
		// Grey by default; the failed and unknown cases switch it to red.
		int textColor = 0xff808080;
		int statusCode = downloadStatus.getStatus();
		String sStatus = null;
		boolean showProgress = true;
		
		// Only code 4 leaves sStatus null, which hides the status line and shows the progress
		// layout; every other case hides the progress layout.
		switch (statusCode) {
			case DownloadStatus.DLS_PENDING:
				sStatus = sizeText + " " + unit + " - Queued";
				showProgress = false;
				break;
			case 2:
				sStatus = sizeText + " " + unit + " - Pending";
				showProgress = false;
				break;
			case 3:
				showProgress = false;
				// A paused row shows the recorded error text as its reason.
				sStatus = "Paused: " + downloadStatus.getError();
				break;
			case 4:
				showProgress = true;
				break;				
			case DownloadStatus.DLS_COMPLETE:
				showProgress = false;	// Hide the progress info when the download is complete.
				sStatus = sizeText + " " + unit + " - Complete";
				break;
			case DownloadStatus.DLS_FAILED:
				showProgress = false;
				sStatus = "Failed: " + downloadStatus.getError();
				textColor = 0xffff3333;
				break;
			default:					
				sStatus = "Unknown Status: " + statusCode;
				showProgress = false;
				textColor = 0xffff3333;
		}
		if (sStatus != null) {
			statusView.setText(sStatus);
			statusView.setTextColor(textColor);
			statusView.setVisibility(View.VISIBLE);
		} else {
			statusView.setVisibility(View.GONE);
		}
		
		View progressLayout = convertView.findViewById(ViewIds.progressLayout);
		if (showProgress) {
			progressLayout.setVisibility(View.VISIBLE);
		} else {
			progressLayout.setVisibility(View.GONE);
		}
		
		return convertView;
	}
}
