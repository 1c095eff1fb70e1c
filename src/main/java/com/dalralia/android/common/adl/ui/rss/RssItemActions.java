/*
 * Carries out the actions on a feed item: open, download, remove a download, show details, share
 * and add to the binder. hasAccess gates most of them; an item whose fullaccess term is present
 * but empty skips the license check. isShareable decides the share options, the share flag passed
 * when opening web links and the flag stored in the binder. After a removal, the optional change
 * listener is told so the list can redraw.
 */
package com.dalralia.android.common.adl.ui.rss;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.binder.BinderItem;
import com.dalralia.android.common.adl.ui.binder.BinderStorage;
import com.dalralia.android.common.adl.ui.download.DownloadController;
import com.dalralia.android.common.adl.ui.download.DownloadLauncher;
import com.dalralia.android.common.adl.ui.ClickTracker;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.android.common.feed.FeedItem;
import com.dalralia.android.common.util.ErrorMessages;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;

public class RssItemActions {
	private Activity activity;
	/**
	 * May be null; download and openItemDetail check for this.
	 */
	private Screen adlTracker;
	/**
	 * "videorss" and "audiorss" change how http links open and the wording of the email.
	 */
	private String rssType;
	private String layout;
	private RssItemChangeListener listener;

	public RssItemActions(Activity activity, Screen adlTracker, String rssType,	String layout) {
		this.activity = activity;
		this.adlTracker = adlTracker;
		this.rssType = rssType;
		this.layout = layout;
	}

	/**
	 * A term that is present but empty grants access; an absent or non-empty term falls back to
	 * the license check.
	 */
	private boolean hasAccess(FeedItem feedItem) {
		String fullAccess = feedItem.getFirstTermByScheme("http://www.dalralia.com/fullaccess");
		if (fullAccess != null && fullAccess.equals("")) {
			return true;
		}

		return AdlApplication.getInstance().checkLicenseFeature(activity, adlTracker);
	}
		
