package com.dalralia.android.common.adl.ui.applet;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ListLayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.UiHelper;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.adl.ui.home.SettingsHomeActivity;
import com.dalralia.android.common.ui.carousel.Carousel;

/**
 * The applet chooser of appletsview "carousel": the applets' icons in a carousel shaped by the
 * ADL's carousel params, with the selected applet's name below; a tap picks the applet.
 */
public class SetAppletCarouselActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener {

	@Override
	protected int getLayoutId() {
		return LayoutResourceIds.set_applet_carousel;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Carousel carousel = (Carousel) findViewById(ViewIds.carousel);
		// The carousel's shape comes from the ADL's params.
		UiHelper.applyCarouselOptions(carousel, AdlApplication.getInstance().getConfig().getParams());
		carousel.setOnItemClickListener(this);
		carousel.setOnItemSelectedListener(this);
		AppletCarouselAdapter adapter = new AppletCarouselAdapter(this, AdlApplication.getInstance().getConfig().getItems());
		carousel.setAdapter(adapter);
		// Selecting the first applet fills the name label; with no applets nothing is selected and
		// the label is left as it is.
		if (adapter.getCount() > 0) {
			carousel.setSelection(0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A tap picks the applet at once, as a row tap does in SetAppletActivity.
		SetAppletActivity.chooseApplet(this, (Applet) parent.getAdapter().getItem(position));
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Keeps the label in step with the applet in front.
		Applet applet = (Applet) parent.getAdapter().getItem(position);
		((TextView) findViewById(ViewIds.carouselItemLabel)).setText(applet.getName());
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		((TextView) findViewById(ViewIds.carouselItemLabel)).setText("");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(ListLayoutResourceIds.set_applet, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Same settings rule as the list chooser.
		SetAppletActivity.prepareSettingsItem(menu);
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
