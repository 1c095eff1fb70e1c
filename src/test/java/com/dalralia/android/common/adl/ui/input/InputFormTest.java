package com.dalralia.android.common.adl.ui.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalralia.android.common.adl.ui.autoform.AutoFormActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.stub.AppDriver;
import com.dalralia.stub.StubServer;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The form engine job, through the Survey screen's form of every field type. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class InputFormTest {

	private AppDriver app;

	@Before
	public void openSurvey() throws Exception {
		StubServer.start();
		app = new AppDriver();
		app.signIn();
		app.tap("Survey");
		app.waitFor(AutoFormActivity.class);
	}

	private void assertShows(String... texts) {
		// On failure, the message is app.describe(), so the screen's contents show up in the
		// report.
		assertTrue(app.describe(), app.texts().containsAll(Arrays.asList(texts)));
	}

	/** The first view of the class after the label (a required one's "*" aside). */
	private <T extends View> T after(String label, Class<T> cls) {
		// The result depends on the order findAll lists the views. Once the label is seen, the
		// first later view of the class is returned, whichever field it belongs to.
		List<View> views = AppDriver.findAll(app.current().getWindow().getDecorView(), View.class);
		boolean seen = false;
		for (View v : views) {
			// Only a trailing "*" and the spaces before it are dropped: "Your Name *" matches
			// "Your Name".
			if (v instanceof TextView && ((TextView) v).getText().toString().replaceFirst("\\s*\\*$", "").equals(label)) {
				seen = true;
			} else if (seen && cls.isInstance(v)) {
				return cls.cast(v);
			}
		}
		// Throwing AssertionError makes a missing widget fail the test like any other assert.
		throw new AssertionError("No " + cls.getSimpleName() + " after " + label);
	}


	@Test
	public void everyFieldTypeShowsItsLabelAndValue() {
		assertShows("Tell us about your last visit", "About you", "Your Name *", "PIN", "Email", "Phone", "Web Site",
				"Visits", "1", "Total", "0.0", "Rating", "3", "Newsletter", "Call me back", "Visit type", "In shop",
				"Come again?", "Yes", "No", "Party", "One", "Two", "More", "Liked", "Select Items", "Day", "Dec 1, 2026",
				"Time", "10:30:00 AM", "Follow up", "Set Date", "Set Time", "Your answers stay with us.",
				"We read every answer.", "Receipt", "No file chosen", "Choose File", "Send");
		// The reason field starts hidden while the rating shows 3.
		assertFalse(app.describe(), app.texts().contains("What went wrong?"));
		// Only checks that an image follows the last note; after() throws if there is none.
		after("We read every answer.", ImageView.class);
	}

	@Test
	public void rulesMarkEachFieldAndBlockTheSubmit() {
		app.tap("Send");
		// An empty required field is enough to block Send.
		assertShows("Please correct the errors below", "You must specify a value");
		app.type("Your Name", "A");
		app.type("PIN", "12");
		app.type("Email", "ann@");
		app.type("Web Site", "http://exa mple");
		app.type("Visits", "25");
		app.type("Tip", "x");
		app.tap("Send");
		// The form stays on AutoFormActivity while any rule fails.
		app.waitFor(AutoFormActivity.class);
		assertShows("Value cannot be less than 2 characters long", "Value cannot be less than 4 characters long",
				"Value must be a valid email address.", "Value is not a valid URL.", "Value must be at most 20",
				"Value is not a number");
		app.type("Your Name", "Ann Smith with a name well over thirty");
		// The name is cut to its first 30 characters.
		assertShows("Ann Smith with a name well ove");
	}

	@Test
	public void expressionsUpdateTheFormAsValuesChange() {
		app.type("Spend", "40");
		app.type("Tip", "10");
		// Expressions are recalculated only once the driver settles.
		app.settle();
		// The expected 44.0 comes from the Survey form's own Total expression and changes with it.
		assertEquals("44.0", after("Total", TextView.class).getText().toString());

		// The shown rating is progress plus one: progress 0 shows "1", and "rating: 1" is what
		// gets submitted.
		after("Rating", SeekBar.class).setProgress(0);
		app.settle();
		assertShows("1", "What went wrong?");
		after("Rating", SeekBar.class).setProgress(4);
		app.settle();
		// Progress 4 shows 5, which hides the reason field again.
		assertFalse(app.describe(), app.texts().contains("What went wrong?"));
	}

	@Test
	public void eachWidgetsChoiceIsSubmitted() {
		app.type("Your Name", "Ann");
		after("Rating", SeekBar.class).setProgress(0);
		app.settle();
		app.type("What went wrong?", "Slow service");
		// Each click ticks the box, and a ticked box is submitted as 1.
		after("Newsletter", CompoundButton.class).performClick();
		after("Call me back", CompoundButton.class).performClick();
		app.tap("No");
		app.tap("More");

		app.tap("Select Items");
		AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = choices.getListView();
		// Positions 0 and 2 are Staff and Range. They are submitted as their values "staff,range",
		// not their labels.
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(2), 2, 2);
		choices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.settle();
		assertShows("• Staff\n• Range");

		app.tap("Set Date");
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at zero, so 0 is January. The picker shows "Jan 15, 2027" and
		// submits 2027-01-15T00:00:00Z.
		date.updateDate(2027, 0, 15);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.settle();
		assertShows("Jan 15, 2027");

		// Index 1 is submitted as "online".
		after("Visit type", Spinner.class).setSelection(1);
		app.tap("Choose File");
		Intent chooser = app.external.get(0);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("image/*", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
		// the picker answers with the chosen file
		shadowOf(app.current()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/receipt.jpg")));
		app.settle();
		assertShows("content://media/receipt.jpg");

		app.tap("Send");
		// Send is followed by a confirmation, answered with Submit.
		app.tap("Submit");
		String html = app.waitFor(WebActivity.class).getIntent().getStringExtra("html");
		// Day and Time keep their initial values. "source: app" is sent without any visible field.
		for (String answer : new String[] {"rating: 1", "reason: Slow service", "newsletter: 1", "callback: 1",
				"visit: online", "again: no", "size: 3", "liked: staff,range", "day: 12/01/2026", "hour: 10:30:00",
				"when: 2027-01-15T00:00:00Z", "receipt: content://media/receipt.jpg", "source: app"}) {
			assertTrue(answer + " in " + html, html.contains("<li>" + answer + "</li>"));
		}
	}
}
