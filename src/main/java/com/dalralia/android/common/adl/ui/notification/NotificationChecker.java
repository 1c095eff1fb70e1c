/*
 * Polls the notifications page when push messaging is not configured and raises a local
 * notification when the page holds something new. execute loads the page named by the applet's
 * 'notifications' property and compares its last-modified time with the later of the stored
 * last-viewed and last-notified times. If the page is newer, it parses an RSS or Atom feed hidden
 * in an HTML comment and keeps the items newer than that time that the user's ACL allows.
 * Notifications use ID 1, which OpenNotificationActivity routes to ViewNotificationsActivity, and
 * that activity records the view time and cancels ID 1.
 */
package com.dalralia.android.common.adl.ui.notification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.adl.Acl;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.background.BackgroundTask;
import com.dalralia.android.common.feed.Feed;
import com.dalralia.android.common.feed.FeedItem;
import com.dalralia.android.common.feed.XmlFeedParser;
import com.dalralia.android.common.util.FonePageReader;
import com.dalralia.android.common.util.HttpStatusException;
import com.dalralia.android.common.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NotificationChecker extends BackgroundTask
    {
    private static final String logTag = LogUtil.tagFor(NotificationChecker.class);

    /**
     * Returns null unless the page holds an HTML comment whose text contains '<rss' or '<feed' and
     * that text parses. The text between the first '<!--' and the last '-->' is what gets parsed.
     */
    private Feed parseFeed(String feedData)
        {
        Feed feed = null;

        int rssStartIndex = feedData.indexOf("<!--");
        int rssEndIndex = feedData.lastIndexOf("-->");

        if (rssStartIndex >= 0 && rssEndIndex >= 0)
            {
            // The 4 skips the '<!--' marker itself, so '<p>x</p><!-- <rss>…</rss> -->' yields
            // '<rss>…</rss>'.
            feedData = feedData.substring(rssStartIndex + 4, rssEndIndex).trim();

            boolean isRSS =
                    feedData.indexOf("<rss") >= 0 ||
                    feedData.indexOf("<feed") >= 0;

            if (isRSS)
                {
                try
                    {
                    feed = XmlFeedParser.parse(feedData);
                    }
                catch (Exception e)
                    {
                    /*
                        Parse failures are only logged.
                     */
                    LogUtil.verboseWithCause(logTag, "Unable to parse notification RSS feed", e);
                    }
                }
            }

        return feed;
        }

    /**
     * Returns the items newer than the cutoff that the current user may see; a null feed gives an
     * empty list.
     */
    private List<FeedItem> filterNewItems(Feed feed, long lastViewedOrNotified)
        {
        List<FeedItem> newItems = new ArrayList<>();

        if (feed != null)
            {
            // Keeps the newer items that the user's ACL allows.
            for(FeedItem feedItem : feed.getItems())
                {
                // Items without a published date always pass this test. Dated items must be
                // strictly newer, so with a cutoff of 1000 an item dated 1000 is dropped and one
                // dated 1001 is kept.
                if (feedItem.getPublishedDate() == null || lastViewedOrNotified < feedItem.getPublishedDate().getTime())
                    {
                    String aclString = feedItem.getFirstTermByScheme("http://www.dalralia.com/acl");
                    // The ACL is built from the item's first category term under the ACL scheme,
                    // and the current user's data decides whether it is visible.
                    Acl acl = new Acl(aclString);

                    if (AdlApplication.getInstance().getUserData().isVisibleTo(acl))
                        newItems.add(feedItem);
                    }
                }
            }

        return newItems;
        }

    /**
     * Returns null when the account or config applet is missing, the 'notifications' property is
     * empty, or the server answers 404. Any other HTTP status or I/O failure propagates to the
     * caller.
     */
    private FonePageReader loadFeedFromServer() throws IOException
        {
        FonePageReader feedPage = null;

        String accountName = AdlApplication.getInstance().getConfig().getParam("fmaccount");
        Applet applet = AdlApplication.getInstance().getConfigProvider();

        if (accountName != null && applet != null)
            {
            String feedCode = applet.getProperty("notifications");

            if (feedCode != null && !feedCode.equals(""))
                {
                try
                    {
                    feedPage = FonePageReader.open(accountName, feedCode);
                    }
                catch (HttpStatusException e)
                    {
                    /*
                        A missing notifications page (404) yields null.
                     */
                    if (e.getStatusCode() != 404)
                        throw e;
                    }
                }
            }

        return feedPage;
        }

    @Override
    protected void execute(Context context) throws IOException
        {
        /*
            If the GCM number is set, then do nothing, as notifications are pushed instead.
         */
        String gcmProjectNumber = AdlApplication.getInstance().getConfig().getParam("google.projectnumber");

        if (gcmProjectNumber == null || gcmProjectNumber.equals(""))
            {
            FonePageReader notifications = loadFeedFromServer();
            if (notifications != null)
                {
                // ViewNotificationsActivity stores the last-viewed time as a string, while this
                // method stores the last-notified time as a long. Both are keyed by the page code
                // and default to 0.
                long lastViewedDate = Long.parseLong(AdlApplication.getInstance().getProfile().getString("notificationslastviewed." + notifications.getCode(), "0"));
                long lastNotifiedDate = AdlApplication.getInstance().getProfile().getLong("notificationslastnotified." + notifications.getCode(), 0L);

                // Uses the later of the last viewed and last notified times.
                long lastViewedOrNotified = lastViewedDate;

                // For example, viewed at 500 and notified at 800 gives a cutoff of 800, so only a
                // page modified after 800 is examined.
                if (lastNotifiedDate >= lastViewedDate)
                    lastViewedOrNotified = lastNotifiedDate;

                // Only when the notifications page was updated since then.
                if (lastViewedOrNotified < notifications.getLastModified().getTime())
                    {
                    Feed feed = parseFeed(notifications.getContent());

                    if (feed != null)
                        {
                        List<FeedItem> newNotifications = filterNewItems(feed, lastViewedOrNotified);

                        if (newNotifications.size() > 0)
                            {
                            /*
                                Only the first new item is shown.
                             */
                            FeedItem feedItem = newNotifications.get(0);

                            // ID 1 is fixed, so a later check replaces this notification rather
                            // than adding a second one.
                            NotificationHelper.showNotification(context, 1,
                                    DrawableIds.ic_stat_action_announcement, feedItem.getTitle(),
                                    feedItem.getDescription(), null);
                            }
                        }
                    else
                        {
                        //If the feed item cannot be parsed out give a generic alert to the user that there are new notifications.

                        PackageManager packageManager = context.getPackageManager();
                        ApplicationInfo applicationInfo = context.getApplicationInfo();

                        NotificationHelper.showNotification(context, 1,
                                DrawableIds.ic_stat_action_announcement, packageManager.getApplicationLabel(applicationInfo) + ": New notifications available.",
                                "Click to view latest notifications.", null);
                        }

                    // The notified time advances whenever the page changed, even if no item passed
                    // the filter. The same page version is therefore not examined again until its
                    // last-modified time moves past this moment.
                    AdlApplication.getInstance().getProfile().putLong("notificationslastnotified." + notifications.getCode(), System.currentTimeMillis());
                    }
                }
            }
        }
    }
