package com.dalralia.android.common.adl.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.web.WebViewController;
import com.dalralia.android.common.util.ErrorMessages;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * A web search screen: the query typed in is appended, URL-encoded, to the screen's url and the
 * result page is shown below.
 */
public class SearchWebActivity extends BaseActivity {

	private String url;
	private WebViewController webController;

	/**
	 * Replaces the content with the error message; used when setup in onCreate fails.
	 */
	private void showError(String message) {
		findViewById(ViewIds.content).setVisibility(View.GONE);
		View error = findViewById(ViewIds.error);
		TextView text = (TextView) findViewById(ViewIds.error_message);
		error.setVisibility(View.VISIBLE);
		text.setText(message);
	}

	final void search() {
		// A blank query loads nothing. The url must end so the encoded query can follow directly:
		// a url ending in "q=" with "a b" loads "...q=a+b".
		String query = ((EditText) findViewById(ViewIds.searchInput)).getText().toString().trim();
		if (!query.equals("")) {
			try {
				webController.loadGet(url + URLEncoder.encode(query, "utf-8"), false, true, null);
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported by Java, so this is not expected to throw.
				throw new RuntimeException(e);
			}
		}
	}

	@Override
	public int getLayoutId() {
		return LayoutResourceIds.search_web;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		webController.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Back first goes back in the web history; the activity closes only when there is none or
		// setup failed.
		if (webController == null || !webController.goBack()) {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Intent intent = getIntent();
			String title = intent.getStringExtra("title");
			url = intent.getStringExtra("url");
			String adlScreen = intent.getStringExtra("adlScreen");
			if (title != null) {
				setTitle(title);
			}
			Screen screen = adlScreen != null ? AdlApplication.getInstance().getConfigProvider().findScreen(adlScreen) : null;

			WebView webView = (WebView) findViewById(ViewIds.webView);
			webController = new WebViewController(this, webView, null, screen, null);
			findViewById(ViewIds.searchButton).setOnClickListener(new SearchWebClickListener(this));
		} catch (Exception e) {
			showError(ErrorMessages.messageFor(e));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webController != null) {
			webController.loadBlankPage();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (webController != null) {
			webController.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (webController != null) {
			webController.resume();
		}
	}
}
