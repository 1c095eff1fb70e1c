package com.dalralia.android.common.adl.ui.web;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.MediaUtil;

import org.json.JSONException;

/**
 * This class extends WebViewClient, and adds additional features so that web pages
 * can interact with the application and return execution back to the calling activity.
 */
public class AdlWebViewClient extends WebViewClient {
	
	private static final String LOG_TAG = LogUtil.tagFor(AdlWebViewClient.class);
	
	/** The activity that owns the web view. */
	private Activity activity;
	
	/** The ADL screen config. */
	private Screen adlConfig;
	
	/** Whether the close command should set result code 2 on the activity before
	 * finishing it, so the calling activity can perform some action. */
	private boolean closeWithResult;
	
	private UrlOverrideHandler urlFilter;
	
	/** Whether currently loading page in web view is finished. */
	private boolean pageLoaded;
	
	private boolean clearHistoryPending;
	
	/** If true, URLs handled as web content are opened in a separate web activity
	 * instead of this web view. */
	private boolean forceNewActivity;
	
	/** Whether back command should go back to topmost back target (and ignore
	 * all intermediate redirects). */
	private boolean skipRedirectsOnBack; 
	
	private boolean skipFormResubmitConfirm;
	
	private boolean reloadPending;
	
	/** Whether back should reload the page. */
	private boolean reloadOnBack;
	
	private WebHistory history;
	
	/** Whether username and password was submitted for the HTTP auth request. */
	private boolean credentialsUsed;
	
	public AdlWebViewClient(Activity activity, Screen adlConfig) {
		this.activity = activity;
		this.adlConfig = adlConfig;
		pageLoaded = true; // no page is loading yet
		history = new WebHistory();
		clearHistoryPending = false;
		
		if (this.adlConfig != null) {
			String v = AdlApplication.getInstance().resolveSetting("reload-on-back", this.adlConfig);
			reloadOnBack = v != null && v.equals("1");
			v = AdlApplication.getInstance().resolveSetting("web-history-enable", this.adlConfig);
			skipRedirectsOnBack = v != null && v.equals("1");
		}
	}
	
	/** Writes the web history into the bundle as a JSON string. */
	public void saveHistoryState(Bundle destBundle) {
		
		try { destBundle.putString("adlWebViewClientHistory", history.toJson()); }
		catch (JSONException ex) { throw new RuntimeException(ex); }
	}
	
	public void restoreHistoryState(Bundle srcBundle) {
		
		try { history = new WebHistory(srcBundle.getString("adlWebViewClientHistory")); }
		catch (JSONException ex) { throw new RuntimeException(ex); }
	}

	public void recordHistory(WebView view) {
	
		history.syncWith(view.copyBackForwardList());
		history.markLastAsBackTarget();
	}
	
	public void clearHistoryWhenLoaded(WebView view) {
		
		if (pageLoaded) {
			view.clearHistory();
		} else {
			clearHistoryPending = true;
		}
	}
	
	private Dialog createSslErrorDialog(SslErrorHandler handler, SslError error) {
	
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("SSL Certificate Error");
		builder.setMessage(getSslErrorMessage(error));
		builder.setPositiveButton("Proceed Anyway", new SslProceedListener(this, handler));
		builder.setNegativeButton("Cancel", new SslCancelListener(this, handler));
		builder.setOnCancelListener(new SslDismissListener(this, handler));
		return builder.create();
	}
	
	private String getSslErrorMessage(SslError error) {
		
		String msg;
		switch (error.getPrimaryError()) {
		case SslError.SSL_DATE_INVALID :
			msg = "The date of the certificate is invalid."; break;
		case SslError.SSL_EXPIRED :
			msg = "The certificate has expired."; break;
		case SslError.SSL_IDMISMATCH :
			msg = "The hostname in the certificate does not match the server's hostname."; break;
		case SslError.SSL_NOTYETVALID :
			msg = "The certificate is not yet valid."; break;
		case SslError.SSL_UNTRUSTED :
			msg = "The certificate authority is not trusted."; break;
		default :
			msg = "The certificate is invalid.";
		}
		
		return msg;
	}
	
