/*
 * Lists messages from a MessageSource plugin and lets the user search them or open, call or email
 * a sender. onCreate takes the title, url and screen name from the intent, or from a search's app
 * data, then builds the adapter, applies any query from the intent and starts LoadMessagesTask.
 * Searches start the platform search dialog with those screen values attached. An ACTION_SEARCH
 * intent that arrives through onCreate or onNewIntent filters the loaded list locally in the
 * adapter. A result bar shows the match count while a non-blank query is in force.
 */
package com.dalralia.android.common.adl.ui.plugin.message;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ListLayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseListActivity;
import com.dalralia.android.common.util.ErrorMessages;

public class MessagePluginActivity extends BaseListActivity {

    private String url;
    private String adlScreen;

    private MessageSource source;
    /**
     * Package-private so ItemClickListener and LoadMessagesTask can read it.
     */
    MessageAdapter adapter;

    public MessagePluginActivity() {
        super();
    }

    /**
     * Only an ACTION_SEARCH intent yields a query. Any other intent filters with null, which shows
     * every message and hides the result bar.
     */
    private void searchFromIntent(Intent intent) {
        final String queryAction = Intent.ACTION_SEARCH;
        String query = queryAction.equals(intent.getAction()) ? intent.getStringExtra(SearchManager.QUERY) : null;

        filterMessages(query);
    }

