/*
 * Lists the Drupal nodes of one content type on an ADL screen, with filtering by search query,
 * selectable sort order and a per-node context menu. onCreate reads the screen, tid and icon URL
 * from the intent, or from the search APP_DATA bundle when present. It then wires the adapter and
 * DrupalNodeActions and shows nodes cached by DrupalNodeLoader, or runs a NodeListLoadTask when
 * the loader returns none. Edited nodes flow back into the adapter and are saved through the
 * loader. The actions object is driven by this activity's dialog, state and lifecycle callbacks.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.app.Dialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ListLayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseListActivity;
import com.dalralia.android.common.xmlrpc.RpcValue;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;

import java.util.List;

public class DrupalNodeListActivity extends BaseListActivity {
    /**
     * Order matters, because the spinner position is used directly as the adapter's sort mode.
     * Index 3, "By Date", is the default set in onCreate.
     */
    private static final String[] sortOptions = new String[] {
        "By Name",
        "Most Viewed",
        "Top Rated",
        "By Date",
    };
    
    private static final String TAG = LogUtil.tagFor(DrupalNodeListActivity.class);
    private String contentTid;
    private String contentIconUrl;
    private Screen screen;
    private DrupalNodeActions actions;
    /**
     * Holds the node list, filter and sort mode that the result bar, menus, saving and instance
     * state all read.
     */
    DrupalNodeAdapter adapter;

    @Override
    public int getLayoutId() {
        return LayoutResourceIds.drupal_node_list;
    }

    // True if the node info menu item should be shown.
    protected boolean shouldShowInfo(DrupalNode node) {
        // Any value other than "1", including no value at all, keeps the info item visible.
        String hideInfo = screen.getParam("hide-show-info");
        if (hideInfo != null && hideInfo.equals("1"))
            return false;
        else
            return true;
    }

    protected void openNodeInfo(DrupalNode node) {
        // Serialize the node as XML-RPC to an intent extra to be read by the detail activity.
        Intent intent = new Intent(this, ViewDrupalNodeActivity.class); 
        // Request code 1 ties this launch to the case in onActivityResult that reads a node back
        // from the same drupalNode extra.
        intent.putExtra("drupalNode", node.toEntity().toXml());
        startActivityForResult(intent, 1);
    }

    private void handleIntent(Intent intent) {
        String query = null;
        // A non-search intent passes a null query to the adapter.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
        }
        applySearchQuery(query);
    }

    private boolean launchSearch(String query) {
        // This bundle comes back as SearchManager.APP_DATA in the search intent, where onCreate
        // uses it to restore the title, screen, tid and icon URL.
        Bundle bundle = new Bundle();
        bundle.putString("title", getTitle().toString());
        bundle.putString("adlScreen", screen.getKey());
        bundle.putString("contentTid", contentTid);
        bundle.putString("contentIconUrl", contentIconUrl);
        
        // Starts a local search, not a global one, with the given text as the initial query and
        // without selecting it.
        startSearch(query, false, bundle, false);
        return true;
    }

    void applySearchQuery(String query) {
        adapter.setFilter(query);
        updateSearchResultBar();
    }

    /**
     * Replaces the node in the adapter, then saves the whole adapter list, so the stored copy
     * includes the change. Any failure replaces the list with the error view.
     */
    void updateNode(DrupalNode node) {
        try {
            adapter.replaceNode(node);
            DrupalNodeLoader loader = new DrupalNodeLoader(screen);
            loader.saveNodes(contentTid, contentIconUrl, adapter.getNodes());
        } catch (Exception e) {
            showError(ErrorMessages.messageFor(e));
        }
    }

    void showError(String errorMessage) {
        // The error view takes the place of the list content; showContent reverses this.
        findViewById(ViewIds.content).setVisibility(View.GONE);
        View errorView = findViewById(ViewIds.error);
        TextView errorMessageTextView = (TextView) findViewById(ViewIds.error_message);
        errorView.setVisibility(View.VISIBLE);
        errorMessageTextView.setText(errorMessage);
    }

    final void updateSearchResultBar() {
        View bar = findViewById(ViewIds.searchResultBar);
        TextView resultsTextView = (TextView) findViewById(ViewIds.searchResultText);
        if (adapter.getFilter() != null) {
            // The count comes from the filtered list adapter. For example, the filter "pump" with
            // 4 matches shows: 4 results for "pump".
            resultsTextView.setText(getListAdapter().getCount() + " results for \"" + adapter.getFilter() + "\"");
            bar.setVisibility(View.VISIBLE);
        } else {
            bar.setVisibility(View.GONE);
            resultsTextView.setText("");
        }
    }

    private void reloadNodes() {
        // Hides any earlier error view so the reloaded list is visible again.
        showContent();
        runTask(new NodeListLoadTask(screen, contentTid, contentIconUrl, true), "Loading");
    }
    
    final void selectSingleItem() {
        String value = screen.getParam("skip-list-for-single-item");
        // Applies only when the screen opts in with value 1 and exactly one node is listed. That
        // node is loaded through actions with true as its second argument, whereas the
        // context-menu view item passes false.
        if (value != null && value.equals("1") && adapter.getCount() == 1) {
            DrupalNode node = (DrupalNode) adapter.getItem(0);
            actions.loadNode(node, true);
        }
    }
    
    private void showContent() {
        findViewById(ViewIds.content).setVisibility(View.VISIBLE);
        findViewById(ViewIds.error).setVisibility(View.GONE);
    }
    
    public DrupalNodeActions getController() {
        return actions;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A cancelled result carries nothing to apply. For request 1, the returned node is parsed
        // from XML-RPC text and replaces the listed copy.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 1: {
                    String data = intent.getStringExtra("drupalNode");
                    if (data != null) {
                        DrupalNode result = new DrupalNode(RpcValue.parse(data));
                        adapter.replaceNode(result);
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        try {
            AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
            // info.id is cast to int and used as the adapter position, so this relies on the
            // adapter's item ids matching positions.
            DrupalNode node = (DrupalNode) adapter.getItem((int) info.id);
            if (item.getItemId() == ViewIds.menu_view) {
                getController().loadNode(node, false);
                handled = true;
            } else if (item.getItemId() == ViewIds.menu_rate) {
                getController().rate(node);
                handled = true;
            } else if (item.getItemId() == ViewIds.menu_info) {
                openNodeInfo(node);
                handled = true;
            } else if (item.getItemId() == ViewIds.menu_download) {
                getController().loadNodeAndDownload(node, false);
                handled = true;
            } else if (item.getItemId() == ViewIds.menu_deleteDownloaded) {
                getController().removeDownload(node);
                handled = true;
            } else if (item.getItemId() == ViewIds.menu_shareViaEmail) {
                getController().share(node);
                handled = true;
            } else if (item.getItemId() == ViewIds.menu_feedback) {
                getController().sendFeedback(node);
                handled = true;
            } else if (item.getItemId() == ViewIds.menu_addToBinder) {
                getController().addToBinder(node);
                handled = true;
            } else {
                // Items not handled here fall through to the base activity's menu handling.
                handled = super.onContextItemSelected(item);
            }
        } catch (Exception e) {
            // Menu failures are logged and shown as a toast rather than through the error view, so
            // the list stays in place.
            LogUtil.debugWithCause(TAG, "Error occurred while invoking menu command", e);
            Toast.makeText(this, ErrorMessages.messageFor(e), Toast.LENGTH_LONG).show();
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            String title = intent.getStringExtra("title");
            String screenName = intent.getStringExtra("adlScreen");
            contentTid = intent.getStringExtra("contentTid");
            contentIconUrl = intent.getStringExtra("contentIconUrl");
            
            // Restore from Search activity.
            Bundle appData = intent.getBundleExtra(SearchManager.APP_DATA);
            // A search relaunches this activity with the bundle built in launchSearch, so its
            // values override the plain extras.
            if (appData != null) {
                title = appData.getString("title");
                screenName = appData.getString("adlScreen");
                contentTid = appData.getString("contentTid");
                contentIconUrl = appData.getString("contentIconUrl");
            }
            
            if (title != null) {
                setTitle(title);
            }

            screen = AdlApplication.getInstance().getConfigProvider().findScreen(screenName);
            adapter = new DrupalNodeAdapter(this, this);
            setListAdapter(adapter);
            // The default sort is 3 ("By Date"). A saved sortBy value replaces it when the
            // activity is recreated.
            adapter.setSortMode(3);

            actions = new DrupalNodeActions(this, screen);
            actions.setListener(new ActivityNodeChangeListener(this));
            if (savedInstanceState != null) {
                adapter.setSortMode(savedInstanceState.getInt("sortBy", adapter.getSortMode()));
                actions.restoreState(savedInstanceState);
            }

            // Applies any search query carried by the launch intent before nodes are loaded into
            // the adapter.
            handleIntent(intent);

            //text to show if a list is empty
            TextView emptyText = (TextView) findViewById(android.R.id.empty);
            String emptyStr = "No items";
            // A configured cms.label.no_items text replaces the default "No items".
            String label = AdlApplication.getInstance().getConfig().getParam("cms.label.no_items");
            if (label != null) {
                emptyStr = label;
            }
            emptyText.setText(emptyStr);
            
            final ListView listView = getListView();

            registerForContextMenu(getListView());

            listView.setOnItemClickListener(new NodeItemClickListener(this));

            Button searchButton = (Button) findViewById(ViewIds.resetSearchButton);
            searchButton.setOnClickListener(new RefreshClickListener(this));

            Spinner sortBy = (Spinner) findViewById(ViewIds.sortBy);

            ArrayAdapter<String> sortAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, sortOptions);
            sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sortBy.setAdapter(sortAdapter);
            // The spinner starts at the adapter's current sort mode, so a restored sort is shown
            // selected.
            sortBy.setSelection(adapter.getSortMode());
            sortBy.setOnItemSelectedListener(new SortSelectionListener(this));

            showContent();

            DrupalNodeLoader loader = new DrupalNodeLoader(screen);
            // Cached nodes are shown immediately and may trigger the single-item shortcut. A null
            // result means the loader has nothing stored, so nodes are fetched by a background
            // task instead.
            List<DrupalNode> nodes = loader.loadNodes(contentTid, contentIconUrl);
            if (nodes != null) {
                adapter.setNodes(nodes);
                updateSearchResultBar();
                selectSingleItem();
            } else {
                runTask(new NodeListLoadTask(screen, contentTid, contentIconUrl, false), "Loading");
            }

            actions.onResume();
        } catch (Exception e) {
            showError(ErrorMessages.messageFor(e));
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ListLayoutResourceIds.drupal_node_list_item, menu);
        AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
        // The item is looked up the same way as in onContextItemSelected, so the menu is built for
        // the node that its commands act on.
        DrupalNode node = (DrupalNode) adapter.getItem((int) info.id);
        menu.setHeaderTitle(node.getTitle());
        MenuItem menuItem = menu.findItem(ViewIds.menu_info);
        menuItem.setVisible(shouldShowInfo(node));
        menuItem = menu.findItem(ViewIds.menu_view);
        menuItem.setVisible(actions.canView(node));
        menuItem = menu.findItem(ViewIds.menu_feedback);
        menuItem.setVisible(actions.hasFeedbackUrl(node));
        String label = screen.getParam("feedback-button-label");
        if (label != null && !label.equals(""))
            menuItem.setTitle(label);
        menuItem = menu.findItem(ViewIds.menu_rate);
        menuItem.setVisible(actions.canRate(node));
        menuItem = menu.findItem(ViewIds.menu_download);
        menuItem.setVisible(actions.isDownloadable(node));
        // The download item stays the same menu entry, but its title switches depending on whether
        // a copy is already downloaded.
        if (actions.isDownloaded(node)) {
            menuItem.setTitle("View Downloaded Copy");
        } else {
            menuItem.setTitle("Download and View");
        }
        menuItem = menu.findItem(ViewIds.menu_deleteDownloaded);
        menuItem.setVisible(actions.isAvailableOffline(node));
        menuItem = menu.findItem(ViewIds.menu_shareViaEmail);
        menuItem.setVisible(actions.isNonSecure(node));
        menuItem = menu.findItem(ViewIds.menu_addToBinder);
        menuItem.setVisible(actions.isBinderEnabled(node));
        
        String myBinder = AdlApplication.getInstance().getConfigProvider().getProperty("my-binder-name");
        // A non-empty my-binder-name property renames the item, for example "Add to Favorites".
        if (myBinder != null && !myBinder.equals(""))
            menuItem.setTitle("Add to " + myBinder);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // actions builds its own dialogs. A null result means the id is not one of them, so the
        // base class handles it.
        Dialog dialog = actions.createDialog(id);
        if (dialog == null) {
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ListLayoutResourceIds.drupal_node_list, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // actions is paused here when the activity is destroyed, pairing with the onResume call at
        // the end of onCreate.
        actions.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Typing any printable key opens search prefilled with that character. For example,
        // pressing p starts a search with the query "p".
        if (event.isPrintingKey()) {
            String key = "" + (char)event.getUnicodeChar();
            return launchSearch(key);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent keeps getIntent in step with the newest search before its query is applied.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == ViewIds.menu_search) {
            onSearchRequested();
            handled = true;
        } else if (item.getItemId() == ViewIds.menu_refresh) {
            handled = true;
            reloadNodes();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        actions.prepareDialog(id, dialog);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows are redrawn on every resume, so they pick up changes made while another activity
        // was in front.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the sort under the same sortBy key that onCreate reads back, then lets actions
        // save its own state.
        outState.putInt("sortBy", adapter.getSortMode());
        actions.saveState(outState);
    }
    
    @Override
    public boolean onSearchRequested() {
        // A null query opens an empty search box that carries the same restore bundle.
        return launchSearch(null);
    }
}
