package com.dalralia.android.common.adl.ui.autoform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalralia.stub.AppDriver;
import com.dalralia.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AutoFormTest {

	private AppDriver app;

	@Before
	public void startServer() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = System.out;
		StubServer.start();
		app = new AppDriver();
		app.signIn();
	}

	private void p(String s) {
		System.out.println("SCREEN " + s + ": " + app.describe() + " TOAST " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@SuppressWarnings("unchecked")
	private <T extends android.view.View> T after(String label, Class<T> cls) {
		java.util.List<android.view.View> all = new java.util.ArrayList<>();
		walk(app.current().getWindow().getDecorView(), all);
		boolean seen = false;
		for (android.view.View v : all) {
			if (v instanceof android.widget.TextView && label.equals(((android.widget.TextView) v).getText().toString().replaceFirst("\\s*\\*$", ""))) seen = true;
			else if (seen && cls.isInstance(v)) return (T) v;
		}
		throw new AssertionError("no " + cls.getSimpleName() + " after " + label);
	}

	private void walk(android.view.View v, java.util.List<android.view.View> out) {
		out.add(v);
		if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) walk(((android.view.ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void explore2() {
		app.tap("Survey");
		after("Rating", android.widget.SeekBar.class).setProgress(0);
		app.settle();
		p("rating 1");
		app.type("What went wrong?", "Slow service");
		after("Newsletter", android.widget.CheckBox.class).performClick();
		after("Call me back", android.widget.CompoundButton.class).performClick();
		app.tap("No");
		app.tap("More");
		app.tap("Select Items");
		p("multi dialog");
		android.app.AlertDialog d = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		d.getListView().performItemClick(d.getListView().getChildAt(0), 0, 0);
		d.getListView().performItemClick(d.getListView().getChildAt(2), 2, 2);
		app.settle();
		p("multi checked");
		d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		app.settle();
		p("multi done");
		app.tap("Set Date");
		p("date dialog");
		android.app.DatePickerDialog dd = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		dd.updateDate(2027, 0, 15);
		dd.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		app.settle();
		p("date set");
		app.tap("Choose File");
		System.out.println("EXTERNAL " + app.external);
		app.type("Your Name", "A");
		app.type("Email", "ann@");
		app.type("Visits", "25");
		app.type("Web Site", "http://exa mple");
		app.tap("Send");
		p("invalid");
		app.type("Your Name", "Ann");
		app.type("Email", "ann@acme.example");
		app.type("Visits", "2");
		app.type("Web Site", "http://example.com");
		app.tap("Send");
		p("sent");
		app.tap("Submit");
		android.content.Intent in = app.current().getIntent();
		System.out.println("HTML " + in.getStringExtra("html"));
	}

	@Test
	public void explore() {
		app.tap("Survey");
		p("survey");
		app.tap("Send");
		p("empty send");
		app.type("Your Name", "Ann");
		app.type("Spend", "40");
		app.type("Tip", "10");
		app.settle();
		p("typed");
		app.tap("Send");
		p("sent");
		app.tap("Submit");
		p("followup sent");
	}
}
