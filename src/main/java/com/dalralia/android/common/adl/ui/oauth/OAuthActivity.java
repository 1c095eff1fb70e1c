package com.dalralia.android.common.adl.ui.oauth;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ListLayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.adl.ui.web.WebViewController;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;
import com.google.api.client.auth.oauth2.AuthorizationCodeResponseUrl;

import org.json.JSONObject;

/**
 * A base OAuth activity. Can be used to start either a download or view the web
 * URL.
 * 
 * 
 * Inputs:
 * <ul>
 * <li>oauthParams: (required) a JSON object of key/value pairs used to execute
 * the OAuth flow.
 * <li>title: Navigation bar title
 * <li>forceLogin: (optional) always show the login screen first.
 * </ul>
 * 
 * Results:
 * <ul>
 * <li>RESULT_CANCELED: The user pressed the back button.
 * </ul>
 * 
 * Errors are shown on this activity.
 */
public abstract class OAuthActivity extends BaseActivity {

	/**
	 * The log tag of this class.
	 */
	final static String logTag = LogUtil.tagFor(OAuthActivity.class);

	/**
	 * This value is true if the login page must be shown even when a stored
	 * credential exists.
	 */
	private boolean forceLogin;

	/**
	 * The webview helper object that facilitates all webview calls.
	 */
	private WebViewController webHelper;

	/**
	 * Created in onCreate. RedirectHandler reads it directly to match the redirect URI.
	 */
	OAuthClient authFlow;

	/**
	 * Called when the web view loads a URL that starts with the redirect URL.
	 * Exchanges the returned authorization code for an access token, or shows
	 * the returned error.
	 * 
	 * @param url
	 *            the redirect url.
	 */
	final void handleRedirect(String url) {
		AuthorizationCodeResponseUrl redirectResponse = new AuthorizationCodeResponseUrl(url);
		String authCode = redirectResponse.getCode();
		if (authCode != null) {
			// The exchange runs as a task; TokenExchangeStep then runs the action or shows the
			// error.
			runTask(new TokenExchangeStep(authFlow, authCode), "Authorizing");
		} else {
			// A redirect without a code carries an error. The description is appended when
			// present, e.g. "access_denied: User denied".
			String error = redirectResponse.getError();
			String info = redirectResponse.getErrorDescription();
			if (info != null) {
				error += ": " + info;
			}
			showError(error);
		}
	}

	/**
	 * Shows the OAuth login page in the web view.
	 */
	final void showLoginScreen() {
		try {
			showContent();
			LogUtil.verbose(logTag, "Displaying oauth login screen.");
			// Failures building or loading the authorization URL go to the error page instead of
			// propagating.
			webHelper.loadGet(authFlow.getAuthorizationUrl(), false, false, null);
		} catch (Exception ex) {
			showError(ErrorMessages.messageFor(ex));
		}
	}

	/**
	 * Run a check with the OAuth refresh token to see if a valid access token
	 * can be obtained.
	 */
	private void startAuthCheck() {
		runTask(new AuthCheckStep(authFlow), "Authorizing");
	}

	/**
	 * Given a general error message, display the page that suggests a retry is
	 * possible. This page is not intended for errors indicating the oauth ui
	 * configuration or implementation is broken.
	 * 
	 * @param errMsg
	 *            general error message that can be shown to the user.
	 */
	protected void showError(String errMsg) {
		// Inverse of showContent: hides the web view and shows the error page.
		View errorPage = findViewById(ViewIds.error);
		findViewById(ViewIds.content).setVisibility(View.GONE);
		TextView errorMessage = (TextView) findViewById(ViewIds.error_message);
		errorPage.setVisibility(View.VISIBLE);
		errorMessage.setText(errMsg);
	}

	@Override
	public int getLayoutId() {
		// requestWindowFeature only works before the content view is set, so this must run before
		// the layout is applied.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		return LayoutResourceIds.web_oauth;
	}

	/**
	 * Perform the desired action such as 'view URL' or 'make download request'
	 * with the oauth access code.
	 */
	protected abstract void runAuthorizedAction();

	/**
	 * Either show the login screen or run the action that requires the caller
	 * to be authorized by OAuth.
	 */
	protected void startAuthorization() {
		try {
			showContent();
			// forceLogin wins over any stored credential. A token that has not expired skips the
			// web view entirely.
			if (forceLogin || authFlow.needsLogin()) {
				showLoginScreen();
			} else if (authFlow.isAccessTokenExpired()) {
				// Run a quick check on the oauth refresh token if our
				// access token is not valid anymore. A spinner
				// should be shown while the refresh is running.
				startAuthCheck();
			} else {
				runAuthorizedAction();
			}
		} catch (Exception ex) {
			showError(ErrorMessages.messageFor(ex));
		}
	}

	public OAuthClient getAuthFlow() {
		return authFlow;
	}

	/**
	 * Show the web content and hide the error page.
	 */
	protected void showContent() {
		View errorPage = findViewById(ViewIds.error);
		View webContainer = findViewById(ViewIds.content);
		webContainer.setVisibility(View.VISIBLE);
		errorPage.setVisibility(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		webHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back first walks the web view history. Only when there is none left does the activity
		// cancel.
		if (!webHelper.goBack()) {
			webHelper.stopLoading();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * Notify the WebView that the layout dimensions might have changed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		View webContainer = findViewById(ViewIds.webContainer);
		webContainer.requestLayout();
	}

	/**
	 * Read the intent extras, set up the web view and the OAuth flow, then
	 * start authorization.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Intent intent = getIntent();
			String title = intent.getStringExtra("title");
			String oauthParams = intent.getStringExtra("oauthParams");
			forceLogin = intent.getBooleanExtra("forceLogin", false);
			if (title != null) {
				setTitle(title);
			}
			// Starts cookie syncing so cookies set by the login page are kept.
			CookieSyncManager.getInstance().startSync();
			// Configure and run the web view.
			WebView webView = (WebView) findViewById(ViewIds.content);
			webHelper = new WebViewController(this, webView, null, null, null);
			webHelper.setProgressVisible(true);
			webHelper.setUrlHandler(new RedirectHandler(this));

			// A malformed oauthParams value throws here, and the error page is shown instead of
			// authorizing.
			JSONObject oAuthFields = new JSONObject(oauthParams);
			OAuthConfig config = new OAuthConfig(oAuthFields);
			authFlow = new OAuthClient(config);

			startAuthorization();
		} catch (Exception ex) {
			showError(ErrorMessages.messageFor(ex));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(ListLayoutResourceIds.web_auth, menu);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Guarded because onCreate can fail before webHelper is assigned.
		if (webHelper != null) {
			webHelper.loadBlankPage();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		if (item.getItemId() == ViewIds.menu_refresh) {
			// Refresh reruns the whole decision, so it may show the login page, refresh the token
			// or run the action again.
			startAuthorization();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onPause() {
		super.onPause();
		webHelper.pause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Web view state travels with the activity state in both directions.
		webHelper.restoreState(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		webHelper.resume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		webHelper.saveState(outState);
	}
}
