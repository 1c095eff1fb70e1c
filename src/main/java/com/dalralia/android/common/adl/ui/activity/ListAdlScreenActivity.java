/*
 * Shows a screen's entries through ListAdlScreenAdapter and filters them locally. onCreate finds
 * the screen from the intent extras or the search app-data bundle, applies its "bgcolor",
 * "textcolor" and background image, installs the adapter and listeners, and then handles any
 * search query. Search requests always open the system search dialog, carrying the title and
 * screen key. These come back in APP_DATA when results are shown, and a later search intent
 * reaches this activity through onNewIntent.
 */
package com.dalralia.android.common.adl.ui.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.ListLayoutResourceIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ServiceException;

public class ListAdlScreenActivity extends BaseListActivity {

  static final String TAG = LogUtil.tagFor(ListAdlScreenActivity.class);
	
	private Screen screen;

	private ListAdlScreenAdapter adapter;

  /**
   * Non-search intents give a null query, which showResults uses to clear the filter and hide the
   * result bar.
   */
  private void handleSearchIntent(Intent intent) {
		String query = null;
		
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
      query = intent.getStringExtra(SearchManager.QUERY);
		}
		
    showResults(query);
	}

  /**
   * The bundle keys match those onCreate reads from APP_DATA. Returns true so onKeyDown consumes
   * the key.
   */
  private boolean launchSearch(String initialQuery) {
    final Bundle context = new Bundle();
    // Add the main values of this screen
    context.putString("title", getTitle().toString());
    context.putString("adlScreen", screen.getKey());

    startSearch(initialQuery, false, context, false);

    return true;
  }

	/**
	 * When any rows remain after filtering, the first one is selected and the list takes focus.
	 * The bar counts adapter.countEntries(); for example, 4 entries for "map" give 4 results for
	 * "map".
	 */
	final void showResults(String query) {

		adapter.setFilter(query);
		
		if (adapter.getCount() > 0) {
			getListView().setSelection(0);
			getListView().requestFocus();
		}
		
		View searchBar = findViewById(ViewIds.searchResultBar);
		TextView text = (TextView) findViewById(ViewIds.searchResultText);
		
		if (query != null) {
			text.setText(adapter.countEntries() + " results for \"" + query + "\"");
			searchBar.setVisibility(View.VISIBLE);
		} else {
			searchBar.setVisibility(View.GONE);
			text.setText("");
		}
	}

	@Override
	public int getLayoutId() {
		return LayoutResourceIds.adl_screen_list;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String adlScreen = intent.getStringExtra("adlScreen");
		// Special case for search results
    final Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
    // The app-data values replace the title and key, including with null for keys the bundle
    // lacks.
    if (appData != null) {
			title = appData.getString("title");
			adlScreen = appData.getString("adlScreen");
    }

		screen = AdlApplication.getInstance().getConfigProvider().findScreen(adlScreen);

    if (title != null) {
      setTitle(title);
    }

		View root = findViewById(ViewIds.content);
		String bgColorStr = screen.getParam("bgcolor");
		if (bgColorStr != null && !bgColorStr.equals("")) {
			try {
				root.setBackgroundColor(AdlApplication.parseColor(bgColorStr));
			} catch (ServiceException ex) {
				// ignore
			}
		}
		// textColor keeps this initial value when "textcolor" is missing or does not parse, and is
		// passed to the adapter as is; the empty view's colour changes only after a successful
		// parse.
		int textColor = 0xdeadbeef;
		String textColorStr = screen.getParam("textcolor");
		if (textColorStr != null && !textColorStr.equals("")) {
			try {
				textColor = AdlApplication.parseColor(textColorStr);
				TextView empty = (TextView) findViewById(android.R.id.empty);
				empty.setTextColor(textColor);
			} catch (ServiceException ex) {
				// ignore
			}
		}
		// A background image is loaded only when the screen has a non-empty URL.
		if (screen.getUrl() != null && !screen.getUrl().equals("")) {
			getImageLoader().displayBackground(root, screen.getUrl());
		}

		adapter = new ListAdlScreenAdapter(this, this, screen, textColor);
		setListAdapter(adapter);

		ListView lv = getListView();
		registerForContextMenu(getListView());

		lv.setOnItemClickListener(new ListItemClickListener(this));

		Button resetSearchButton = (Button) findViewById(ViewIds.resetSearchButton);
		resetSearchButton.setOnClickListener(new ListResetSearchClickListener(this));

		// Runs last because showResults needs the adapter and the search bar views set up above.
		handleSearchIntent(intent);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(ListLayoutResourceIds.adl_screen_list, menu);

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.isPrintingKey()) {
			// Any printing key opens the search dialog seeded with that character.
			return launchSearch(String.valueOf((char) event.getUnicodeChar()));
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent keeps getIntent current for the reused activity before the new query is
		// applied.
		setIntent(intent);

		handleSearchIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		if (item.getItemId() == ViewIds.menu_search) {
			onSearchRequested();
		} else {

			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Unlike DynListActivity, no configuration can skip the dialog here.
	 */
	@Override
	public boolean onSearchRequested() {
		return launchSearch(null);
	}

}
