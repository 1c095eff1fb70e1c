package com.dalralia.android.common.adl.ui.web;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ListLayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.ui.imageloader.ImageLoader;
import com.dalralia.android.common.util.ErrorMessages;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shows a web page in a WebView: the "url" (GET, or POST of its query when "method" is "post") or
 * the given "html" with "baseUrl". Native links, HTTP auth and back through the web history are
 * handled by WebViewController and AdlWebViewClient.
 */
public class WebActivity extends BaseActivity {

	private WebViewController webController;
	private String url;
	private String html;
	private String baseUrl;
	private String method;
	private boolean enableSharing;

	/**
	 * Hides the content and shows the message in its place; onCreate uses it for any failure.
	 */
	private void showError(String message) {
		findViewById(ViewIds.content).setVisibility(View.GONE);
		View error = findViewById(ViewIds.error);
		TextView text = (TextView) findViewById(ViewIds.error_message);
		error.setVisibility(View.VISIBLE);
		text.setText(message);
	}

	/**
	 * Adds the user's account, app, applet, mobile, email and device (when addUserParams is set)
	 * and the "extraParams" query to the url.
	 */
	private String buildUrl(String url, boolean addUserParams, String extraParams) throws UnsupportedEncodingException {
		// Every value is URL-encoded as UTF-8, and a missing one is sent as an empty parameter.
		if (addUserParams) {
			String account = AdlApplication.getInstance().getConfig().getParam("fmaccount");
			String app = AdlApplication.getInstance().getConfig().getParam("fmapp");
			String applet = AdlApplication.getInstance().getConfigProvider() != null
					? AdlApplication.getInstance().getConfigProvider().getShortName() : null;
			String email = AdlApplication.getInstance().getProfile().getString("email", null);
			String mobile = AdlApplication.getInstance().getProfile().getString("mobile", null);
			url = url + (url.contains("?") ? "&" : "?")
					+ "account=" + URLEncoder.encode(account != null ? account : "", "utf-8")
					+ "&app=" + URLEncoder.encode(app != null ? app : "", "utf-8")
					+ "&applet=" + URLEncoder.encode(applet != null ? applet : "", "utf-8")
					+ "&mobile=" + URLEncoder.encode(mobile != null ? mobile : "", "utf-8")
					+ "&email=" + URLEncoder.encode(email != null ? email : "", "utf-8")
					+ "&device_type=android"
					+ "&is_tablet=" + (ImageLoader.isLargeScreen(this) ? "1" : "0");
		}
		// An empty or null extraParams adds nothing; a given one is appended as it is, without
		// encoding.
		if (extraParams != null && !extraParams.equals("")) {
			url = url + (url.contains("?") ? "&" : "?") + extraParams;
		}
		return url;
	}

	private void loadPage() {
		// Given html wins over the url; without a baseUrl the url serves as the base.
		if (html != null) {
			webController.loadHtml(html, baseUrl != null ? baseUrl : url);
		} else if (method != null && method.equalsIgnoreCase("post")) {
			// The query of the url is sent as the form body.
			int q = url.indexOf('?');
			String postUrl = q < 0 ? url : url.substring(0, q);
			String postData = q < 0 ? "" : url.substring(q + 1);
			webController.postUrl(postUrl, false, true, postData);
		} else {
			webController.loadGet(url, false, true, null);
		}
	}

	/**
	 * Package-private, as WebDoneClickListener calls it.
	 */
	final void done() {
		// AutoFormActivity closes itself on this result.
		setResult(1001);
		finish();
	}

