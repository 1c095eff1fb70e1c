/*
 * Screen that lists the user's binder items through a BinderAdapter. It offers a search filter, a
 * per-item context menu to view, download, delete a downloaded copy, share or delete, and buttons
 * to email the public items or clear the binder. Loading, deleting and clearing go through runTask
 * with RefreshItemsTask, DeleteItemTask and ClearItemsTask, and the static showItems and showError
 * helpers let other classes in the package update the screen. Any return from a launched activity
 * reloads the list so download states are current. The search text lives in the adapter's filter
 * and is saved across recreation.
 */
package com.dalralia.android.common.adl.ui.binder;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.ListLayoutResourceIds;
import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseListActivity;
import com.dalralia.android.common.adl.ui.download.DownloadController;
import com.dalralia.android.common.adl.ui.download.DownloadLauncher;
import com.dalralia.android.common.adl.ui.oauth.OAuthClient;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.StringUtils;

import java.util.List;

public class BinderListActivity extends BaseListActivity {

	private static final String TAG = LogUtil.tagFor(BinderListActivity.class);
		
	/**
	 * Created in onCreate. Most handlers use it without a null check, and it also holds the
	 * current search text.
	 */
	private BinderAdapter adapter;
	/**
	 * Null until the options menu is built, which is why onBackPressed checks it.
	 */
	SearchView searchView;
	

