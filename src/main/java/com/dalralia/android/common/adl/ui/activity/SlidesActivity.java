package com.dalralia.android.common.adl.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Gallery;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Item;
import com.dalralia.android.common.adl.Link;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;

import java.util.List;

/**
 * Shows the slides of a "slides" screen (or of its tab, inside a tabs screen) one after another:
 * each slide is the image at its url with its title; tapping a slide opens its target.
 */
public class SlidesActivity extends BaseActivity {

	/**
	 * Set in onCreate before the gallery gets it; showPage reads its count.
	 */
	SlidesAdapter adapter;

	/**
	 * Shows the 1-based position over the count: position 0 of 5 slides reads "1 / 5".
	 */
	final void showPage(int position) {
		TextView pageControl = (TextView) findViewById(ViewIds.pageControl);
		pageControl.setText((position + 1) + " / " + adapter.getCount());
	}

	/**
	 * A slide with a null or empty target does nothing when tapped.
	 */
	final void openSlide(Link slide) {
		String target = slide.getTarget();
		if (target != null && !target.equals("")) {
			AdlApplication.getInstance().getActivityRouter().openUrl(this, target, slide.getTitle());
		}
	}

	@Override
	public int getLayoutId() {
		return LayoutResourceIds.slides;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String adlScreen = intent.getStringExtra("adlScreen");
		if (title != null) {
			setTitle(title);
		}

		Screen screen = AdlApplication.getInstance().getConfigProvider().findScreen(adlScreen);
		List<Link> slides = screen.getLinks();
		// Inside a tabs screen the slides belong to the tab.
		String tabName = intent.getStringExtra("tabName");
		// Without the isTab flag the tab name is ignored. The last item titled tabName wins; when
		// none matches, the screen's own links stay.
		if (intent.getBooleanExtra("isTab", false) && tabName != null) {
			for (Item item : screen.getItems()) {
				if (tabName.equals(item.getTitle())) {
					slides = item.getLinks();
				}
			}
		}

		adapter = new SlidesAdapter(this, slides);
		Gallery gallery = (Gallery) findViewById(ViewIds.gallery);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(new SlideSelectionListener(this));
		gallery.setOnItemClickListener(new SlideClickListener(this));
		// Skipped when there are no slides, so the counter never reads "1 / 0".
		if (adapter.getCount() > 0) {
			showPage(0);
		}
	}
}
