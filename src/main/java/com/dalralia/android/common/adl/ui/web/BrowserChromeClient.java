package com.dalralia.android.common.adl.ui.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * Shows the page load progress on the given progress bar and, when asked, in the activity's
 * window progress; runs the file chooser of HTML forms (request code 1700224513).
 */
public class BrowserChromeClient extends WebChromeClient {

	private final Activity activity;
	private final ProgressBar progressBar;
	private boolean useActivityProgress;
	private ValueCallback<Uri[]> fileCallback;

	public BrowserChromeClient(Activity activity, ProgressBar progressBar) {
		this.activity = activity;
		this.progressBar = progressBar;
	}

	public void setUseActivityProgress(boolean useActivityProgress) {
		this.useActivityProgress = useActivityProgress;
	}

	/**
	 * @param progress 0 to 100; the progress bar hides at 100.
	 */
	public void setProgressValue(int progress) {
		// Example: a progress of 50 sets the window progress to 5000.
		if (useActivityProgress) {
			// The window progress runs from 0 to 10000.
			activity.setProgress(progress * 100);
		}
		if (progressBar != null) {
			progressBar.setProgress(progress);
			// Hidden at 100 and above, visible below, so a finished load removes the bar.
			progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		setProgressValue(newProgress);
	}

	@Override
	public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		// Only one chooser is tracked at a time: an earlier pending callback is answered with null
		// so it is not left waiting.
		if (fileCallback != null) {
			fileCallback.onReceiveValue(null);
		}
		fileCallback = filePathCallback;
		try {
			// The activity must hand the result to handleFileChooserResult, which does not look at
			// the request code.
			activity.startActivityForResult(fileChooserParams.createIntent(), 1700224513);
		} catch (ActivityNotFoundException e) {
			// No app can pick files: the callback is dropped and false tells the WebView that no
			// chooser was shown.
			fileCallback = null;
			return false;
		}
		return true;
	}

	public void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
		if (fileCallback != null) {
			fileCallback.onReceiveValue(FileChooserParams.parseResult(resultCode, data));
			// Cleared so the same callback is never answered twice.
			fileCallback = null;
		}
	}
}
