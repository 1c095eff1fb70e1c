/*
 * Shows a list built from a JSON document that is either passed in the launching intent or
 * downloaded from a URL, and turns list items and toolbar icons into navigation to other screens.
 * onCreate gathers title, screen key, URL and data from the intent, the search app-data bundle or
 * saved state, sets up the adapter and a disk cache named "dynlist", and builds the toolbar.
 * onStart then reuses the parsed JSON or starts a DynListLoadTask to fetch it. New JSON reaches
 * the adapter, toolbar and search bar through applyJsonData. A search query either filters the
 * adapter locally or goes to the global search launcher, depending on configuration.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.ListLayoutResourceIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.applet.SetAppletActivity;
import com.dalralia.android.common.adl.ui.applet.SetAppletCarouselActivity;
import com.dalralia.android.common.adl.ui.binder.BinderListActivity;
import com.dalralia.android.common.adl.ui.home.GlobalSearchLauncher;
import com.dalralia.android.common.adl.ui.home.HomeActivity;
import com.dalralia.android.common.adl.ui.home.SettingsHomeActivity;
import com.dalralia.android.common.adl.ui.notification.ViewNotificationsActivity;
import com.dalralia.android.common.adl.ui.rss.RssFeedListActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.android.common.ui.imageloader.ImageLoader;
import com.dalralia.android.common.ui.view.IconGridLayout;
import com.dalralia.android.common.util.DiskCache;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ResourceCache;
import com.dalralia.android.common.util.ServiceException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynListActivity extends BaseListActivity {

	static final String TAG = LogUtil.tagFor(DynListActivity.class);

	/**
	 * URL the list is loaded from. When null, the list shows only the data passed in, refresh()
	 * does nothing and the refresh menu item is hidden.
	 */
	private String url;

	/**
	 * Screen looked up from the "adlScreen" key; its key is passed along with search requests so
	 * the results activity can find the same screen.
	 */
	private Screen screen;
	/**
	 * Last JSON document shown; saved in onSaveInstanceState and reused by onStart when it is
	 * cacheable.
	 */
	private JSONObject jsonData;
	
	private GlobalSearchLauncher searchLauncher;
	
	/**
	 * Created in onCreate; applyJsonData, applyQuery and updateSearchBar all assume it is already
	 * set.
	 */
	DynListAdapter adapter;

	/**
	 * Menu kept from onPrepareOptionsMenu so that onCreate can prepare it again once created is
	 * true.
	 */
	private Menu optionsMenu;

	/**
	 * Set only at the end of a successful onCreate; until then onPrepareOptionsMenu leaves the
	 * refresh item alone.
	 */
	private boolean created;
	
	/**
	 * Only an ACTION_SEARCH intent carries a query; any other intent yields null, which goes to
	 * applyQuery and clears the filter. A non-null query goes to the global search launcher only
	 * when "global-search-url" is set and non-empty; otherwise the list is filtered locally.
	 */
	private void handleSearchIntent(Intent intent) {
		String query = null;
		
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      query = intent.getStringExtra(SearchManager.QUERY);
		}
		
		String gsUrl = AdlApplication.getInstance().getConfigProvider().getProperty("global-search-url");
		if (query == null || gsUrl == null || gsUrl.equals("")) {
			applyQuery(query);
		} else {
			searchLauncher.search(query);
		}
	}

	/**
	 * Items without a "target" object are ignored.
	 */
	final void openTarget(JSONObject opt) {
		JSONObject target = opt.optJSONObject("target");
		if (target != null) {
			navigateToTarget(target);
		}
	}
	
  /**
   * Packs title, screen key, URL and JSON text into the app-data bundle that onCreate reads back
   * from SearchManager.APP_DATA, so the results activity can show the same list without reloading
   * it. Always returns true, which lets onKeyDown consume the key.
   */
  private boolean launchSearch(String initialQuery) {
    final Bundle context = new Bundle();
    // Add the main values of this screen
    context.putString("title", getTitle().toString());
    context.putString("adlScreen", screen != null ? screen.getKey() : null);
    context.putString("url", url);
    context.putString("data", jsonData!= null ? jsonData.toString() : null);

    startSearch(initialQuery, false, context, false);

    return true;
  }

	/**
	 * Appends account, app, selected applet short name, profile mobile and email, device type and
	 * tablet flag as query parameters. The joiner is '&' when the URL already has a '?', so a URL
	 * ending in page?x=1 gets &account=..., while one ending in page gets ?account=.... A null
	 * applet, mobile or email becomes an empty value.
	 */
	private String buildUrlWithParams(String url) {
		try {
			String account = AdlApplication.getInstance().getConfig().getParam("fmaccount");
			String app = AdlApplication.getInstance().getConfig().getParam("fmapp");
			String applet = "";
			if (AdlApplication.getInstance().getAppDataOrNull().getSelectedApplet() != null) {
				applet = AdlApplication.getInstance().getAppDataOrNull().getSelectedApplet().getShortName();
			}
			String email = AdlApplication.getInstance().getProfile().getString("email", null);
			String mobile = AdlApplication.getInstance().getProfile().getString("mobile", null);
			boolean largeScreen = ImageLoader.isLargeScreen(this);
			return url + (url.contains("?") ? '&' : '?') + 
					"account=" + URLEncoder.encode(account, "utf-8") + 
					"&app=" + URLEncoder.encode(app, "utf-8") + 
					"&applet=" + URLEncoder.encode(applet == null ? "" : applet, "utf-8") + 	
					"&mobile=" + URLEncoder.encode(mobile == null ? "" : mobile, "utf-8") + 
					"&email=" + URLEncoder.encode(email == null ? "" : email, "utf-8") + 
					"&device_type=android" + 
					"&is_tablet=" + (largeScreen ? "1" : "0");
		} catch (UnsupportedEncodingException e) {
			// utf-8 is a charset every Java platform must support, so this only wraps the checked
			// exception.
			throw new RuntimeException(e);
		}
	}

	/**
	 * The field must be set before buildToolbar, which reads this.jsonData and not the argument,
	 * and the search bar is updated last so its count reflects the new data. Exceptions propagate
	 * to the caller.
	 */
	final void applyJsonData(JSONObject jsonData) throws ServiceException, JSONException {
		this.jsonData = jsonData;
		adapter.setRootObject(this.jsonData);
		buildToolbar();
		updateSearchBar();
	}

	/**
	 * Failures show the error panel instead of propagating.
	 */
	final void applyQuery(String query) {
		try {
			adapter.setFilter(query);
			updateSearchBar();
		} catch (Exception e) {
			showError(ErrorMessages.messageFor(e));
		}
	}

	/**
	 * Dispatches on the target's "type". Only "web" URLs get the account and app parameters;
	 * "dynlist" URLs go unchanged to a new DynListActivity. Any failure, such as a missing key or
	 * an unknown type, is logged and shown as a long toast while the current screen stays as it
	 * is.
	 */
	private void navigateToTarget(JSONObject target) {
		try {
			String type = target.getString("type");
			if (type.equals("web")) {
				Intent intent = new Intent(this, WebActivity.class);
				String url = target.getString("url");
				url = buildUrlWithParams(url);
				intent.putExtra("url", url);
				startActivity(intent);
			} else if (type.equals("screen")) {
				String screenId = target.getString("screen_id");
				AdlApplication.getInstance().getActivityRouter().openScreenById(this, screenId);
			} else if (type.equals("dynlist")) {
				Intent intent = new Intent(this, DynListActivity.class);
				String url = target.getString("url");
				intent.putExtra("url", url);
				startActivity(intent);
			} else if (type.equals("rss")) {
				Intent intent = new Intent(this, RssFeedListActivity.class);
				String url = target.getString("url");
				intent.putExtra("feedUrl", url);
				startActivity(intent);
			} else if (type.equals("notification")) {
				Intent intent = new Intent(this, ViewNotificationsActivity.class);
				startActivity(intent);
			} else if (type.equals("global-search")) {
				onSearchRequested();
			} else if (type.equals("settings")) {
				Intent intent = new Intent(this, SettingsHomeActivity.class);
				startActivity(intent);
			} else if (type.equals("applet-selector")) {
				// With no home applet, or with the current applet as the home applet, the applet
				// picker opens, as a carousel only when "appletsview" is exactly "carousel".
				// Otherwise the home applet is selected and HomeActivity opens.
				String homeApplet = AdlApplication.getInstance().getConfig().getParam("homeapplet");
				if (homeApplet == null || homeApplet.equals("") || homeApplet.equals(AdlApplication.getInstance().getConfigProvider().getShortName())) {
					String appletsView = AdlApplication.getInstance().getConfig().getParam("appletsview");
					Intent intent;
					if (appletsView == null || !appletsView.equals("carousel")) {
						intent = new Intent(this, SetAppletActivity.class);
					} else {
						intent = new Intent(this, SetAppletCarouselActivity.class);						
					}
					startActivity(intent);
				} else {
					AdlApplication.getInstance().selectAppletByShortName(homeApplet);
					Intent intent = new Intent(this, HomeActivity.class);
					startActivity(intent);					
				}
			} else if (type.equals("binder")) {
				Intent intent = new Intent(this, BinderListActivity.class);
				startActivity(intent);
			} else if (type.equals("none")) {
				// do nothing
			} else {
				// Thrown so the catch below reports it like any other failure.
				throw new ServiceException("Unknown target type: " + type);
			}
		} catch (Exception e) {
			LogUtil.verboseWithCause(TAG, "Error when going to target: " + target, e);
			Toast.makeText( this, ErrorMessages.messageFor(e), Toast.LENGTH_LONG ).show();
		}
	}

	/**
	 * Hides the content and shows the error panel with the message; showContent reverses this.
	 */
	final void showError(String msg) {
		findViewById(ViewIds.content).setVisibility(View.GONE);
		View error = findViewById(ViewIds.error);
		TextView text = (TextView) findViewById(ViewIds.error_message);
		error.setVisibility(View.VISIBLE);
		text.setText(msg);
	}

	/**
	 * The result text counts adapter items of type 1; for example, three such items under the
	 * filter "bus" give 3 results for "bus".
	 */
	private void updateSearchBar() {
		View searchBar = findViewById(ViewIds.searchResultBar);
		TextView text = (TextView) findViewById(ViewIds.searchResultText);

		if (adapter.getFilter() != null) {
			text.setText(adapter.countItemsOfType(1) + " results for \"" + adapter.getFilter() + "\"");
			searchBar.setVisibility(View.VISIBLE);
		} else {
			searchBar.setVisibility(View.GONE);
			text.setText("");
		}
	}

	/**
	 * Calls showContent first to clear any error panel. Unlike onStart it passes false as the
	 * task's second argument.
	 */
	private void refresh() {
		if (url != null) {
			showContent();
			boolean largeScreen = ImageLoader.isLargeScreen(this);
			runTask(new DynListLoadTask(url, false, largeScreen), "Loading");
		}
	}

	/**
	 * The toolbar appears only when jsonData holds a "toolbar" object, whose "children" array must
	 * exist or getJSONArray throws. Columns are capped at 5, so 3 children give 3 columns and 8
	 * give 5. An unparseable "toolbar-color" is ignored. Each child becomes an unlabelled icon
	 * whose click goes to DynListTargetClickListener.
	 */
	private void buildToolbar()
			throws JSONException {
		IconGridLayout icongrid = (IconGridLayout) findViewById(ViewIds.toolbar);
		JSONObject toolbar = null;
		if (jsonData != null) {
			toolbar = jsonData.optJSONObject("toolbar");
		}
		if (toolbar != null) {
			JSONArray children = toolbar.getJSONArray("children");
			icongrid.setVisibility(View.VISIBLE);
			icongrid.setShowIconShadow(false);
			icongrid.setShowLabelShadow(false);
			icongrid.setShowLabels(false);
			icongrid.setIconPadding(6);
			icongrid.setChangeIconColor(true);
			icongrid.setIconColor(Color.WHITE);
			icongrid.setNumColumns(Math.min(children.length(), 5));

			// Clears the old icons, because applyJsonData rebuilds the toolbar each time and would
			// otherwise add duplicates.
			icongrid.removeAllViews();

			if (AdlApplication.getInstance().getConfigProvider() != null) {
				String colorStr = AdlApplication.getInstance().getConfigProvider().getProperty("toolbar-color");
				if (colorStr != null) {
					try {
						int color = AdlApplication.parseColor(colorStr);
						icongrid.setBackgroundColor(color);
					} catch (ServiceException ex) {
						// ignore
					}
				}
			}
			
			for (int i = 0; i < children.length(); ++i) {
				JSONObject tbItem = children.getJSONObject(i);
				DynListTargetClickListener onClickListener = new DynListTargetClickListener(this, tbItem);
				icongrid.addItem(tbItem.getString("icon_url"), 0, null, onClickListener);
			}
		} else {
			icongrid.setVisibility(View.GONE);
		}
		
	}

	final void showContent() {
		findViewById(ViewIds.content).setVisibility(View.VISIBLE);
		findViewById(ViewIds.error).setVisibility(View.GONE);
	}

	@Override
	public int getLayoutId() {
		return LayoutResourceIds.dynlist_list;
	}

  public GlobalSearchLauncher getSearchLauncher() {
    return searchLauncher;
  }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any exception during setup shows the error panel rather than ending the activity.
		try {
			searchLauncher = new GlobalSearchLauncher(this);

			Intent intent = getIntent();
			String title = intent.getStringExtra("title");
			String adlScreen = intent.getStringExtra("adlScreen");
			url = intent.getStringExtra("url");
			String data = intent.getStringExtra("data");
			
			// Special case for search results
      final Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
      // When launched as search results, the bundle written by launchSearch replaces all four
      // values, including with null for keys it lacks.
      if (appData != null) {
        title = appData.getString("title");
        adlScreen = appData.getString("adlScreen");
        url = appData.getString("url");
        data = appData.getString("data");
      }

			if (title != null) {
				setTitle(title);
			}

			screen = AdlApplication.getInstance().getConfigProvider().findScreen(adlScreen);

			adapter = new DynListAdapter(this, this);		
			setListAdapter(adapter);

			// Needs the adapter created above; a query is stored as the adapter's filter before
			// onStart applies any data.
			handleSearchIntent(intent);

			ListView lv = getListView();
			registerForContextMenu(getListView());

			lv.setOnItemClickListener(new DynListItemClickListener(this));

			Button resetSearchButton = (Button) findViewById(ViewIds.resetSearchButton);
			resetSearchButton.setOnClickListener(new DynListResetSearchClickListener(this));

			// Registers the cache only if none named "dynlist" exists yet, so later instances
			// reuse the first one.
			if (ResourceCache.findByName("dynlist") == null) {
				ResourceCache.register(new DiskCache(this, "dynlist", this.getCacheDir(), -1L, -1L, -1L, true, 2));
			}

			// Saved JSON takes precedence over the intent's data.
			if (savedInstanceState != null) {
				data = savedInstanceState.getString("jsonData");
			}
			if (data != null) {
				try {
					jsonData = new JSONObject(data);
				} catch (Exception ex) {
					showError(ErrorMessages.messageFor(ex));
				}
			}
			
			buildToolbar();
			
			// The menu may have been prepared before onCreate finished; preparing it again lets
			// the refresh item reflect url and jsonData.
			created = true;
			if (optionsMenu != null) {
				onPrepareOptionsMenu(optionsMenu);
			}
		} catch (Exception ex) {
			showError(ErrorMessages.messageFor(ex));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(ListLayoutResourceIds.dynlist_list, menu);

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.isPrintingKey()) {
			// Any printing key opens the search dialog seeded with that character; typing 'b'
			// starts a search for "b".
			return launchSearch(String.valueOf((char) event.getUnicodeChar()));
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent keeps getIntent current for the reused activity, and the new query is handled
		// without recreating the list.
		setIntent(intent);

		handleSearchIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		if (item.getItemId() == ViewIds.menu_search) {
			onSearchRequested();
		} else if (item.getItemId() == ViewIds.menu_refresh) {
			refresh();
		} else {

			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		optionsMenu  = menu;
		if (created) {
			// Refresh shows only when a URL exists and the data is either absent or has a
			// "refreshable" flag that is not false, which defaults to true.
			menu.findItem(ViewIds.menu_refresh).setVisible(url != null && (jsonData == null || jsonData.optBoolean("refreshable", true)));
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (jsonData != null) {
			// Keeps the JSON text so a recreated activity can show it again; onCreate reads it
			// back under the same key.
			outState.putCharSequence("jsonData", jsonData.toString());
		}
	}
	
	/**
	 * If "global-search-skip-to-advanced" is "1" and "global-search-screenid" is set, that screen
	 * opens directly instead of the search dialog, and failures become a toast. Otherwise the
	 * dialog opens with no initial query. Both paths return true.
	 */
	@Override
	public boolean onSearchRequested() {
		boolean ret = true;
		boolean globalSearchSkipToAdvanced = false;
		if (AdlApplication.getInstance().getConfigProvider() != null) {
			String globalSearchSkipToAdvancedStr = AdlApplication.getInstance().getConfigProvider().getProperty("global-search-skip-to-advanced");
			globalSearchSkipToAdvanced = globalSearchSkipToAdvancedStr != null && globalSearchSkipToAdvancedStr.equals("1");
		}
		if (globalSearchSkipToAdvanced) {
			String screenId = AdlApplication.getInstance().getConfigProvider().getProperty("global-search-screenid");
			if (screenId != null) {
				try {
					AdlApplication.getInstance().getActivityRouter().openScreenById(this, screenId);
					return ret;
				} catch (Exception ex) {
					Toast.makeText( this, ErrorMessages.messageFor(ex), Toast.LENGTH_LONG ).show();
					return ret;
				}
			}
		}
		ret = launchSearch(null);
		return ret;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		try {
			// Reuses jsonData when it exists and there is either no URL or a "cacheable" flag that
			// is not false; for example, data marked "cacheable": false that has a URL is fetched
			// again on each start. With neither data nor a URL nothing loads.
			boolean useCachedData = jsonData != null && (url == null || jsonData.optBoolean("cacheable", true));
			if (useCachedData) {
				applyJsonData(jsonData);
			} else {
				boolean largeScreen = ImageLoader.isLargeScreen(this);
				if (url != null) {
					runTask(new DynListLoadTask(url, true, largeScreen), "Loading");
				}
			}
		} catch (Exception ex) {
			showError(ErrorMessages.messageFor(ex));
		}
	}

}