	private boolean hasUrl(FeedItem feedItem) {
		if (feedItem == null || feedItem.getLink() == null || feedItem.getLink().equals("")) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Returns false when the item's security term equals the configured secure-document value, or
	 * when the link carries user info. Otherwise it returns true for any item with a link. Items
	 * without a link are never shareable.
	 */
	private boolean isShareable(FeedItem feedItem) {
		String securedocumenttid = AdlApplication.getInstance().getConfigProvider().getProperty("securedocumenttid");

		String security = feedItem.getFirstTermByScheme("http://www.dalralia.com/security");
	
		// Only an exact match with the configured value blocks sharing; a null security term never
		// matches.
		if (security != null && security.equals(securedocumenttid)) {
			return false;
		} 
		else {
			if (hasUrl(feedItem)) {
				Uri uri = Uri.parse(feedItem.getLink());
				if (uri.getUserInfo() != null)
					return false;
				else
					return true;
			}
		}

		return false;		
	}

	public void setListener(RssItemChangeListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Streamable means the item has a link, needs no authentication and is not already downloaded.
	 */
	public boolean isStreamable(FeedItem feedItem) {
		return (hasUrl(feedItem) &&
		        !DownloadLauncher.requiresAuth(feedItem.getLink()) &&
				!isDownloaded(feedItem));
	}	
	
	/**
	 * Any exception raised here, including from the router, is shown as a long toast instead of
	 * being thrown.
	 */
	public void open(FeedItem feedItem) {
		try {
			if (hasAccess(feedItem)) {
				String url = feedItem.getLink();

				// Media feeds open http links for a result; other feeds open them with options,
				// including whether sharing is offered.
				if (url.startsWith("http:") || url.startsWith("https:")) { 
					if (rssType.equals("videorss") || rssType.equals("audiorss"))
						AdlApplication.getInstance().getActivityRouter().openUrlForResult(activity, feedItem.getLink(), feedItem.getTitle(), true, -1, null);
					else
						AdlApplication.getInstance().getActivityRouter().openUrlWithOptions(activity, feedItem.getLink(), feedItem.getTitle(), true,
								isShareable(feedItem), false, -1, null); 
				} 
				else if (url.startsWith("tel:") || url.startsWith("native:")) {
					AdlApplication.getInstance().getActivityRouter().openUrlForResult(activity, feedItem.getLink(), feedItem.getTitle(), true, -1,  null);
				}
				else {
					// Any other scheme goes through the plain openUrl route.
					AdlApplication.getInstance().getActivityRouter().openUrl(activity, feedItem.getLink(), feedItem.getTitle());
				}
			}		
		}
		catch (Exception e) {
			Toast.makeText(activity, ErrorMessages.messageFor(e), Toast.LENGTH_LONG).show();	
		}
	}
	
	public boolean isDownloaded(FeedItem feedItem) {
		// Items without a link are never reported as downloaded, and the download controller is
		// not queried for them.
		if (!hasUrl(feedItem)) {
			return false;
		}
		DownloadController downloadController = DownloadController.getInstance();
		// Status 1 means the download is complete
		return (downloadController.getDefaultStatus(feedItem.getLink()) == 1);
	}
	
	public boolean isMediaUrl(FeedItem feedItem) {
		 return (hasUrl(feedItem) && DownloadLauncher.isDownloadable(feedItem.getLink()));
	}
	
	public void download(FeedItem feedItem) {
		if (hasAccess(feedItem)) {
			String url = feedItem.getLink();
			String title = feedItem.getTitle();
			// The screen name is used when a tracker is set, otherwise null.
			String screenId = adlTracker != null ? adlTracker.getName() : null;
			DownloadLauncher.startDownload(activity, url, null, title, screenId, true, null, "rss", 0, true, null, 0L, 4, 0L, -1);
		}
	}

	public boolean isSaved(FeedItem feedItem) {
		return isDownloaded(feedItem);
	}
	
	public void removeDownload(FeedItem feedItem) {
		try {
			if (hasAccess(feedItem)) {
				DownloadController downloadController = DownloadController.getInstance();
				// The listener is told only after the delete returns, so the list redraws with the
				// new status.
				downloadController.delete(feedItem.getLink());	
				if (listener != null)
					listener.onItemChanged(feedItem);
			}
		}
		catch (Exception ex) {
			Toast.makeText(activity, ErrorMessages.messageFor(ex), Toast.LENGTH_LONG).show();
		}
	}
	
	public boolean isValid(FeedItem feedItem) {
		return feedItem != null;
	}
	
	public void openItemDetail(FeedItem feedItem) {
		Intent i = new Intent(activity, ViewRssFeedItemActivity.class);
		// Missing values are sent as defaults: an empty screen key without a tracker and 0 for
		// pubDate without a date.
		i.putExtra("adlScreen", adlTracker != null ? adlTracker.getKey() : "");
		i.putExtra("id", feedItem.getId());
		i.putExtra("thumbnailUrl", feedItem.getImageUrl());
		i.putExtra("title", feedItem.getTitle());
		i.putExtra("description", feedItem.getDescription());		
		i.putExtra("author", feedItem.getAuthor());
		i.putExtra("pubDate", feedItem.getPublishedDate() != null ? feedItem.getPublishedDate().getTime() : 0);
		i.putExtra("pubDateStr", feedItem.getPublishedText());
		i.putExtra("link", feedItem.getLink());
		i.putExtra("rssType", rssType);
		i.putExtra("layout", layout);
		activity.startActivity(i);
	}
	
	public boolean canShareOnFacebook(FeedItem feedItem) {
		return isShareable(feedItem);
	}
	
	public void shareOnFacebook(FeedItem feedItem) {
		try {
			if (hasAccess(feedItem)) {
				ClickTracker.getInstance().registerClick("facebook", feedItem.getTitle(), feedItem.getLink());
				
				Intent i = new Intent(activity, WebActivity.class);
				String url = "http://m.facebook.com/sharer.php?u=" + URLEncoder.encode(feedItem.getLink(), "utf-8");
				i.putExtra("title", "Share Via Facebook");				 
				i.putExtra("url", url);
				i.putExtra("track", false);
				activity.startActivity(i);					
			}
		} catch (UnsupportedEncodingException ex) {
			// Should never happen
			throw new RuntimeException(ex);
		}
	}
	
	public boolean canShareOnTwitter(FeedItem feedItem) {
		return isShareable(feedItem);
	}

	public void shareOnTwitter(FeedItem feedItem) {
		try {
			if (hasAccess(feedItem)) {
				ClickTracker.getInstance().registerClick("twitter", feedItem.getTitle(), feedItem.getLink());
				
				Intent i = new Intent(activity, WebActivity.class);
				// The tweet text falls back to the link when the title is null.
				String url = "https://twitter.com/intent/tweet?text=" 
						+ URLEncoder.encode(feedItem.getTitle() != null ? feedItem.getTitle() : feedItem.getLink(), "utf-8")
						+ "&url=" + URLEncoder.encode(feedItem.getLink(), "utf-8");
				i.putExtra("title", "Share Via Twitter");
				i.putExtra("url", url);
				i.putExtra("track", false);
				activity.startActivity(i);
			}
		} catch (UnsupportedEncodingException ex) {
			// Should never happen
			throw new RuntimeException(ex);
		}
	}
	
	public boolean canShareByEmail(FeedItem feedItem) {
		return isShareable(feedItem);
	}

	public void shareByEmail(FeedItem feedItem) {
		if (hasAccess(feedItem)) {
			String body = "Please click on the following link to view.";
			if (rssType.equals("videorss") || rssType.equals("audiorss"))
				body = "Please click on the following link to play.";
			// The link is appended on its own line after the message.
			body = body + "\n" + feedItem.getLink();
			AdlApplication.getInstance().getActivityRouter().sendEmail(activity, feedItem.getTitle(), body, feedItem.getLink());	
		}
	}
	
	public boolean canShowBinder(FeedItem feedItem) {
		String hideBinderVal = AdlApplication.getInstance().getConfigProvider().getProperty("hide-binder");
		// Only the exact value "1" hides the binder.
		boolean hideBinder = (hideBinderVal != null && hideBinderVal.equals("1"));
		
		return (hasUrl(feedItem) && !hideBinder);
	}

	/**
	 * The toast appears only after BinderStorage.addItem returns; a JSONException from it goes to
	 * the caller.
	 */
	public void addToBinder(FeedItem feedItem) throws JSONException {
		if (hasAccess(feedItem)) {
			// The flag stored with the binder entry is the inverse of isShareable.
			BinderStorage.addItem(new BinderItem( 
					feedItem.getTitle(), feedItem.getLink(), 
					feedItem.getImageUrl(), feedItem.getDescription(), !isShareable(feedItem), null, null));
			Toast.makeText(activity,  "Successfully Added", Toast.LENGTH_SHORT).show();
		}
	}
}
