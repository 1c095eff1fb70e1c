package com.dalralia.android.common.adl.ui.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.home.HomeActivity;
import com.dalralia.stub.AppDriver;
import com.dalralia.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test drives the app under Robolectric against the stub server, which is started again
 * before every test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private AppDriver app;

	@Before
	public void startServer() throws Exception {
		// Starting the stub again resets what it remembers, so tests do not see each other's
		// sign-ins.
		StubServer.start();
		app = new AppDriver();
	}

	/**
	 * Walks the account and credentials screens by hand so a test can choose the password. The
	 * account is always "acme" and the app always "Field".
	 */
	private void signInAs(String mobile, String password) {
		app.launch();
		app.type("Account", "acme");
		app.tap("Continue");
		app.tap("Field");
		app.type("Mobile Number", mobile);
		app.type("Password", password);
		app.tap("Sign In");
	}

	@Test
	public void knownAccountReachesHomeWithTheAppletsScreens() {
		app.signIn();
		app.waitFor(HomeActivity.class);
		assertTrue(app.texts().containsAll(java.util.Arrays.asList("Sales", "Team Space", "Configurator")));
	}

	@Test
	public void unknownAccountComesBackToTheAccountScreenWithItsError() {
		app.launch();
		app.type("Account", "nosuch");
		app.tap("Continue");
		app.waitFor(EditAccountActivity.class);
		assertTrue(app.texts().contains("The app of account 'nosuch' could not be found. Check the account name."));
	}

	@Test
	public void wrongPasswordKeepsTheCredentialsScreenWithItsMessage() {
		// The stub rejects "wrong" for this number but accepts "secret", as the licence test below
		// shows.
		signInAs("15551234567", "wrong");
		app.waitFor(EditCredentialsActivity.class);
		assertTrue(app.texts().contains("The sign-in details do not match this account. Please check them."));
		assertFalse(AdlApplication.getInstance().isAuthenticated());
	}

	@Test
	public void refusedLicenceShowsItsReasonAndKeepsLicensedFeaturesClosed() {
		signInAs("15551234567", "secret");
		EditLicenseActivity licence = app.waitFor(EditLicenseActivity.class);
		assertTrue(app.texts().contains("No licence is assigned to this user."));
		// With the licence refused, any feature check fails, even with a null feature, and shows
		// the demo-licence toast.
		assertFalse(AdlApplication.getInstance().checkLicenseFeature(licence, null));
		assertEquals("This feature is not available with the demo license.", ShadowToast.getTextOfLatestToast());

		// Without a licence Home has no session, so it goes back to the initialization.
		app.tap("Continue Without Licence");
		app.waitFor(EditCredentialsActivity.class);
		assertFalse(AdlApplication.getInstance().isSessionReady());
	}
}
