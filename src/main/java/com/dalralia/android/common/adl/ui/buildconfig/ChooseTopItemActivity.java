/*
 * Lists a spec's top items and, on a choice, either opens a nested spec or opens
 * EditConfigActivity with a new configuration built around the chosen item. onCreate reads the
 * screen key, spec URL, scope and config set name from the intent, then fills the list from the
 * cached spec or loads it in a task. selectItem follows an item's "spec" property into that spec,
 * cached or loaded by SpecItemLoadTask. openSpec goes straight to the editor when there is one top
 * item and starts another instance of this activity when there are several. Results from request
 * codes 1 and 2 are passed to the caller before finishing, so a choice made several levels deep
 * unwinds every level.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ListLayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseListActivity;
import com.dalralia.android.common.catalog.ConfigSpec;
import com.dalralia.android.common.catalog.Item;
import com.dalralia.android.common.catalog.SpecCopier;

import java.util.List;

public class ChooseTopItemActivity extends BaseListActivity {
	private ArrayAdapter<Item> itemAdapter;
	private String configSetName;
	private String specUrl;
	private ConfigSpec spec;
	private Screen screen;
	private int scope;

	/**
	 * Without a "spec" property the item is edited within the spec currently shown.
	 */
	void selectItem(Item item) {
		String itemSpec = item.getProperty("spec");
		if (itemSpec != null) {
			ConfigSpec theSpec = AppContext.getInstance().getCachedSpec(itemSpec);
			if (theSpec != null) {
				openSpec(item, itemSpec, theSpec);
			} else {
				runTask(new SpecItemLoadTask(item, itemSpec), "Loading");
			}
		} else {
			openConfigEditor(item, specUrl, spec);
		}
	}

	/**
	 * @param item Selected item.
	 * @param specUrl Spec where item selection occurred.
	 * @param theSpec Spec which was opened by item selection.
	 */
	final void openSpec(Item item, String specUrl, ConfigSpec theSpec) {
		List<Item> list = theSpec.getSelectedItems();
		// With no top items only a toast is shown, and the user stays on this list.
		if (list.size() < 1) {
			Toast.makeText(ChooseTopItemActivity.this, "Spec must have at least one item with top attribute set to \"1\".",
					Toast.LENGTH_LONG).show();
		} else if (list.size() == 1) {
			openConfigEditor(list.get(0), specUrl, theSpec);
		} else { // more than 1 top item
			// The child receives the nested spec's URL as "specUrl" and loads it in its own
			// onCreate. Screen, scope and config set name are passed on unchanged.
			Intent intent = new Intent(ChooseTopItemActivity.this, ChooseTopItemActivity.class);
			intent.putExtra("adlScreen", screen.getKey());
			intent.putExtra("specUrl", specUrl);
			intent.putExtra("scope", scope);
			intent.putExtra("configSetName", configSetName);
			startActivityForResult(intent, 1);
		}
	}

	void showError(String message) {
		findViewById(ViewIds.content).setVisibility(View.GONE);
		View error = findViewById(ViewIds.error);
		TextView messageView = (TextView) findViewById(ViewIds.error_message);
		error.setVisibility(View.VISIBLE);
		messageView.setText(message);
	}

	/**
	 * @param item Selected item.
	 * @param specUrl Spec where item selection occurred.
	 * @param theSpec Spec which was opened by item selection.
	 */
	private void openConfigEditor(Item item, String specUrl, ConfigSpec theSpec) {
		// The new configuration records, in its "spec" property, the URL of the spec where the
		// selection occurred.
		ConfigSpec newSpec = SpecCopier.newConfigWithItem(theSpec, item);
		newSpec.putProp("spec", specUrl);
		// An XML declaration is prepended to the spec's string form to build the "configXml" extra
		// the editor receives.
		String xml = "<?xml version=\"1.0\"?>\n" + newSpec.toString();

		Intent intent = new Intent(this, EditConfigActivity.class);
		intent.putExtra("adlScreen", screen.getKey());
		intent.putExtra("configXml", xml);
		intent.putExtra("scope", scope);
		intent.putExtra("configSetName", configSetName);
		startActivityForResult(intent, 2);
	}

	final boolean hasInfo(Item item) {
		// An item has info only when it has both a title and a description. Image and price are
		// optional, and showInfo adds only the extras that are set.
		if (item.getProperty("info-description") != null && item.getProperty("info-title") != null) {
			return true;
		} else {
			return false;
		}
	}

	private void showInfo(Item item) {
		String infoTitle = item.getProperty("info-title");
		String infoDescription = item.getProperty("info-description");
		String infoImage = item.getProperty("info-image");
		String infoPrice = item.getProperty("info-price");
		Intent intent = new Intent(this, TopItemInfoActivity.class);
		// Only non-null properties become extras. Request code 3 is ignored in onActivityResult,
		// so the info screen never closes this list.
		if (infoTitle != null) {
			intent.putExtra("title", infoTitle);
		}
		if (infoDescription != null) {
			intent.putExtra("description", infoDescription);
		}
		if (infoPrice != null) {
			intent.putExtra("price", infoPrice);
		}
		if (infoImage != null) {
			intent.putExtra("imageUrl", infoImage);
		}
		startActivityForResult(intent, 3);
	}

	final void showContent() {
		findViewById(ViewIds.content).setVisibility(View.VISIBLE);
		findViewById(ViewIds.error).setVisibility(View.GONE);
	}

	public void populateList(ConfigSpec theSpec) {
		spec = theSpec;
		// The ROOT_ITEM property names the list: it sets the title and the empty text, e.g. "No
		// Chassis Type" when the property is absent.
		String title = spec.getPropOrDefault("ROOT_ITEM", "Chassis Type");
		setTitle(title);
		TextView emptyText = (TextView) findViewById(android.R.id.empty);
		emptyText.setText("No " + title);
		// The adapter shows spec.getSelectedItems(), the same list openSpec checks for top items.
		itemAdapter = new ChooseTopItemAdapter(this, this, android.R.layout.simple_list_item_1, spec.getSelectedItems());
		setListAdapter(itemAdapter);

		ListView listView = getListView();
		registerForContextMenu(getListView());
		listView.setOnItemClickListener(new ChooseTopItemClickListener(this));
	}

	@Override
	public int getLayoutId() {
		return LayoutResourceIds.choose_top_item_list;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled child leaves this list open, so the user can pick again.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		switch (requestCode) {
		case 1:
		case 2:
			setResult(RESULT_OK, data);
			finish();
			break;
		case 3:
			break;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The context menu's row id is used as the adapter position.
		Item selectedItem = itemAdapter.getItem((int) info.id);
		boolean hit = true;
		if (item.getItemId() == ViewIds.chooseItem) {
			selectItem(selectedItem);
		} else if (item.getItemId() == ViewIds.infoItem) {
			showInfo(selectedItem);
		} else {
			hit = super.onContextItemSelected(item);
		}
		return hit;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String screenKey = intent.getStringExtra("adlScreen");
		screen = AdlApplication.getInstance().getConfigProvider().findScreen(screenKey);
		specUrl = intent.getStringExtra("specUrl");
		// Scope defaults to 1 when the extra is missing.
		scope = intent.getIntExtra("scope", 1);
		configSetName = intent.getStringExtra("configSetName");
		// This local shadows the field. The field is set only in populateList, including after the
		// load task finishes.
		ConfigSpec spec = AppContext.getInstance().getCachedSpec(specUrl);
		if (spec != null) {
			populateList(spec);
		} else {
			runTask(new SpecNameLoadTask(specUrl), "Loading");
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(ListLayoutResourceIds.list_item_choose_top_item, menu);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		menu.setHeaderTitle(itemAdapter.getItem((int) info.id).getName());
	}

}
