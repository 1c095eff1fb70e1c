package com.dalralia.android.common.ui.carousel;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalralia.android.common.ui.imageloader.ImageLoader;
import com.dalralia.android.common.ui.imageloader.ImageOptions;

/**
 * Adapter whose item views are images, loaded through the activity's ImageLoader with a
 * reflection, from the path a subclass gives for each position.
 */
public abstract class ImageAdapter extends BaseAdapter {

	private static final int IMAGE_SIZE_DP = 120;

	protected final Activity activity;
	protected final ImageLoader imageLoader;

	public ImageAdapter(Activity activity, ImageLoader imageLoader) {
		this.activity = activity;
		this.imageLoader = imageLoader;
	}

	/**
	 * The url or path of the image at the given position.
	 */
	public abstract String getImagePath(int position);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// A given view is reused only if it is an ImageView; otherwise a new 120 dp square view is
		// built.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			// At density 2.0, 120 dp gives 240 px.
			int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, IMAGE_SIZE_DP,
					activity.getResources().getDisplayMetrics()));
			imageView = new ImageView(activity);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setAdjustViewBounds(true);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(size, size));
		}
		// New options on every call; each image is asked for with a reflection, whether the view
		// is new or reused.
		ImageOptions options = new ImageOptions();
		options.setShowReflection(true);
		imageLoader.displayImage(imageView, getImagePath(position), options);
		return imageView;
	}
}
