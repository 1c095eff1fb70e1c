package com.dalralia.android.common.adl.ui.applet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ListLayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.UiHelper;
import com.dalralia.android.common.adl.ui.activity.BaseListActivity;
import com.dalralia.android.common.adl.ui.home.HomeActivity;
import com.dalralia.android.common.adl.ui.home.SettingsHomeActivity;

/**
 * Lists every applet of the ADL; picking one returns to home showing that applet. Home shows
 * access denied or request access for an applet the user may not see.
 */
public class SetAppletActivity extends BaseListActivity {

	private AppletListAdapter adapter;

	/**
	 * Opens home for the applet, passing the "target" this chooser was started with; home makes
	 * the applet current from the "applet" extra.
	 */
	static void chooseApplet(Activity activity, Applet applet) {
		Intent intent = new Intent(activity, HomeActivity.class);
		intent.putExtra("applet", applet.getName());
		// Passes this chooser's own "target" through, null when it was started without one.
		intent.putExtra("target", activity.getIntent().getStringExtra("target"));
		// With CLEAR_TOP an existing home in the task comes back with everything above it closed;
		// finish closes this chooser in any case.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * The applet's icon for the current orientation, the same one the home header shows.
	 */
	static String getAppletIcon(Activity activity, Applet applet) {
		return UiHelper.chooseByOrientation(activity, applet.getScreensLandscapeUrl(), applet.getScreensPortraitUrl());
	}

	/**
	 * Settings, hidden like home's when "hidesettings" is 1, and while no applet is current, since
	 * the settings list reads the current applet.
	 */
	static void prepareSettingsItem(Menu menu) {
		String hideSettings = AdlApplication.getInstance().getConfig().getParam("hidesettings");
		// Only the exact value "1" hides it; null or any other value leaves it shown.
		boolean hide = hideSettings != null && hideSettings.equals("1");
		menu.findItem(ViewIds.homeMenu_settings).setVisible(!hide && AdlApplication.getInstance().getConfigProvider() != null);
	}

	@Override
	protected int getLayoutId() {
		return LayoutResourceIds.set_applet;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter = new AppletListAdapter(this);
		for (Applet applet : AdlApplication.getInstance().getConfig().getItems()) {
			// Rows are titled by applet name. All are added before setListAdapter, so no notify is
			// needed.
			adapter.add(applet.getName(), getAppletIcon(this, applet), applet);
		}
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		chooseApplet(this, (Applet) adapter.getItem(position));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		// The same menu the carousel chooser inflates; only its settings item is handled here.
		inflater.inflate(ListLayoutResourceIds.set_applet, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		prepareSettingsItem(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == ViewIds.homeMenu_settings) {
			startActivity(new Intent(this, SettingsHomeActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
