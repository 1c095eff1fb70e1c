package com.dalralia.android.common.adl.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.UiHelper;
import com.dalralia.android.common.ui.carousel.Carousel;
import com.dalralia.android.common.ui.view.SegmentedControlButton;
import com.dalralia.android.common.util.ServiceException;
import com.dalralia.android.common.util.StringUtils;

import java.util.List;

public class CarouselAdlScreenActivity extends BaseActivity {
	FilteredListAdapter adapter;

	private void applyBackground (Screen screen) {

		Applet applet = AdlApplication.getInstance().getConfigProvider();

        // Precedence is black, then the applet background, then the screen's bgcolor. A color that
        // fails to parse keeps the previous value.
        int bgcolor = Color.BLACK;
        if (applet.getScreensBackground() != null) {
        	try {
                bgcolor = AdlApplication.parseColor(applet.getScreensBackground());
        	} catch (ServiceException ex) {
        		// Silently fail.  Just use Black
        	}
        }

		String screenBgColor = screen.getParam("bgcolor");
		if (screenBgColor != null && !screenBgColor.equals("")) {
        	try {
				bgcolor = AdlApplication.parseColor(screenBgColor);
        	} catch (ServiceException ex) {
        		// Silently fail.  Just use previous bgcolor which might be black.
        	}
        }
		
        View view = findViewById(ViewIds.content);
        view.setBackgroundColor(bgcolor);

        // The background image is chosen from the applet's landscape or portrait URL by current
        // orientation.
        String bgUrl = UiHelper.chooseByOrientation(this, applet.getLandscapeUrl(), applet.getPortraitUrl()); 

        // Trigger background image load...
        getImageLoader().displayBackground(view, bgUrl);
	}

	private void applyTitleColor (Screen screen) {

		Applet applet = AdlApplication.getInstance().getConfigProvider();

		// Precedence is white, then the applet foreground, then the screen's textcolor. A color
		// that fails to parse keeps the previous value.
		int color = Color.WHITE;		// Default title color is white.
        if (applet.getScreensForeground() != null) {
        	try {
	            color = AdlApplication.parseColor(applet.getScreensForeground());
        	} catch (ServiceException ex) {
        		// Silently fail.  Just use white.
        	}
        }
        
        String screenFg = screen.getParam("textcolor");
        if (screenFg != null && !screenFg.equals("")) {
        	try {
	            color = AdlApplication.parseColor(screenFg);
        	} catch (ServiceException ex) {
	        	// Silently fail.  Just use color from applet props (probably white).
        	}
        }

        TextView titleTextView = (TextView) findViewById(ViewIds.title); 
        titleTextView.setTextColor(color);
	}

	/**
	 * Sets up the carousel and scrolls to the first item.
	 * 
	 * @param screen The ADL Screen whose items are used in the carousel.
	 */
	private void setupCarousel (Screen screen) {
		// Config the carousel...
        Carousel carousel = (Carousel) findViewById(ViewIds.gallery);
        UiHelper.applyCarouselOptions(carousel, screen.getParams());
        carousel.setOnItemClickListener(new CarouselItemClickListener(this));
        carousel.setOnItemSelectedListener(new CarouselSelectionListener(this));

		// Set the adapter for Carousel.
        adapter = new FilteredListAdapter(this, screen.getExtraChildren());
        carousel.setAdapter(adapter);

        // With no items nothing is selected, so the title is cleared explicitly.
        if (adapter.getCount() > 0) {
			// Scroll to first item...
			carousel.setSelection(0);
        } else {
			// If no entries... then screen at least look decent from this point.
        	showTitle(null);
        }
	}

	private void setupFilterButtons (Screen screen) {
		// Get the filter labels.
		String param = screen.getParam("filterorder");
		List<String> labels;
		// An explicit "filterorder" is split on '|' and always shows buttons. Otherwise buttons
		// appear only when the adapter offers two or more filters.
		if (param != null && !param.equals("")) {
			labels = StringUtils.split(param, '|', true);
		} else {
			// No filter order defined... so we make one up...
			labels = adapter.getFilterOptions();
			
			// If only one category (or, worse... zero categories), then we don't show anything.
			if (labels.size() <= 1)
				return;
		}

		// Show the segmented filter buttons.
		RadioGroup group = (RadioGroup) findViewById(ViewIds.segmentedButtonGroup);
		group.setVisibility(View.VISIBLE);
		
		// Converts 6dp to pixels, rounded to nearest. For example, at density 2.0 this gives 12.0,
		// and (int)(12.0 + 0.5) is 12.
		float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
		int paddingY = (int)(scale + 0.5f);

		scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		int paddingX = (int)(scale + 0.5f);

		// IDs start at 1, so group.check(1) below selects the first label's button.
		int idSeed = 1;
        for (String label : labels) {
			SegmentedControlButton button = new SegmentedControlButton(this);
			button.setText(label);
			button.setId(idSeed++);
            button.setPadding(paddingX, paddingY, paddingX, paddingY);
			button.setOnCheckedChangeListener(new CarouselCheckListener(this, label));
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
			button.setLayoutParams(params);
			group.addView(button);
        }
        
        // Select the first one
        group.check(1);
	}

	final void showTitle (Screen screen) {
    	// Set up title text.
        String title = "";
        if (screen != null) {
    		// Only display title if "hidelabels" is not "1".
			String style = screen.getParam("hidelabels");
			// Only "1" hides the label; absent or any other value shows the screen name.
			boolean hiddenLabels = (style != null && style.equals("1"));
			if (!hiddenLabels)
				title = screen.getName();
        }
        TextView titleTextView = (TextView) findViewById(ViewIds.title); 
        titleTextView.setText(title);
	}

	final void runAction (Screen screen) {
		// The screen is opened unless disableaction is "1".
		String param = screen.getParam("disableaction");
		// Only "1" disables opening the screen; absent or any other value opens it.
		boolean actionDisabled = (param != null && param.equals("1"));
		if (!actionDisabled) {
			AdlApplication.getInstance().getActivityRouter().openScreen(this, screen);
		}
	}

	@Override
	public int getLayoutId () {
		return LayoutResourceIds.adl_screen_carousel;
	}

	@Override
	public void onCreate (Bundle bundle) {
		super.onCreate(bundle);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String id = intent.getStringExtra("adlScreen");
        Screen screen = AdlApplication.getInstance().getConfigProvider().findScreen(id);
        if (title != null)
        	setTitle(title);

        // setupFilterButtons must run after setupCarousel, because it reads filters from the
        // adapter created there.
        applyBackground(screen);
        applyTitleColor(screen);
		setupCarousel(screen);
		setupFilterButtons(screen);
	}
}
