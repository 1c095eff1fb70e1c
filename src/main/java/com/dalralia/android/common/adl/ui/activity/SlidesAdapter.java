package com.dalralia.android.common.adl.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Link;

import java.util.List;

/**
 * One view per slide: the image at the slide's url and its title.
 */
class SlidesAdapter extends BaseAdapter {
	final SlidesActivity activity;
	final List<Link> slides;

	SlidesAdapter(SlidesActivity activity, List<Link> slides) {
		this.activity = activity;
		this.slides = slides;
	}

	@Override
	public int getCount() {
		return slides.size();
	}

	@Override
	public Object getItem(int position) {
		return slides.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id is only good for the current list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused, so title and image are set every time; otherwise it would
		// keep the previous slide.
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(LayoutResourceIds.list_item_slide, parent, false);
		}
		Link slide = slides.get(position);
		TextView title = (TextView) view.findViewById(ViewIds.title);
		title.setText(slide.getTitle());
		ImageView image = (ImageView) view.findViewById(ViewIds.image);
		activity.getImageLoader().displayImage(image, slide.getUrl());
		return view;
	}
}