    /**
     * A null or blank query hides the bar and clears its text. Otherwise the bar reads, for
     * example, 3 results for "bob", using the query without trimming.
     */
    void showSearchResultBar(final String query, final int results) {
        View resultBar = findViewById(ViewIds.searchResultBar);
        TextView resultText = (TextView)findViewById(ViewIds.searchResultText);

        if (query == null || query.trim().length() <= 0) {
            resultBar.setVisibility(View.GONE);
            resultText.setText("");
        } else {
            resultText.setText(results + " results for \"" + query + "\"");
            resultBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the url, title and screen name as app data so the activity that receives the search
     * can rebuild this screen. The query, if any, prefills the dialog without being selected, and
     * the search is not global. The method always returns true, so the event counts as handled.
     */
    private boolean openSearch(String query) {
        Bundle appData = new Bundle();
        appData.putString("url", url);
        appData.putString("title", getTitle().toString());
        appData.putString("adlScreen", adlScreen);

        startSearch(query, false, appData, false);

        return true;
    }

    /**
     * The filter is set before counting, so the bar shows the size of the newly filtered list.
     */
    void filterMessages(String query) {
        adapter.setFilter(query);
        showSearchResultBar(query, adapter.getCount());
    }

    /**
     * Hides the list content and shows the error layout with the text; showContent reverses both
     * steps.
     */
    void showErrorMessage(String text) {
        findViewById(ViewIds.content).setVisibility(View.GONE);
        View errorLayout = findViewById(ViewIds.error);
        TextView errorTextView = (TextView)findViewById(ViewIds.error_message);

        errorLayout.setVisibility(View.VISIBLE);
        errorTextView.setText(text);
    }

    final void showContent() {
        findViewById(ViewIds.content).setVisibility(View.VISIBLE);
        findViewById(ViewIds.error).setVisibility(View.GONE);
    }

    @Override
    public int getLayoutId() {
        return LayoutResourceIds.message_plugin_list;
    }

    /**
     * Puts every field the detail screen reads into the intent, under the keys that
     * ViewMessageActivity.readIntent expects. If a key changes here, it must change there too.
     */
    protected void openMessage(MessageItem message) {
        Intent intent = new Intent(this, ViewMessageActivity.class);

        intent.putExtra("senderIconResourceId", message.getIconResId());
        intent.putExtra("senderIconUrl", message.getIconUrl());
        intent.putExtra("sender", message.getSenderId());
        intent.putExtra("senderName", message.getSenderName());
        intent.putExtra("senderEmailAddress", message.getEmail());
        intent.putExtra("senderMobileNumber", message.getPhone());
        intent.putExtra("message", message.getMessage());
        intent.putExtra("messageDateString", message.getDate());
        intent.putExtra("fromMe", message.isFromMe());

        startActivity(intent);
    }

    /**
     * ACTION_DIAL opens a dialer with the number filled in but does not place the call, and the
     * chooser lets the user pick the app.
     */
    protected void callSender(MessageItem message) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", message.getPhone(), null));

        startActivity(Intent.createChooser(intent, "Call..."));
    }

    protected void emailSender(MessageItem message) {
        AdlApplication.getInstance().getActivityRouter().sendEmailFrom(this, message.getEmail(), "Hello", "", "");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // info.id comes from MessageAdapter.getItemId, which is the position in the filtered list,
        // so casting it to int and calling getItem finds the selected row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();

        boolean result;

        if (item.getItemId() == ViewIds.menu_info) {
            MessageItem message = (MessageItem)adapter.getItem((int)info.id);
            openMessage(message);
            result = true;
        } else if (item.getItemId() == ViewIds.menu_call) {
            MessageItem message = (MessageItem)adapter.getItem((int)info.id);
            callSender(message);
            result = true;
        } else if (item.getItemId() == ViewIds.menu_email) {
            MessageItem message = (MessageItem)adapter.getItem((int)info.id);
            emailSender(message);
            result = true;
        } else {
            // Menu items other than info, call and email go to the superclass.
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen starts with the list shown and the result bar hidden. Later failures switch
        // it to the error layout.
        showContent();
        showSearchResultBar(null, 0);

        Intent intent = getIntent();

        String title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        adlScreen = intent.getStringExtra("adlScreen");

        // A search request carries the screen parameters in its app data bundle
        Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
        // When app data is present, its values replace all three extras, even the ones that are
        // null. This lets a search intent reopen the screen that started the search.
        if (appData != null) {
            title = appData.getString("title");
            url = appData.getString("url");
            adlScreen = appData.getString("adlScreen");
        }

        // Without a title, the activity keeps its default title.
        if (title != null) {
            setTitle(title);
        }

        // A failure to load the plugin or to set up the list is caught and shown on the error
        // layout instead of the list.
        try {
            source = AdlApplication.getInstance().newPluginInstance(url, MessageSource.class);

            adapter = new MessageAdapter(this, this);
            setListAdapter(adapter);

            // The query is applied before loading, so the filter is set on the empty adapter and
            // setMessages applies it once the messages arrive.
            searchFromIntent(intent);

            ListView list = getListView();

            registerForContextMenu(getListView());

            list.setOnItemClickListener(new ItemClickListener(this));

            Button button = (Button)findViewById(ViewIds.resetSearchButton);
            button.setOnClickListener(new ResetSearchClickListener(this));

            // getTitle() gives the title set above, or the default title when none was given.
            // LoadMessagesTask passes it on to the source.
            runTask(new LoadMessagesTask(source, getTitle().toString(), adlScreen), "Loading");
        } catch (Exception e) {
            this.showErrorMessage(ErrorMessages.messageFor(e));
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        this.getMenuInflater().inflate(ListLayoutResourceIds.message_plugin_list_item, menu);

        // The menu belongs to the long-pressed row, which is looked up by its filtered position;
        // the header shows that row's sender id.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        MessageItem message = (MessageItem)adapter.getItem((int)info.id);
        menu.setHeaderTitle(message.getSenderId());

        // Call and email are hidden for the user's own messages and when the number or address is
        // null or empty.
        menu.findItem(ViewIds.menu_call).setVisible(!message.isFromMe() && message.getPhone() != null && !message.getPhone().equals(""));
        menu.findItem(ViewIds.menu_email).setVisible(!message.isFromMe() && message.getEmail() != null && !message.getEmail().equals(""));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        this.getMenuInflater().inflate(ListLayoutResourceIds.message_plugin_list, menu);

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // Any printing key opens the search dialog prefilled with that character; for example,
        // typing "b" starts a search for "b". Other keys get the default handling.
        if (event.isPrintingKey()) {
            result = openSearch("" + (char)event.getUnicodeChar());
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return the search intent. The new query then
        // filters the list already loaded, without reloading it.
        setIntent(intent);
        searchFromIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        // The search menu item opens the same dialog as the search key does.
        if (item.getItemId() == ViewIds.menu_search) {
            onSearchRequested();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean onSearchRequested() {
        // Opens the search dialog with no initial query and reports the request as handled.
        return openSearch(null);
    }


}
