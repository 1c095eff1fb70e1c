package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SearchView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseListActivity;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.MediaUtil;

import org.json.JSONObject;

/**
 * Lists the comments and replies of a content item identified by the intent extras contentId and
 * contentType, with a filter on the comment text.
 */
public class CollabViewCommentsActivity extends BaseListActivity {

	private static final String TAG = LogUtil.tagFor(CollabViewCommentsActivity.class);

	private Screen adlScreen;
	private CollabRepository session;
	private String contentId;
	private String contentType;
	/**
	 * Set when a comment or reply was added and never cleared, so any later back press reports
	 * 1001.
	 */
	private boolean updated;
	CommentListAdapter adapter;
	SearchView searchView;

	final void showError(String message) {
		// The whole content, search included, gives way to the error panel until showContent runs
		// again.
		findViewById(ViewIds.content).setVisibility(View.GONE);
		View errorPanel = findViewById(ViewIds.error);
		TextView msg = (TextView)findViewById(ViewIds.error_message);
		errorPanel.setVisibility(View.VISIBLE);
		msg.setText(message);
	}

	private void showContent() {
		findViewById(ViewIds.content).setVisibility(View.VISIBLE);
		findViewById(ViewIds.error).setVisibility(View.GONE);
	}

	/**
	 * A login screen is shown first when the session needs it; its result arrives as request 1003
	 * in onActivityResult.
	 */
	final void checkAccessAndLoad(boolean localOnly, boolean retry) {
		// With isAuthenticated false the comments load at once, without checking for a login.
		if (session.isAuthenticated() && session.getCredentials().needsLogin()) {
			startActivityForResult(session.getCredentials().createAccessTokenIntent(this), 1003);
		} else {
			loadComments(localOnly, retry);
		}
	}

	private void loadComments(boolean localOnly, boolean retry) {
		// Showing the content first lets a retry after an error bring the list back.
		showContent();
		runTask(new FetchCommentsTask(session, contentId, contentType, localOnly, retry), "Loading");
	}

	/**
	 * Filters the comments by their text; null or a blank query shows them all.
	 */
	final void applySearch(String query) {
		// A query of only spaces counts as none; other queries reach the adapter untrimmed, and
		// only the bar text is trimmed.
		if (query != null && query.trim().equals("")) {
			query = null;
		}
		adapter.setFilter(query);
		View bar = findViewById(ViewIds.searchResultBar);
		TextView resultText = (TextView)findViewById(ViewIds.searchResultText);
		if (query != null) {
			resultText.setText("Comments containing \"" + query.trim() + "\"");
			bar.setVisibility(View.VISIBLE);
		} else {
			resultText.setText("");
			bar.setVisibility(View.GONE);
			// Submit is false so clearing the box does not fire onQueryTextSubmit again.
			searchView.setQuery("", false);
		}
	}

	final void openAddComment() {
		Intent intent = new Intent(this, CollabAddCommentActivity.class);
		intent.putExtra("adlScreen", adlScreen.getKey());
		intent.putExtra("contentId", contentId);
		intent.putExtra("contentType", contentType);
		startActivityForResult(intent, 1002);
	}

	/**
	 * Opens a comment in the content viewer, where it can be replied to.
	 */
	final void openContent(JSONObject comment) {
		Intent intent = new Intent(this, CollabViewContentActivity.class);
		intent.putExtra("title", getTitle().toString());
		intent.putExtra("adlScreen", adlScreen.getKey());
		// A comment with no id is opened with an empty id; a missing type becomes comment.
		intent.putExtra("contentId", comment.optString("id", ""));
		intent.putExtra("contentType", comment.optString("type", "comment"));
		startActivityForResult(intent, 1001);
	}

	@Override
	public int getLayoutId() {
		return LayoutResourceIds.collab_list_comments;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
			case 1003:
				// After the login screen, the comments load only if the credentials now report a
				// login; otherwise the error panel replaces the list.
				if (resultCode == 1001 && session.getCredentials().hasCredential()) {
					loadComments(false, false);
				} else {
					showError("Access Denied");
				}
				break;
			case 1001:
			case 1002:
				// Result 1001 means a comment or reply was added; updated is set so onBackPressed
				// reports 1001 to this screen's own caller.
				if (resultCode == 1001) {
					updated = true;
					// Reloads with localOnly false, even if this screen first loaded offline.
					checkAccessAndLoad(false, true);
				}
				break;
			default:
				LogUtil.warning(TAG, "Unknown activity request code: " + requestCode);
				break;
		}
	}

	@Override
	public void onBackPressed() {
		if (updated) {
			// Without a change no result is set, and the caller gets the default cancel result.
			setResult(1001);
		}
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Intent intent = getIntent();
			String title = intent.getStringExtra("title");
			String screenKey = intent.getStringExtra("adlScreen");
			contentId = intent.getStringExtra("contentId");
			contentType = intent.getStringExtra("contentType");

			if (title != null) {
				setTitle(title);
			}

			adlScreen = AdlApplication.getInstance().getConfigProvider().findScreen(screenKey);
			session = new CollabRepository(adlScreen);

			adapter = new CommentListAdapter(this, this);
			setListAdapter(adapter);
			getListView().setOnItemClickListener(new CommentItemClickListener(this));

			TextView emptyText = (TextView)findViewById(android.R.id.empty);
			emptyText.setText("No comments");

			searchView = (SearchView)findViewById(ViewIds.searchView);
			searchView.setOnQueryTextListener(new CommentSearchQueryListener(this));

			Button clearButton = (Button)findViewById(ViewIds.resetSearchButton);
			clearButton.setOnClickListener(new ClearSearchClickListener(this));

			// As with replies on the content screen, adding a comment needs the "update" feature.
			Button addButton = (Button)findViewById(ViewIds.addCommentButton);
			addButton.setVisibility(session.isFeatureEnabled("update") ? View.VISIBLE : View.GONE);
			addButton.setOnClickListener(new AddCommentClickListener(this));

			// Starts with the search reset: the result bar hidden and the box emptied.
			applySearch(null);
			// Without a network the cached comments are used.
			checkAccessAndLoad(!MediaUtil.isConnected(), true);
		} catch (Exception e) {
			// Any setup failure replaces the whole content with the error panel.
			showError(ErrorMessages.messageFor(e));
		}
	}
}
