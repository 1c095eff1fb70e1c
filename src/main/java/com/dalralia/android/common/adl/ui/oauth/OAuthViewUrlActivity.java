package com.dalralia.android.common.adl.ui.oauth;

import android.content.Intent;

import com.dalralia.android.common.adl.ui.AdlApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Displays the web page associated with the given URL.
 * 
 * This activity displays an oauth-protected URL. The activity requires oauth
 * authentication as well as an URL of a page to visit. The access token is
 * passed along with the URL.
 * 
 * Inputs:
 * <ul>
 * <li>oauthParams: (required) a JSON object of key/value pairs used to execute
 * the OAuth flow.
 * <li>url: The URL of the page to visit.
 * <li>title: (optional) Page title to use.
 * <li>track, enableSharing, addUserParamsToUrl: (optional) flags, false by
 * default.
 * </ul>
 */
public class OAuthViewUrlActivity extends OAuthActivity {

	@Override
	protected void runAuthorizedAction() {
		try {
			Intent intent = getIntent();
			String pageTitle = intent.getStringExtra("title");
			String url = intent.getStringExtra("url");
			// Tracking defaults to false here, unlike in the download activity.
			boolean enableTracking = intent.getBooleanExtra("track", false);
			boolean allowSharing = intent.getBooleanExtra("enableSharing", false);
			boolean addUserParams = intent.getBooleanExtra("addUserParamsToUrl", false);
			// The token is URL-encoded into a ready-made query parameter, e.g.
			// "oauth-accesstoken=ab%2Fc".
			String accessTokenParam = "oauth-accesstoken=" + URLEncoder.encode(getAuthFlow().getAccessToken(), "UTF-8");
			AdlApplication.getInstance().getActivityRouter()
					.openUrlWithOptions(this, url, pageTitle, enableTracking, allowSharing, addUserParams, -1, accessTokenParam);
			finish();
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this branch is not expected to run.
			throw new RuntimeException(e);
		}
	}
}
