package com.dalralia.android.common.adl.ui.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.webkit.WebView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.util.StringUtils;
import com.dalralia.stub.AppDriver;
import com.dalralia.stub.StubServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The setup screens of the start: app choice, update prompt, web sign-in, sign-up, licence code. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

	private AppDriver app;
	private StubServer server;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		app = new AppDriver();
	}

	/** The start as far as the credentials screen of app Field. */
	private void openField() {
		// Field is picked from the account's list of apps.
		app.launch();
		app.type("Account", "acme");
		app.tap("Continue");
		app.tap("Field");
		app.waitFor(EditCredentialsActivity.class);
	}

	/** The start of app Lite, whose version file names a newer version, as far as its update prompt. */
	public static void openLite(AppDriver app) {
		// Public and static so other tests can start from the same update prompt.
		app.launch();
		app.type("Account", "acme");
		app.tap("Continue");
		app.tap("Lite");
		app.waitFor(UpdateAppActivity.class);
	}

	/**
	 * What the browser engine does with a form the page shows: posts it to the page's URL and, when
	 * the server redirects, gives the redirect to the WebView's client. Returns the page when
	 * there is no redirect.
	 */
	public static String submitWebForm(WebView webView, String form) throws Exception {
		// The form goes to the last URL the WebView loaded, as a form without an action would.
		String[] reply = http("POST", shadowOf(webView).getLastLoadedUrl(), form);
		// reply[1] is the Location header, which only a redirect passes to the client.
		if (reply[1] != null) {
			shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, reply[1]);
		}
		// The body is returned even when there was a redirect.
		return reply[2];
	}

	/** Status, Location and body of a request to the stand-in, as a browser would send it. */
	static String[] http(String method, String url, String form) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so the Location header reaches the caller.
		connection.setInstanceFollowRedirects(false);
		connection.setRequestMethod(method);
		if (form != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Statuses of 400 and up put the body on the error stream, where getInputStream would
		// throw.
		try (InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream()) {
			// Either stream may be null when there is no body.
			if (in != null) {
				in.transferTo(body);
			}
		}
		// Index 0 is the status, 1 is Location or null, and 2 is the body as UTF-8.
		return new String[] {String.valueOf(connection.getResponseCode()), connection.getHeaderField("Location"), body.toString("UTF-8")};
	}

	@Test
	public void theAppsOfTheAccountAreListedSearchedAndThePickedOneStarts() {
		app.launch();
		app.type("Account", "acme");
		app.tap("Continue");
		SetAccountAppActivity list = app.waitFor(SetAccountAppActivity.class);
		assertTrue(app.texts().containsAll(Arrays.asList("Field", "Lite")));

		// The search the system hands to the screen.
		list.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "LI"));
		app.settle();
		assertTrue(app.texts().contains("1 results for \"LI\""));
		assertFalse(app.texts().contains("Field"));
		app.tap("Show All");
		assertTrue(app.texts().containsAll(Arrays.asList("Field", "Lite")));

		// Lite is loaded: its version file asks for an update.
		app.tap("Lite");
		app.waitFor(UpdateAppActivity.class);
		assertTrue(app.texts().get(0).startsWith("A newer version of Lite is out."));
	}

	@Test
	public void anAccountWithOneAppGoesOnWithItWithoutTheList() {
		app.launch();
		// An account with one app skips the list and opens that app's sign-in.
		app.type("Account", "solo");
		app.tap("Continue");
		app.waitFor(WebAuthActivity.class);
		assertEquals("Lite", AdlApplication.getInstance().getConfig().getName());
	}

	@Test
	public void anEmptyAccountComesBackToTheAccountScreen() {
		app.launch();
		// Blanks count as empty, so the screen stays.
		app.type("Account", "  ");
		app.tap("Continue");
		app.waitFor(EditAccountActivity.class);
		// This compares every text, so any error message would also fail it.
		assertEquals(Arrays.asList("Account", "Continue", "MobileForce"), app.texts());
	}

	@Test
	public void theUpdatePromptOpensTheUpdateOrGoesOnLater() {
		openLite(app);
		app.tap("Update Now");
		Intent update = app.external.get(app.external.size() - 1);
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertTrue(update.getDataString().endsWith("/files/mobileforce.apk"));

		// The next start asks again; later goes on to Lite's web sign-in.
		app.launch();
		// Update Now is not remembered, so the next launch asks again.
		app.waitFor(UpdateAppActivity.class);
		app.tap("Later");
		app.waitFor(WebAuthActivity.class);
	}

	@Test
	public void webSignInTakesTheUserFromTheRedirectIntoTheInitialization() throws Exception {
		openLite(app);
		app.tap("Later");
		WebView webView = (WebView) app.waitFor(WebAuthActivity.class).findViewById(ViewIds.webView);
		assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/auth/acme/Lite/signin"));

		// A wrong password gets a page back, not a redirect, so the screen stays.
		assertTrue(submitWebForm(webView, "mobile=15551234567&password=wrong").contains("The mobile number or password is wrong."));
		app.settle();
		app.waitFor(WebAuthActivity.class);

		// The redirect carries the user into initialization, which fills the profile and user
		// data.
		submitWebForm(webView, "mobile=15551234567&password=secret");
		app.waitFor(EditLicenseActivity.class);
		assertEquals("15551234567", AdlApplication.getInstance().getProfile().getString("mobile", null));
		assertEquals("ann@acme.example", AdlApplication.getInstance().getProfile().getString("email", null));
		assertEquals("Ann Smith", AdlApplication.getInstance().getUserData().getUserName());
		assertTrue(AdlApplication.getInstance().isAuthenticated());
	}

	@Test
	public void signUpRegistersTheUserAtTheAuthenticationUrl() throws Exception {
		openField();
		app.type("Mobile Number", "15551234567");
		app.type("Password", "other");
		app.tap("Sign Up");
		app.waitFor(EditCredentialsActivity.class);
		assertTrue(app.texts().contains("This mobile number is already registered."));

		app.type("Mobile Number", "15557654321");
		app.tap("Sign Up");
		app.waitFor(EditLicenseActivity.class);
		assertTrue(AdlApplication.getInstance().isAuthenticated());
		String contact = http("GET", server.baseUrl() + "/api/acme/contacts/15557654321", null)[2];
		// The server stores a hash of the mobile number followed by the password, not the password
		// itself.
		assertTrue(contact, contact.contains("<key>password</key><value>" + StringUtils.hash("15557654321other") + "</value>"));
	}

	@Test
	public void passwordResetAtTheAuthenticationSiteLetsTheNewPasswordIn() throws Exception {
		openField();
		app.tap("Reset Password");
		Intent reset = app.waitFor(InitWebActivity.class).getIntent();
		String url = reset.getStringExtra("url");
		assertTrue(url.endsWith("/auth/acme/Field"));
		assertTrue(http("GET", url, null)[2].contains("Reset Password"));
		// Posted straight to the server, as the reset page would post it.
		http("POST", url, "action=reset&mobile=15551234567&password=newer");
		app.back();

		app.type("Mobile Number", "15551234567");
		app.type("Password", "newer");
		app.tap("Sign In");
		app.waitFor(EditLicenseActivity.class);
	}

	@Test
	public void changeAccountOpensTheAccountScreen() {
		openField();
		app.tap("Change Account");
		app.waitFor(EditAccountActivity.class);
		// The account screen keeps the current account filled in.
		assertTrue(app.texts().contains("acme"));
	}

	@Test
	public void aLicenceCodeIsSentAndItsRefusalShown() {
		openField();
		app.type("Mobile Number", "15551234567");
		app.type("Password", "secret");
		app.tap("Sign In");
		app.waitFor(EditLicenseActivity.class);

		app.tap("Enter Licence Code");
		// OK with no code is refused before any check is made.
		app.tap("OK");
		assertTrue(app.texts().contains("No licence code was given."));
		app.tap("Enter Licence Code");
		app.type("Licence code", "ABC-123");
		app.tap("OK");
		app.waitFor(EditLicenseActivity.class);
		assertTrue(app.texts().contains("The licence code ABC-123 is not valid."));
		assertFalse(AdlApplication.getInstance().isLicensed());

		app.tap("Request Licence");
		Intent mail = app.external.get(app.external.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
		// The request mail goes to the account's admin address and names the user's mobile.
		assertEquals("admin@acme.example", mail.getData().getSchemeSpecificPart());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("15551234567"));

		app.tap("Quit");
		assertTrue(app.current().isFinishing());
	}
}