	void applySearchFilter(String query) {
		adapter.setFilter(query);
	}
	
	
	/**
	 * Hides the list content and shows the message in the error view; showContent does the
	 * reverse.
	 */
	private void showError(String message) {
		final View contentScrollView = findViewById(ViewIds.content);
		contentScrollView.setVisibility(View.GONE);
		
		final View errorScrollView = findViewById(ViewIds.error);
		final TextView errorTextView = (TextView) findViewById(ViewIds.error_message);
		
		errorScrollView.setVisibility(View.VISIBLE);
		errorTextView.setText(message);
	}
	
	
	/**
	 * The send button is enabled only when some item is unsecured, since only those go into the
	 * email. The clear button is enabled whenever the binder has any item.
	 */
	private void showItems(List<BinderItem> items) {
		adapter.setItems(items);
		
        final Button sendButton = (Button) findViewById(ViewIds.sendButton);
        sendButton.setEnabled(adapter.hasUnsecuredItem());
		
        final Button clearButton = (Button) findViewById(ViewIds.clearButton);
		clearButton.setEnabled(adapter.hasItems());		
	}
	
	
	/**
	 * Static entry points so classes holding only the activity reference can update the list or
	 * error view; each just forwards to the private method.
	 */
	static void showItems(BinderListActivity activity, List<BinderItem> items) {
		activity.showItems(items);
	}
	
	
	static void showError(BinderListActivity activity, String message) {
		activity.showError(message);
	}
	
	
	void openItem(final BinderItem item) {
		viewItem(item);
	}
	
	
	/**
	 * Accepts null; each item recomputes its own download state.
	 */
	static void refreshItems(List<BinderItem> items) {
		if (items != null) {
			for (BinderItem item : items) {
				item.refreshDownloadState();
			}
		}
	}
	
	
	/**
	 * Request codes for launched view and download screens. onActivityResult does not check them
	 * and reloads for every result.
	 */
	private final static int ACTIVITY_OAUTH_VIEW = 1001;
	private final static int ACTIVITY_OAUTH_DOWNLOAD = 1002;

	
	/**
	 * Items with an OAuth setting open through an OAuthClient intent, and failures there are shown
	 * as a toast; other items go to the activity router. Both paths pass the inverted secure flag
	 * and the view request code, so returning reloads the list.
	 */
	private void viewItem(final BinderItem item) {		
		if (item.getOauth() != null) {
			try {
				final OAuthClient client = new OAuthClient(item.getOauth());				
				final Intent intent = client.createViewUrlIntent(this, item.getLink(), item.getTitle(), true, !item.isSecure(), false);
				startActivityForResult(intent, ACTIVITY_OAUTH_VIEW);
			}
			catch (Exception x) {
				Toast.makeText(this, ErrorMessages.messageFor(x), Toast.LENGTH_LONG).show();
			}
		}
		else {
			AdlApplication.getInstance().getActivityRouter().openUrlWithOptions(
					this, item.getLink(), item.getTitle(), true, !item.isSecure(), false, ACTIVITY_OAUTH_VIEW, null);
		}
	}

	
	/**
	 * Prefers the share link and falls back to the plain link. Both the link and the title are
	 * HTML-encoded before going into the one-link message body.
	 */
	private void shareViaEmail(final BinderItem item) {
		String link = item.getShareLink();
		if (link == null || link.equals("")) {
			link = item.getLink();
		}
		
		StringBuilder htmlText = new StringBuilder();
		
		htmlText.append("<p>Please click on the following link to view.</p>\n");
		htmlText.append("<p>");
		htmlText.append("<a href=\"");
		htmlText.append(TextUtils.htmlEncode(link));
		htmlText.append("\">");
		htmlText.append(TextUtils.htmlEncode(item.getTitle()));
		htmlText.append("</a>");
		htmlText.append("</p>\n");
		
		AdlApplication.getInstance().getActivityRouter().sendEmail(
				this, item.getTitle(), htmlText.toString(), link);
	}	
	
	
	private void confirmDelete(BinderItem item) {
		createDeleteDialog(item).show();		
	}	
	
	
	final void deleteItem(BinderItem item) {
		runTask(new DeleteItemTask(item), "Deleting");
	}
	
	
	private Dialog createDeleteDialog(BinderItem item) {
        AlertDialog.Builder builder = new Builder(this);
        builder.setMessage("Delete item \"" + item.getTitle() + "\"?");        
        builder.setPositiveButton("Yes", new ConfirmDeleteListener(this, item));
        builder.setNegativeButton("No", new CancelDialogListener(this));        

        return builder.create();		
	}
	
	
	/**
	 * When any item is secured, a warning dialog is shown first; otherwise the email is built
	 * straight away.
	 */
	final void sendBinder() {
		if (adapter.hasSecuredItem()) {
			createPrivateWarningDialog().show();			
		}
		else {
			sendBinderByEmail();			
		}
	}	
	
	
	/**
	 * Uses the configured subject, or a fixed one when the parameter is missing or empty.
	 */
	final void sendBinderByEmail() {		
		String subject = AdlApplication.getInstance().getConfig().getParam("my-binder-email-subject");
		if (subject == null || subject.equals("")) {
			subject = "Your Personalized Brochure";
		}

		//use the user name, or the email profile field when the user name is empty or is the mobile number
		String senderName = AdlApplication.getInstance().getUserData().getUserName();
		String senderEmail = AdlApplication.getInstance().getProfile().getString(
				"email", null);
		String senderMobile = AdlApplication.getInstance().getProfile().getString(
				"mobile", null);

		// Uses the user name when no email is stored, or when the name is non-empty and not equal
		// to the stored mobile number; otherwise it uses the email. For example, name "Ann" with
		// mobile "555" gives "Ann", while name "555" with mobile "555" and an email set gives the
		// email.
		String returnEmail;
		if (			
				(senderEmail == null || senderEmail.equals(""))
				||
				(
						senderName != null && !senderName.equals("")
						&& (senderMobile == null || !senderName.equals(senderMobile))
				)
		) {
			returnEmail = senderName;
		}
		else {
			returnEmail = senderEmail;
		}
		

		StringBuilder htmlText = new StringBuilder();
		htmlText.append("<p>");
		htmlText.append(StringUtils.escape(returnEmail));
		htmlText.append(" has sent you a customized e-brochure with items that are of most interest to you.");
		htmlText.append("</p>\n");
		htmlText.append("<p>\n");
		// Secured items are left out, matching the warning in createPrivateWarningDialog. Each
		// public item becomes a bullet, a link on its title and the escaped link in italics.
		for (BinderItem item : adapter.getItems()) {
			if (!item.isSecure()) {
				String link = item.getShareLink();
				if (link == null || link.equals("")) {
					link = item.getLink();
				}
				htmlText.append('\u2022');
				htmlText.append(" ");
				htmlText.append("<a href=\"" + StringUtils.escape(link) + "\">");
				htmlText.append(StringUtils.escape(item.getTitle()));
				htmlText.append(" <em>(");
				htmlText.append(StringUtils.escape(link));
				htmlText.append(")</em></a><br/>\n");
			}
		}
		htmlText.append("</p>\n");
		
		AdlApplication.getInstance().getActivityRouter().sendEmail(
				this, subject, htmlText.toString(), "binder");
	}	
	
	
	final void confirmClear() {
		createClearDialog().show();
	}

	
	final void clearBinder() {
		runTask(new ClearItemsTask(), "Clearing");
	}	
	