	public void setSkipRedirectsOnBack(boolean skipRedirectsOnBack) {
		this.skipRedirectsOnBack = skipRedirectsOnBack;
	}
	
	/**
	 * @param view The web view.
	 * @return True if back was performed from the web view component; false if
	 * 	web view has no more back target so caller likely should release control
	 *  back to the OS.
	 */
	public boolean goBack(WebView view) {
		
    	history.syncWith(view.copyBackForwardList());
    	if (skipRedirectsOnBack) {
    		int i = history.getBackSteps();
    		LogUtil.debug(LOG_TAG, "Web.goBack(" + i + ")");
    		if (i < 0 && view.canGoBackOrForward(i)) {
    			view.goBackOrForward(i);
    			return true;
    		} else {
    			return false;
    		}
    	} else {
    		LogUtil.debug(LOG_TAG, "Web.goBack(-)");
    		if (view.canGoBack()) {
    			view.goBack();
    			return true;
    		} else {
    			return false;
    		}
    	}
	}
	
	public void goToTopmostBackTarget(WebView view) {
		
    	history.syncWith(view.copyBackForwardList());
    	if (skipRedirectsOnBack) {
    		int i = history.rewindBack(false);
    		LogUtil.debug(LOG_TAG, "Web.goToTopmostBackTarget(" + i + ")");
    		if (i < 0 && view.canGoBackOrForward(i)) view.goBackOrForward(i);
    	} else {
    		LogUtil.debug(LOG_TAG, "Web.goToTopmostBackTarget(-)");
    	}
	}
	
	public void setSkipFormResubmitConfirm(boolean skipFormResubmitConfirm) {
		this.skipFormResubmitConfirm = skipFormResubmitConfirm;
	}
	
	public void setUrlFilter(UrlOverrideHandler urlFilter) {
		this.urlFilter = urlFilter;
	}
	
	public boolean getReloadPending() {
		return reloadPending;
	}
	
	public void clearReloadPending() {
		reloadPending = false;
	}
	
	public void setForceNewActivity(boolean forceNewActivity) {
		this.forceNewActivity = forceNewActivity;
	}
	
	public void setCloseWithResult(boolean closeWithResult) {
		this.closeWithResult = closeWithResult;
	}
	
	public boolean getCloseWithResult() {
		return closeWithResult;
	}
	
