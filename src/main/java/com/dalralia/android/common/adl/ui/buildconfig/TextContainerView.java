/*
 * Shows one container of a configured item: a title, a validation message, an add button, and a
 * block of rows for each config item with its nested descendants indented by depth. A
 * ContainerModel holds the data, and its change notifications rebuild the rows through
 * TextContainerViewListener. Clicks go through small listeners to the SelectionListener in
 * listener.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.catalog.ConfigSpec;
import com.dalralia.android.common.catalog.Container;
import com.dalralia.android.common.catalog.Item;
import com.dalralia.android.common.util.ServiceException;

import java.util.List;

public class TextContainerView extends FrameLayout {
	/**
	 * Package-private so the click listeners can read it directly; while it is null, clicks are
	 * ignored.
	 */
	SelectionListener listener;
	private BuildConfig buildConfig;
	private boolean editable;
	private ContainerModel model;
	private TextView messageView;
	private LinearLayout itemsContainer;
	private Button addButton;

	public TextContainerView(Context context, BuildConfig buildConfig, Item specItem, Item configItem, Container specContainer,
		Container configContainer, boolean editable) {
		super(context);
		this.buildConfig = buildConfig;
		this.editable = editable;
		this.model = new ContainerModel(buildConfig, specItem, configItem, specContainer, configContainer);
		this.model.addListener(new TextContainerViewListener(this));
		if (model.hasPowerTag())
			this.editable = false;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		addView(inflater.inflate(LayoutResourceIds.build_config_text_container, this, false), new LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		((TextView) findViewById(ViewIds.title)).setText(specContainer.getName());
		messageView = (TextView) findViewById(ViewIds.message);

		itemsContainer = (LinearLayout) findViewById(ViewIds.items);

		addButton = (Button) findViewById(ViewIds.addButton);
		addButton.setVisibility(this.editable ? View.VISIBLE : View.GONE);
		addButton.setOnClickListener(new AddContainerClickListener(this));
		
		setMessage(null);
		populateItems();
	}

	/**
	 * Each top-level config item gets one block, whose click listener reports that top-level item.
	 */
	private LinearLayout createItemView(Item configItem) {
		LinearLayout container = (LinearLayout) LayoutInflater.from(itemsContainer.getContext()).inflate(
			LayoutResourceIds.build_config_text_container_item, itemsContainer, false);
		
		container.setOnClickListener(new ItemClickListener(this, configItem));

		addItemRows(container, configItem, 0);
		return container;
	}

	/**
	 * Adds rows depth-first, taking each name from the parent spec's item with the same id.
	 * Indentation is 12 dp per level, rounded to pixels by adding 0.5: for example, level 2 is 24
	 * dp, which at density 1.5 gives 36.5, truncated to 36 px.
	 */
	private void addItemRows(LinearLayout container, Item configItem, int indent) {
		Item specItem = buildConfig.getParentSpec().getItem(configItem.getId());
		LayoutInflater inflater = LayoutInflater.from(container.getContext());
		View rowView = inflater.inflate(LayoutResourceIds.build_config_text_container_item_line,
			container, false);
		
		TextView bulletView = (TextView) rowView.findViewById(ViewIds.bullet);
		float indentDp = 12;
		int indentPx = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indentDp * indent, getResources().getDisplayMetrics())+0.5f);
		bulletView.setPadding(indentPx, bulletView.getPaddingTop(), bulletView.getPaddingRight(), bulletView.getPaddingBottom());

		TextView nameText = (TextView) rowView.findViewById(ViewIds.name);
		nameText.setText(specItem.getName());
		
		TextView qtyText = (TextView) rowView.findViewById(ViewIds.quantity);
		qtyText.setText(""+configItem.getQuantity());
		
		container.addView(rowView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Recurses through every child container's items, one indent level deeper each time.
		for (Container configContainer : configItem.getChildren()) {
			for (Item childConfig : configContainer.getItems()) {
				addItemRows(container, childConfig, indent + 1);
			}
		}
	}

	/**
	 * Clears the old rows and message, then rebuilds them from the model's config container. Runs
	 * at construction, after updateConfiguration, and on every model change.
	 */
	final void populateItems() {
		itemsContainer.removeAllViews();
		setMessage(null);

		List<Item> items = model.getConfigContainer().getItems();
		for (Item item : items) {
			LinearLayout itemView = createItemView(item);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			itemsContainer.addView(itemView, lp);
		}
	}

	public void updateConfiguration(ConfigSpec newConfig) throws ServiceException {
		// The model is updated before populateItems so the rebuild reads the new configuration.
		model.replaceConfiguration(newConfig);
		populateItems();
	}

	public boolean isEditable() {
		return editable;
	}

	// return true if valid
	public boolean validate() {
		// The old message is cleared first, so a passing check leaves no stale error; a
		// ConfigException's message is shown instead.
		setMessage(null);

		try {
			model.validateAll();
			return true;
		} catch (ConfigException err) {
			setMessage(err.getMessage());
			return false;
		}
	}

	/**
	 * Delegates to the model; rows are rebuilt only if the model reports a change.
	 */
	public void commit() {
		model.removeNoopItems();
	}

	public ContainerModel getModel() {
		return model;
	}

	public String getContainerId() {
		return model.getSpecContainer().getId();
	}

	public String getContainerPath() {
		return model.getConfigContainer().getPath();
	}

	public String getName() {
		return model.getSpecContainer().getName();
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	public void setMessage(String message) {
		// A null or empty message hides the view instead of showing blank space.
		if (message != null && message.length() > 0) {
			messageView.setText(message);
			messageView.setVisibility(View.VISIBLE);
		}
		else {
			messageView.setText("");
			messageView.setVisibility(View.GONE);
		}
	}
}
