/*
 * Abstract activity that shows a single data-table row. onCreate reads the intent extras, resolves
 * a parameter prefix, builds the client and actions, then calls fetchItem. fetchItem either sends
 * the user to the OAuth login screen or runs a DataTableItemLoader, which calls back into bindData
 * on success or showError on failure. bindData stores the loaded schema and row, shows the content
 * and runs afterLoad, which subclasses can extend. showError and showContent toggle between the
 * content and error views, so only one of them is visible at a time.
 */
package com.dalralia.android.common.adl.ui.datatable;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.MediaUtil;
import com.dalralia.android.common.util.ServiceException;

import java.util.Map;

import org.json.JSONObject;

public abstract class DataTableItemActivity extends BaseActivity {
	protected Bundle savedState;
	protected DataTableClient client;
	protected TableSchema tableSchema;
	protected DataTableActions actions;
	protected Map<String, String> rowValues;
	protected String paramPrefix;

	protected JSONObject row;
	protected String itemId;
	protected String action;

	/**
	 * Package-private and final because DataTableItemLoader calls it on completion. Any exception
	 * from showContent or a subclass's afterLoad ends up in the error view instead of escaping.
	 */
	final void bindData(DataTableClient client, TableSchema tableSchema,
			JSONObject row, Map<String, String> rowValues) {
		try {
			this.client = client;
			this.tableSchema = tableSchema;
			this.row = row;
			this.rowValues = rowValues;
			showContent();
			afterLoad();
		} catch (Exception ex) {
			showError(ErrorMessages.messageFor(ex));
		}
	}

	/**
	 * While a login is pending no loader runs; onActivityResult resumes the load once the login
	 * screen returns.
	 */
	void fetchItem(boolean useCache, boolean allowRetry) {
		if (client.hasOAuth() && client.getOAuthClient().needsLogin()) {
			// 1101: request code of the OAuth login screen
			startActivityForResult(client.getOAuthClient()
					.createAccessTokenIntent(this),
					1101);
		} else {
			startLoader(useCache, allowRetry);
		}
	}

	private void startLoader(boolean useCache, boolean allowRetry) {
		// Hides any earlier error view before the new load starts.
		showContent();
		runTask(new DataTableItemLoader(this.client, this.action,
				this.itemId, useCache, allowRetry), "Loading");
	}

	protected void showError(String errorMessage) {
		findViewById(ViewIds.content).setVisibility(View.GONE);
		View errorView = findViewById(ViewIds.error);
		TextView errorText = (TextView) findViewById(ViewIds.error_message);
		errorView.setVisibility(View.VISIBLE);
		errorText.setText(errorMessage);
	}

	protected void showContent() {
		findViewById(ViewIds.content).setVisibility(View.VISIBLE);
		findViewById(ViewIds.error).setVisibility(View.GONE);
	}

	protected void afterLoad() throws ServiceException {
		updateTitle();
	}

	protected void updateTitle() {
		// rowValues stays null when the loader had no item id to read. In that case, or when the
		// schema names no row-name column, the title given in the intent is kept.
		if (this.rowValues != null && this.tableSchema.getRowName() != null) {
			String rowName = this.rowValues.get(this.tableSchema.getRowName());
			setTitle(rowName);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// After login the load runs once with useCache false and no further retry, so a second
		// denial goes straight to the error view instead of looping back to login.
		case 1101:
			// Only a result code of 1001 together with a stored credential resumes the load; every
			// other outcome shows Access Denied.
			if (resultCode == 1001
					&& client.getOAuthClient().hasCredential()) {
				startLoader(false, false);
			} else {
				showError("Access Denied");
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			this.savedState = savedInstanceState;
			Intent intent = getIntent();
			String title = intent.getStringExtra("title");
			String schemaUrl = intent.getStringExtra("schemaUrl");
			String key = intent.getStringExtra("adlScreen");
			this.itemId = intent.getStringExtra("itemId");
			this.action = intent.getStringExtra("action");
			this.paramPrefix = intent.getStringExtra("paramPrefix");
			if (title != null) {
				setTitle(title);
			}
			Screen config = AdlApplication.getInstance().getConfigProvider()
					.findScreen(key);
			// The prefix falls back in three steps: the intent extra, then the screen's
			// "param-prefix" parameter, then the screen type plus "-". For example, a type of
			// "tasks" with neither value set gives "tasks-".
			if (this.paramPrefix == null || this.paramPrefix.equals("")) {
				this.paramPrefix = config.getParam("param-prefix");
				if (this.paramPrefix == null || this.paramPrefix.equals("")) {
					this.paramPrefix = config.getType() + "-";
				}
			}
			this.client = new DataTableClient(config, schemaUrl,
					this.paramPrefix);
			this.actions = new DataTableActions(this, this.client);
			// The cache is used only when the device is offline, so online loads read fresh data.
			// Passing true allows a single retry after an AccessDenied error.
			fetchItem(!MediaUtil.isConnected(), true);
		} catch (Exception ex) {
			showError(ErrorMessages.messageFor(ex));
		}
	}
}
