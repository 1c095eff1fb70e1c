/*
 * Shows the notifications page configured by the applet's 'notifications' property. onCreate
 * starts a FeedLoadTask; when it completes, the task calls showContent and then showFeed, or
 * showError on failure. showFeed records the view time and cancels notification 1. It then
 * forwards either the feed found inside an HTML comment to RssFeedListActivity or the whole page
 * to WebActivity, and finishes.
 */
package com.dalralia.android.common.adl.ui.notification;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Applet;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.adl.ui.rss.RssFeedListActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.android.common.util.FonePageReader;

import java.util.Date;

public class ViewNotificationsActivity extends BaseActivity
    {
    /**
     * Hides the content area and shows the error panel with the given text; the activity stays
     * open.
     */
    void showError(String message)
        {
        findViewById(ViewIds.content).setVisibility(View.GONE);

        View error = findViewById(ViewIds.error);
        TextView messageView = (TextView) findViewById(ViewIds.error_message);

        error.setVisibility(View.VISIBLE);
        messageView.setText(message);
        }

    /**
     * The previous view time is read before it is overwritten with now. The list screen therefore
     * receives the time of the prior visit and can tell which items are new since then.
     */
    void showFeed(String feedCode, FonePageReader feedPage)
        {
        long lastViewed = 0;

        String lastViewedValue = AdlApplication.getInstance().getProfile().getString("notificationslastviewed." + feedCode, null);

        if (lastViewedValue != null)
            {
            try
                {
                // The value is kept as a string, the same format NotificationChecker parses.
                lastViewed = Long.parseLong(lastViewedValue);
                }
            catch (NumberFormatException ignored)
                {
                /*
                    Keeps the default of 0.
                 */
                }
            }

        Date now = new Date();

        AdlApplication.getInstance().getProfile().putString("notificationslastviewed." + feedCode, Long.toString(now.getTime()));

        // Clears the summary notification that NotificationChecker posts with ID 1.
        NotificationHelper.cancelNotification(this, 1);

        String feedData = feedPage.getContent();
        // The untouched page is kept for the web fallback, since feedData is cut down below.
        String pageData = feedData;

        int rssStartIndex = feedData.indexOf("<!--");
        int rssEndIndex = feedData.lastIndexOf("-->");

        boolean displayRSS = false;

        if (rssStartIndex >= 0 && rssEndIndex >= 0)
            {
            // Uses the same extraction as NotificationChecker: the text between the first '<!--'
            // and the last '-->', with the 4 skipping the opening marker.
            feedData = feedData.substring(rssStartIndex + 4, rssEndIndex).trim();

            // Either an '<rss' or a '<feed' tag selects the list screen; the break only skips the
            // second test once the first matches.
            detectFeedType:
                {
                if (feedData.indexOf("<rss") >= 0) {
                    displayRSS = true;
                    break detectFeedType;
                }

                if (feedData.indexOf("<feed") >= 0) {
                    displayRSS = true;
                }
            }
        }

        Intent intent;

        if (displayRSS)
            {
            intent = new Intent(this, RssFeedListActivity.class);

            intent.putExtra("title", "Notifications");
            intent.putExtra("feedData", feedData);
            intent.putExtra("rssType", "rss");
            intent.putExtra("layout", "notificationLayout");
            intent.putExtra("lastViewedTime", lastViewed);
            }
        else
            {
            intent = new Intent(this, WebActivity.class);

            intent.putExtra("title", "Notifications");
            // The web screen gets the full page, including any comment text.
            intent.putExtra("html", pageData);
            }

        startActivity(intent);

        // Finishing leaves only the target screen on the back stack.
        finish();
        }

    final void showContent()
        {
        findViewById(ViewIds.content).setVisibility(View.VISIBLE);
        findViewById(ViewIds.error).setVisibility(View.GONE);
        }

    @Override
    public int getLayoutId()
        {
        // showError and showContent expect this layout to contain the content, error and
        // error_message views.
        return LayoutResourceIds.download_file;
        }

    @Override
    public void onCreate(Bundle savedInstanceState)
        {
        super.onCreate(savedInstanceState);

        Intent  intent = getIntent();
        String  title  = intent.getStringExtra("title");
        if (title != null) setTitle(title);

        Applet applet = AdlApplication.getInstance().getConfigProvider();

        // Without a 'notifications' property nothing is loaded, and the layout stays as it was
        // inflated.
        String feedCode = applet.getProperty("notifications");

        if (feedCode != null && !feedCode.equals(""))
            {
            FeedLoadTask task = new FeedLoadTask(feedCode);

            runTask(task, "Loading");
            }
        }
    }