	@Override
	public int getLayoutId() {
		return LayoutResourceIds.web;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The controller gets every result, whatever its request code.
		webController.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back goes through the web history first; the activity closes when there is none left.
		if (webController == null || !webController.goBack()) {
			if (webController != null) {
				// Stops a page still loading before the screen closes.
				webController.stopLoading();
			}
			finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		// Only called for changes the activity handles itself; the web container is laid out again
		// for the new size.
		findViewById(ViewIds.webContainer).requestLayout();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any failure here, such as in the url encoding, shows the error view instead of a page.
		try {
			Intent intent = getIntent();
			CharSequence title = intent.getCharSequenceExtra("title");
			url = intent.getStringExtra("url");
			html = intent.getStringExtra("html");
			baseUrl = intent.getStringExtra("baseUrl");
			method = intent.getStringExtra("method");
			enableSharing = intent.getBooleanExtra("enableSharing", false);
			String adlScreen = intent.getStringExtra("adlScreen");

			if (title != null) {
				setTitle(title);
			}
			// The title bar stays unless the extra is given as false.
			if (!intent.getBooleanExtra("showTitleBar", true)) {
				ActionBar actionBar = getActionBar();
				if (actionBar != null) {
					actionBar.hide();
				}
			}
			// Tracked only with a title, since the title names the screen.
			if (intent.getBooleanExtra("track", false) && title != null) {
				AdlApplication.getInstance().createTracker().trackScreen(title.toString());
			}

			Screen screen = null;
			// Without a config provider or screen name, the controller gets a null screen and a
			// null settings prefix.
			if (adlScreen != null && AdlApplication.getInstance().getConfigProvider() != null) {
				screen = AdlApplication.getInstance().getConfigProvider().findScreen(adlScreen);
			}

			if (url != null) {
				// Trimmed before the params are added, so surrounding blanks do not end up in the
				// middle of the url.
				url = url.trim();
				url = buildUrl(url, intent.getBooleanExtra("addUserParamsToUrl", false),
						intent.getStringExtra("extraParams"));
			}

			View doneButton = findViewById(ViewIds.doneButton);
			if (intent.getBooleanExtra("showDoneButton", false)) {
				doneButton.setVisibility(View.VISIBLE);
				doneButton.setOnClickListener(new WebDoneClickListener(this));
			} else {
				doneButton.setVisibility(View.GONE);
			}

			WebView webView = (WebView) findViewById(ViewIds.webView);
			ProgressBar progress = (ProgressBar) findViewById(ViewIds.progress);
			// As the other web screens do, the screen's settings prefix names its OAuth settings.
			webController = new WebViewController(this, webView, progress, screen, screen != null ? screen.getParam("param-prefix") : null);
			// Set only when the extra is given, so the controller's own default holds otherwise.
			if (intent.hasExtra("skipRedirectsOnBack")) {
				webController.setSkipRedirectsOnBack(intent.getBooleanExtra("skipRedirectsOnBack", false));
			}
			// A native://close in a web page opened from another web page closes that one too.
			webController.setCloseWithResult(intent.getBooleanExtra("propagateNativeClose", false));

			// After a restore the page comes back through onRestoreInstanceState, so it is not
			// loaded again here.
			if (savedInstanceState == null) {
				loadPage();
			}
		} catch (Exception e) {
			showError(ErrorMessages.messageFor(e));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(ListLayoutResourceIds.web, menu);
		// Sharing needs both the flag and a url; a screen showing only html has nothing to send.
		menu.findItem(ViewIds.menu_shareViaEmail).setVisible(enableSharing && url != null);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webController != null) {
			webController.loadBlankPage();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == ViewIds.menu_refresh) {
			// Refresh repeats the first request, POST data included, not the page the WebView is
			// on now; a null controller means onCreate failed.
			if (webController != null) {
				loadPage();
			}
		} else if (item.getItemId() == ViewIds.menu_shareViaEmail) {
			// Sends the full url, with any added user params.
			AdlApplication.getInstance().getActivityRouter().sendEmail(this, getTitle().toString(), url, "web");
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The controller is null when onCreate failed before making it, so every lifecycle call
		// checks it.
		if (webController != null) {
			webController.pause();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (webController != null) {
			webController.restoreState(savedInstanceState);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (webController != null) {
			webController.resume();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The controller's state goes with the activity's, so onRestoreInstanceState can bring the
		// page back.
		super.onSaveInstanceState(outState);
		if (webController != null) {
			webController.saveState(outState);
		}
	}
}
