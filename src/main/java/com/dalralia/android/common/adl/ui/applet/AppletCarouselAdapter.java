package com.dalralia.android.common.adl.ui.applet;

import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.ui.carousel.ImageAdapter;

import java.util.List;

/**
 * Carousel images of the applets: each applet's icon, or the default icon when it has none.
 */
class AppletCarouselAdapter extends ImageAdapter {
	private final List<Applet> applets;

	AppletCarouselAdapter(BaseActivity activity, List<Applet> applets) {
		super(activity, activity.getImageLoader());
		this.applets = applets;
	}

	@Override
	public String getImagePath(int position) {
		// The icon depends on orientation; a null or empty one becomes "defaulticon.png", so every
		// position has an image path.
		String icon = SetAppletActivity.getAppletIcon(activity, applets.get(position));
		if (icon == null || icon.equals("")) {
			icon = "defaulticon.png";
		}
		return icon;
	}

	@Override
	public int getCount() {
		return applets.size();
	}

	@Override
	public Object getItem(int position) {
		return applets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
