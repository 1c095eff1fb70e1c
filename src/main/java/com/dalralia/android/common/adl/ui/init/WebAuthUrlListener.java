/*
 * Decides which web view URLs the auth activity takes over: one containing any pre-redirect entry
 * reloads the configured start page, one starting with the redirect URL goes to onAuthRedirect,
 * and others return false.
 */
package com.dalralia.android.common.adl.ui.init;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.web.UrlOverrideHandler;

class WebAuthUrlListener implements UrlOverrideHandler
{
	final WebAuthActivity activity;
	
	WebAuthUrlListener(WebAuthActivity activity)
	{
		this.activity = activity;
	}
	
	public boolean shouldOverrideUrl(String url)
	{
		// Check to see if the URL is definitely already in the
		// pre-redirect pipeline
		boolean isPreRedirectUrl = false;

		for (String preRedirectUrl : activity.preRedirectUrls) {
			if (url.toLowerCase().contains(
					preRedirectUrl.toLowerCase())) {
				isPreRedirectUrl = true;
				break;
			}
		}
		
		// The pre-redirect check runs first, so a URL matching both rules reloads the start page;
		// that test ignores case, the redirect prefix test does not.
		if (isPreRedirectUrl)
		{
			// Reload the configured start page
			activity.webController.loadGet(AdlApplication.getInstance().getConfig().getUrl(), false, true, null);
			
			return true;
		}
		else if (url.startsWith(activity.redirectUrl))
		{
			WebAuthActivity.onAuthRedirect(activity, url);
			
			return true;
		}
		else
		{
			return false;
		}
	}
}
