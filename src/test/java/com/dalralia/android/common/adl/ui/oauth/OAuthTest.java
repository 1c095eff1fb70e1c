package com.dalralia.android.common.adl.ui.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.dashboard.DashboardActivity;
import com.dalralia.android.common.adl.ui.home.SettingsHomeActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.stub.AppDriver;
import com.dalralia.stub.StubServer;
import com.google.api.client.auth.oauth2.StoredCredential;
import com.google.api.client.util.store.DataStore;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** OAuth 2 sign-in for the sample's "Partner Reports" screen, whose settings name the client. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OAuthTest.PostingWebView.class)
public class OAuthTest {

	/** The host's WebView also keeps what the app posts to it (Robolectric's keeps only GETs). */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * These keep only the latest post; each call overwrites them.
		 */
		String postedUrl;
		String postedData;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			postedUrl = url;
			// Decodes as UTF-8; a null body would throw here.
			postedData = new String(data, StandardCharsets.UTF_8);
		}
	}

	private AppDriver app;
	private StubServer server;
	private String reportsScreen;

	@Before
	public void start() throws Exception {
		server = StubServer.start();
		app = new AppDriver();
	}

	private WebView web() {
		Activity activity = app.current();
		// WebActivity's view is found by its webView id; the other screens use the content id.
		return (WebView) activity.findViewById(activity instanceof WebActivity ? ViewIds.webView : ViewIds.content);
	}

	/** Loads a page as the WebView would: its status and text. */
	private static String[] load(String url, String postData) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so a 302 hands back its Location for answer() to pass on.
		connection.setInstanceFollowRedirects(false);
		if (postData != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.getOutputStream().write(postData.getBytes(StandardCharsets.UTF_8));
		}
		int status = connection.getResponseCode();
		// For status 400 and up, getInputStream throws, so the error stream is read instead.
		byte[] body = (status < 400 ? connection.getInputStream() : connection.getErrorStream()).readAllBytes();
		// Returns [status, Location] for a 302 and [status, body] for anything else, including
		// other 3xx codes.
		return new String[] {String.valueOf(status), status == 302 ? connection.getHeaderField("Location") : new String(body, StandardCharsets.UTF_8)};
	}

	/** The user answers the authorization page shown in the WebView; its redirect goes to the WebView. */
	private void answer(String button) throws Exception {
		String page = shadowOf(web()).getLastLoadedUrl();
		// Posts the page's own query plus the pressed button. For example, "Allow" adds
		// "&allow=Allow".
		String redirect = load(page.replaceFirst("\\?.*", ""), Uri.parse(page).getEncodedQuery() + "&" + button.toLowerCase() + "=" + button)[1];
		// The redirect is handed to the app's WebViewClient as if the WebView had followed it,
		// which is where the app takes the code or the error.
		shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), redirect);
		app.settle();
	}

	private void signInToReports() throws Exception {
		app.signIn();
		app.tap("Partner Reports");
		app.waitFor(OAuthAccessTokenActivity.class);
		answer("Allow");
		// The screen id is kept so client() can read the same screen's OAuth settings.
		reportsScreen = app.waitFor(DashboardActivity.class).getIntent().getStringExtra("adlScreen");
	}

	private PostingWebView posted() {
		return Shadow.extract(web());
	}

	private OAuthClient client() throws Exception {
		// The "partner-" prefix is the same one used in the store name in expireToken; the two
		// must agree.
		return new OAuthClient(new OAuthConfig(AdlApplication.getInstance().getConfigProvider().findScreen(reportsScreen), "partner-"));
	}

	/** Time passes: the stored token reaches its expiry. */
	private static void expireToken() throws Exception {
		DataStore<StoredCredential> store = StoredCredential.getDefaultDataStore(new CacheDataStoreFactory("partner-oauthstore-"));
		// The key joins the account, app and mobile number used at sign-in.
		StoredCredential credential = store.get("acme_Field_15551234567");
		// Setting the expiry to now makes the next use refresh the token.
		store.set("acme_Field_15551234567", credential.setExpirationTimeMilliseconds(System.currentTimeMillis()));
	}

	private static String token(String query) {
		return Uri.parse("http://x/?" + query).getQueryParameter("oauth-accesstoken");
	}

	@Test
	public void signingInFromTheScreenAuthorizesItsRequests() throws Exception {
		app.signIn();
		app.tap("Partner Reports");
		app.waitFor(OAuthAccessTokenActivity.class);
		assertTrue(shadowOf(web()).getLastLoadedUrl().startsWith(server.baseUrl() + "/oauth/authorize?client_id=field-app&"));
		answer("Allow");

		app.waitFor(DashboardActivity.class);
		assertEquals(server.baseUrl() + "/oauth/reports", posted().postedUrl);
		// The token reaches the server as a form field of the POST.
		assertTrue(posted().postedData, posted().postedData.contains("&oauth-accesstoken="));
		String[] page = load(posted().postedUrl, posted().postedData);
		assertEquals("200", page[0]);
		assertTrue(page[1], page[1].contains("Signed in to field-app for reports, account acme-7."));
	}

	@Test
	public void aDeniedAccessOrAnUnknownCodeShowsTheServersError() throws Exception {
		app.signIn();
		app.tap("Partner Reports");
		answer("Deny");
		app.waitFor(OAuthAccessTokenActivity.class);
		assertTrue(app.texts().contains("access_denied: The user denied access"));

		// The code "forged" was never issued, so exchanging it fails on the server.
		shadowOf(web()).getWebViewClient().shouldOverrideUrlLoading(web(), "https://apps.vendor.example/mobileforce/oauth_redirect?code=forged");
		app.settle();
		assertTrue(app.texts().contains("invalid_grant: Unknown or used authorization code."));
	}

	@Test
	public void anExpiredTokenIsRefreshedAndARefusedRefreshAsksToSignInAgain() throws Exception {
		signInToReports();
		String first = token(posted().postedData);
		expireToken();
		app.open(client().createViewUrlIntent(app.current(), server.baseUrl() + "/oauth/reports", "Reports", true, true, false));
		app.waitFor(WebActivity.class);
		String url = shadowOf(web()).getLastLoadedUrl();
		// After the refresh, the new token is in the viewed URL's query.
		assertNotEquals(first, token(Uri.parse(url).getEncodedQuery()));
		assertEquals("200", load(url, null)[0]);
		// The stub turns away the replaced token with a 401.
		assertEquals("401", load(server.baseUrl() + "/oauth/reports?oauth-accesstoken=" + first, null)[0]);

		// the server forgets its tokens: the refresh is refused with invalid_grant
		StubServer.start();
		expireToken();
		app.open(client().createViewUrlIntent(app.current(), server.baseUrl() + "/oauth/reports", "Reports", true, true, false));
		// A refused refresh sends the user back to the authorize page.
		app.waitFor(OAuthViewUrlActivity.class);
		assertTrue(shadowOf(web()).getLastLoadedUrl().startsWith(server.baseUrl() + "/oauth/authorize?"));
	}

	@Test
	public void reopeningTheScreenUsesTheStoredTokenAndRefreshesItWhenExpired() throws Exception {
		signInToReports();
		String first = token(posted().postedData);
		// Reopening with a token that has not expired goes straight to the dashboard, with no
		// authorize page.
		app.back();
		app.tap("Partner Reports");
		app.waitFor(DashboardActivity.class);
		assertEquals(first, token(posted().postedData));

		expireToken();
		app.back();
		app.tap("Partner Reports");
		app.waitFor(DashboardActivity.class);
		String renewed = token(posted().postedData);
		assertNotEquals(first, renewed);
		assertEquals("200", load(server.baseUrl() + "/oauth/reports?oauth-accesstoken=" + renewed, null)[0]);
		assertEquals("401", load(server.baseUrl() + "/oauth/reports?oauth-accesstoken=" + first, null)[0]);

		// the server forgets its tokens: the refresh is refused with invalid_grant
		StubServer.start();
		expireToken();
		app.back();
		app.tap("Partner Reports");
		app.waitFor(OAuthAccessTokenActivity.class);
		assertTrue(shadowOf(web()).getLastLoadedUrl().startsWith(server.baseUrl() + "/oauth/authorize?"));
	}

	@Test
	public void urlsAreViewedAndDownloadedWithTheToken() throws Exception {
		signInToReports();
		app.open(client().createViewUrlIntent(app.current(), server.baseUrl() + "/oauth/reports", "Reports", true, true, false));
		app.waitFor(WebActivity.class);
		assertTrue(load(shadowOf(web()).getLastLoadedUrl(), null)[1].contains("Signed in to field-app"));

		Activity download = app.open(client().createDownloadUrlIntent(app.current(), server.baseUrl() + "/oauth/reports/summary.txt",
				null, "Summary", null, true, null, null, 0, true, 0L, 4, 0L));
		// The download screen starts another activity. The token travels in its extraParams, which
		// are joined to the URL as a query.
		Intent started = shadowOf(download).getNextStartedActivity();
		String[] file = load(started.getStringExtra("url") + "?" + started.getStringExtra("extraParams"), null);
		assertEquals("200", file[0]);
		assertTrue(file[1].contains("Units sold: 120"));
	}

	@Test
	public void signingOutInTheSettingsRemovesTheStoredCredential() throws Exception {
		signInToReports();
		assertTrue(client().hasCredential());
		app.back();
		app.tap("Settings");
		app.waitFor(SettingsHomeActivity.class);
		app.tap("Sign Out of Partner Reports");
		assertEquals("Signed out.", ShadowToast.getTextOfLatestToast());

		// With the credential gone, viewing a URL asks the user to authorize again.
		app.open(client().createViewUrlIntent(app.current(), server.baseUrl() + "/oauth/reports", "Reports", true, true, false));
		app.waitFor(OAuthViewUrlActivity.class);
		assertTrue(shadowOf(web()).getLastLoadedUrl().startsWith(server.baseUrl() + "/oauth/authorize?"));
	}
}
