package com.dalralia.android.common.adl.ui.oauth;

import com.dalralia.android.common.adl.ui.web.UrlOverrideHandler;

/**
 * A URL handler that only handles the redirect URL.
 */
class RedirectHandler implements UrlOverrideHandler {

	/**
	 * The OAuth flow page being visible.
	 */
	final OAuthActivity activity;

	/**
	 * Create the handler for the given activity.
	 */
	RedirectHandler(OAuthActivity activity) {
		this.activity = activity;
	}

	/**
	 * When the URL being loaded matches the redirect URL, don't actually
	 * perform that load action, and instead let the activity handle the
	 * redirect.
	 * 
	 * @see com.dalralia.android.common.adl.ui.web.UrlOverrideHandler#shouldOverrideUrl(java.lang.String)
	 */
	@Override
	public boolean shouldOverrideUrl(String url) {
		boolean handled;
		// A prefix match also catches redirects with query strings such as "?code=...". Returning
		// true keeps the web view from loading that URL.
		if (url.startsWith(activity.authFlow.getConfig().getRedirectUri())) {
			activity.handleRedirect(url);
			handled = true;
		} else {
			handled = false;
		}
		return handled;
	}

}
