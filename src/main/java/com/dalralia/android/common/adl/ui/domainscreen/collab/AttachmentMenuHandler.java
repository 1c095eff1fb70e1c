/*
 * Drives the context menu for one attachment of a collab item. populateMenu picks which entries
 * show and how they read from the attachment's download status, its need for authentication, its
 * shareability, the repository's pin state and two config properties. handleMenuItem then routes
 * the chosen entry to a public action. Viewing and downloading hand off to an activity with
 * request codes 2001 and 2002, so results come back through the host activity. Deleting a download
 * and toggling a pin report back through the optional listener set with setListener.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.Toast;

import com.dalralia.android.common.ListLayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.binder.BinderItem;
import com.dalralia.android.common.adl.ui.binder.BinderStorage;
import com.dalralia.android.common.adl.ui.download.DownloadController;
import com.dalralia.android.common.adl.ui.download.DownloadLauncher;
import com.dalralia.android.common.adl.ui.oauth.OAuthConfig;
import com.dalralia.android.common.util.ErrorMessages;

import org.json.JSONException;

/**
 * Encapsulates attachment context menu operations and element state constraints.
 */

public class AttachmentMenuHandler {
	/**
	 * Host activity used to inflate the menu, show toasts and start the view and download
	 * activities for a result.
	 */
	private Activity activity;
	private CollabRepository collabClient;
	private CollabItem item;
	private CollabAttachment attachment;
	/**
	 * Optional; stays null until setListener is called, and notifications are skipped while it is
	 * null.
	 */
	private ItemChangeListener listener;
	/**
	 * Set once by the caller; togglePin uses it to refuse unpinning while the parent is pinned.
	 */
	private boolean parentPinned;

	public AttachmentMenuHandler(
			Activity act, 
			CollabRepository client, 
			CollabItem itm, 
			CollabAttachment att,
			boolean parentPinned) {
		activity = act;
		collabClient = client;
		item = itm;
		attachment = att;
		this.parentPinned = parentPinned;
	}

	/**
	 * Only the exact value "1" of hide-binder hides the entry; a missing property or any other
	 * value, such as "true", leaves it shown.
	 */
	private boolean canAddToBinder() {
		String hideBinderVal = AdlApplication.getInstance().getConfigProvider()
				.getProperty("hide-binder");
		boolean hideBinder = (hideBinderVal != null && hideBinderVal.equals("1"));
		return !hideBinder;
	}

	/**
	 * A missing or empty my-binder-name falls back to "Binder", giving the menu title "Add to
	 * Binder".
	 */
	private String getBinderName() {
		String binderName = AdlApplication.getInstance().getConfigProvider()
				.getProperty("my-binder-name");
		return (binderName != null && !binderName.equals(""))
				? binderName
				: "Binder";
	}

	private void notifyListener() {
		if (listener != null) {
			listener.onItemUpdated(item, attachment);
		}
	}

	/**
	 * On any exception the message is shown in a long toast and the listener is not notified, so
	 * observers hear only about successful deletes.
	 */
	public void deleteDownloaded() {
		try {
			String url = attachment.getUrl();
			DownloadController.getInstance().delete(url);
			notifyListener();
		} catch (Exception ex) {
			Toast.makeText(activity, ErrorMessages.messageFor(ex),
				Toast.LENGTH_LONG ).show();
		}
	}

	/**
	 * Status 1, status 4 and an attachment that requires authentication all go through the download
	 * path; otherwise the attachment is opened remotely, with the credentials' intent when
	 * authenticated.
	 */
	public void openAttachment(int networkPolicy) {
		if (attachment.getDownloadStatus() == 1) {
			downloadAndView(networkPolicy);
		} else if (attachment.getDownloadStatus() == 4) {			
			downloadAndView(networkPolicy);
		} else if (attachment.requiresAuth()) {
			downloadAndView(networkPolicy);
		} else {
			String name = attachment.getName();
			String url = attachment.getUrl();
			// Shareable attachments are opened with auto-redirect allowed, and the same flag goes
			// to both the credentials intent and the router.
			boolean autoRedirect = attachment.isShareable();
			if (collabClient.isAuthenticated()) {
				Intent intent = collabClient.getCredentials().createViewUrlIntent(
						activity, 
						url, 
						name, 
						true, 
						autoRedirect,
						false);
				// Request code 2001 marks a view result; downloadAndView uses 2002, so the host
				// activity can tell the two apart.
				activity.startActivityForResult(
						intent, 
						2001);
			} else {
				AdlApplication.getInstance().getActivityRouter().openUrlWithOptions(
						activity, 
						url, 
						name, 
						true, 
						autoRedirect,
						false,
						2001, 
						null);
			}
		}
	}

