/*
 * Shows one feed item in detail, rebuilding a FeedItem from intent extras and filling the image,
 * title, HTML description, author and date views, each hidden when its value is missing or empty.
 * RssItemActions decides which of the View/Play and Download buttons appear, and the button bar is
 * hidden when neither applies. getLayoutId takes the screen layout from a list config, while
 * onCreate builds its own config from the intent's rssType and layout for date formatting.
 */
package com.dalralia.android.common.adl.ui.rss;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.feed.FeedItem;

import java.util.Date;

public class ViewRssFeedItemActivity extends BaseActivity {
    private Screen adlScreen;

    private String rssType;
    private String layout;

    FeedItem feedItem;

    private RssListConfig feedConfig;

    RssItemActions feedActions;

    @Override
    public int getLayoutId() {
        // Reads the layout extra here and takes the item layout from a config built from it and
        // the rssType field as it stands at this call.
        layout = getIntent().getStringExtra("layout");
        feedConfig = RssListConfigFactory.getInstance().createConfig(rssType, layout);
        return feedConfig.getFeedItemLayout();
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Intent intent = getIntent();

        String adlScreenKey = intent.getStringExtra("adlScreen");

        adlScreen = AdlApplication.getInstance().getConfigProvider().findScreen(adlScreenKey);

        // The item is rebuilt field by field from extras, so anything not passed in stays unset.
        feedItem = new FeedItem();
        feedItem.setId(intent.getStringExtra("id"));
        feedItem.setTitle(intent.getStringExtra("title"));
        feedItem.setImageUrl(intent.getStringExtra("thumbnailUrl"));
        feedItem.setDescription(intent.getStringExtra("description"));
        feedItem.setAuthor(intent.getStringExtra("author"));
        long pubDateMillis = intent.getLongExtra("pubDate", 0);
        // A pubDate of 0, the default when the extra is absent, means no date, and the text form
        // is used instead.
        feedItem.setPublishedDate(pubDateMillis!=0 ? new Date(pubDateMillis) : null);
        feedItem.setPublishedText(intent.getStringExtra("pubDateStr"));
        feedItem.setLink(intent.getStringExtra("link"));

        rssType = intent.getStringExtra("rssType");
        layout = intent.getStringExtra("layout");

        // This config supplies the date format used for the pubDate view.
        feedConfig = RssListConfigFactory.getInstance().createConfig(rssType, layout);

        feedActions = new RssItemActions(this, adlScreen, rssType, layout);

        ImageView image = (ImageView) findViewById(ViewIds.image);
        // Both a null and an empty URL hide the image view.
        if(feedItem.getImageUrl()!=null && !feedItem.getImageUrl().equals("")) {
            image.setVisibility(View.VISIBLE);
            getImageLoader().displayImage(image , feedItem.getImageUrl());
        } else {
            image.setVisibility(View.GONE);
        }

        TextView title = (TextView) findViewById(ViewIds.title);
        if(feedItem.getTitle()!=null && !feedItem.getTitle().equals("")) {
            // A non-empty title also becomes the window title.
            setTitle(feedItem.getTitle());
            title.setText(feedItem.getTitle());
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }

        WebView description = (WebView) findViewById(ViewIds.description);
        if(feedItem.getDescription()!=null && !feedItem.getDescription().equals("")) {
            // The description is loaded into the WebView as UTF-8 HTML with no base URL.
            description.loadDataWithBaseURL(null, feedItem.getDescription(), "text/html", "utf-8", null);
            description.setVisibility(View.VISIBLE);
        } else {
            description.setVisibility(View.GONE);
        }

        TextView author = (TextView) findViewById(ViewIds.author);
        if(feedItem.getAuthor()!=null && !feedItem.getAuthor().equals("")) {
            author.setText(feedItem.getAuthor());
            author.setVisibility(View.VISIBLE);
        } else {
            author.setVisibility(View.GONE);
        }

        TextView pubDate = (TextView) findViewById(ViewIds.pubDate);
        // A real date wins over the text form; an empty text string still shows, since only null
        // is checked.
        if(feedItem.getPublishedDate()!=null) {
            pubDate.setText(feedConfig.getDateFormat().format(feedItem.getPublishedDate()));
            pubDate.setVisibility(View.VISIBLE);
        } else if(feedItem.getPublishedText()!=null) {
            pubDate.setText(feedItem.getPublishedText());
            pubDate.setVisibility(View.VISIBLE);
        } else {
            pubDate.setVisibility(View.GONE);
        }

        View buttonBar = findViewById(ViewIds.buttonBar);
        // The bar shows when at least one of its two buttons will be visible.
        buttonBar.setVisibility(feedActions.isStreamable(feedItem) || feedActions.isMediaUrl(feedItem) ? View.VISIBLE : View.GONE);

        Button viewButton = (Button) findViewById(ViewIds.viewItemButton);
        viewButton.setVisibility(feedActions.isStreamable(feedItem) ? View.VISIBLE : View.GONE);
        viewButton.setOnClickListener(new OpenItemClickListener(this));
        // rssType may be null here because no default is applied, so it is checked first; media
        // feeds label the button Play.
        if(rssType!=null && (rssType.equals("videorss") || rssType.equals("audiorss")))
            viewButton.setText("Play");
        else
            viewButton.setText("View");

        Button downloadButton = (Button) findViewById(ViewIds.downloadItemButton);
        downloadButton.setVisibility(feedActions.isMediaUrl(feedItem) ? View.VISIBLE : View.GONE);
        downloadButton.setOnClickListener(new DownloadItemClickListener(this));

        // The label says whether the button will open an existing local copy or fetch one first.
        if(feedActions.isDownloaded(feedItem)) {
            if(rssType!=null && (rssType.equals("videorss") || rssType.equals("audiorss")))
                downloadButton.setText("Play Downloaded Copy");
            else
                downloadButton.setText("View Downloaded Copy");
        } else {
            if(rssType!=null && (rssType.equals("videorss") || rssType.equals("audiorss")))
                downloadButton.setText("Download and Play");
            else
                downloadButton.setText("Download and View");
        }
    }
}
