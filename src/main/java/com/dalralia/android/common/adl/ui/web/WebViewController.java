/*
 * Sets up a WebView for an ADL screen and routes page loads through an optional OAuth step. The
 * constructor configures settings, installs the chrome client, the web client and the download and
 * touch listeners, and starts cookie sync. loadGet and postUrl wrap a URL in a WebPageLoader and
 * pass it to processRequest. processRequest may park it in pendingRequest while an OAuth screen
 * runs, and onActivityResult replays it when that screen returns. pause, resume, saveState and
 * restoreState are meant to be called from the host activity's matching lifecycle callbacks.
 */
package com.dalralia.android.common.adl.ui.web;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.adl.ui.activity.BaseListActivity;
import com.dalralia.android.common.adl.ui.activity.BaseTabActivity;
import com.dalralia.android.common.adl.ui.download.DownloadLauncher;
import com.dalralia.android.common.adl.ui.oauth.OAuthClient;
import com.dalralia.android.common.adl.ui.oauth.OAuthConfig;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.MediaUtil;
import com.dalralia.android.common.util.ServiceException;
import com.dalralia.android.common.util.StringUtils;

public class WebViewController {

	final static private String TAG = LogUtil.tagFor(WebViewController.class);

	private Activity activity;
	/**
	 * Prefix for setting keys read from the screen, for example "x-" gives the key
	 * "x-oauth-clientid"; null or empty means no OAuth.
	 */
	private String paramPrefix;
	private Screen adlSettings;
	private boolean backDisabled;

	/**
	 * Package-private so WebTouchListener can pass it to the web client.
	 */
	WebView webView;
	AdlWebViewClient webClient;
	private BrowserChromeClient chromeClient;
	/**
	 * Null unless a non-empty prefix resolves to a non-empty client id, so callers must check
	 * hasOAuthSession first.
	 */
	private OAuthClient oauthSession;

	/**
	 * Holds the request deferred while the OAuth screen runs; onActivityResult replays it from
	 * here.
	 */
	private WebPageLoader pendingRequest;
	private WebCallback reloadCallback;

