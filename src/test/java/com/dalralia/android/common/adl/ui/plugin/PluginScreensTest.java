package com.dalralia.android.common.adl.ui.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.community.CommunityActivity;
import com.dalralia.android.common.adl.ui.home.HomeActivity;
import com.dalralia.android.common.adl.ui.knowledgbase.ViewArticleActivity;
import com.dalralia.android.common.adl.ui.plugin.form.FormPluginActivity;
import com.dalralia.android.common.adl.ui.plugin.message.MessagePluginActivity;
import com.dalralia.android.common.adl.ui.plugin.message.ViewMessageActivity;
import com.dalralia.android.common.adl.ui.plugin.search.SearchPluginActivity;
import com.dalralia.android.common.adl.ui.plugin.tree.TreePluginActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.stub.AppDriver;
import com.dalralia.stub.PluginService;
import com.dalralia.stub.StubServer;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** The plugin screens of the sample applet: knowledge base, leaderboard, trivia, community, messages. */
@RunWith(RobolectricTestRunner.class)
public class PluginScreensTest {

	private AppDriver app;
	private StubServer server;

	/**
	 * The server is started before the driver, so the sign-in has a server to reach.
	 */
	@Before
	public void start() throws Exception {
		server = StubServer.start();
		app = new AppDriver();
		app.signIn();
	}

	/** As the system's search box does: starts the screen's searchable activity with the query. */
	private Activity search(String query) {
		// The query is sent back to the class of the current screen. APP_DATA carries the url,
		// title and adlScreen it reloads from, and a missing extra goes in as null.
		Activity screen = app.current();
		Bundle appData = new Bundle();
		appData.putString("url", screen.getIntent().getStringExtra("url"));
		appData.putString("title", screen.getTitle().toString());
		appData.putString("adlScreen", screen.getIntent().getStringExtra("adlScreen"));
		app.open(new Intent(Intent.ACTION_SEARCH).setClass(screen, screen.getClass())
				.putExtra(SearchManager.QUERY, query).putExtra(SearchManager.APP_DATA, appData));
		return app.settle();
	}

	/** Picks the choice of the spinner that follows the given text. */
	private void choose(String label, String choice) {
		List<View> views = AppDriver.findAll(app.window(), View.class);
		// Checks every spinner from the label on, not just the nearest. A choice missing from the
		// nearest spinner can therefore match a later question's spinner.
		for (int i = views.indexOf(find(views, label)); i < views.size(); i++) {
			if (views.get(i) instanceof Spinner) {
				Spinner spinner = (Spinner) views.get(i);
				for (int p = 0; p < spinner.getCount(); p++) {
					if (String.valueOf(spinner.getItemAtPosition(p)).equals(choice)) {
						spinner.setSelection(p);
						return;
					}
				}
			}
		}
		throw new AssertionError("No choice " + choice + " after " + label);
	}