	/**
	 * Manual refresh from the options menu. It passes false to RefreshItemsTask, where onCreate
	 * and onActivityResult pass true.
	 */
	private void loadBinder() {
		runTask(new RefreshItemsTask(false), "Loading");
	}

	
	final Dialog createInfoDialog() {
        // The binder name defaults to "Binder". When no help text is configured, the fallback text
        // is built around that name.
        String binderName = AdlApplication.getInstance().getConfigProvider().getProperty("my-binder-name");
        if (binderName == null) {
        	binderName = "Binder";
        }
        
        String helpText = AdlApplication.getInstance().getConfigProvider().getProperty("my-binder-help");
		if (helpText == null) {
			helpText = binderName + " works like your own custom folder. You can add items to this binder from any documents, videos or news screen by simply clicking on an item and choosing \"Add to " + binderName + "\". You can then share your custom folder with others.";
		}
		
		AlertDialog.Builder builder = new Builder(this);
		builder.setTitle("Info");
		builder.setMessage(helpText);		
		builder.setPositiveButton("Ok", new DismissClickListener(this));		
		return builder.create();
	}
	
	
	private Dialog createPrivateWarningDialog() {
        AlertDialog.Builder builder = new Builder(this);
        builder.setMessage("Private documents cannot be sent.  Do you wish to send only the public documents?");        
        builder.setPositiveButton("Yes", new ConfirmSendListener(this));
        builder.setNegativeButton("No", new CancelPromptListener(this));

        return builder.create();		
	}		

	
	private Dialog createClearDialog() {
        AlertDialog.Builder builder = new Builder(this);
        builder.setMessage("Clear all items?");        
        builder.setPositiveButton("Yes", new ConfirmClearListener(this));
        builder.setNegativeButton("No", new CancelClickListener(this));        

        return builder.create();		
	}		
			
	
	final void showContent() {
		final View contentScrollView = findViewById(ViewIds.content);
		contentScrollView.setVisibility(View.VISIBLE);
		
		final View errorScrollView = findViewById(ViewIds.error);
		errorScrollView.setVisibility(View.GONE);
	}	
	
	
	/**
	 * OAuth items get an OAuthClient download intent; others go to DownloadLauncher. Both use the
	 * download request code, so finishing reloads the list and picks up the new download state.
	 */
	public void downloadItem(BinderItem item) {
		final String link = item.getLink();
		final String title = item.getTitle();
		
		if (item.getOauth() != null) {
			try {
				final OAuthClient client = new OAuthClient(item.getOauth());
				
				final Intent intent = client.createDownloadUrlIntent(
						this, link, null, title, null, true, null, null, 0, true, 0L, 4, 0L);
				startActivityForResult(intent, ACTIVITY_OAUTH_DOWNLOAD);
			}
			catch (Exception x) {
				Toast.makeText(this, ErrorMessages.messageFor(x), Toast.LENGTH_LONG).show();
			}
		}
		else {
			DownloadLauncher.startDownload(
					this,
					link,
					null,
					title,
					null,
					true,
					null,
					null,
					0,
					true,
					null,
					0L,
					4,
					0L,
					ACTIVITY_OAUTH_DOWNLOAD);
		}		
	}
	
	
	public void deleteDownloaded(BinderItem item) {
		try {
			// If the delete throws, the toast below reports it and the item keeps its download
			// state, because it is only marked afterwards.
			DownloadController.getInstance().delete(item.getLink());
			// The item goes back to the not-downloaded state and the list is redrawn to show it.
			item.markNotDownloaded();
			adapter.notifyDataSetChanged();
		}
		catch (Exception x) {
			Toast.makeText(this, ErrorMessages.messageFor(x), Toast.LENGTH_LONG).show();
		}
	}	
	
	
	
