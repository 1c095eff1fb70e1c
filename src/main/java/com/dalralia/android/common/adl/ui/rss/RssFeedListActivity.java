/*
 * Shows a searchable list of feed items: onCreate reads feed settings from the intent, builds item
 * actions, a list config and the RssFeedAdapter, applies any search query, then starts
 * RssFeedLoader as a task. Search runs through the platform search UI, and startSearchWith packs
 * the same settings into its app-data bundle so the results instance rebuilds the same feed. A
 * long press on a feed row opens a context menu whose entries RssItemActions shows or hides and
 * then carries out. showError and showContent swap the content and error views.
 */
package com.dalralia.android.common.adl.ui.rss;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.ListLayoutResourceIds;
import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseListActivity;
import com.dalralia.android.common.util.DiskCache;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ResourceCache;
import com.dalralia.android.common.feed.FeedItem;

public class RssFeedListActivity extends BaseListActivity {
    static final String TAG = LogUtil.tagFor(RssFeedListActivity.class);

    private Screen adlScreen;
    private String feedUrl;
    private String rssType;
    private String layout;
    private String feedData;
    private int maxRows;
    private long lastViewedTime;
    boolean viewOnly;

    RssListConfig feedConfig;
    RssItemActions feedActions;
    RssFeedAdapter feedAdapter;

