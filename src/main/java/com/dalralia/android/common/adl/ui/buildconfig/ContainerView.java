/*
 * Shows one container of a build configuration as a FrameLayout backed by a ContainerModel whose
 * changes trigger a rebuild through a ContainerViewListener. Placement comes from the spec
 * container's "ipadxywh" property on large screens and "iphonexywh" otherwise. Each rebuild draws
 * the first selected item as a ContainerLayout when a placement exists, then overlays a badge with
 * the container's total quantity.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.graphics.Color;
import android.graphics.Rect;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.catalog.ConfigSpec;
import com.dalralia.android.common.catalog.Container;
import com.dalralia.android.common.catalog.Item;
import com.dalralia.android.common.ui.imageloader.ImageLoader;
import com.dalralia.android.common.util.ServiceException;

public class ContainerView extends FrameLayout {
	private BaseActivity activity;
	private BuildConfig buildConfig;
	private ContainerModel containerModel;
	private Rect rect;
	
	public ContainerView(BaseActivity activity, BuildConfig buildConfig, Item parentSpec, Item parentConfig, Container specContainer, Container configContainer, boolean includePositioning) {
		super(activity);
		
		this.activity = activity;
		this.buildConfig = buildConfig;
		containerModel = new ContainerModel(buildConfig, parentSpec, parentConfig, specContainer, configContainer);
		containerModel.addListener(new ContainerViewListener(this));
		
		// Build from the spec container
		String placementName = (ImageLoader.isLargeScreen(activity)) ? "ipadxywh" : "iphonexywh";
		rect = SpecUtils.parseRect(containerModel.getSpecContainer().getProperty(placementName));
		
		// Without a placement of positive width and height the view gets no focus, click handling
		// or foreground, whatever the caller asked for.
		if (rect != null && rect.width() > 0 && rect.height() > 0 ) {
			String rotateProp = buildConfig.getTopSpecItem().getProperty("rotate-layout");
			if (rotateProp != null && !rotateProp.equals("")) {
				// Swap width and height, keeping the top left corner
				int width = rect.width();

				rect.right = rect.height() + rect.left;
				rect.bottom = width + rect.top;
			} 
		} else {
			includePositioning = false;
		}
		
		if (includePositioning) {
			setFocusable(true);
			setFocusableInTouchMode(true);
			setClickable(true);
			setForeground(getResources().getDrawable(DrawableIds.build_config_container_foreground));
		}
		
		rebuild();
	}
	
	/**
	 * Clears the children first so repeated rebuilds do not stack views, and the badge is added
	 * last so the FrameLayout draws it above the item layout, showing 0 when empty.
	 */
	final void rebuild() {
		removeAllViews();

		if (rect != null && containerModel.hasItems()) {
			Item contItem = containerModel.getConfigContainer().getItems().get(0);
			Item specItem = buildConfig.getParentSpec().getItem(contItem.getId());			
			ContainerLayout clayout = new ContainerLayout(activity, buildConfig, specItem, contItem, rect, false, false, false, true);
			clayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			addView(clayout);
		}
		
		addBadge();
		
		this.invalidate();
	}
	
	private void addBadge() {
		TextView number = new TextView(getContext());
		number.setBackgroundResource(DrawableIds.badge_background);
		number.setText("" + containerModel.getConfigContainer().getTotalQuantity());
		number.setTextColor(Color.WHITE);
		number.setTextSize(10);
		number.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		addView(number);
	}

	/**
	 * The model change already triggers a rebuild through the listener, so this runs a second one,
	 * and neither happens when the new configuration is rejected.
	 */
	public void updateConfiguration(ConfigSpec newConfig) throws ServiceException {
		containerModel.replaceConfiguration(newConfig);
		rebuild();
	}
	
	/**
	 * Only views given positioning are focusable, and containers requiring the power tag are never
	 * selectable.
	 */
	public boolean isSelectable() {
		if (isFocusable() && !containerModel.hasPowerTag()) {
			return true;
		}
		
		return false;
	}
	
	public ContainerModel getModel() {
		return containerModel;
	}
	
	public Rect getRect() {
		return rect;
	}
}