	@Override
	public int getLayoutId() {
		return LayoutResourceIds.binder_list;
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads for every request and result code, including cancelled ones.
		super.onActivityResult(requestCode, resultCode, data);
		
		runTask(new RefreshItemsTask(true), "Loading");
	}
	

	@Override
	public void onBackPressed() {
		// The first back press while the search box is open collapses it and clears the filter;
		// only a later press leaves the screen.
		if (searchView != null && !searchView.isIconified()) {
			searchView.setQuery("", false);
			searchView.setIconified(true);
			searchView.clearFocus();
			applySearchFilter(null);
		}
		else {
			super.onBackPressed();
		}
	}	
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        
        try {
	        // info.id is passed to the adapter as the item index. Any exception in this handler,
	        // such as a failed cast, is logged and toasted, and the method returns false.
	        AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
	        BinderItem binderItem = (BinderItem) adapter.getItem((int) info.id);
	        
	        if (item.getItemId() == ViewIds.menu_view) {
	        	viewItem(binderItem);
	            result = true;
	        }
	        else if (item.getItemId() == ViewIds.menu_download) {
	        	downloadItem(binderItem);
	            result = true;
	        }
	        else if (item.getItemId() == ViewIds.menu_deleteDownloaded) {
	        	deleteDownloaded(binderItem);
	            result = true;
	        }
	        else if (item.getItemId() == ViewIds.menu_shareViaEmail) {
	        	shareViaEmail(binderItem);
	            result = true;
	        }
	        else if (item.getItemId() == ViewIds.menu_delete) {
	        	confirmDelete(binderItem);
	            result = true;
	        }
	        else {
	        	result = super.onContextItemSelected(item);
	        }
        }
        catch (Exception x) {
        	LogUtil.debugWithCause(TAG, "Error occurred while invoking menu command", x);
        	Toast.makeText(this, ErrorMessages.messageFor(x), Toast.LENGTH_LONG).show();
        }

