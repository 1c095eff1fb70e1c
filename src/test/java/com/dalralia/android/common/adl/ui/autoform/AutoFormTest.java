package com.dalralia.android.common.adl.ui.autoform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.stub.AppDriver;
import com.dalralia.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The auto form job: load, fill, submit by the form's method, open the reply by its return type. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AutoFormTest {

	private AppDriver app;

	@Before
	public void startServer() throws Exception {
		StubServer.start();
		app = new AppDriver();
		app.signIn();
	}

	/**
	 * Opens the Survey form, fills in the name and sends it; the caller waits for the screen the
	 * reply opens.
	 */
	private void sendSurveyAs(String name) {
		app.tap("Survey");
		app.waitFor(AutoFormActivity.class);
		app.type("Your Name", name);
		app.tap("Send");
	}

	@Test
	public void fetchedFormIsPostedAndEachReplyOpensByItsReturnType() {
		sendSurveyAs("Ann");
		// The reply opens another AutoFormActivity, so the follow-up form is awaited as the same
		// activity class.
		app.waitFor(AutoFormActivity.class);
		assertEquals("Follow Up", app.current().getTitle());
		assertTrue(app.describe(), app.texts().contains("Thanks, Ann. Survey S101 is saved."));

		app.tap("Submit");
		// A reply that comes back as a page opens in WebActivity, with the markup passed in the
		// "html" extra.
		String html = app.waitFor(WebActivity.class).getIntent().getStringExtra("html");
		assertTrue(html, html.contains("<h3>Survey S101</h3>") && html.contains("<li>name: Ann</li>")
				&& html.contains("<li>fm_mobile: 15551234567</li>") && html.contains("We will reach you by email."));
	}

	@Test
	public void badRequestReplyShowsItsText() {
		sendSurveyAs("Ann");
		// Back returns to the filled survey form. Sending the same name again draws a bad-request
		// reply.
		app.back();
		app.waitFor(AutoFormActivity.class);
		app.tap("Send");
		app.waitFor(AutoFormActivity.class);
		// The bad-request text shows on the form that was sent, which keeps its title; no new
		// screen opens.
		assertEquals("Customer Survey", app.current().getTitle());
		assertTrue(app.describe(), app.texts().contains("Ann already sent a survey for 12/01/2026."));
	}

	@Test
	public void screensOwnFormIsSentByGet() {
		app.tap("Visit Note");
		app.waitFor(AutoFormActivity.class);
		app.tap("Submit");
		// An empty required field stops the submit and shows this text; the form is sent only once
		// Note has a value.
		assertTrue(app.describe(), app.texts().contains("You must specify a value"));
		app.type("Note", "Gate code 1234");
		app.tap("Submit");
		String html = app.waitFor(WebActivity.class).getIntent().getStringExtra("html");
		assertTrue(html, html.contains("<li>15551234567: Gate code 1234</li>"));
	}
}