	public void populateMenu(ContextMenu menu) {
		activity.getMenuInflater().inflate(
				ListLayoutResourceIds.collab_attachment,
				menu);
		menu.setHeaderTitle(attachment.getName());
		
		MenuItem itemView = menu.findItem(ViewIds.menu_view);
		// Statuses 1 and 4 both offer a local copy, with 4 labelled as old; every other status
		// falls through to the plain View entry.
		if (attachment.getDownloadStatus() == 1) {
			itemView.setTitle("View Downloaded Copy");
			itemView.setVisible(true);
		} else if (attachment.getDownloadStatus() == 4) {
			itemView.setTitle("View Old Downloaded Copy");
			itemView.setVisible(true);
		} else {
			itemView.setTitle("View");
			// View is hidden when the attachment requires authentication.
			itemView.setVisible(!attachment.requiresAuth());
		}
		
		MenuItem itemDownload = menu.findItem(ViewIds.menu_download);
		// With status 1 the download entry is hidden, with status 4 it offers a fresh download,
		// and otherwise it appears only for downloadable attachments.
		if (attachment.getDownloadStatus() == 1) {
			itemDownload.setVisible(false);
		} else if (attachment.getDownloadStatus() == 4) {
			itemDownload.setTitle("Download New Version");
			itemDownload.setVisible(true);
		} else {
			itemDownload.setTitle("Download and View");
			itemDownload.setVisible(attachment.isDownloadable());
		}
		
		MenuItem itemDeleteDownloaded = menu.findItem(ViewIds.menu_deleteDownloaded);
		itemDeleteDownloaded.setVisible(
				(attachment.getDownloadStatus() == 1)
					||
					(attachment.getDownloadStatus() == 4)
						);
		
		MenuItem itemPin = menu.findItem(ViewIds.menu_pin);		
		boolean visible;
		// Pin is shown only when pinning is enabled and the attachment is downloadable; its title
		// reflects the parent item's pin state.
		if (collabClient.isPinningEnabled() && attachment.isDownloadable()) {
			visible = true;
		} else {
			visible = false;				
		}		
		itemPin.setVisible(visible);
		// Title and visibility are set independently, so even a hidden pin entry carries the title
		// that matches the item's current pin state.
		if (collabClient.isPinned(item.getKey())) {
			itemPin.setTitle("Unpin");
		} else {
			itemPin.setTitle("Pin");
		}
		
		MenuItem itemShare = menu.findItem(ViewIds.menu_shareViaEmail);
		itemShare.setVisible(attachment.isShareable());
		
		MenuItem itemAddToBinder = menu.findItem(ViewIds.menu_addToBinder);
		itemAddToBinder.setVisible(canAddToBinder());
		itemAddToBinder.setTitle("Add to " + getBinderName());
	}
	
	public void setListener(ItemChangeListener l) {
		listener = l;
	}

	/**
	 * With a null thread the entry takes the attachment name as title and no description; a null
	 * or empty external URL falls back to the attachment URL.
	 */
	public void addToBinder(CollabItem thread) throws JSONException {
		String tname, tdesc;
		if (thread != null) {
			tname = thread.getTitle();
			tdesc = thread.getBody();
		} else {
			tname = attachment.getName();
			tdesc = null;
		}		
		String loc = attachment.getUrl();
		String serverLoc = attachment.getExternalUrl();
		if (serverLoc == null || serverLoc.equals("")) {
			serverLoc = loc;
		}
		boolean allowRedirect = attachment.isShareable();
		// Credential config is stored only when the repository is authenticated; otherwise null is
		// passed.
		OAuthConfig oauth = (collabClient.isAuthenticated())			
			? collabClient.getCredentials().getConfig()
			: null;
		// This local shadows the item field; the flag passed is the inverse of shareability, so a
		// shareable attachment is stored with false.
		BinderItem item = new BinderItem(
					tname,
					loc,
					null,
					tdesc,
					!allowRedirect,
					serverLoc,
					oauth
				);
		BinderStorage.addItem(item);
		Toast.makeText(activity, "Successfully Added", Toast.LENGTH_SHORT ).show();
	}
	
