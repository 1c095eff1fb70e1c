/*
 * Builds the home screen for the selected applet and decides whether to stay on it or hand off to
 * another activity. Each incoming intent goes through handleIntent, which either redirects to
 * account or init screens or rebuilds toolbarItems and calls loadApplet. loadApplet selects an
 * applet if none is selected, applyAppletColors lays out the banner, ad bar and content through
 * setupHomeContent, and routeTarget then chooses between settings, the applet selector, an intro,
 * a target or a single screen. The webController, toolbarItems, options menu and lastIntroApplet
 * fields are shared by these steps and by the lifecycle callbacks, which forward pause, resume,
 * state and results to the web controller and dialog manager when they exist.
 */
package com.dalralia.android.common.adl.ui.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ListLayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.UiHelper;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.adl.ui.activity.FilteredListAdapter;
import com.dalralia.android.common.adl.ui.applet.SetAppletActivity;
import com.dalralia.android.common.adl.ui.applet.SetAppletCarouselActivity;
import com.dalralia.android.common.adl.ui.init.EditAccountActivity;
import com.dalralia.android.common.adl.ui.init.InitActivity;
import com.dalralia.android.common.adl.ui.notification.ViewNotificationsActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.android.common.adl.ui.web.WebViewController;
import com.dalralia.android.common.ui.carousel.Carousel;
import com.dalralia.android.common.ui.view.IconGridLayout;
import com.dalralia.android.common.ui.view.SegmentedControlButton;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ServiceException;
import com.dalralia.android.common.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Represents the home screen of the application.
 */
public class HomeActivity extends BaseActivity {
	
	/**
	 * Tag passed to every LogUtil call in this class.
	 */
	private static final String logTag = LogUtil.tagFor(HomeActivity.class);
	/**
	 * Set only by showWebContent and cleared at the start of loadApplet; while it is null, the
	 * back, pause, resume, result, destroy and state callbacks skip web handling.
	 */
	private WebViewController webController;
	/**
	 * Created in onCreate before handleIntent runs; the dialog and lifecycle callbacks use it
	 * without null checks.
	 */
	private HomeDialogManager dialogManager;
	/**
	 * Created in onCreate before handleIntent, which passes the query from ACTION_SEARCH intents
	 * to it.
	 */
	private GlobalSearchLauncher searchHandler;
	
	/**
	 * Short name of the applet last checked by shouldShowIntro; it is saved and restored under the
	 * key "shownIntroForApplet".
	 */
	private String lastIntroApplet;
	

	
	/**
	 * Puts the screen name into the carousel label unless the screen's hidelabels param is "1". A
	 * null screen, as passed when the carousel adapter is empty, clears the label to an empty
	 * string.
	 */
	void setCarouselLabel(Screen screen) {
		String label = "";
		if (screen != null) {
			String hideLabelsProp = screen.getParam("hidelabels");
			boolean hideLabels = (hideLabelsProp != null && hideLabelsProp
					.equals("1")) ? true : false;
			if (!hideLabels) {
				label = screen.getName();
			}
		}
		TextView carouselItemLabel = (TextView) findViewById(ViewIds.carouselItemLabel);
		carouselItemLabel.setText(label);
	}
	
	
	/**
	 * Hides the scroll grid, shows the carousel and fills it from screensList through a
	 * FilteredListAdapter. Filter buttons come from the applet's filterorder property split on
	 * '|'. Without that property they come from the adapter's own filter options, which produce
	 * buttons only when there are two or more.
	 */
	private void setupCarousel(List<Screen> screensList, int appletTextColor) {
		findViewById(ViewIds.scrollGrid).setVisibility(View.GONE);
		findViewById(ViewIds.carouselContent).setVisibility(View.VISIBLE);
		
		Carousel carousel = (Carousel) findViewById(ViewIds.carousel);
		
		AdlApplication app = AdlApplication.getInstance();
		
		UiHelper.applyCarouselOptions(carousel,
				app.getConfigProvider().getProperties());
		
		carousel.setOnItemClickListener(new AppletItemClickListener(HomeActivity.this));
		carousel.setOnItemSelectedListener(new AppletSelectionListener(HomeActivity.this));
		
		FilteredListAdapter carouselAdapter = new FilteredListAdapter(HomeActivity.this,	screensList);
		
		carousel.setAdapter(carouselAdapter);
		// Selects the first item when there is one; with no items there is nothing to select, so
		// the label is cleared directly.
		if (carouselAdapter.getCount() > 0) {
			carousel.setSelection(0);
		} else {
			setCarouselLabel(null);
		}
		
		TextView labelView = (TextView) findViewById(ViewIds.carouselItemLabel);
		labelView.setTextColor(Color.WHITE);

		// Setup segmented buttons
		
		boolean validFilters = false;
		List<String> filters;
		
		String carouselFilters = app.getConfigProvider().getProperty(
				"filterorder");
		// A non-empty filterorder shows the buttons even if it names a single filter, whereas
		// filters taken from the adapter need at least two.
		if (carouselFilters != null && !carouselFilters.equals("")) {
			validFilters = true;
			filters = StringUtils.split(carouselFilters, '|',
					true);
		} else {
			filters = carouselAdapter.getFilterOptions();
			if (filters.size() > 1) {
				validFilters = true;
			}
		}
		
		if (validFilters) {
			
			RadioGroup filterButtonGroup = (RadioGroup) findViewById(ViewIds.carouselSegmentedButtonGroup);
			filterButtonGroup.setVisibility(View.VISIBLE);
			
			// Converts 6dp and 10dp of padding to pixels, adding 0.5 before the int cast to round
			// to nearest; at density 1.5, 6dp gives 9.0 + 0.5 = 9.5, which truncates to 9 px.
			int top = (int) (TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 6, getResources()
							.getDisplayMetrics()) + 0.5f);
			int side = (int) (TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 10, getResources()
							.getDisplayMetrics()) + 0.5f);
			