    @Override
    public int getLayoutId() {
        return LayoutResourceIds.rss_feed_list;
    }

// ================================ Lifecycle Methods ================================

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        try {
            Intent intent = getIntent();

            String title = intent.getStringExtra("title");
            String adlScreenKey = intent.getStringExtra("adlScreen");
            feedUrl = intent.getStringExtra("feedUrl");
            rssType = intent.getStringExtra("rssType");
            layout = intent.getStringExtra("layout");
            feedData = intent.getStringExtra("feedData");
            // Missing extras fall back to 0, null or false; maxRows and lastViewedTime go straight
            // to the adapter.
            maxRows = intent.getIntExtra("maxRows", 0);
            lastViewedTime = intent.getLongExtra("lastViewedTime", 0);
            viewOnly = intent.getBooleanExtra("viewOnly", false);

            // A search started by startSearchWith delivers the settings in SearchManager.APP_DATA;
            // when present they replace the plain extras, with absent strings becoming null and
            // maxRows falling back to 0, while lastViewedTime and viewOnly keep the values read
            // above as defaults.
            Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
            if(appData!=null) {
                title = appData.getString("title");
                adlScreenKey = appData.getString("adlScreen");
                feedUrl = appData.getString("feedUrl");
                rssType = appData.getString("rssType");
                layout = appData.getString("layout");
                feedData = appData.getString("feedData");
                maxRows = appData.getInt("maxRows", 0);
                lastViewedTime = appData.getLong("lastViewedTime", lastViewedTime);
                viewOnly = appData.getBoolean("viewOnly", viewOnly);
            }

            // Defaulting to "rss" keeps the later rssType.equals calls in the context menu from
            // running on null.
            if(rssType==null)
                rssType = "rss";
            if(title!=null)
                setTitle(title);

            adlScreen = AdlApplication.getInstance().getConfigProvider().findScreen(adlScreenKey);

            feedActions = new RssItemActions(this, adlScreen, rssType, layout);
            feedActions.setListener(new RssFeedActivityItemListener(this));

            feedConfig = RssListConfigFactory.getInstance().createConfig(rssType, layout);

            // The layout name is matched case-insensitively, so "NotificationLayout" also selects
            // the notification layout.
            boolean notificationLayout = (layout!=null && layout.equalsIgnoreCase("notificationLayout"));
            // The adapter gets the original intent's extras, not the app-data bundle merged above.
            feedAdapter = new RssFeedAdapter(this, this, intent.getExtras(), feedConfig, notificationLayout, lastViewedTime, maxRows, "http://www.dalralia.com/category");

            setListAdapter(feedAdapter);

            // Must run after setListAdapter, since showSearchResults filters the adapter and moves
            // the list selection.
            handleIntent(intent);

            ((TextView)findViewById(android.R.id.empty)).setText(feedConfig.getEmptyTextResId());

            final ListView listView = getListView();
            registerForContextMenu(listView);
            // set the click handler
            listView.setOnItemClickListener(new RssFeedItemClickListener(this));

            Button resetSearchButton = (Button) findViewById(ViewIds.resetSearchButton);
            resetSearchButton.setOnClickListener(new RssResetSearchClickListener(this));

            // make sure there is a cache to use for the loader
            if(ResourceCache.findByName("rss") == null)
                ResourceCache.register(new DiskCache(this, "rss", this.getCacheDir(), -1L, -1L, -1L, true, 2));

            RssFeedLoader loader = new RssFeedLoader(feedUrl, feedData);
            // The feed is fetched last, once the adapter, views and cache above are ready.
            runTask ( loader, "Loading" );
        }
        catch(Exception e) {
            showError(ErrorMessages.messageFor(e));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ListLayoutResourceIds.rss_feed_list, menu);
        return true;
    }

    @Override
    public boolean onSearchRequested() {
        // Opens the search UI with no initial text.
        return startSearchWith(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if(item.getItemId() == ViewIds.menu_search) {
            onSearchRequested();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // refresh the list
        if(feedAdapter!=null)
            feedAdapter.notifyDataSetChanged();
    }

    /**
     * Only ACTION_SEARCH intents carry a query; any other intent passes null, which clears the
     * filter and hides the result bar.
     */
    void handleIntent(Intent intent) {
        String query=null;
        if(Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
        }

        showSearchResults(query);
    }

// ================================ UI Methods ================================

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A printable key starts a search prefilled with that character, e.g. pressing 'n' opens
        // search with "n" already entered.
        if(event.isPrintingKey()) {
            char c = (char) event.getUnicodeChar();
            return startSearchWith("" + c);
        } else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Packs every feed setting under the same keys onCreate reads from APP_DATA, so a new setting
     * must be added in both places; the search is app-local and the initial text is not
     * preselected.
     */
    private boolean startSearchWith(String key) {
        Bundle appData = new Bundle();
        appData.putString("title", getTitle().toString());
        appData.putString("adlScreen", adlScreen!=null?adlScreen.getKey():null);
        appData.putString("feedUrl", feedUrl);
        appData.putString("rssType", rssType);
        appData.putString("layout", layout);
        appData.putString("feedData", feedData);
        appData.putInt("maxRows", maxRows);
        appData.putLong("lastViewedTime", lastViewedTime);
        appData.putBoolean("viewOnly", viewOnly);
        startSearch(key, false, appData, false);
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Storing the new intent keeps later getIntent calls current; only the query is reapplied
        // and the feed is not reloaded.
        setIntent(intent);
        handleIntent(intent);
    }

    final void showError(String message) {
        findViewById(ViewIds.content).setVisibility(View.GONE);
        View errorView = findViewById(ViewIds.error);
        TextView errorMessage = (TextView) findViewById(ViewIds.error_message);
        errorView.setVisibility(View.VISIBLE);
        errorMessage.setText(message);
    }

    final void showContent() {
        findViewById(ViewIds.content).setVisibility(View.VISIBLE);
        findViewById(ViewIds.error).setVisibility(View.GONE);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The row id is used as the adapter position; view type 1 marks feed item rows.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if(feedAdapter.getItemViewType((int)info.id)!=1) {
            return; // only feed item rows have a context menu
        }

        getMenuInflater().inflate(ListLayoutResourceIds.rss_feed_list_item, menu);

        // A row may carry no FeedItem, in which case the header title stays unset and the checks
        // below are asked about null.
        FeedItem item = ((FeedListRow) feedAdapter.getItem((int)info.id)).getFeedItem();
        if(item!=null) {
            menu.setHeaderTitle(item.getTitle());
        }

        MenuItem viewItem = menu.findItem(ViewIds.menu_view);
        viewItem.setVisible(feedActions.isStreamable(item));
        // Media feeds ("videorss", "audiorss") label the action Play and all others View; rssType
        // is non-null after onCreate's default.
        if(rssType.equals("videorss") || rssType.equals("audiorss"))
            viewItem.setTitle("Play");
        else
            viewItem.setTitle("View");

        MenuItem downloadItem = menu.findItem(ViewIds.menu_download);
        downloadItem.setVisible(feedActions.isMediaUrl(item));
        // When a local copy exists, the download entry opens it and its label says so; otherwise
        // it downloads first.
        if(feedActions.isDownloaded(item)) {
            if(rssType.equals("videorss") || rssType.equals("audiorss"))
                downloadItem.setTitle("Play Downloaded Copy");
            else
                downloadItem.setTitle("View Downloaded Copy");
        } else {
            if(rssType.equals("videorss") || rssType.equals("audiorss"))
                downloadItem.setTitle("Download and Play");
            else
                downloadItem.setTitle("Download and View");
        }

        MenuItem deleteDownloadedItem = menu.findItem(ViewIds.menu_deleteDownloaded);
        deleteDownloadedItem.setVisible(feedActions.isSaved(item));

        MenuItem infoItem = menu.findItem(ViewIds.menu_info);
        infoItem.setVisible(feedActions.isValid(item));

        MenuItem shareViaEmailItem = menu.findItem(ViewIds.menu_shareViaEmail);
        // The share items are shown only when canShare... returns true for that item.
        shareViaEmailItem.setVisible(feedActions.canShareByEmail(item));

        MenuItem shareViaFacebookItem = menu.findItem(ViewIds.menu_shareViaFacebook);
        shareViaFacebookItem.setVisible(feedActions.canShareOnFacebook(item));

        MenuItem shareViaTwitterItem = menu.findItem(ViewIds.menu_shareViaTwitter);
        shareViaTwitterItem.setVisible(feedActions.canShareOnTwitter(item));

        MenuItem addToBinderItem = menu.findItem(ViewIds.menu_addToBinder);
        addToBinderItem.setVisible(feedActions.canShowBinder(item));
        // A non-empty my-binder-name property renames the entry, e.g. "Projects" gives "Add to
        // Projects"; otherwise the title from the menu resource stays.
        String bindername = AdlApplication.getInstance().getConfigProvider().getProperty("my-binder-name");
        if(bindername!=null && !bindername.equals("")) {
            addToBinderItem.setTitle("Add to " + bindername);
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        try {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

            // only feed item rows handle these commands
            if(feedAdapter.getItemViewType((int)info.id)!=1) {
                result = super.onContextItemSelected(item);
            } else {

                final FeedItem feedItem = ((FeedListRow) feedAdapter.getItem((int)info.id)).getFeedItem();
                // Each command maps to one RssItemActions call on the row's FeedItem; ids not
                // listed here fall through to the base class.
                if (item.getItemId() == ViewIds.menu_view) {
                    feedActions.open(feedItem);
                    result = true;
                } else if (item.getItemId() == ViewIds.menu_download) {
                    feedActions.download(feedItem);
                    result = true;
                } else if (item.getItemId() == ViewIds.menu_deleteDownloaded) {
                    feedActions.removeDownload(feedItem);
                    result = true;
                } else if (item.getItemId() == ViewIds.menu_info) {
                    feedActions.openItemDetail(feedItem);
                    result = true;
                } else if (item.getItemId() == ViewIds.menu_shareViaEmail) {
                    feedActions.shareByEmail(feedItem);
                    result = true;
                } else if (item.getItemId() == ViewIds.menu_shareViaFacebook) {
                    feedActions.shareOnFacebook(feedItem);
                    result = true;
                } else if (item.getItemId() == ViewIds.menu_shareViaTwitter) {
                    feedActions.shareOnTwitter(feedItem);
                    result = true;
                } else if (item.getItemId() == ViewIds.menu_addToBinder) {
                    feedActions.addToBinder(feedItem);
                    result = true;
                } else {
                    result = super.onContextItemSelected(item);
                }
            }
        } catch (Exception e) {
            // A failing action is logged and shown as a long toast, and the selection is reported
            // as not handled.
            LogUtil.debugWithCause(TAG, "Error occurred while invoking menu command", e);
            Toast.makeText(this, ErrorMessages.messageFor(e), Toast.LENGTH_LONG).show();
            result = false;
        }

        return result;
    }

    final void showSearchResults(String query) {
        // The adapter filters by the query before the count is read; when rows remain, the list
        // jumps to the top and takes focus.
        feedAdapter.setQuery(query);
        if(feedAdapter.getCount()>0) {
            getListView().setSelection(0);
            getListView().requestFocus();
        }

        View box = findViewById(ViewIds.searchResultBar);
        TextView text = (TextView) findViewById(ViewIds.searchResultText);
        if(query!=null) {
            // The figure counts feed items via countFeedItems rather than all adapter rows, e.g.
            // 12 matches for news show 12 results for "news".
            text.setText(feedAdapter.countFeedItems()+" results for \"" + query+"\"");
            box.setVisibility(View.VISIBLE);
        } else {
            box.setVisibility(View.GONE);
            text.setText("");
        }
    }

    final void showMore() {
        feedAdapter.loadMore();
    }

    /**
     * Hands a changed item to the adapter so its row can be refreshed.
     */
    void refreshFeedItem(FeedItem feedItem) {
        feedAdapter.onItemChanged(feedItem);
    }
}