	/**
	 * Returns the first TextView whose text equals the given text exactly. contentEquals also
	 * matches styled text.
	 */
	private static View find(List<View> views, String text) {
		for (View view : views) {
			if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
				return view;
			}
		}
		throw new AssertionError("No " + text);
	}

	/** As the tab host does on a tap on a tab: shows the tab's activity. */
	private Activity openTab(String tag) {
		// Fails with a ClassCastException unless the current screen is a tab screen.
		TabActivity tabs = (TabActivity) app.current();
		ShadowTabHost host = Shadow.extract(tabs.getTabHost());
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getSpecByTag(tag));
		app.open(spec.getContentAsIntent());
		return app.settle();
	}

	/**
	 * The launched intent is a chooser, and the intent the user picks from sits in EXTRA_INTENT.
	 */
	private static Intent chosen(Intent chooser) {
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void knowledgeBaseBrowsesCategoriesAndOpensAnArticle() {
		app.tap("Knowledge Base");
		app.waitFor(TreePluginActivity.class);
		// The screen title comes last in the texts.
		assertEquals(Arrays.asList("Routers", "Setting up and resetting routers", "Accounts", "Sign-in and passwords", "Knowledge Base"), app.texts());

		app.tap("Routers");
		app.waitFor(TreePluginActivity.class);
		assertTrue(app.texts().containsAll(Arrays.asList("Wireless", "Q: How do I reset my router?",
				"Category: Routers\nA: Hold the reset button for ten seconds.")));

		app.tap("Q: How do I reset my router?");
		ViewArticleActivity article = app.waitFor(ViewArticleActivity.class);
		String html = shadowOf((WebView) article.findViewById(ViewIds.web)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("<h3>Routers</h3>") && html.contains("Hold the reset button on the back for ten seconds"));
	}

	@Test
	public void knowledgeBaseSearchFindsAnswersOnlyForTheQueryTyped() {
		app.tap("Search Answers");
		app.waitFor(SearchPluginActivity.class);
		// nothing is searched before the user types a query
		assertEquals(Arrays.asList("Search Answers"), app.texts());

		search("channel");
		assertTrue(app.texts().containsAll(Arrays.asList("1 results for \"channel\"", "Q: Why does the Wi-Fi drop in the evening?",
				"Category: Routers > Wireless\nA: Neighbouring networks crowd the channel; pick another channel on the router.")));

		app.tap("Show All");
		assertEquals(Arrays.asList("Search Answers"), app.texts());
	}

	@Test
	public void askingAQuestionPostsItWithTheChosenCategory() {
		app.tap("Ask Support");
		app.waitFor(FormPluginActivity.class);
		choose("Category", "Wireless");
		app.type("Question", "Can I extend the range with a second router?");
		app.tap("Submit");

		// There are two spaces before "Thank you", as the screen shows it.
		assertEquals("Your question has been successfully submitted.  Thank you.", ShadowToast.getTextOfLatestToast());
		app.waitFor(HomeActivity.class);
		Map<String, String> asked = PluginService.questions().get(0);
		assertEquals("Can I extend the range with a second router?", asked.get("content"));
		// The category is posted as its id, not its label: Wireless goes out as rubrik 2.
		assertEquals("2", asked.get("rubrik"));
	}

	@Test
	public void aFormShowsItsValidationErrorAndPostsNothing() {
		app.tap("Ask Support");
		// Submit is tapped with the question empty.
		app.tap("Submit");
		app.waitFor(FormPluginActivity.class);
		assertTrue(app.texts().contains("You must enter a question"));
		assertTrue(PluginService.questions().isEmpty());
	}

	@Test
	public void leaderboardSumsThePointsOfTheListedGames() {
		app.tap("Leaderboard");
		app.waitFor(TreePluginActivity.class);
		// Bob's Oceans points do not count, and Cy, who played only Oceans, is not listed
		assertEquals(Arrays.asList("Points of the games Capitals and Rivers.", "Dee Lane", "dee\n40 points",
				"Ann Smith", "ann\n30 points", "Bob Jones", "bob\n30 points", "Leaderboard"), app.texts());
	}

	@Test
	public void triviaScoresTheAnswersSavesTheScoreAndOpensThePostSubmitPage() {
		app.tap("Play Game");
		app.waitFor(FormPluginActivity.class);
		choose("What is the capital of France?", "Paris");
		choose("What is the capital of Japan?", "Tokyo");
		// Toronto is wrong, so the URL carries a=2, and two right answers save a score of 20.
		choose("What is the capital of Canada?", "Toronto");
		app.tap("Submit");

		WebActivity page = app.waitFor(WebActivity.class);
		assertTrue(page.getIntent().getStringExtra("url"), page.getIntent().getStringExtra("url")
				.startsWith(server.baseUrl() + "/games/submitted/Capitals?a=2&m=15551234567"));
		assertEquals("20", AdlApplication.getInstance().getUserData().getProperty("Capitals"));
	}

	@Test
	public void triviaQuestionsComeFromTheUrlTheScreenNames() {
		app.tap("Rivers Quiz");
		app.waitFor(FormPluginActivity.class);
		assertTrue(app.texts().containsAll(Arrays.asList("Which river flows through Cairo?", "Nile", "Which river flows through Vienna?")));
	}

	@Test
	public void aGameAlreadyPlayedIsNotScoredAgain() {
		// A saved score for Capitals marks the game as played. That score must still read 30 after
		// the new result.
		AdlApplication.getInstance().saveSettings(java.util.Collections.singletonMap("Capitals", "30"), false);
		app.tap("Play Game");
		choose("What is the capital of France?", "Paris");
		app.tap("Submit");

		app.waitFor(FormPluginActivity.class);
		assertTrue(app.texts().toString(), app.texts().containsAll(Arrays.asList("Note:",
				"You got 2 of 3 right.\n\nYou have already played this game once!.\nSorry, you cannot resubmit.")));
		assertEquals("30", AdlApplication.getInstance().getUserData().getProperty("Capitals"));
	}

	@Test
	public void communityPostsAStoryThatTheStoriesListThenShows() {
		app.tap("Community");
		CommunityActivity community = app.waitFor(CommunityActivity.class);
		ShadowTabHost tabs = Shadow.extract(community.getTabHost());
		ShadowTabHost.ShadowTabSpec feedback = Shadow.extract(tabs.getSpecByTag("Feedback"));
		// The Feedback tab is only checked for its url and is never opened.
		assertTrue(feedback.getContentAsIntent().getStringExtra("url").endsWith("/community/feedback"));

		openTab("Post");
		app.tap("Submit");
		assertTrue(app.texts().contains("You must provide a war story"));
		app.type("Your story", "The projector ran on a car battery.");
		app.tap("Submit");
		assertTrue(app.texts().contains("Your war story has been submitted"));

		// After posting, the Community tab lists the new story first, under Ann, the signed-in
		// user.
		app.back();
		openTab("Community");
		app.waitFor(MessagePluginActivity.class);
		List<String> texts = app.texts();
		assertEquals("Ann Smith (ann)", texts.get(0));
		assertEquals("The projector ran on a car battery.", texts.get(1));
		assertTrue(texts.contains("Bob Jones (bob)"));
	}

	@Test
	public void messagesAreSearchedOpenedAndTheSenderCalledOrMailed() {
		app.tap("Messages");
		app.waitFor(MessagePluginActivity.class);
		search("coffee");
		assertTrue(app.texts().containsAll(Arrays.asList("1 results for \"coffee\"", "Dee Lane (dee)")));
		// Bob's message lacks the query, so it is left out.
		assertFalse(app.texts().contains("Bob Jones (bob)"));

		app.tap("Dee Lane (dee)");
		app.waitFor(ViewMessageActivity.class);
		assertTrue(app.texts().containsAll(Arrays.asList("A customer asked us to fix the coffee machine. We did.", "February 20, 2024, 4:30 PM")));
		app.tap("Call");
		// app.external holds intents in launch order: index 0 is the call chooser and index 1 the
		// mail chooser.
		assertEquals("tel:15556667777", chosen(app.external.get(0)).getData().toString());
		app.tap("E-mail");
		assertEquals("dee@acme.example", chosen(app.external.get(1)).getData().getSchemeSpecificPart());
	}

	@Test
	public void ownMessagesOfferNeitherCallNorMail() {
		app.tap("Community");
		openTab("Post");
		app.type("Your story", "Mine.");
		app.tap("Submit");
		// Two backs leave the tab screen for the screen that lists Messages.
		app.back();
		app.back();
		app.tap("Messages");
		app.tap("Ann Smith (ann)");
		app.waitFor(ViewMessageActivity.class);
		// Ann is the signed-in user, so her own message has no contact buttons.
		assertFalse(app.texts().contains("Call"));
		assertFalse(app.texts().contains("E-mail"));
	}
}
