/*
 * Shows the available items of the container at parentContainerPath in a gallery, optionally
 * narrowed by comma-separated required tags, and adds the chosen item to that container. onCreate
 * either loads the configuration at once or runs a load task. showPicker then builds the
 * ContainerModel and the filtered adapter. When any items remain, it adds the optional tag
 * segments, the gallery and the buttons; otherwise it shows the empty view. Listener classes call
 * back into updateDetails, addItem and the weblink methods. The result carries only the added
 * item's id, not configuration XML.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.catalog.Item;
import com.dalralia.android.common.ui.view.SegmentedControlButton;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ItemPickerActivity extends BaseActivity {
	private BuildConfig config;
	private ContainerModel editor;
	ItemListAdapter adapter;
	Gallery gallery;
	private TextView titleView;
	private Button weblinkButton;
	private Button weblink2Button;
	private PrepromptSelection itemList;
	private String parentContainerPath;
	private List<String> requiredTags;

	private void addTagSegments() {
		// Segments come from the first tag group only.
		TagPairList group = itemList.getGroups().get(0);
		RadioGroup rg = (RadioGroup) findViewById(ViewIds.segmentedButtonGroup);
		rg.setVisibility(View.VISIBLE);
		// "All" has id 1 and an empty tag list. Pair i gets id i+2, so no id collides with it, and
		// check(1) starts on All.
		addSegment(rg, "All", new ArrayList<String>(), 1);
		for (int i = 0; i < group.getPairCount(); i++) {
			// only the first word of the key is shown on the segment
			String label = group.getKey(i);
			int p = label.indexOf(' ');
			// Example: the key "Blade Server" becomes "Blade". A key with no space, or one
			// starting with a space, stays whole.
			if (p > 0)
				label = label.substring(0, p);
			List<String> tags = new ArrayList<String>();
			// Each segment filters on two tags. The first is a type tag from the spec: POWER_TAG
			// (default "PM") when the model has the power tag, otherwise ITEM_TAG (default
			// "LineCard"). The second is the pair's value.
			if (editor.hasPowerTag())
				tags.add(config.getSpec().getPropOrDefault("POWER_TAG", "PM"));
			else
				tags.add(config.getSpec().getPropOrDefault("ITEM_TAG", "LineCard"));
			tags.add(group.getValue(i));
			addSegment(rg, label, tags, i + 2);
		}
		rg.check(1);
	}

	private void addSegment(RadioGroup rg, String label, List<String> tags, int index) {
		SegmentedControlButton btn = new SegmentedControlButton(this);
		btn.setText(label);
		btn.setId(index);
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		// Padding of 6dp and 10dp is converted to pixels, and adding 0.5 rounds rather than
		// truncates; at density 1.5 this gives 9 and 15 pixels.
		int top = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0F, getResources().getDisplayMetrics()) + 0.5F);
		int left = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0F, getResources().getDisplayMetrics()) + 0.5F);
		btn.setPadding(left, top, left, top);
		btn.setOnCheckedChangeListener(new ItemPickerCheckedChangeListener(this, tags));
		btn.setLayoutParams(layoutParams);
		rg.addView(btn);
	}

	void showPicker(BuildConfig config) {
		try {
			this.config = config;
			editor = new ContainerModel(config, parentContainerPath);

			itemList = new PrepromptSelection(editor.getAvailableItems());

			adapter = new ItemListAdapter(this, itemList.getItems());
			// The filter runs before the count check, so when no item matches, the empty view is
			// shown.
			adapter.applyFilter(requiredTags);

			View content = findViewById(ViewIds.content);
			View empty = findViewById(ViewIds.empty);
			if (adapter.getCount() > 0) {
				content.setVisibility(View.VISIBLE);
				empty.setVisibility(View.GONE);
				// Segments are added only when no required tags came in and the preprompt value
				// equals "2".
				if (requiredTags == null && itemList.getPreprompt().equals("2")) {
					addTagSegments();
				}
				titleView = (TextView) findViewById(ViewIds.title);
				setupGallery();
				setupButtons();
			} else {
				content.setVisibility(View.GONE);
				empty.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			showError(ErrorMessages.messageFor(e));
		}
	}

	private void setupGallery() {
		gallery = (Gallery) findViewById(ViewIds.gallery);
		gallery.setAdapter(adapter);
		gallery.setOnItemClickListener(new ItemPickerItemClickListener(this));

		gallery.setCallbackDuringFling(true);
		gallery.setOnItemSelectedListener(new ItemPickerSelectionListener(this));

		// The gallery starts on the first entry. If the container already holds items, it moves to
		// the entry with the model's selected id, and stays on the first when no entry matches.
		if (adapter.getCount() > 0)
			gallery.setSelection(0);
		else {
			updateDetails(null);
		}

		if (editor.hasItems()) {
			Item selected = editor.getSelectedItem();
			String selectedId = selected.getId();
			for (int i = 0; i < adapter.getCount(); i++) {
				Item item = (Item) adapter.getItem(i);
				if (item.getId().equals(selectedId)) {
					gallery.setSelection(i);
					break;
				}
			}
		}
	}

	private void setupButtons() {
		Button button = (Button) findViewById(ViewIds.selectButton);
		button.setText(config.getSpec().getPropOrDefault("ADD_CONFIG_BUTTON", "Add to Config"));
		button.setOnClickListener(new SelectItemClickListener(this));
		weblinkButton = (Button) findViewById(ViewIds.weblinkButton);
		weblinkButton.setText(config.getSpec().getPropOrDefault("VIEW_WEBLINK_BUTTON", "View Specs"));
		weblinkButton.setOnClickListener(new WeblinkItemClickListener(this));
		weblink2Button = (Button) findViewById(ViewIds.weblink2Button);
		weblink2Button.setText(config.getSpec().getPropOrDefault("VIEW_WEBLINK2_BUTTON", "View CheatSheet"));
		weblink2Button.setOnClickListener(new Weblink2ItemClickListener(this));
	}

	/**
	 * A null item clears the title and hides both weblink buttons; otherwise each button shows
	 * only when its property is set.
	 */
	void updateDetails(Item item) {
		boolean weblinkCmd = false;
		boolean weblink2Cmd = false;
		if (item != null) {
			titleView.setText(item.getName());
			weblinkCmd = item.getProperty("weblink") != null;
			weblink2Cmd = item.getProperty("weblink2") != null;
		} else {
			titleView.setText("");
		}
		weblinkButton.setVisibility(weblinkCmd ? View.VISIBLE : View.GONE);
		weblink2Button.setVisibility(weblink2Cmd ? View.VISIBLE : View.GONE);
	}

	void showError(String message) {
		findViewById(ViewIds.content).setVisibility(View.GONE);
		View messageBar = findViewById(ViewIds.error);
		TextView messageView = (TextView) findViewById(ViewIds.error_message);
		messageBar.setVisibility(View.VISIBLE);
		messageView.setText(message);
	}

	final void showContent() {
		findViewById(ViewIds.content).setVisibility(View.VISIBLE);
		findViewById(ViewIds.error).setVisibility(View.GONE);
	}

	final void addItem(Item item) {
		try {
			// The dependency check and the add can both throw ConfigException. Its message is
			// shown as a long toast, and the activity stays open without a result.
			editor.validateValueDependency(item);
			editor.addItem(item);
		} catch (ConfigException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("itemId", item.getId());
		setResult(RESULT_OK, intent);
		finish();
	}

	final void openWeblink(Item item) {
		AdlApplication.getInstance().getActivityRouter().openUrl(this, item.getProperty("weblink"), item.getName());
	}

	final void openWeblink2(Item item) {
		AdlApplication.getInstance().getActivityRouter().openUrl(this, item.getProperty("weblink2"), item.getName());
	}

	@Override
	public int getLayoutId() {
		return LayoutResourceIds.container_item_picker;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		String configXml = intent.getStringExtra("configXml");
		parentContainerPath = intent.getStringExtra("parentContainerPath");
		String tagsValue = intent.getStringExtra("requiredTags");
		if (tagsValue != null)
			requiredTags = StringUtils.split(tagsValue, ',', true);
		// The title extra may be null; it is passed to setTitle unchecked.
		setTitle(title);
		try {
			config = BuildConfig.load(configXml, false);
			if (config == null)
				runTask(new ItemPickerLoadTask(configXml), "Loading");
			else
				showPicker(config);
		} catch (Exception e) {
			showError(ErrorMessages.messageFor(e));
		}
	}
}