	@Override
	public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
		super.doUpdateVisitedHistory(view, url, isReload);
		history.syncWith(view.copyBackForwardList());
	}
	
	@Override
	public void onFormResubmission(WebView view, Message dontResend, Message resend) {
		
		if (skipFormResubmitConfirm) {
			resend.sendToTarget();
		} else {
			AlertDialog.Builder alert;
	        
	        alert = new AlertDialog.Builder(activity);
	        alert.setTitle("Confirm Form Resubmission");
	        alert.setMessage("The page you're trying to view contains data that has already been submitted (\"POSTDATA\").  If you resend the data, any action the form on the page carried out (such as a search or online purchase) will be repeated."); 
	        alert.setPositiveButton("Ok", new FormResubmitConfirmListener(this, resend)); 
	        alert.setNegativeButton("Cancel", new FormResubmitCancelListener(this, dontResend));
	        alert.setOnCancelListener(new FormResubmitDismissListener(this, dontResend));
	
	        alert.create().show();
		}
	}
        
	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
		LogUtil.debug(LOG_TAG, "Web.loadResource: " + url);
	}
	
	@Override
	public void onPageFinished(WebView view, String url) {
		
		super.onPageFinished(view, url);
		
		LogUtil.debug(LOG_TAG, "Web.pageFinished: " + url);
		
		if (clearHistoryPending) {
			view.clearHistory();
			clearHistoryPending = false;
		}
		
    	history.syncWith(view.copyBackForwardList());
		CookieSyncManager.getInstance().sync();
		
		pageLoaded = true;
	}
	
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		
		super.onPageStarted(view, url, favicon);
		
		LogUtil.debug(LOG_TAG, "Web.pageStarted: " + url);
		
    	history.syncWith(view.copyBackForwardList());
		if ((urlFilter != null) && urlFilter.shouldOverrideUrl(url)) {
			view.stopLoading();
		} else {
			pageLoaded = false;
			credentialsUsed = false;
		}
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		
		super.onReceivedError(view, errorCode, description, failingUrl);
		
		String msg = "Web Browser Error: error=" + errorCode
				+ ", desc=" + description
				+ ", url=" + failingUrl;
		LogUtil.error(LOG_TAG, msg);
	}
	
	/**
	 * When this callback is called, we attempt to submit the user's credentials if 
	 * they are in the user's profile as determined by the "auth-username-setting" 
	 * and "auth-password-setting" node parameters of the config and the host is that of
	 * the screen's page. Otherwise credentials
	 * saved in the web view are used, and as a last resort the user is asked for them.
	 */
	@Override
	public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler,
            String host, String realm) {
		
		String userSetting = null;
		String passSetting = null;
    	if (adlConfig != null) {
    		userSetting = adlConfig.getParam("auth-username-setting");
    		passSetting = adlConfig.getParam("auth-password-setting");
    	}
    	
		// Fall back to the config provider first, then to the application config.
		if (AdlApplication.getInstance().getConfigProvider() != null) {
			if (userSetting == null || userSetting.equals(""))
				userSetting = AdlApplication.getInstance().getConfigProvider().getProperty("auth-username-setting");
			if (passSetting == null || passSetting.equals(""))
				passSetting = AdlApplication.getInstance().getConfigProvider().getProperty("auth-password-setting");
		}
		
		if (userSetting == null || userSetting.equals(""))
			userSetting = AdlApplication.getInstance().getConfig().getParam("auth-username-setting");
		if (passSetting == null || passSetting.equals(""))
			passSetting = AdlApplication.getInstance().getConfig().getParam("auth-password-setting");
		
		String username = null;
		String password = null;
		if ((userSetting != null && !userSetting.equals("")) && 
				(passSetting != null && !passSetting.equals(""))) {
			
			// Figure out username and password field in the profile
	        String user = null;
	    	String pass = null;
	    	for (FormField f : AdlApplication.getInstance().getConfig().getExtraActions()) {
				if (userSetting.equals(f.getName())) {
					user = AdlApplication.getInstance().getProfile().getString(userSetting, f.getValue());
				} else if (passSetting.equals(f.getName())) {
					pass = AdlApplication.getInstance().getProfile().getString(passSetting, f.getValue());
				}
			}
	    	// The profile credentials go only to the host of the screen's own page.
	    	Uri screenUri = Uri.parse(adlConfig != null && adlConfig.getUrl() != null ? adlConfig.getUrl() : "");
	    	if (user != null && !user.equals("") && pass != null
	    			&& (host.equalsIgnoreCase(screenUri.getAuthority()) || host.equalsIgnoreCase(screenUri.getHost()))) {
	    		// Submit the profile credentials only once per page load.
				if (!credentialsUsed) {
		    		credentialsUsed = true;
		    		username = user;
		    		password = pass;
				}
	    	}
		}
		
		// As a last resort, use credentials saved in the web view for this host and realm.
		if ((username == null || password == null) && handler.useHttpAuthUsernamePassword() && view != null) {
			// A host given with a port is retried without the port.
			String[] authLogin = view.getHttpAuthUsernamePassword(host, realm);
			if (authLogin == null) {
				int portIdx = host.indexOf(':');
				if (portIdx >= 0) {
					String justHost = host.substring(0, portIdx);
					authLogin = view.getHttpAuthUsernamePassword(justHost, realm);
				}
			}
			if (authLogin != null && authLogin.length == 2) {
				username = authLogin[0];
				password = authLogin[1];
			}
		}
		
		if (username != null && password != null) {
			handler.proceed(username, password);
		} else {
			AuthDialog dlg = new AuthDialog(activity, host, realm);
			dlg.setSubmitCallback(new HttpAuthProceedCallback(this, handler));
			dlg.setCancelCallback(new HttpAuthCancelCallback(this, handler));
			dlg.show();
		}
	}
	
	/**
	 * If the SSL certificate is invalid, we notify the user and let her decide whether
	 * to proceed.
	 */
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		
		Dialog d = createSslErrorDialog(handler, error);
		d.show();
	}
	
	/**
	 * Native commands (close, gowebhistory, web) are handled here. Other URLs that the
	 * activity router does not treat as web content, judged by the URL and its mime type,
	 * are opened by the router; the rest are loaded into this web view or a new web activity.
	 */
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		boolean doOverride = true;
		
		LogUtil.debug(LOG_TAG, "Web.loadingUrl: " + url);
		
    	history.syncWith(view.copyBackForwardList());
    	
		boolean forceNewActivity = this.forceNewActivity;
		Uri u = Uri.parse(url);
		String u_scheme = u.getScheme().toLowerCase();
		
		if (u_scheme.equals("native") && u.getHost().equalsIgnoreCase("close")) {
			if (closeWithResult) activity.setResult(2);
			activity.finish();
		} else if (u_scheme.equals("native") && u.getHost().equalsIgnoreCase("gowebhistory")) {
			String p = u.getQueryParameter("np");
			int n = -1;
			if (p != null) {
				try { n = Integer.parseInt(p); }
				catch (Exception ex) {
					LogUtil.warning(LOG_TAG, "Parameter np is not an integer: " + p);
				}
			}
			if (n < 0) {
				// Go back n (< 0) pages.
				while (n < 0 && goBack(view)) n++;
				if (n < 0)
					activity.finish(); // exhausted back history
				doOverride = true;
			} else {
				view.goBackOrForward(n);
			}
		} else if ((urlFilter != null) && urlFilter.shouldOverrideUrl(url)) {
			// override the load
			doOverride = true;
		} else {
			String useUrl;
			String method = "get";
			boolean showHeaderBar = true;
			boolean reloadOnBack = false;
			boolean fromOpenWeb = false;
			boolean addEmailContacts = false;
			// A native://web?to=... command targets the URL given in "to" and
			// always opens it in a new web activity.
			if (u_scheme.equals("native") && u.getHost().equalsIgnoreCase("web")) {
				fromOpenWeb = true;
				useUrl = u.getQueryParameter("to");
				String show = u.getQueryParameter("headerbar-enable");
				if (show != null && show.equals("0")) showHeaderBar = false;
				String r = u.getQueryParameter("reloadOnBack");
				if (r != null && r.equals("1")) reloadOnBack = true;
				method = u.getQueryParameter("method");
				String a = u.getQueryParameter("add-email-contacts");
				if (a != null && a.equals("1")) addEmailContacts = true;
				if (reloadOnBack) reloadPending = true;
				u = Uri.parse(useUrl);
				forceNewActivity = true;
			} else {
				useUrl = url;
			}
			String mimeType = MediaUtil.mimeTypeOf(useUrl);
			if (AdlApplication.getInstance().getActivityRouter().shouldUseWebView(u, mimeType)) {
				if (forceNewActivity) {
					String title = (String) activity.getTitle();
					Intent i = new Intent(activity, WebActivity.class);
					i.putExtra("url", useUrl);
					i.putExtra("title", title);
					i.putExtra("track", false);
					i.putExtra("addUserParamsToUrl", false);
					i.putExtra("enableSharing", false);
					i.putExtra("showTitleBar", showHeaderBar);
					i.putExtra("skipRedirectsOnBack", skipRedirectsOnBack);
					i.putExtra("method", method);
					i.putExtra("addEmailContacts", addEmailContacts);
					i.putExtra("propagateNativeClose", !fromOpenWeb);
					if (adlConfig != null)
						i.putExtra("adlScreen", adlConfig.getKey());
					activity.startActivityForResult(i, 1700224515);
				} else {
					pageLoaded = false;
					doOverride = false;
				}
			} else {
				String title = (String) activity.getTitle();
				AdlApplication.getInstance().getActivityRouter().startUrlActivity(
						activity, useUrl, title,
						false, mimeType,
						1700224516, null);
			}
		}
		
		return doOverride;
	}
}