	@SuppressLint("NewApi")
	public WebViewController(Activity activity, WebView webView,
			ProgressBar titleProgress, Screen adlSettings, String paramPrefix)
			throws ServiceException {
		this.activity = activity;
		this.webView = webView;
		this.adlSettings = adlSettings;
		this.paramPrefix = paramPrefix;

		// Both the prefix and the resolved client id must be non-empty before an OAuth client is
		// built from the screen settings and the prefix.
		if (paramPrefix != null && !paramPrefix.equals("")) {
			String clientId = AdlApplication.getInstance().resolveSetting(
					paramPrefix + "oauth-clientid", adlSettings);

			if (clientId != null && !clientId.equals("")) {
				oauthSession = new OAuthClient(new OAuthConfig(adlSettings,
						paramPrefix));
			}
		}

		// adlSettings may be null, and then back navigation stays enabled; only the exact value
		// "1" disables it.
		String disableBack = adlSettings != null ? adlSettings.getParam("disable-browser-back")
				: null;
		backDisabled = (disableBack != null && disableBack.equals("1"));

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Settings are applied before the clients are attached, so pages never load with the
		// default settings.
		configureSettings(webView.getSettings());

		chromeClient = new BrowserChromeClient(activity, titleProgress);
		webView.setWebChromeClient(chromeClient);

		webClient = new AdlWebViewClient(activity, adlSettings);
		webView.setWebViewClient(webClient);

		webView.setDownloadListener(new WebDownloadListener(this));
		webView.setOnTouchListener(new WebTouchListener(this));

		// Sync runs from construction on; pause stops it and resume starts it again.
		CookieSyncManager.getInstance().startSync();

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			CookieManager cookieManager = CookieManager.getInstance();
			// Third-party cookies need an explicit opt-in per WebView from Lollipop on, so
			// sessions that pass through other domains keep their cookies.
			cookieManager.setAcceptThirdPartyCookies(webView, true);
		}
	}

	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	@SuppressWarnings("deprecation")
	private void configureSettings(WebSettings webSettings) {
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webSettings.setBuiltInZoomControls(true);

		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);

		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setDomStorageEnabled(true);

		// Set cache size to 5 MB
		Context context = activity.getApplicationContext();
		// Mode 0 is a private app directory, which getDir creates if it does not yet exist.
		String appCachePath = context.getDir("appcache", 0).getPath();
		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCacheMaxSize(5 * 1024 * 1024); // 5MB
		webSettings.setAppCachePath(appCachePath);

		String databasePath = context.getDir("databases", 0).getPath();
		webSettings.setDatabaseEnabled(true);
		webSettings.setDatabasePath(databasePath);

		String geoPath = context.getDir("geolocation", 0).getPath();
		// Geolocation is turned on only when the permission is granted and the device's location
		// services are on.
		boolean locEnabled = context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED;
		if (locEnabled) {
			if (!isLocationEnabled(context)) {
				locEnabled = false;
			}
		}
		webSettings.setGeolocationEnabled(locEnabled);
		webSettings.setGeolocationDatabasePath(geoPath);

		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Lets HTTPS pages load some HTTP content, matching the more lenient behaviour of
			// older WebView versions.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}

	}

	private void runTask(BackgroundTask task, String msg) {
		// Tasks run through the hosting ADL activity; a host of any other type throws, so the
		// token renewal path needs one of these three activity types.
		if (activity instanceof BaseActivity) {
			((BaseActivity) activity).runTask(task, msg);
		} else if (activity instanceof BaseListActivity) {
			((BaseListActivity) activity).runTask(task, msg);
		} else if (activity instanceof BaseTabActivity) {
			((BaseTabActivity) activity).runTask(task, msg);
		} else {
			throw new java.lang.IllegalStateException(
					"Activity is not an ADL Activity");
		}
	}

	/**
	 * Loads a request, first routing it through OAuth authorization when the session lacks a
	 * credential or, with triggerExpiration, through token renewal when it has one. A request
	 * deferred for the OAuth screen is kept in pendingRequest and replayed from onActivityResult.
	 */
	void processRequest(WebPageLoader request,
			boolean triggerAuthPrompt, boolean triggerExpiration) {

		// Cleared first, so a stale request is not replayed after a later OAuth result.
		pendingRequest = null;

		if (hasOAuthSession()) {
			if (!getOAuthSession().hasCredential()) {
				// Without a credential and with no prompt allowed, control falls through and the
				// page loads without authorization.
				if (triggerAuthPrompt) {
					pendingRequest = request;
					Intent oauthIntent = getOAuthSession()
							.createAccessTokenIntent(activity);
					// This request code must match the OAuth case in onActivityResult.
					activity.startActivityForResult(oauthIntent,
							1700224514);
					return;
				}
			} else if (triggerExpiration) {
				// With a refresh token the error-handler task renews an expired token under an
				// "Authorizing" dialog; without one the user is asked to authorize again.
				if (!getOAuthSession().isRefreshTokenMissing()) {
					runTask(
							new TokenRenewalTask(this, request),
							"Authorizing");
					return;
				} else if (triggerAuthPrompt) {
					pendingRequest = request;
					Intent oauthIntent = getOAuthSession()
							.createAccessTokenIntent(activity);
					activity.startActivityForResult(oauthIntent,
							1700224514);
					return;
				}
			}
		}

		request.load(this, webView);
	}

	private boolean isLocationEnabled(Context context) {
		boolean enabled = true;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// Starts at OFF, so a missing setting counts as location disabled.
			int locationMode = Settings.Secure.LOCATION_MODE_OFF;
			try {
				locationMode = Settings.Secure.getInt(
						context.getContentResolver(), Settings.Secure.LOCATION_MODE);
			} catch (Settings.SettingNotFoundException e) {
				LogUtil.verboseWithCause(TAG, "Error reading location mode", e);
			}

			enabled = (locationMode != Settings.Secure.LOCATION_MODE_OFF);
		} else {
			// this was deprecated in API level 19
			String locationProviders = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

			// Before KitKat an empty or null provider list means location is off.
			enabled = !TextUtils.isEmpty(locationProviders);
		}

		return enabled;
	}

	/********************** public methods ***********************/

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each case matches a request code used to start an activity for result; unknown codes are
		// ignored.
		switch (requestCode) {
		case 1700224513:
			// File upload dialog from HTML form
			chromeClient.handleFileChooserResult(requestCode, resultCode, data);
			break;
		case 1700224515:
			// Result 2 closes this activity, passing result 2 upward only when close-with-result
			// is set; any other result returns to the topmost back target.
			if (resultCode == 2) {
				if (webClient.getCloseWithResult()) {
					activity.setResult(2);
				}
				activity.finish();
			} else {
				webClient.goToTopmostBackTarget(webView);
			}
			break;
		case 1700224516:
			webClient.goToTopmostBackTarget(webView);
			break;
		case 1700224514:
			// OAuth request permission from user
			if (resultCode == Activity.RESULT_CANCELED) {
				// Oauth session canceled
				activity.finish();
				break;
			}

			if (pendingRequest != null) {
				// Replays only when a request was pending, the result is 1001 and a credential now
				// exists. Both triggers are false so the replay cannot reopen OAuth. Every other
				// case, including success with nothing pending, shows the toast.
				if (resultCode == 1001 && getOAuthSession().hasCredential()) {
					processRequest(pendingRequest, false, false);
					break;
				}
			}

			Toast.makeText(activity, "Access Denied", Toast.LENGTH_LONG)
					.show();

			break;
		default:
			break;
		}
	}

	public void saveState(Bundle outState) {
		// The WebView and the history share one bundle, and restoreState reads them back in the
		// same order.
		webView.saveState(outState);
		webClient.saveHistoryState(outState);
	}

	public void restoreState(Bundle savedInstanceState) {
		webView.restoreState(savedInstanceState);
		webClient.restoreHistoryState(savedInstanceState);
	}

	public void setReloadCallback(WebCallback callback) {
		reloadCallback = callback;
	}

	public void setSkipRedirectsOnBack(boolean skipRedirectsOnBack) {
		webClient.setSkipRedirectsOnBack(skipRedirectsOnBack);
	}

	public void setCloseWithResult(boolean closeWithResult) {
		webClient.setCloseWithResult(closeWithResult);
	}

	public void setForceNewActivity(boolean forceNewActivity) {
		webClient.setForceNewActivity(forceNewActivity);
	}

	public void setSkipFormResubmitConfirm(boolean skipFormResubmitConfirm) {
		webClient.setSkipFormResubmitConfirm(skipFormResubmitConfirm);
	}

	public void setProgressVisible(boolean progressVisible) {
		chromeClient.setUseActivityProgress(progressVisible);
	}

	public void setUrlHandler(UrlOverrideHandler handler) {
		webClient.setUrlFilter(handler);
	}

	public void recordHistory() {
		webClient.recordHistory(webView);
	}

	public void clearHistoryWhenLoaded() {
		webClient.clearHistoryWhenLoaded(webView);
	}

	public void pause() {
		CookieSyncManager.getInstance().stopSync();
		webView.onPause();
	}

	public void resume() {
		CookieSyncManager.getInstance().startSync();
		webView.onResume();

		// The flag is cleared before retrying, so one pending reload fires only once; a reload
		// callback, if set, replaces the plain reload.
		if (webClient.getReloadPending()) {
			clearReloadPending();
			if (reloadCallback != null) {
				reloadCallback.onRetry();
			} else {
				webView.reload();
			}
		}
	}

	public void loadBlankPage() {
		webView.loadUrl("about:blank");
	}

	public boolean goBack() {
		// When back is disabled this returns false without touching the history.
		return backDisabled ? false : webClient.goBack(webView);
	}

	public void stopLoading() {
		webView.stopLoading();
	}

	public void loadGet(String url, boolean clearHistory,
			boolean recordEntry, String postData) {
		// Both triggers are on, so a missing or expired credential may open the OAuth screen
		// before the page loads.
		processRequest(new WebPageLoader(HttpMethod.GET, url,
				clearHistory, recordEntry, postData), true, true);
	}

	public void postUrl(String url, boolean clearHistory,
			boolean recordEntry, String postData) {
		processRequest(new WebPageLoader(HttpMethod.POST, url,
				clearHistory, recordEntry, postData), true, true);
	}

	public void loadHtml(String doc, String baseUrl) {
		String htmlData;

		// The check is case-sensitive. For example "<p>Hi</p>" gets wrapped in a full page with
		// the escaped activity title and an optional stylesheet link, while a document written
		// with "<HTML>" would be wrapped too.
		if (doc.indexOf("<html>") < 0) {
			String androidCssUrl = AdlApplication.getInstance().getConfig()
					.getParam("androidcss");
			String cssStyle = "";
			if (androidCssUrl != null) {
				cssStyle = "<link type=\"text/css\" rel=\"stylesheet\" href=\""
						+ androidCssUrl + "\"/>";
			}
			htmlData = "<html>\n"
					+ "<head>\n"
					+ "<meta charset=\"utf-8\">\n"
					+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"/>\n"
					+ cssStyle + "<title>"
					+ StringUtils.escape((String) activity.getTitle())
					+ "</title>\n" + "</head>\n" + "<body>\n" + doc + "\n"
					+ "</body>\n" + "</html>\n";
		} else {
			htmlData = doc;
		}

		resetProgress();
		// Clearing the reload flag keeps a later resume from reloading over the inline content.
		clearReloadPending();
		webView.loadDataWithBaseURL(baseUrl, htmlData, "text/html", "utf-8",
				null);
	}

	public String getParamPrefix() {
		return paramPrefix;
	}

	public boolean isNetworkAvailable() {
		return MediaUtil.isConnected();
	}

	public void clearReloadPending() {
		webClient.clearReloadPending();
	}

	public void handleDownload(String url, String userAgent,
			String contentDisposition, String mimetype, long contentLength) {
		LogUtil.verbose(TAG, "Web.onDownloadStart: url=\"" + url
				+ "\", userAgent=\"" + userAgent + "\", contentDisposition=\""
				+ contentDisposition + "\", mimeType=\"" + mimetype
				+ "\", contentLength=" + contentLength);

		String title = (String) activity.getTitle();
		String filename = "";
		// Only a quoted filename is taken. For example, attachment; filename="report.pdf" yields
		// "report.pdf", which also becomes the title. An unquoted name or empty quotes leaves the
		// filename empty and the activity title in place.
		if (contentDisposition != null) {
			String nameAttr = "filename=\"";
			int nameAttrOffset = contentDisposition.indexOf(nameAttr);
			if (nameAttrOffset >= 0) {
				int filenameStart = nameAttrOffset + nameAttr.length();
				int filenameEnd = contentDisposition.indexOf("\"",
						filenameStart);
				if (filenameEnd > filenameStart) {
					filename = contentDisposition.substring(filenameStart,
							filenameEnd);
					title = filename;
				}
			}
		}

		DownloadLauncher.startDownload(activity, url, filename, title, null,
				true, mimetype, "web", 0, true, null, 0L,
				3,
				contentLength, -1);
	}

	public boolean hasOAuthSession() {
		return oauthSession != null;
	}

	/**
	 * Returns null when hasOAuthSession is false.
	 */
	public OAuthClient getOAuthSession() {
		return oauthSession;
	}

	public Screen getAdlSettings() {
		return adlSettings;
	}

	public void resetProgress() {
		// Sets the chrome client's progress back to zero before inline HTML loads.
		chromeClient.setProgressValue(0);
	}

}
