package com.dalralia.android.common.adl.ui.oauth;

import android.content.Intent;

import com.dalralia.android.common.adl.ui.download.DownloadLauncher;
import com.dalralia.android.common.util.ErrorMessages;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.util.EntityUtils;

/**
 * Runs a download that uses OAuth to authorize the download manager to connect
 * to the URL.
 * 
 * This activity runs OAuth authorization and calls the download helper method
 * necessary to run the download.
 * 
 * Inputs:
 * <ul>
 * <li>oauthParams: (required) a JSON object of key/value pairs used to execute
 * the OAuth flow.
 * <li>All values needed by {@link DownloadLauncher#startDownload}
 * </ul>
 * 
 * Results:
 * <ul>
 * <li>RESULT_CANCELED: The user pressed the back button.
 * </ul>
 * 
 * Errors while starting the download are shown to the user on this activity.
 */
public class OAuthDownloadUrlActivity extends OAuthActivity {

	@Override
	protected void runAuthorizedAction() {
		try {
			Intent intent = getIntent();
			// Unpack the download params from the caller.
			String filename = intent.getStringExtra("filename");
			String title = intent.getStringExtra("title");
			String description = intent.getStringExtra("description");
			String url = intent.getStringExtra("url");

			// Tracking and skipping confirmation default to true here, unlike in
			// OAuthViewUrlActivity. redownloadMode defaults to 4.
			boolean trackClick = intent.getBooleanExtra("track", true);
			String mimeType = intent.getStringExtra("mimeType");
			String sourceId = intent.getStringExtra("sourceId");
			int preserve = intent.getIntExtra("preserve", 0);

			boolean skipConfirm = intent.getBooleanExtra("skipConfirm", true);
			long modified = intent.getLongExtra("modified", 0);
			int redownloadMode = intent.getIntExtra("redownloadMode", 4);
			long expectedFileSize = intent.getLongExtra("expectedSize", 0);

			// Serialize the authentication parameters.
			List<NameValuePair> authParams = new ArrayList<NameValuePair>();
			// The client adds its auth parameters, which are form-encoded into one string such as
			// "name=a+b&x=1" and passed as extraParams.
			getAuthFlow().addAuthParams(authParams);
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(authParams, "UTF-8");
			String extraParams = EntityUtils.toString(formEntity);
			DownloadLauncher.startDownload(this, url, filename, title, description, trackClick, mimeType,
					sourceId, preserve, skipConfirm, extraParams, modified, redownloadMode,
					expectedFileSize, -1);
			// Finishes only after the download is handed off. On failure the activity stays open
			// to show the error.
			finish();
		} catch (Exception ex) {
			showError(ErrorMessages.messageFor(ex));
		}
	}
}