			// Button ids start at 1 and rise in filter order, so check(1) below selects the first
			// filter button.
			int buttonId = 1;
			for (String label : filters) {
				SegmentedControlButton button = new SegmentedControlButton(
						HomeActivity.this);
				button.setText(label);
				button.setId(buttonId++);
				button.setPadding(side, top, side, top);
				// Each button carries its own label, so its listener can filter the shared adapter
				// by that label.
				button.setOnCheckedChangeListener(new CarouselFilterListener(
						HomeActivity.this, carouselAdapter, label));
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
						RadioGroup.LayoutParams.WRAP_CONTENT,
						RadioGroup.LayoutParams.WRAP_CONTENT);
				button.setLayoutParams(params);
				filterButtonGroup.addView(button);
			}
			
			filterButtonGroup.check(1);
		}
	}
	
	/**
	 * Rebuilds the icon grid from screensList. The screens types "cross" and "plus" pick the fixed
	 * item layouts 2 and 1. Any other type, including names starting with "grid", uses layout 0
	 * with the applet's column count.
	 */
	private void showIconGrid(List<Screen> screensList, String screensType, int appletTextColor) {
		
		IconGridLayout grid = (IconGridLayout) findViewById(ViewIds.grid);
		
		Applet applet = AdlApplication.getInstance().getConfigProvider();
		
		boolean showLabels = applet.isCaptionsEnabled();
		grid.setShowLabels(showLabels);
		
		// The text color is applied only when it is not the unset sentinel; otherwise the grid
		// keeps its own color.
		if (appletTextColor != 0xDEADBEEF) {
			grid.setTextColor(appletTextColor);
		}
		
		String sDisableShadow = applet.getProperty("disable-icon-shadow");
		boolean disableShadow = (sDisableShadow != null && sDisableShadow.equals("1")) ? true : false;
		// Label shadows need a custom color that is neither black nor unset, and no
		// disable-icon-shadow flag. White text without the flag shows label shadows, black text
		// never does, and the flag turns off both icon and label shadows.
		boolean hasCustomColor = (appletTextColor != Color.BLACK && appletTextColor != 0xDEADBEEF);
		boolean disableLabelShadow = disableShadow || !hasCustomColor;
		grid.setShowIconShadow(!disableShadow);
		grid.setShowLabelShadow(!disableLabelShadow);
		
		// Clears items from an earlier build so repeated calls do not stack items.
		grid.removeAllViews();
		
		if (screensType.equalsIgnoreCase("cross")) {
			grid.setItemLayout(2);
		} else if (screensType.equalsIgnoreCase("plus")) {
			grid.setItemLayout(1);
		} else {
			grid.setItemLayout(0);
			grid.setNumColumns(applet.getGridColumns());
		}
		
		for (Screen screen : screensList) {
			
			String sHidden = screen.getParam("hidden");
			boolean hidden = (sHidden != null && sHidden.equals("1")) ? true : false;

			String sHideLabel = screen.getParam("hidelabels");
			boolean hideLabel = (sHideLabel != null && sHideLabel.equals("1")) ? true : false;
			
			String sDisableAction = screen.getParam("disableaction");
			boolean disableAction = (sDisableAction != null && sDisableAction.equals("1")) ? true : false;
			
			// Hidden screens add nothing and filler screens keep their slot as a spacer. The
			// others become items whose label is blank when hidelabels is "1" and whose click
			// listener is null when disableaction is "1".
			if (hidden) {
				// Skip it.
			} else if (screen.getType().equalsIgnoreCase("filler")) {
				grid.addSpacer();
			} else {
				grid.addItem(UiHelper.chooseByOrientation(grid.getContext(), screen.getIconLandscape(), screen.getIconPortrait()), 0, hideLabel ? "" : screen.getName(), disableAction ? null: new AppletClickListener(this,screen));
			}
		}

		// Runs after the loop, once the number of items is final.
		grid.padLastRow();
		
	}
	
	/**
	 * Shows a dialog built from a JSON response. optString returns an empty string for a missing
	 * key, so a missing responseCode takes the single "Ok" branch. Only a code of exactly "0"
	 * offers Yes and No, with Yes handled by the cache-flush listener.
	 */
	void showResponseDialog(JSONObject json) {
		String errorCode = json.optString("responseCode");
		String status = json.optString("resposeStatus");
		String message = json.optString("responseMessage");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(status);
		builder.setMessage(message);
		
		if (errorCode != null && errorCode.equals("0")) {
			builder.setPositiveButton("Yes", new FlushCacheDialogListener(this));
			builder.setNegativeButton("No", new DialogCancelListener(this));
		} else {
			builder.setPositiveButton("Ok", new DialogDismissListener(this));
		}
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	/**
	 * Sets up the header parts of the inflated home_content_grid layout. The header bar stays
	 * visible when at least one of the applet selector button, the banner image or the
	 * notifications button is shown, and is hidden otherwise. The title bar is hidden when
	 * hideapplettitle is "1", either as a config param or as an applet property.
	 */
	private void applyAppletHeader(int appletTextColor) {

		String sToolbarEnabled = (AdlApplication.getInstance().getConfigProvider() != null) ? AdlApplication
				.getInstance().getConfigProvider().getProperty("toolbar-enable")
				: null;
		boolean toolbarEnabled = (sToolbarEnabled != null && sToolbarEnabled.equals("1")) ? true
				: false;

		boolean hideAppletSelector = false;

		ImageButton setAppletButton = (ImageButton) findViewById(ViewIds.setAppletButton);
		
		
		setAppletButton.setOnClickListener(new SetAppletClickListener(
				HomeActivity.this));

		// With skip-list-for-single-item set to "1", a config that lists three applets but lets
		// the user see only one counts as single, so the selector button is hidden.
		boolean hasMultipleApplets = AdlApplication.getInstance().getConfig().getItems().size() > 1;
		
		String skipListForSingleItem = AdlApplication.getInstance().getConfig()
				.getParam("skip-list-for-single-item");
		if (skipListForSingleItem != null && skipListForSingleItem.equals("1")) {
			if (findSingleApplet() != null) {
				hasMultipleApplets = false;
			}
		}

		// An enabled toolbar hides the header selector button whatever the number of applets.
		if (toolbarEnabled || !hasMultipleApplets) {
			hideAppletSelector = true;
		}

		if (!hideAppletSelector) {
			setAppletButton.setVisibility(View.VISIBLE);
		} else {
			setAppletButton.setVisibility(View.GONE);
		}

		boolean showHeaderBar = !hideAppletSelector;

		// Set the banner
		String bannerImage = AdlApplication.getInstance().getConfigProvider().getProperty("bannerimage");
		ImageView gridBanner = (ImageView) findViewById(ViewIds.gridBanner);
		if (bannerImage != null) {
			gridBanner.setVisibility(View.VISIBLE);
			getImageLoader().displayImage(gridBanner, bannerImage);
			showHeaderBar = true;
		} else {
			gridBanner.setVisibility(View.GONE);
		}

		// Set the notification button

		ImageButton notificationButton = (ImageButton) findViewById(ViewIds.notificationButton);
		notificationButton
				.setOnClickListener(new NotificationButtonClickListener(HomeActivity.this));
		boolean hasNotifications = false;

		// Only show the notifications button when the toolbar is off, the user
		// has access to the applet's group and the applet defines notifications
		if (!toolbarEnabled) {
			if (AdlApplication.getInstance().getUserData().isVisibleTo(AdlApplication.getInstance().getConfigProvider().getAcl())) {
				hasNotifications = AdlApplication.getInstance().getConfigProvider().getProperty(
						"notifications") != null;
			}
		}
		if (hasNotifications) {
			notificationButton.setVisibility(View.VISIBLE);
			showHeaderBar = true;
		} else {
			notificationButton.setVisibility(View.GONE);
		}

		findViewById(ViewIds.gridHeaderBar).setVisibility(
				!showHeaderBar ? View.GONE : View.VISIBLE);

		ImageView appletIcon = (ImageView) findViewById(ViewIds.appletIcon);

		// The icon is shown when a non-empty portrait URL exists; both URLs go to
		// chooseByOrientation, which picks the one to load.
		if (AdlApplication.getInstance().getConfigProvider().getScreensPortraitUrl() != null
				&& !AdlApplication.getInstance().getConfigProvider().getScreensPortraitUrl().equals("")) {
			String iconUrl = UiHelper.chooseByOrientation(this, AdlApplication.getInstance().getConfigProvider()
					.getScreensLandscapeUrl(), AdlApplication.getInstance().getConfigProvider().getScreensPortraitUrl());
			getImageLoader().displayImage(appletIcon, iconUrl);
			appletIcon.setVisibility(View.VISIBLE);
		} else {
			appletIcon.setVisibility(View.GONE);
		}

		TextView appletTitle = (TextView) findViewById(ViewIds.appletTitle);
		appletTitle.setText(AdlApplication.getInstance().getConfigProvider().getName());
		appletTitle.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);

		// 0xDEADBEEF marks an unset color
		if (appletTextColor != 0xDEADBEEF) {
			appletTitle.setTextColor(appletTextColor);
		}

		boolean hideAppletTitle = false;

		String hideApplet1 = AdlApplication.getInstance().getConfig().getParam("hideapplettitle");
		String hideApplet2 = AdlApplication.getInstance().getConfigProvider()
				.getProperty("hideapplettitle");
		if ((hideApplet1 != null && hideApplet1.equals("1"))
				|| (hideApplet2 != null && hideApplet2.equals("1"))) {
			hideAppletTitle = true;
		}

		findViewById(ViewIds.appletTitleBar).setVisibility(
				hideAppletTitle ? View.GONE : View.VISIBLE);
	}

	/**
	 * Opens the screen through the activity router unless its disableaction param is "1"; in that
	 * case the call does nothing.
	 */
	void performAction(Screen screen) {
		String disableActionString = screen
				.getParam("disableaction");
		boolean disableAction = (disableActionString != null && disableActionString
				.equals("1")) ? true : false;
		if (!disableAction) {
			AdlApplication
					.getInstance()
					.getActivityRouter()
					.openScreen(this, screen);
		}
	}
	
	/**
	 * Builds a plain text view that fills the width and wraps its height; setupHomeContent uses it
	 * for the unknown screens type message.
	 */
	private View createErrorView(String message) {
		TextView view = new TextView(this);
		view.setText(message);
		view.setTextColor(0xFFFF6060);
		view.setBackgroundColor(Color.BLACK);
		view.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return view;
	}
	
	
	/**
	 * Hides the icon grid, shows the web container and creates a new WebViewController bound to
	 * its WebView and progress bar, then loads the applet's customhomeurl. Storing the controller
	 * in the field lets the lifecycle callbacks, back handling and activity results reach it.
	 */
	private void showWebContent(int appletTextColor) throws ServiceException {
		findViewById(ViewIds.scrollGrid).setVisibility(View.GONE);
		findViewById(ViewIds.webContent).setVisibility(View.VISIBLE);
		
		WebView webView = (WebView) findViewById(ViewIds.webView);
		ProgressBar progressBar = (ProgressBar) findViewById(ViewIds.progress);
		
		webController = new WebViewController(this, webView, progressBar,
				null, null);
		
		String homeUrl = AdlApplication.getInstance().getConfigProvider().getProperty("customhomeurl");
		
		webController.loadGet(homeUrl, false,
				true, null);
	}
	
	
	/**
	 * Returns true at the first required extra-action field that has neither a non-empty profile
	 * value nor a non-empty default from field.getValue(). An example is a required field with no
	 * profile entry and an empty default. Optional fields are skipped, and an empty field list
	 * gives false.
	 */
	private boolean needsSettings() {
		
		AdlApplication app = AdlApplication.getInstance();
		
		List<FormField> fields = app.getConfig().getExtraActions();
		for (FormField field : fields) {
			if (!field.isRequired()) {
				continue;
			}
			String value = app.getProfile().getString(field.getName(), null);
			if (value == null || value.equals("")) {
				if (field.getValue() == null || field.getValue().equals("")) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Shows the intro at most once for each applet in a row. It is skipped when the applet has no
	 * intro, when it was the last applet checked, or when the profile flag
	 * "skipIntroForApplet.<shortName>" is true. This has a side effect: every call records the
	 * current applet, so a second call for the same applet returns false.
	 */
	private boolean shouldShowIntro() {
		String shortName = AdlApplication.getInstance().getConfigProvider().getShortName();
		String configSkipKey = "skipIntroForApplet." + shortName;
		boolean configSkip = AdlApplication.getInstance().getProfile()
				.getBoolean(configSkipKey, false);

		boolean show = (AdlApplication.getInstance().getConfigProvider().getIntroPortraitUrl() != null)
				&& (lastIntroApplet == null || !lastIntroApplet
						.equals(shortName)) && !configSkip;
		lastIntroApplet = shortName;
		return show;
	}
	
	/**
	 * Used by the web home, which shows neither the header bar nor the title bar.
	 */
	private void hideHeaderBars() {
		findViewById(ViewIds.gridHeaderBar).setVisibility(View.GONE);
		findViewById(ViewIds.appletTitleBar).setVisibility(View.GONE);
	}

	/**
	 * Shows the toolbar only when toolbarItems, built earlier in handleIntent, has entries.
	 * Columns are capped at five: seven items give five columns, and three items give three.
	 */
	private void setupToolbar() {
		IconGridLayout toolbar = (IconGridLayout) findViewById(ViewIds.toolbar);
		
		if (toolbarItems != null && toolbarItems.size() > 0) {
			toolbar.setVisibility(View.VISIBLE);
			toolbar.setShowIconShadow(false);
			toolbar.setShowLabelShadow(false);
			toolbar.setShowLabels(false);
			toolbar.setIconPadding(6);
			toolbar.setChangeIconColor(true);
			toolbar.setIconColor(Color.WHITE);
			
			toolbar.setNumColumns(Math.min(toolbarItems.size(),5));
			// Clears earlier items, since setupHomeContent runs again on each handled intent.
			toolbar.removeAllViews();
			
			// Setup background
			
			if (AdlApplication.getInstance().getConfigProvider() != null) {
				String toolbarColor = AdlApplication.getInstance().getConfigProvider()
						.getProperty("toolbar-color");

				// An unparseable toolbar-color is ignored, and the background is left as it was.
				if (toolbarColor != null) {
					try {
						int c = AdlApplication.parseColor(toolbarColor);
						toolbar.setBackgroundColor(c);
					} catch (ServiceException e) {
						// Ignore
					}
				}
			}
			
			
			// Items are added in list order; refreshToolbarIcons later updates them by this same
			// position.
			for (HomeTab item : toolbarItems) {
				toolbar.addItem(item.getIcon(), 0, item.getTitle(), new TaskRetryClickListener(this, item));
			}
		} else {
			toolbar.setVisibility(View.GONE);
		}
	}
	
	/**
	 * True when any of request-access-service, request-access-url or the admin address is
	 * non-empty. These are the same three sources requestAccess tries, so the request view is
	 * chosen only when one of its routes is configured.
	 */
	private boolean hasAccessRequest() {
		boolean hasAccessRequest = false;
		
		Applet applet = AdlApplication.getInstance().getConfigProvider();
		String requestAccessUrl = applet.getProperty("request-access-url");
		
		String requestAccessService = applet.getProperty("request-access-service");
		
		String adminEmail = applet.getAdmin();
		
		if ((requestAccessService != null && !requestAccessService.equals(""))
				|| (requestAccessUrl != null && !requestAccessUrl.equals(""))
				|| (adminEmail != null && !adminEmail.equals(""))) {
			hasAccessRequest = true;
		}
		return hasAccessRequest;
	}
	

	
	/**
	 * Sends an access request by the first route available. A non-empty request-access-service
	 * runs a RequestAccessTask. Otherwise request-access-url opens in a WebActivity with applet
	 * and user details as query parameters, and failing both, an email goes to the admin address.
	 * With none of them set, it only logs a warning.
	 */
	final void requestAccess() {
		
		Applet applet = AdlApplication.getInstance().getConfigProvider();
		
		String requestAccessUrl = applet.getProperty("request-access-url");
		
		String requestAccessService = applet.getProperty("request-access-service");
		
		String adminEmail = applet.getAdmin();
		
		if (requestAccessService != null  && !requestAccessService.equals("")) {
			runTask(new RequestAccessTask(), "Requesting Access");
		} else if (requestAccessUrl != null && !requestAccessUrl.equals("")) {
			
			
			try {
			
			
			// Each value is URL-encoded as UTF-8, so an applet named "My App" becomes
			// appletName=My+App; the profile email and mobile default to empty strings when
			// absent.
			String appletNameParam = "appletName="
				+ URLEncoder.encode(applet.getName(), "UTF-8");
			String appletShortNameParam = "appletShortName="
				+ URLEncoder.encode(applet.getShortName(), "UTF-8");
			String emailParam = "email="
				+ URLEncoder.encode(AdlApplication.getInstance().getProfile()
						.getString("email", ""), "UTF-8");
			
			String phoneParam = "phone="
				+ URLEncoder.encode(AdlApplication.getInstance().getProfile()
						.getString("mobile", ""), "UTF-8");
			
			
			String fullNameParam = "fullName="
				+ URLEncoder.encode(AdlApplication.getInstance().getUserData()
							.getUserName(), "UTF-8");
			

			// The five parameters are joined with "&" after a "?" appended to the configured URL.
			requestAccessUrl = requestAccessUrl + "?" +
					appletNameParam + "&" + appletShortNameParam + "&" + emailParam + "&" + phoneParam + "&"
					+ fullNameParam;
			
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("title", "Request Access");
			intent.putExtra("url", requestAccessUrl);
			startActivity(intent);
			

				
			} catch(UnsupportedEncodingException e) {
				throw new RuntimeException(e); // Should never happen
			}
			
		} else if (adminEmail != null && !adminEmail.equals("")) {
			// The email route carries the same user details as the URL route, as plain lines in
			// the body, with empty strings for missing profile values.
			String subject = "Request User Access to " + applet.getName()
					+ " Mobile Applet";
			String body = "Name: "
					+ AdlApplication.getInstance().getUserData().getUserName() + "\n" + "Email: "
					+ AdlApplication.getInstance().getProfile().getString("email", "") + "\n"
					+ "Mobile: "
					+ AdlApplication.getInstance().getProfile().getString("mobile", "");
			AdlApplication.getInstance().getActivityRouter().sendEmailFrom(
					this, adminEmail, subject, body,
					"requestaccess");
		} else {
			LogUtil.warning(logTag, "Unable to request access");
		}
		
		
		
	}
	
	/**
	 * Returns the one applet in the config that the user can see, or null when none or more than
	 * one is visible. With visible applets A and B, single is set to A, then reset to null at B,
	 * and the loop stops.
	 */
	private Applet findSingleApplet() {
		Applet single = null;
		
		for (Applet applet : AdlApplication.getInstance().getConfig().getItems()) {
			boolean allowed = AdlApplication.getInstance().getUserData().isVisibleTo(
					applet.getAcl());
			
			if (allowed) {
				if (single == null) {
					single = applet;
				} else {
					single = null;
					break;
				}
			}
		}

		return single;

	}
	
	/**
	 * Rebuilt by buildToolbarItems on each handled intent and read by setupToolbar,
	 * refreshToolbarIcons and onPrepareOptionsMenu; it stays null until the first intent gets that
	 * far.
	 */
	private List<HomeTab> toolbarItems;
	/**
	 * Returns an empty list unless toolbar-enable is "1". Tab names come from the comma-separated
	 * toolbar-buttons property, or else from a default set of five. Settings is appended unless it
	 * is already listed or hidesettings is "1", so "notification,binder" becomes notification,
	 * binder, settings. Names for which HomeTab.create returns null are dropped.
	 */
	private List<HomeTab> buildToolbarItems() {
		
		List<HomeTab> items = new ArrayList<HomeTab>();
		
		String toolbarEnabled = (AdlApplication.getInstance().getConfigProvider() != null) ? AdlApplication.getInstance().getConfigProvider().getProperty("toolbar-enable") : null;
		boolean enabled = (toolbarEnabled != null && toolbarEnabled.equals("1")) ? true : false;
		
		if (enabled) {
			List<String> tabNames = new ArrayList<String>();

			String buttons = (toolbarEnabled != null) ? AdlApplication
					.getInstance().getConfigProvider().getProperty("toolbar-buttons")
					: null;
			if (buttons != null && !buttons.equals("")) {
				tabNames = StringUtils.split(buttons, ",", true);
			} else {
				tabNames.add("notification");
				tabNames.add("settings");
				tabNames.add("global-search");
				tabNames.add("applet-selector");
				tabNames.add("binder");
			}
			
			boolean hasSettings = false;
			String hideSettings = AdlApplication.getInstance().getConfig()
					.getParam("hidesettings");

			if (hideSettings != null && hideSettings.equals("1")) {
				hasSettings = true;
			} else if (tabNames.contains("settings")) {
				hasSettings = true;
			}

			if (!hasSettings) {
				tabNames.add("settings"); // Always have settings except if disabled
			}

			for (String property : tabNames) {
				HomeTab item = HomeTab.create(this, property);
				if (item != null) {
					items.add(item);
				}
			}
		}
		
		return items;
	}
	

	/**
	 * When the applet has an ad bar target, the ad bar shows the image chosen from the landscape
	 * and portrait URLs and gets an AdClickListener; otherwise it is hidden.
	 */
	protected void setupAdBar(int appletBackgroundColor) {
		Applet applet =  AdlApplication.getInstance().getConfigProvider();
		
		ImageButton adBar = (ImageButton) findViewById(ViewIds.home_adBar);
		
		if (applet.getAdBarTarget() != null) {
			String bannerImage = com.dalralia.android.common.adl.ui.UiHelper.chooseByOrientation(
					this, applet.getAdBarLandscapeUrl(),
					applet.getAdBarPortraitUrl());
			getImageLoader().displayImage(adBar, bannerImage);
			adBar.setOnClickListener(new AdClickListener(this));
		} else {
			adBar.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Clears the home content and fills it with one of these views, in this order. A user who
	 * cannot see the applet gets the access request or access denied view. Type "web" gets the web
	 * home, an applet without screens gets coming soon, and a required app version newer than the
	 * running one gets upgrade needed. All other cases get the grid or carousel of visible
	 * screens. setupToolbar runs afterwards in every case.
	 */
	protected void setupHomeContent(int appletTextColor, int appletBackgroundColor)
			throws ServiceException {
		
		Applet applet = AdlApplication.getInstance().getConfigProvider();
		final LinearLayout homeContent = (LinearLayout) findViewById(ViewIds.home_content);
		homeContent.removeAllViews();
		
		// Fixed white-on-black theme for a specially named applet group
		if (AdlApplication.getInstance().getConfig()
				.getName().indexOf("Cisco") >= 0) {
			appletTextColor = Color.WHITE;
			appletBackgroundColor = Color.BLACK;
		}
		
		// The unset sentinel leaves the layout's own background in place.
		if (appletBackgroundColor != 0xDEADBEEF) {
			homeContent.setBackgroundColor(appletBackgroundColor);
		}
		
		String bgImage = UiHelper.chooseByOrientation(HomeActivity.this, AdlApplication
				.getInstance().getConfigProvider().getLandscapeUrl(), AdlApplication.getInstance().getConfigProvider()
				.getPortraitUrl());
		
		if (bgImage != null) {
			getImageLoader().displayBackground(homeContent, bgImage);
		}
		
		// The minimum app version the applet requires. It is compared with compareVersions against
		// the running app version.
		String requiredAppVersion = AdlApplication.getInstance().getConfigProvider().getProperty("androidappversion");
		
		// The applet ACL is tested first, so a user without access sees the request or denial view
		// even for web or empty applets; the version check comes after the web and empty cases and
		// so applies only to other applets.
		if (!AdlApplication.getInstance().getUserData().isVisibleTo(applet.getAcl())) {
			if (hasAccessRequest()) {
				showRequestAccess(homeContent, appletTextColor, appletBackgroundColor);
			} else {
				showAccessDenied(homeContent, appletTextColor, appletBackgroundColor);
			}
		} else if (applet.getScreensType().equalsIgnoreCase(
				"web")) {
			showWebHome(homeContent, appletTextColor, appletBackgroundColor);
		} else if (applet.getScreens().size() <= 0) {
			showComingSoon(homeContent, appletTextColor, appletBackgroundColor);
		} else if (requiredAppVersion != null && !requiredAppVersion.equals("")
				&& StringUtils.compareVersions(requiredAppVersion, AdlApplication.getInstance().getVersionName()) > 0) {
			showUpgradeNeeded(homeContent, appletTextColor, appletBackgroundColor);
		} else {
			
			// Keeps screens the user may see whose hidden param is not "1"; if every screen is
			// filtered out, the user gets the access denied view rather than an empty grid.
			List<Screen> displayList = new ArrayList<Screen>();
			for (Screen screen : applet.getScreens()) {
				boolean allowed = AdlApplication.getInstance().getUserData().isVisibleTo(screen.getAcl());
				if (allowed) {
					String sHidden = screen.getParam("hidden");
					boolean hidden = (sHidden != null && sHidden.equals("1")) ? true : false;
					if (!hidden) {
						displayList.add(screen);
					}
				}
			}
			// Any screens type starting with "grid" goes to the grid, as do "cross" and "plus";
			// "carousel" goes to the carousel, and any other type adds an error view.
			if (displayList.size() <= 0) {
				showAccessDenied(homeContent,appletTextColor, appletBackgroundColor);
			} else if (applet.getScreensType().toLowerCase().startsWith("grid") 
					|| applet.getScreensType().equalsIgnoreCase("cross")
					|| applet.getScreensType().equalsIgnoreCase("plus")) {
				//Handle case where type="grid" or "cross" or "plus"
				showGridApplets(homeContent, displayList, appletTextColor, appletBackgroundColor);
			} else if (applet.getScreensType().equalsIgnoreCase("carousel")) {
				showCarouselApplets(homeContent, displayList, appletTextColor, appletBackgroundColor);
			} else {
				LogUtil.error(logTag, "Unknown screens type: " + applet.getScreensType());
				String msg = "Unknown screens type: " + applet.getScreensType();
				View errorView = createErrorView(msg);
				homeContent.addView(errorView);
			}
		}
		
		// Runs after every branch, so the toolbar follows toolbarItems even on the message views.
		setupToolbar();
	}

	
	/**
	 * Entry point from both onCreate and onNewIntent. A forceInit or changeAccount extra, or a
	 * session that is not ready, sends the user to EditAccountActivity or InitActivity and
	 * finishes this activity. Otherwise any requested applet or nav target is launched, the
	 * toolbar items and menu are refreshed, and loadApplet builds the screen. Any exception is
	 * rethrown unchecked.
	 */
	protected void handleIntent(Intent intent) {
		try {
			boolean forceInit = intent.getBooleanExtra("forceInit",
					false);

			boolean changeAccount = intent.getBooleanExtra("changeAccount",
					false);

			String target = intent.getStringExtra("target");

			if (forceInit || changeAccount || !AdlApplication.getInstance().isSessionReady()) {
				
				Intent nextIntent;
				
				// changeAccount takes precedence over forceInit; only the forceInit path calls
				// performUpgrade and passes op, flush and the target on to InitActivity.
				if (changeAccount) {
					nextIntent = new Intent(this, EditAccountActivity.class);
				} else {
					nextIntent = new Intent(this, InitActivity.class);
					if (forceInit) {
						
						AdlApplication.getInstance().performUpgrade(2);
						nextIntent.putExtra("op", 2002);
						nextIntent.putExtra("flush", true);
						nextIntent.putExtra("target", target);
					} 
				}
				startActivity(nextIntent);
				finish();
			} else {

				String appletName = intent.getStringExtra("applet");

				if (appletName != null) {
					activityDelegate.launchApplet(AdlApplication
							.getInstance().getAppData().findApplet(appletName));
				}

				if (target != null
						&& target.toLowerCase().startsWith("native://nav")) {
					Uri data = Uri.parse(target);
					String pageFlow = data.getQueryParameter("to");
					if (pageFlow != null) {
						List<String> steps = StringUtils.split(pageFlow,
								";", true);
						String appletStr = steps.get(0);
						Applet navApplet = AdlApplication
								.getInstance().getAppData().findApplet(appletStr);
						if (navApplet != null) {
							activityDelegate.launchApplet(navApplet);
						}
					}
				}

				

				if (AdlApplication.getInstance().getConfigProvider() != null) {
					String showAppletTitleStr = AdlApplication.getInstance().getConfigProvider()
							.getProperty("show-applet-title-in-navbar");
					if (showAppletTitleStr != null
							&& showAppletTitleStr.equals("1")) {
						setTitle(AdlApplication.getInstance().getConfigProvider().getName());
					}
				}
				
				
				// Built before loadApplet, because setupHomeContent, reached from there, calls
				// setupToolbar, which reads this list.
				toolbarItems = buildToolbarItems();
				
				// Handle searches
				if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
					String query = intent
							.getStringExtra(SearchManager.QUERY);
					searchHandler.search(query);
				}
				
				// If the menu was prepared before this point, it is prepared again now that
				// hidesettings and the toolbar items can be evaluated.
				optionsMenuReady = true;
				if (menu != null) {
					onPrepareOptionsMenu(menu);
				}
				
				// The boolean result is ignored here; the routing inside it starts activities or
				// finishes this one as needed.
				loadApplet(target);
			}
			

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Inflates the shared grid layout, hides both header bars and hands the content area to the
	 * web view.
	 */
	protected void showWebHome(LinearLayout homeContent, int appletTextColor,
			int appletBackgroundColor) throws ServiceException {

		final LayoutInflater inflater = (LayoutInflater) getSystemService(com.dalralia.android.common.adl.ui.activity.BaseActivity.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutResourceIds.home_content_grid, homeContent);
		hideHeaderBars();
		showWebContent(appletTextColor);
		
	}
	
	/**
	 * Reuses the grid layout to show a single item with the given image resource and message in
	 * one column, with no click listener, after setting up the header.
	 */
	protected void showMessageView(final LinearLayout homeContent, int imageResId, String message,
			int appletTextColor, int appletBackgroundColor) {
		final LayoutInflater inflater = (LayoutInflater) getSystemService(com.dalralia.android.common.adl.ui.activity.BaseActivity.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutResourceIds.home_content_grid, homeContent);
		
		applyAppletHeader(appletTextColor);

		IconGridLayout grid = (IconGridLayout) homeContent.findViewById(ViewIds.grid);
		if (appletTextColor != 0xDEADBEEF) {
			grid.setTextColor(appletTextColor);
		}
		grid.removeAllViews();
		grid.setNumColumns(1);

		grid.addItem(null, imageResId, message, null);
	}
	
	/**
	 * Inflates the grid layout, sets up the header and passes the applet's screens type to
	 * showIconGrid as the layout style.
	 */
	protected void showGridApplets(final LinearLayout homeContent, List<Screen> screens,
			int appletTextColor, int appletBackgroundColor) {
		final LayoutInflater inflater = (LayoutInflater) getSystemService(com.dalralia.android.common.adl.ui.activity.BaseActivity.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutResourceIds.home_content_grid, homeContent);
		applyAppletHeader(appletTextColor);
		String appletStyle = AdlApplication.getInstance().getConfigProvider().getScreensType();
		showIconGrid(screens, appletStyle, appletTextColor);
	}
	
	/**
	 * Clears the old web controller, selects an applet when it can, shows either the home layout
	 * or the no-applet view, and returns routeTarget's decision. When no applet is selected, a
	 * homeapplet config param is tried first, with a toast if its short name is not found. Without
	 * that param, skip-list-for-single-item set to "1" selects the only visible applet.
	 */
	protected boolean loadApplet(String target) throws ServiceException {
		// Reset here so that the callbacks do not reach a controller from an earlier applet;
		// showWebContent sets a new one if the applet has a web home.
		webController = null;
		Applet applet = AdlApplication.getInstance().getConfigProvider();
		if (applet == null) {
			String homeApplet = AdlApplication.getInstance().getConfig()
					.getParam("homeapplet");
			if (homeApplet != null && !homeApplet.equals("")) {
				try {
					AdlApplication.getInstance().selectAppletByShortName(homeApplet);
					applet = AdlApplication.getInstance().getConfigProvider();
				} catch (ServiceException e) {
					Toast.makeText(this,
							"Unable to find home applet with short-name: "
									+ homeApplet,
							Toast.LENGTH_LONG).show();
				}
			} else {
				String skipListForSingleItem = AdlApplication.getInstance().getConfig()
						.getParam("skip-list-for-single-item");
				if (skipListForSingleItem != null && skipListForSingleItem.equals("1")) {
					applet = findSingleApplet();
					if (applet != null) {
						try {
							AdlApplication.getInstance().selectApplet(applet.getName());
						} catch (ServiceException e) {
							throw new RuntimeException(e);
						}
					}
				}
			}
		}
		
		View homeTop = findViewById(ViewIds.home_top);
		View noApplet = findViewById(ViewIds.home_noapplet);
		if (applet == null) {
			homeTop.setVisibility(View.GONE);
			noApplet.setVisibility(View.VISIBLE);
			setupNoAppletButton();
		} else {
			homeTop.setVisibility(View.VISIBLE);
			noApplet.setVisibility(View.GONE);
			// Builds the banner, ad bar and content before routeTarget runs, so the home is laid
			// out even when routing then leaves the activity.
			applyAppletColors();
		}
		
		return routeTarget(target);
	}
	
	/**
	 * Message view with no image and the text "Access Denied".
	 */
	protected void showAccessDenied(final LinearLayout homeContent, int appletTextColor,
			int appletBackgroundColor) {
		showMessageView(homeContent, 0, "Access Denied", appletTextColor, appletBackgroundColor);
	}
	
	/**
	 * Inflates the grid layout, sets up the header, then lets setupCarousel hide the grid and show
	 * the carousel part of that layout.
	 */
	protected void showCarouselApplets(final LinearLayout homeContent, List<Screen> screens,
			int appletTextColor, int appletBackgroundColor) {
		final LayoutInflater inflater = (LayoutInflater) getSystemService(com.dalralia.android.common.adl.ui.activity.BaseActivity.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutResourceIds.home_content_grid, homeContent);
		
		applyAppletHeader(appletTextColor);
		setupCarousel(screens, appletTextColor);
	}
	
	/**
	 * Decides where to go once the home is built, and returns true only when this activity stays
	 * and no other activity was started in front of it. Missing required settings are checked
	 * first and lead to EditSettingsActivity with the target. Next, a missing applet leads to the
	 * carousel or list applet selector, as set by appletsview. Both cases finish this activity.
	 */
	protected boolean routeTarget(String target) {
		// Remainder of routing
		boolean setContentView = false;
		if (needsSettings()) {
			Intent settingsIntent = new Intent(this,
					EditSettingsActivity.class);
			settingsIntent.putExtra("target", target);
			startActivity(settingsIntent);
			finish();
		} else if (AdlApplication.getInstance().getConfigProvider() == null) {
			Intent appletsIntent;
			String appletsView = AdlApplication.getInstance().getConfig()
					.getParam("appletsview");
			if (appletsView != null && appletsView.equals("carousel")) {
				appletsIntent = new Intent(this,
						SetAppletCarouselActivity.class);
				appletsIntent.putExtra("target", target);
				startActivity(appletsIntent);
			} else {
				appletsIntent = new Intent(this, SetAppletActivity.class);
				appletsIntent.putExtra("target", target);
				startActivity(appletsIntent);
			}
			finish();
		} else {
			// Check for target and intro screen
			Intent initialIntent = null;
			// With no target the intro may be shown, which also records the applet in
			// lastIntroApplet. A target is resolved by webIntent, and a failure there is logged
			// and leaves no initial intent.
			if (target == null || target.equals("")) {
				if (shouldShowIntro()) {
					initialIntent = new Intent(this, IntroActivity.class);
				}
			} else {
				try {
					initialIntent = AdlApplication.getInstance().getActivityRouter()
							.webIntent(this, target, null);
				} catch (Exception e) {
					LogUtil.debugWithCause(logTag,
							"Error determining activity for target: " + target,
							e);
				}
			}
			
			// Check for skip home optimization
			
			boolean finishActivity = false;
			
			String skipHomeForSingleItem = AdlApplication.getInstance().getConfigProvider().getProperty("skip-home-for-single-item");
			// skip-home-for-single-item repeats the visibility filter of setupHomeContent. Exactly
			// one visible, non-hidden screen opens that screen and finishes the home; zero or
			// several screens keep the home.
			if (skipHomeForSingleItem != null	&& skipHomeForSingleItem.equals("1")) {
				
				
				List<Screen> displayList = new ArrayList<Screen>();
				for (Screen screen : AdlApplication.getInstance().getConfigProvider().getScreens()) {
					boolean allowed = AdlApplication.getInstance().getUserData().isVisibleTo(screen.getAcl());
					if (allowed) {
						String sHidden = screen.getParam("hidden");
						boolean hidden = (sHidden != null && sHidden.equals("1")) ? true : false;
						if (!hidden) {
							displayList.add(screen);
						}
					}
				}
				
				if (displayList.size() == 1) {
					Screen single = displayList.get(0);
					Intent nextIntent = AdlApplication.getInstance()
							.getActivityRouter().screenIntent(this, single,
							null);
					if (nextIntent != null) {
						finishActivity = true;
						// When an intro or target will also open, the screen starts without
						// animation and the initial intent starts after it, so that one ends up on
						// top.
						if (initialIntent != null) {
							nextIntent
									.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						}
						startActivity(nextIntent);
					}
				}
				
			}

			if (initialIntent != null) {
				startActivity(initialIntent);
			}
			
			if (finishActivity) {
				finish();
			}
			
			// For example, no target, an intro to show and a single screen start the screen and
			// then the intro, finish the home and return false.
			setContentView = !finishActivity && initialIntent == null;
		}
		
		return setContentView;
	}
	
	
	/**
	 * Message view with the coming_soon drawable, used for applets that define no screens.
	 */
	protected void showComingSoon(final LinearLayout homeContent, int appletTextColor,
			int appletBackgroundColor) {
		showMessageView(homeContent, DrawableIds.coming_soon, "Coming Soon", appletTextColor, appletBackgroundColor);
	} 
	
	/**
	 * Hides the grid and shows the request access button, using request-access-button-label as its
	 * text when that property is set; RequestAccessClickListener handles taps.
	 */
	protected void showRequestAccess(LinearLayout homeContent, int appletTextColor,
			int appletBackgroundColor) {
		final LayoutInflater inflater = (LayoutInflater) getSystemService(com.dalralia.android.common.adl.ui.activity.BaseActivity.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutResourceIds.home_content_grid, homeContent);
		
		applyAppletHeader(appletTextColor);
		ScrollView scrollGrid = (ScrollView) findViewById(ViewIds.scrollGrid);
		Button requestAccess = (Button) findViewById(ViewIds.requestAccess);
		scrollGrid.setVisibility(View.GONE);
		String requestAccessLabel = AdlApplication.getInstance().getConfigProvider().getProperty("request-access-button-label");
		if (requestAccessLabel != null) {
			requestAccess.setText(requestAccessLabel);
		}
		requestAccess.setVisibility(View.VISIBLE);
		requestAccess
				.setOnClickListener(new RequestAccessClickListener(this));
	}
	
	/**
	 * Hides the grid and shows the upgrade button, whose taps go to UpdatePrepClickListener.
	 */
	protected void showUpgradeNeeded(LinearLayout homeContent, int appletTextColor,
			int appletBackgroundColor) {
		final LayoutInflater inflater = (LayoutInflater) getSystemService(com.dalralia.android.common.adl.ui.activity.BaseActivity.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LayoutResourceIds.home_content_grid, homeContent);
		
		applyAppletHeader(appletTextColor);
		ScrollView scrollGrid = (ScrollView) findViewById(ViewIds.scrollGrid);
		Button upgradeNeeded = (Button) findViewById(ViewIds.upgradeNeeded);
		scrollGrid.setVisibility(View.GONE);
		upgradeNeeded.setVisibility(View.VISIBLE);
		upgradeNeeded.setOnClickListener(new UpdatePrepClickListener(this));
	}
	
	
	

		/**
		 * Returns true while the session is not ready or no applet is selected. Once both hold, it
		 * is true only when the applet's showAppletTitleBar property is "1", so a missing property
		 * gives false.
		 */
		@Override
		protected boolean supportsProgress() {
			boolean showAppletTitleBar = true;
			if (AdlApplication.getInstance().isSessionReady() && AdlApplication.getInstance().getConfigProvider() != null) {
				String sShowAppletTitleBar = AdlApplication.getInstance().getConfigProvider()
						.getProperty("showAppletTitleBar");
				if (sShowAppletTitleBar == null || !sShowAppletTitleBar.equals("1")) {
					showAppletTitleBar = false;
				}
			}
			return showAppletTitleBar;
		}
	    

		@Override
		public int getLayoutId() {
			return LayoutResourceIds.home;
		}
		

		/**
		 * Returns the launcher created in onCreate; it is null before then.
		 */
		public GlobalSearchLauncher getSearchHandler() {
			return searchHandler;
		}

		public HomeDialogManager getDialogManager() {
			return dialogManager;
		}

		/**
		 * Parses the applet's screens foreground and background colors, keeping the unset sentinel
		 * when a value is missing or fails to parse, so that later steps skip it. It then colors
		 * home_top and runs the banner, ad bar and content setup in that order.
		 */
		protected void applyAppletColors() throws ServiceException {

			// 0xDEADBEEF marks an unset color
			int appletTextColor = 0xDEADBEEF;
			int appletBackgroundColor = 0xDEADBEEF;

			Applet applet = AdlApplication.getInstance().getConfigProvider();

			if (applet != null) {
				if (applet.getScreensForeground() != null) {
					try {
						appletTextColor = AdlApplication.parseColor(applet.getScreensForeground());
					} catch (ServiceException e) {
						// Ignore
					}
				}

				if (applet.getScreensBackground() != null) {
					try {
						appletBackgroundColor = AdlApplication.parseColor(applet.getScreensBackground());
					} catch (ServiceException e) {
						// Ignore
					}
				}
			}

			LinearLayout home = (LinearLayout) findViewById(ViewIds.home_top);
			if (appletBackgroundColor != 0xDEADBEEF) {
				home.setBackgroundColor(appletBackgroundColor);
			}

			setupBanner();

			setupAdBar(appletBackgroundColor);

			setupHomeContent(appletTextColor, appletBackgroundColor);
		}
		/**
		 * Set up the banner at the top of the screen.
		 */
		protected void setupBanner() {

			// The applet is used without a null check; loadApplet calls applyAppletColors only
			// once an applet has been found.
			Applet applet = AdlApplication.getInstance().getConfigProvider();
			final LinearLayout banner = (LinearLayout) findViewById(ViewIds.home_banner);

			// With no banner type the banner is hidden. Type "image" replaces its children with
			// one image view, and any other type is logged and leaves the banner as it is. An
			// invalid background color is logged and skipped.
			if (applet.getBannerType() != null) {
				if (applet.getBannerBackground() != null) {
					try {
						banner.setBackgroundColor(AdlApplication.parseColor(applet.getBannerBackground()));
					} catch (ServiceException e) {
						LogUtil.error(
								logTag,
								"The background attribute for the banner element in the ADL document is not a valid color value");
					}
				}
				if (applet.getBannerType() == null) {
					LogUtil.error(logTag,
							"Missing type attribute for banner element in ADL.");
				} else if (applet.getBannerType().equalsIgnoreCase(
						"image")) {

					final String bannerImage = UiHelper.chooseByOrientation(this, applet.getBannerLandscapeUrl(), applet.getBannerPortraitUrl());
					final ImageView bannerImageView = new ImageView(this);
					bannerImageView.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

					getImageLoader().displayImage(bannerImageView, bannerImage);

					banner.removeAllViews();
					banner.addView(bannerImageView);
				} else {
					LogUtil.error(logTag,
							"Unknown value for type attribute in banner element in ADL: " + applet.getBannerType());
				}
			} else {
				banner.setVisibility(View.GONE);
			}

		}

		/**
		 * Wires the select-applet button of the no-applet view that loadApplet shows.
		 */
		protected void setupNoAppletButton() {
			Button selectAppletButton = (Button) findViewById(ViewIds.homeNoApplet_selectAppletButton);

			selectAppletButton
					.setOnClickListener(new AppletsViewClickListener(this));
		}

		/**
		 * Redraws toolbar icons and titles by position, starting at index 0. It relies on
		 * toolbarItems being in the order setupToolbar added them, and does nothing while
		 * toolbarItems is null.
		 */
		public void refreshToolbarIcons() {
			IconGridLayout toolbar = (IconGridLayout) findViewById(ViewIds.toolbar);
			int counter = 0;
			if (toolbarItems != null) {
				for (HomeTab item : toolbarItems) {
					toolbar.updateItem(counter, item.getIcon(), 0, item.getTitle());
					counter++;
				}
			}
		}

		/**
		 * When a homeapplet param names an applet other than the current one, that applet is
		 * selected and HomeActivity restarts with FLAG_ACTIVITY_CLEAR_TOP; if that short name is
		 * unknown, a toast is shown and nothing starts. Otherwise the carousel or list selector
		 * opens, as set by appletsview.
		 */
		public void openAppletSelector() {
			Intent appletsIntent;

			String homeAppletKey = AdlApplication.getInstance().getConfig()
					.getParam("homeapplet");
			if (homeAppletKey != null && !homeAppletKey.equals("")
					&& !homeAppletKey.equals(AdlApplication.getInstance().getConfigProvider().getShortName())) {
				try {
					AdlApplication.getInstance().selectAppletByShortName(homeAppletKey);
					appletsIntent = new Intent(this, HomeActivity.class);
					appletsIntent
							.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				} catch (ServiceException e) {
					Toast.makeText(this,
							"Unable to find home applet with short-name: "
									+ homeAppletKey,
							Toast.LENGTH_LONG).show();
					return;
				}
			} else {

				String appletsView = AdlApplication.getInstance()
						.getConfig().getParam("appletsview");
				if (appletsView != null && appletsView.equals("carousel")) {
					appletsIntent = new Intent(this,
							SetAppletCarouselActivity.class);
				} else {
					appletsIntent = new Intent(this, SetAppletActivity.class);
				}
			}

			startActivity(appletsIntent);
		}

		public void openNotifications() {
			startActivity(new Intent(this, ViewNotificationsActivity.class));
		}

		/**
		 * Forwards results to the web controller, after the base class, when a web home is loaded.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode,
				Intent intent) {
			super.onActivityResult(requestCode, resultCode, intent);
			if (webController != null) {
				webController.onActivityResult(requestCode, resultCode, intent);
			}
		}

		/**
		 * Back first steps through web history; only when there is no controller, or goBack
		 * returns false, does the non-cancelable quit confirmation appear.
		 */
		@Override
		public void onBackPressed() {
			if (webController == null || !webController.goBack()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Are you sure you want to quit this application?")
						.setCancelable(false)
						.setPositiveButton("Yes", new FinishActivityListener(this))
						.setNegativeButton("No", new HomeCancelDialogListener(this));
				AlertDialog alert = builder.create();
				alert.show();
			}
		}

		/**
		 * Only asks the topmost view for a new layout; the home content is not rebuilt here.
		 */
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			findViewById(ViewIds.home_topmost).requestLayout();
		}

		/**
		 * The dialog manager and search launcher are created before handleIntent, which can pass a
		 * search query to the launcher. lastIntroApplet is restored from the bundle only after
		 * handleIntent has run.
		 */
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			dialogManager = new HomeDialogManager(this, savedInstanceState);
			searchHandler = new GlobalSearchLauncher(this);

			// Rest of the creation process is done when the intent is handled
			handleIntent(getIntent());
			
			if (savedInstanceState != null) {
				lastIntroApplet = savedInstanceState
						.getString("shownIntroForApplet");
			}

		}

		/**
		 * Asks the dialog manager first and falls back to the base class when it returns null for
		 * the id.
		 */
		@Override
		protected Dialog onCreateDialog(int id) {
			Dialog dialog = dialogManager.createDialog(id);
			return ((dialog == null) ? super.onCreateDialog(id) : dialog);
		}

		/**
		 * Inflates the home menu; onPrepareOptionsMenu sets whether its settings item is visible.
		 */
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			super.onCreateOptionsMenu(menu);
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(ListLayoutResourceIds.home, menu);
			return true;
		}

		/**
		 * Loads a blank page into the web controller, if there is one, as the activity is
		 * destroyed.
		 */
		@Override
		public void onDestroy() {
			super.onDestroy();
			if (webController != null) {
				webController.loadBlankPage();
			}
		}
		
		/**
		 * Each new intent runs the full handleIntent flow again, which rebuilds the home.
		 */
		@Override
		public void onNewIntent(Intent intent) {
			super.onNewIntent(intent);
			handleIntent(intent);
		}
		
		/**
		 * The settings item opens SettingsHomeActivity; other items go to the base class.
		 */
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {

			boolean handled = false;

			if (item.getItemId() == ViewIds.homeMenu_settings) {
				Intent nextIntent = new Intent(this, SettingsHomeActivity.class);
				startActivity(nextIntent);
				handled = true;
			} else {
				handled = super.onOptionsItemSelected(item);
			}

			return handled;
		}

		/**
		 * Stops the dialog manager and pauses the web controller; onResume starts and resumes them
		 * again.
		 */
		@Override
		public void onPause() {
			super.onPause();
			dialogManager.stop();
			if (webController != null) {
				webController.pause();
			}
		}

		/**
		 * Lets the dialog manager fill in a dialog, after the base class, each time it is
		 * prepared.
		 */
		@Override
		protected void onPrepareDialog(int id, Dialog dialog) {
			super.onPrepareDialog(id, dialog);
			dialogManager.prepareDialog(id, dialog);
		}
		
		
		/**
		 * Set once handleIntent has built toolbarItems; until then onPrepareOptionsMenu only
		 * stores the menu.
		 */
		private boolean optionsMenuReady;
		/**
		 * Last menu passed to onPrepareOptionsMenu, kept so that handleIntent can prepare it
		 * again.
		 */
		private Menu menu;

		/**
		 * The settings item is hidden when hidesettings is "1" or the toolbar has any items, since
		 * buildToolbarItems adds a settings tab unless settings are hidden.
		 */
		@Override
		public boolean onPrepareOptionsMenu(Menu menu) {
			super.onPrepareOptionsMenu(menu);
			this.menu = menu;
			if (optionsMenuReady) {

				MenuItem settingsItem = menu
						.findItem(ViewIds.homeMenu_settings);
				String hideSettings = AdlApplication.getInstance()
						.getConfig().getParam("hidesettings");
				boolean hideSettingsFlag = (hideSettings != null && hideSettings
						.equals("1")) ? true : false;

				boolean hasToolbarOptions = (toolbarItems != null && toolbarItems
						.size() > 0) ? true : false;

				settingsItem.setVisible(hideSettingsFlag || hasToolbarOptions ? false: true);
				
			}

			return true;
		}
		
		/**
		 * Restores the intro marker, the dialog state and, when a controller exists, the web
		 * state, using the keys written by onSaveInstanceState.
		 */
		@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState) {
			super.onRestoreInstanceState(savedInstanceState);

			lastIntroApplet = savedInstanceState
					.getString("shownIntroForApplet");

			dialogManager.restoreState(savedInstanceState);

			if (webController != null) {
				webController.restoreState(savedInstanceState);
			}
		}

		@Override
		public void onResume() {
			super.onResume();
			dialogManager.start();
			
			if (webController != null) {
				webController.resume();
			}

		}

		/**
		 * Writes the keys that onCreate and onRestoreInstanceState read back.
		 */
		@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);

			outState.putString("shownIntroForApplet", lastIntroApplet);

			dialogManager.saveState(outState);

			if (webController != null) {
				webController.saveState(outState);
			}
		}

		/**
		 * Returns false when no applet is selected. With global-search-skip-to-advanced set to "1"
		 * and a global-search-screenid, it opens that screen directly and returns true, showing
		 * any failure in a toast. Otherwise it defers to the platform search only when
		 * global-search-url is non-empty, and returns false without one.
		 */
		@Override
		public boolean onSearchRequested() {

			boolean requestHandled = true;

			boolean handled = false;

			Applet currentApplet = (AdlApplication.getInstance().getConfigProvider() != null) ? AdlApplication
					.getInstance().getConfigProvider() : null;

			if (currentApplet != null) {

				String skipToAdvanced = AdlApplication.getInstance()
						.getConfigProvider().getProperty("global-search-skip-to-advanced");
				if (skipToAdvanced != null && skipToAdvanced.equals("1")) {

					String screenId = AdlApplication.getInstance()
							.getConfigProvider().getProperty("global-search-screenid");
					if (screenId != null) {
						handled = true;
						try {
							AdlApplication
									.getInstance()
									.getActivityRouter()
									.openScreenById(this,
											screenId);
						} catch (Exception e) {
							Toast.makeText(this, ErrorMessages.messageFor(e),
									Toast.LENGTH_LONG).show();
						}

					}
				}

				if (!handled) {
					String gsUrl = AdlApplication.getInstance()
							.getConfigProvider().getProperty("global-search-url");
					if (gsUrl != null && !gsUrl.equals("")) {
						requestHandled = super.onSearchRequested();
					} else {
						requestHandled = false;
					}
				}

			} else {
				requestHandled = false;
			}

			return requestHandled;
		}
		
		/**
		 * Delegates to the dialog manager created in onCreate.
		 */
		public boolean hasNewNotifications() {
			return dialogManager.hasNewNotifications();
		}

}
