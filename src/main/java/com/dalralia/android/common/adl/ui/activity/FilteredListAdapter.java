/*
 * Adapts a list of screens to an image list with category filtering. The constructor drops hidden
 * and filler screens once; applyFilter then rebuilds the visible list from the rest, and getCount,
 * getItem and getImagePath all index that visible list. Categories come from each screen's
 * "filters" parameter, split on '|', and getFilterOptions lists them in first-seen order after
 * "All".
 */
package com.dalralia.android.common.adl.ui.activity;

import java.util.ArrayList;
import java.util.List;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.ui.carousel.ImageAdapter;
import com.dalralia.android.common.util.StringUtils;

public class FilteredListAdapter extends ImageAdapter {
	private List<Screen> screens;
	private List<Screen> filtered;
	private String filterValue;
	
	public FilteredListAdapter(BaseActivity activity, List<Screen> allScreens) {
		super(activity,  activity.getImageLoader());
		this.screens = filterHidden(allScreens);
		applyFilter();
	}

	private List<Screen> filterHidden(List<Screen> allScreens) {
		List<Screen> unhiddenScreens = new ArrayList<Screen>();
		for (Screen screen : allScreens) {
			String hidden = screen.getParam("hidden");
			// A screen counts as hidden only when the parameter is exactly "1"; the filler type is
			// matched ignoring case.
			boolean isHidden = hidden!=null && hidden.equals("1");
			if (!isHidden && !screen.getType().equalsIgnoreCase("filler")) {
				unhiddenScreens.add(screen);
			}
		}
		return unhiddenScreens;
	}


	private void applyFilter() {
		filtered = new ArrayList<Screen>();
		for (Screen screen : screens) {
			// A null, empty or "All" filter shows every remaining screen.
			if (filterValue == null || filterValue.equals("") || filterValue.equals("All")) {
				filtered.add(screen);
			} else {
				String screenCats = screen.getParam("filters");
				if (screenCats!=null && !screenCats.equals("")) {
					List<String> screenCatList = StringUtils.split(screenCats, '|', true);
					// With the filter "sports", a screen whose filters are "news|sports" is kept,
					// and a screen with no filters is dropped.
					if (screenCatList.contains(filterValue)) {
						filtered.add(screen);
					}
				}
			}
		}
	}

	@Override
	public String getImagePath(int position) {
		Screen screen = (Screen) this.getItem(position);
		String icon = screen.getIconPortrait();
		if (icon==null || icon.equals("")) {
			// Screens without a portrait icon get the default icon.
			icon = "defaulticon.png"; 
		}
		return icon;
	}

	public List<String> getFilterOptions() {		
		List<String> categories = new ArrayList<String>();
		categories.add("All");
		for (Screen screen : screens) {
			String screenCats = screen.getParam("filters");
			if (screenCats!=null && !screenCats.equals("")) {
				List<String> screenCatList = StringUtils.split(screenCats, '|', true);
				for (String category : screenCatList) {
					// The contains check keeps each category listed once.
					if (!categories.contains(category)) {
						categories.add(category);
					}
				}
			}
		}
		return categories;
	}

	public void setFilter(String value) {
		// The list is rebuilt and observers are notified only when the value changes.
		if (!StringUtils.equal(value, filterValue)) {
			this.filterValue = value;
			applyFilter();
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return filtered.size();
	}

	@Override
	public Object getItem(int position) {
		return filtered.get(position);
	}

	@Override
	public long getItemId(int position) {		
		// Ids are positions in the filtered list, so they shift whenever the filter changes.
		return position;
	}
}
