package com.dalralia.android.common.adl.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.adl.Item;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;

/**
 * Shows each tab of a "tabs" screen as a tab whose content is the screen the tab names.
 */
public class TabsAdlScreenActivity extends BaseTabActivity {

	@Override
	public int getLayoutId() {
		return LayoutResourceIds.tabs_screen;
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
		TabHost tabs = getTabHost();
		for (Item item : screen.getItems()) {
			// The label, also used as the tab's tag, falls back to the item's name when it has no
			// title.
			String label = item.getTitle() != null ? item.getTitle() : item.getName();
			TabSpec spec = tabs.newTabSpec(label);
			spec.setIndicator(label);
			spec.setContent(AdlApplication.getInstance().getActivityRouter().screenIntent(this, screen, item));
			tabs.addTab(spec);

			// Items with a null or empty icon keep a text-only indicator.
			if (item.getIcon() != null && !item.getIcon().equals("")) {
				// Must follow addTab: the tab just added is the last child of the tab widget.
				View tab = tabs.getTabWidget().getChildTabViewAt(tabs.getTabWidget().getTabCount() - 1);
				View icon = tab.findViewById(android.R.id.icon);
				// Skipped when the indicator has no ImageView under android.R.id.icon.
				if (icon instanceof ImageView) {
					icon.setVisibility(View.VISIBLE);
					getImageLoader().displayTabImage(icon, item.getIcon());
				}
			}
		}
	}
}
