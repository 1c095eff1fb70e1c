/*
 * Forwards every download the WebView starts, with all five details unchanged, to the owning
 * controller's handleDownload, which picks a file name and starts the download.
 */
package com.dalralia.android.common.adl.ui.web;

import android.webkit.DownloadListener;

class WebDownloadListener implements DownloadListener {

	final WebViewController owner;

	WebDownloadListener(final WebViewController owner) {
		this.owner = owner;
	}

	@Override
	public void onDownloadStart(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {

		this.owner.handleDownload(url, userAgent, contentDisposition, mimetype,
				contentLength);
	}

}
