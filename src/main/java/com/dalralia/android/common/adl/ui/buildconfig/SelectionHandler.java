/*
 * Opens an editor activity for a tapped container or item row, but first insists that any empty
 * preselected container is filled. Both editors receive the whole current configuration as XML
 * plus a path into it, and start for a result under the shared request code.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.dalralia.android.common.catalog.Item;

class SelectionHandler implements SelectionListener {
	final ConfigItemView itemView;
	final Activity activity;
	final int requestCode;

	SelectionHandler(ConfigItemView itemView, Activity activity, int requestCode) {
		this.itemView = itemView;
		this.activity = activity;
		this.requestCode = requestCode;
	}

	/**
	 * A tapped preselected container always passes. Any other container is blocked, with a toast
	 * and focus moved, while an empty preselected one exists.
	 */
	@Override
	public void onContainerSelected(TextContainerView containerView) {
		TextContainerView preselectedView = itemView.getPreselectedContainerView();
		if (!containerView.getModel().isPreselected() && preselectedView != null) {
			Toast.makeText(containerView.getContext(), "Please populate preselected container before continuing to others.",
				Toast.LENGTH_SHORT).show();
			preselectedView.requestFocus();
		}
		else {
			Intent intent = new Intent(containerView.getContext(), EditTextContainerActivity.class);
			intent.putExtra("title", containerView.getName());
			// The configuration is passed as XML text, so the editor parses its own instance
			// instead of sharing these objects.
			intent.putExtra("configXml", itemView.buildConfig.toXml());
			intent.putExtra("containerPath", containerView.getContainerPath());
			intent.putExtra("editable", true);
			this.activity.startActivityForResult(intent, requestCode);
		}
	}

	@Override
	public void onItemSelected(TextContainerView containerView, Item configItem) {
		TextContainerView preselectedView = itemView.getPreselectedContainerView();
		if (!containerView.getModel().isPreselected() && preselectedView != null) {
			Toast.makeText(containerView.getContext(), "Please populate preselected container before continuing to others.",
				Toast.LENGTH_SHORT).show();
			preselectedView.requestFocus();
		}
		else {
			Intent intent = new Intent(containerView.getContext(), EditTextItemActivity.class);
			intent.putExtra("title", configItem.getName());
			intent.putExtra("configXml", itemView.buildConfig.toXml());
			intent.putExtra("itemPath", configItem.getPath());
			intent.putExtra("editable", containerView.isEditable());
			this.activity.startActivityForResult(intent, requestCode);
		}
	}
}