        return result;
    }
    

	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); 
        
        
 		// Any setup failure shows the error view instead of ending the activity.
 		try {
 			showContent();
 			
 	        final String binderName = AdlApplication.getInstance().getConfigProvider().getProperty("my-binder-name");
 	        if (binderName != null) {
 	        	setTitle(binderName);
 	        }
 	        
 	        ListView listView = getListView();
 	        registerForContextMenu(getListView());
 	        
 	        adapter = new BinderAdapter(this, this);
 	        setListAdapter(adapter);
 	        
 	        // Restores the search text saved by onSaveInstanceState before the first load.
 	        if (savedInstanceState != null) {
 	        	adapter.setFilter(savedInstanceState.getString("searchQuery"));
 	        }
 	        
 	        listView.setOnItemClickListener(new BinderItemClickListener(this));
 	                        
 	        String flagValue = AdlApplication.getInstance().getConfig().getParam("binder-send-enable");
 	        // The send button is shown unless the parameter is exactly "0"; a missing value leaves
 	        // it shown.
 	        final boolean sendEnable = (flagValue == null || !flagValue.equals("0"));
 	        
 	        final Button sendButton = (Button) findViewById(ViewIds.sendButton);
 	        sendButton.setVisibility(sendEnable ? View.VISIBLE : View.GONE);
 	        sendButton.setOnClickListener(new SendClickListener(this));
 	        
 			final Button clearButton = (Button) findViewById(ViewIds.clearButton);
 			clearButton.setOnClickListener(new ClearClickListener(this));
 	        
 			runTask(new RefreshItemsTask(true), "Loading");
 		}
 		catch (Exception x) {
 			showError(ErrorMessages.messageFor(x));
     	}        
    }


	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		// No menu is built when the adapter returns no item for this row.
		BinderItem item = (BinderItem) adapter.getItem((int) info.id);

		if (item != null) {
			// The inflated menu holds every entry; the checks below adjust titles and hide the
			// entries that do not apply.
			getMenuInflater().inflate(ListLayoutResourceIds.binder_list_item, menu);
			
			MenuItem viewMenuItem = menu.findItem(ViewIds.menu_view);
			// Download state 1 offers the downloaded copy and state 4 an old downloaded copy. For
			// any other state, View is hidden when the link needs authentication.
			if (item.getDownloadState() == 1) {
				viewMenuItem.setTitle("View Downloaded Copy");
				viewMenuItem.setVisible(true);
			}
			else if (item.getDownloadState() == 4) {
				viewMenuItem.setTitle("View Old Downloaded Copy");
				viewMenuItem.setVisible(true);				
			}
			else {
				viewMenuItem.setTitle("View");
				
				final boolean requiresAuth = DownloadLauncher.requiresAuth(item.getLink());
				viewMenuItem.setVisible(!requiresAuth);
			}

			MenuItem downloadMenuItem = menu.findItem(ViewIds.menu_download);
			// State 1 hides download and state 4 offers a new version. Other states show it only
			// for downloadable links.
			if (item.getDownloadState() == 1) {
				downloadMenuItem.setVisible(false);
			}
			else if (item.getDownloadState() == 4) {
				downloadMenuItem.setTitle("Download New Version");
				downloadMenuItem.setVisible(true);				
			}
			else {
				downloadMenuItem.setTitle("Download and View");
				
				final boolean downloadable = DownloadLauncher.isDownloadable(item.getLink());
				downloadMenuItem.setVisible(downloadable);
			}

			final MenuItem deleteDownloadedMenuItem = menu.findItem(ViewIds.menu_deleteDownloaded);
			// Removing a downloaded copy is offered only in states 1 and 4.
			final boolean downloaded = (
					item.getDownloadState() == 1 || item.getDownloadState() == 4);
			deleteDownloadedMenuItem.setVisible(downloaded);
			
			final MenuItem shareViaEmailMenuItem = menu.findItem(ViewIds.menu_shareViaEmail);
			// Sharing needs a non-empty link and a non-secure item, even though shareViaEmail
			// prefers the share link.
			boolean showShareViaEmail = (item.getLink() != null && !item.getLink().equals(""));
			shareViaEmailMenuItem.setVisible(showShareViaEmail && !item.isSecure());
		}
	}
	
	
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	
        getMenuInflater().inflate(ListLayoutResourceIds.binder_list, menu);
		searchView = (SearchView) menu.findItem(ViewIds.menu_search).getActionView();
		searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH|EditorInfo.IME_FLAG_NO_FULLSCREEN|EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		searchView.setOnQueryTextListener(new SearchQueryListener(this));
		searchView.setOnCloseListener(new SearchCloseListener(this));
		// When a filter is active, for example after recreation, the search box reopens with that
		// text and without focus.
		if (adapter != null && adapter.getFilter() != null && !adapter.getFilter().equals("")) {
			searchView.setIconified(false);
			searchView.setQuery(adapter.getFilter(), false);
			searchView.clearFocus();
		}


		return true;
    }
    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        
        if (item.getItemId() == ViewIds.menu_search) {
			onSearchRequested();
			result = true;
		}
        else if (item.getItemId() == ViewIds.menu_refresh) {
        	loadBinder();
        	result = true;
        }
		else {
			result = super.onOptionsItemSelected(item);
		}

        return result;
    }


    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onCreate to restore the filter.
		outState.putString("searchQuery", adapter.getFilter());
	}    
}