	/**
	 * Returns false for ids it does not handle so the caller can pass them on; the View entry
	 * opens with network policy 2, while the download entry uses policy 1.
	 */
	public boolean handleMenuItem(MenuItem item) throws JSONException {
		boolean processed = true;
		if (item.getItemId() == ViewIds.menu_view) {
			openAttachment(2);
		} else if (item.getItemId() == ViewIds.menu_download) {
			downloadAndView(1);
		} else if (item.getItemId() == ViewIds.menu_deleteDownloaded) {
			deleteDownloaded();
		} else if (item.getItemId() == ViewIds.menu_pin) {
			togglePin();
		} else if (item.getItemId() == ViewIds.menu_shareViaEmail) {
			shareViaEmail();
		} else if (item.getItemId() == ViewIds.menu_addToBinder) {
			// If non-null, use the parent item as thread name/body
			// If null, just use the attachment, and dummy body
			addToBinder(this.item);
		} else {
			// Not one of these menu options
			processed = false;
		}
		return processed;
	}
	
	public void togglePin() {
		String itemKey = item.getKey();
		// A pinned item cannot be unpinned while its parent is pinned.
		if (parentPinned && collabClient.isPinned(itemKey)) {
			Toast.makeText(activity, "You cannot unpin an item whose parent is already pinned.",
					Toast.LENGTH_LONG ).show();
		} else {
			// Pinning, and unpinning when the parent is not pinned, go straight to the repository
			// and then notify the listener.
			collabClient.togglePinned(itemKey);
			notifyListener();
		}
	}
	
	/**
	 * Both paths get the same URL, name, account, cache prefix, preserve value, update time,
	 * policy and size. An authenticated repository gets a credentials intent; otherwise
	 * DownloadLauncher receives the values. Either way the request code is 2002.
	 */
	public void downloadAndView(int networkPolicy) {
		String url = attachment.getUrl();
		String name = attachment.getName();
		String accountId = collabClient.getAccountId();
		String cacheKeyPrefix = collabClient.getCacheKeyPrefix();
		// Pinned items are downloaded with preserve 1, others with 2.
		int preserve = collabClient.isPinned(item.getKey()) 
			? 1 
			: 2;
		long expectedSize = attachment.getSize();
		if (collabClient.isAuthenticated()) {
			Intent intent = collabClient.getCredentials().createDownloadUrlIntent(
				activity,
				url, name, name, accountId, true,
				null, cacheKeyPrefix, preserve, 
				true, 
				item.getUpdatedMillis(), networkPolicy, 
				expectedSize);
			activity.startActivityForResult(intent,
				2002);
			// Returning here keeps the unauthenticated launcher from starting a second download.
			return;
		}
		DownloadLauncher.startDownload(
			activity, url, name, name,
			accountId, true, null, 
			cacheKeyPrefix, preserve,
			true, null, item.getUpdatedMillis(), 
			networkPolicy, expectedSize, 
			2002
		);
	}

	public void shareViaEmail() {
		String fileName = attachment.getName();
		String downloadLink = attachment.getUrl();
		String linkToSend = attachment.getExternalUrl();
		// A null or empty external URL falls back to the download URL, as in addToBinder.
		if (linkToSend == null || linkToSend.equals("")) {
			linkToSend = downloadLink;
		}
		StringBuilder sb = new StringBuilder();
		// Need the href link with the text name for emails
		sb.append("<p>Please click on the following link to view.</p>\n");
		// Link and name are HTML-escaped so characters such as & or quotes cannot break the
		// markup; for example, a name "R&D.pdf" becomes "R&amp;D.pdf".
		sb.append("<p><a href=\"" + TextUtils.htmlEncode(linkToSend) + "\">");
		sb.append(TextUtils.htmlEncode(fileName));
		sb.append(" <em>(" + TextUtils.htmlEncode(linkToSend) + ")</em></a></p>\n");
		String messageBody = sb.toString();
		// The plain, unescaped link is passed alongside the HTML body.
		AdlApplication
			.getInstance()
			.getActivityRouter()
			.sendHtmlEmail(
				activity,
				fileName,
				messageBody,
				linkToSend
			);
	}		

}
