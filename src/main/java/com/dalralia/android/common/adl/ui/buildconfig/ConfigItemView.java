/*
 * Builds the editing view for one configured item: a quantity row, editable or read-only, and one
 * TextContainerView per child container of the spec item. The view and its QuantityTextWatcher
 * write into the shared configItem, and the shared BuildConfig receives replacement
 * configurations. A host calls setHostActivity so container clicks open editors, then uses isValid
 * before saveContainers. showConfiguration swaps in a new configuration and pushes it down to
 * every container view.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.catalog.ConfigSpec;
import com.dalralia.android.common.catalog.Container;
import com.dalralia.android.common.catalog.Item;
import com.dalralia.android.common.util.ServiceException;

/**
 * Shows one configured item: its quantity, editable or read-only, and a TextContainerView for each
 * child container in the spec.
 */
public class ConfigItemView extends FrameLayout {
	protected BuildConfig buildConfig;
	protected Item specItem;
	protected Item configItem;
	protected boolean editable;
	/**
	 * Upper bound enforced by checkQuantity; also decides whether the quantity row is shown at
	 * all.
	 */
	protected int maxQuantity;
	protected EditText quantityEdit;
	protected LinearLayout containersLayout;
	
	public ConfigItemView(Context context, BuildConfig buildConfig, Item specItem, Item configItem, boolean editable) {
		super(context);
		this.buildConfig = buildConfig;
		this.specItem = specItem;
		this.configItem = configItem;
		this.editable = editable;

		// The limit is the spec container's max items, minus the config container's total
		// quantity, plus this item's own quantity. For example, max 10, total 7 and own 3 give 10
		// - 7 + 3 = 6.
		if (specItem.getContainer() != null) {
			maxQuantity = specItem.getContainer().getMaxItems();
			maxQuantity -= configItem.getContainer().getTotalQuantity();
			maxQuantity += configItem.getQuantity();
		}
		else {
			// With no enclosing spec container, the quantity is unbounded above.
			maxQuantity = Integer.MAX_VALUE;
		}

		LayoutInflater inflater = LayoutInflater.from(context);
		addView(inflater.inflate(LayoutResourceIds.build_config_text_item, this, false), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// A limit of 1 or less hides the whole quantity row, so a single-only item shows no
		// quantity.
		findViewById(ViewIds.quantityRow).setVisibility(maxQuantity > 1 ? View.VISIBLE : View.GONE);

		this.quantityEdit = (EditText) findViewById(ViewIds.quantity);
		quantityEdit.setText("" + configItem.getQuantity());
		// Editable mode shows the EditText and hides the TextView; read-only mode does the
		// reverse, and both start with the same value.
		quantityEdit.setVisibility(this.editable ? View.VISIBLE : View.GONE);
		quantityEdit.addTextChangedListener(new QuantityTextWatcher(this));

		TextView quantityText = (TextView) findViewById(ViewIds.quantityText);
		quantityText.setText("" + configItem.getQuantity());
		quantityText.setVisibility(this.editable ? View.GONE : View.VISIBLE);

		containersLayout = (LinearLayout) findViewById(ViewIds.containers);
		createContainerViews();
	}

	/**
	 * Pairs each spec child container with the config child whose name equals the spec container's
	 * id. Views are added in spec order, which is the order the loops below walk.
	 */
	private void createContainerViews() {
		for (Container specContainer : specItem.getChildren()) {
			Container configContainer = configItem.getChildByName(specContainer.getId());
			TextContainerView containerView = new TextContainerView(getContext(), buildConfig, specItem, configItem, specContainer, configContainer, editable);
			containerView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			containersLayout.addView(containerView);
		}
	}

	/**
	 * Returns the first container, in layout order, that is preselected and still has no items, or
	 * null when there is none.
	 */
	final TextContainerView getPreselectedContainerView() {
		for (int i = 0; i < containersLayout.getChildCount(); i++) {
			TextContainerView containerView = (TextContainerView) containersLayout.getChildAt(i);
			if (containerView.getModel().isPreselected() && !containerView.getModel().hasItems()) {
				return containerView;
			}
		}
		return null;
	}

	/**
	 * One SelectionHandler is shared by all container views. The views already exist from the
	 * constructor, so this can be called any time after construction.
	 */
	public void setHostActivity(Activity activity, int requestCode) {
		SelectionHandler handler = new SelectionHandler(this, activity, requestCode);
		for (int i = 0; i < containersLayout.getChildCount(); i++) {
			TextContainerView containerView = (TextContainerView) containersLayout.getChildAt(i);
			containerView.setListener(handler);
		}
	}

	/**
	 * Resolves this item's path in the new configuration and requires the same item id there.
	 * BuildConfig is replaced before configItem and the container views, and any failure throws
	 * before anything changes.
	 */
	public void showConfiguration(ConfigSpec newConfig) throws ServiceException {
		Item selItem = (Item) newConfig.resolvePath(configItem.getPath());
		if (selItem == null || !selItem.getId().equals(specItem.getId())) {
			throw new ServiceException("New configuration is incompatible with the old configuration.");
		}
		buildConfig.replaceConfiguration(newConfig);
		this.configItem = selItem;
		for (int i = 0; i < containersLayout.getChildCount(); i++) {
			TextContainerView containerView = (TextContainerView) containersLayout.getChildAt(i);
			containerView.updateConfiguration(newConfig);
		}
	}

	public boolean isValid() {
		// && short-circuits, so containers are not validated and show no messages while the
		// quantity is out of range.
		return checkQuantity() && validateContainers();
	}

	/**
	 * Validates every container, even after a failure, so each one shows its own message; only the
	 * first invalid one takes focus.
	 */
	public boolean validateContainers() {
		boolean allValid = true;
		boolean focused = false;
		for (int i = 0; i < containersLayout.getChildCount(); i++) {
			TextContainerView containerView = (TextContainerView) containersLayout.getChildAt(i);
			if (!containerView.validate()) {
				if (!focused) {
					containerView.requestFocus();
					allValid = false;
					focused = true;
				}
				else {
					allValid = false;
				}
			}
		}
		return allValid;
	}

	public void onConfigReady() {
		TextContainerView containerView = this.getPreselectedContainerView();
		if (containerView != null) {
			containerView.requestFocus();
		}
	}

	/**
	 * Commits each container, which lets its model drop no-op items.
	 */
	public void saveContainers() {
		for (int i = 0; i < containersLayout.getChildCount(); i++) {
			TextContainerView containerView = (TextContainerView) containersLayout.getChildAt(i);
			containerView.commit();
		}
	}

	/**
	 * The allowed range is 1 to maxQuantity, and a toast explains the failure. For example, with
	 * maxQuantity 6, a quantity of 7 shows "Quantity must be at most 6".
	 */
	protected boolean checkQuantity() {
		if (configItem.getQuantity() < 1) {
			Toast.makeText(getContext(), "Quantity must be at least 1", Toast.LENGTH_LONG).show();
			return false;
		}
		else if (configItem.getQuantity() > maxQuantity) {
			Toast.makeText(getContext(), "Quantity must be at most " + maxQuantity, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}
}
