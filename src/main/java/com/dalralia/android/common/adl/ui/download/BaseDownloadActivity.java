/*
 * Opens a file named by a URL from the launch intent. onCreate copies the intent extras into the
 * protected fields, fills in a missing filename and MIME type from the URL, and then does one of
 * two things. A file: URL goes straight to the subclass's onFileReady; any other URL starts a
 * DownloadTask through activityDelegate. The task reports back through showContent, showError,
 * showConfirmDialog, showViewOldDialog or onFileReady. The dialog buttons either call
 * startDownload(true) or finish the activity. startDownload copies the fields into the task, so
 * onCreate must have set them first.
 */
package com.dalralia.android.common.adl.ui.download;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.util.AttachmentFile;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.MediaUtil;

import java.io.File;

public abstract class BaseDownloadActivity extends BaseActivity {
	/**
	 * Also used by DownloadTask as its log tag.
	 */
	static final String TAG = LogUtil.tagFor(BaseDownloadActivity.class);
	protected String title;
	protected String description;
	protected String url;
	protected String filename;
	protected String mimeType;
	protected String sourceId;
	protected int preserve;
	protected boolean skipConfirm;
	protected String extraParams;
	protected long modified;
	protected int redownloadMode;
	protected long expectedSize;

	protected abstract void onFileReady(File file);

	protected abstract String getItemType();

	/**
	 * showContent and showError switch between the content and error views so that only one of the
	 * two is visible.
	 */
	protected void showContent() {
		findViewById(ViewIds.content).setVisibility(View.VISIBLE);
		findViewById(ViewIds.error).setVisibility(View.GONE);
	}

	protected void showError(String errorMsg) {
		findViewById(ViewIds.content).setVisibility(View.GONE);
		View errorView = findViewById(ViewIds.error);
		TextView textView = (TextView) findViewById(ViewIds.error_message);
		errorView.setVisibility(View.VISIBLE);
		textView.setText(errorMsg);
	}

	@Override
	public int getLayoutId() {
		return LayoutResourceIds.download_file;
	}

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		// Any exception while reading the extras or starting work is shown in the error view
		// instead of escaping onCreate.
		try {
			Intent intent = getIntent();
			title = intent.getStringExtra("title");
			description = intent.getStringExtra("descriptiom");
			url = intent.getStringExtra("url");
			filename = intent.getStringExtra("filename");
			mimeType = intent.getStringExtra("mimeType");
			sourceId = intent.getStringExtra("sourceId");
			preserve = intent.getIntExtra("preserve", 0);
			skipConfirm = intent.getBooleanExtra("skipConfirm", false);
			extraParams = intent.getStringExtra("extraParams");
			modified = intent.getLongExtra("modified", 0);
			// When the extra is absent this defaults to 4, which DownloadTask treats as asking
			// before replacing a stored copy with a newer one.
			redownloadMode = intent.getIntExtra("redownloadMode", 4);
			expectedSize = intent.getLongExtra("expectedSize", 0);
			if (title != null) {
				setTitle(title);
			}
			Uri uri = Uri.parse(url);
			if (filename == null || filename.equals("")) {
				filename = uri.getLastPathSegment();
			}
			if (mimeType == null) {
				mimeType = MediaUtil.mimeTypeOf(url);
			}

			// A file: URL is already local, so its path goes straight to onFileReady with no task
			// and no database lookup.
			if (uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("file")) {
				onFileReady(new AttachmentFile(uri.getPath()));
			} else {
				startDownload(false);
			}
		} catch (Exception e) {
			showError(ErrorMessages.messageFor(e));
		}
	}

	/**
	 * overridePolicy becomes the task's force flag. It is false on the first attempt and true when
	 * a dialog button confirms, which makes the task skip its confirm and view-old prompts.
	 */
	void startDownload(boolean overridePolicy) {
		try {
			activityDelegate.runTaskWithOptions(
					new DownloadTask(url, title, description, mimeType, sourceId, preserve, skipConfirm, extraParams, modified,
							redownloadMode, expectedSize, overridePolicy), "Downloading " + filename, true);
		} catch (Exception e) {
			showError(ErrorMessages.messageFor(e));
		}
	}

	void showViewOldDialog(File file) {
		buildViewOldDialog(file).show();
	}

	/**
	 * The positive button fetches the newer copy through startDownload(true); the negative button
	 * opens the stored file passed in here.
	 */
	private Dialog buildViewOldDialog(File file) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Update " + getItemType() + "?");
		builder.setMessage("There is a newer version available for this " + getItemType() + ".  Would you like to download it?");
		builder.setPositiveButton("Download New", new DownloadNewClickListener(this)).setNegativeButton("View Old",
				new ViewOldClickListener(this, file));

		return builder.create();
	}

	void showConfirmDialog() {
		buildConfirmDialog().show();
	}

	/**
	 * The Abort button cancels the dialog and finishes the activity, so nothing is downloaded.
	 */
	private Dialog buildConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Download " + getItemType() + "?");
		builder.setMessage("To view this " + getItemType() + ", it must downloaded onto your device.  This may take some time.");
		builder.setPositiveButton("Download", new DownloadNewClickListener(this)).setNegativeButton("Abort",
				new CancelClickListener(this));

		return builder.create();
	}
}
