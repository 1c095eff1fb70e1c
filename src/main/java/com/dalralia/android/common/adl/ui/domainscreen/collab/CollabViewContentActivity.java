/*
 * Shows one collaboration item (a document, discussion or comment) with its header, HTML body,
 * attachment rows, dates, author details, rating and view stats, and comment or reply buttons.
 * onCreate reads the item id and type from the launching intent and builds a repository and a web
 * view controller for the configured screen. It then either rebinds a restored item or goes
 * through authenticateAndLoad, which may first launch a login activity before a fetch task runs.
 * bindItem fills the views from a CollabItem and sets loaded; updated, loaded, the item as JSON
 * and the selected attachment index survive recreation through the saved-instance bundle. Results
 * from the comments, add-comment and login activities arrive in onActivityResult, which reloads,
 * and onBackPressed passes result 1001 back to the caller when anything changed.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ListLayoutResourceIds;
import com.dalralia.android.common.StringResourceIds;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.adl.ui.web.WebViewController;
import com.dalralia.android.common.util.DateUtils;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.MediaUtil;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public class CollabViewContentActivity extends BaseActivity {
    private static final String TAG = LogUtil.tagFor(CollabViewContentActivity.class);
    /**
     * Attachment whose context menu is being shown. It is cleared once a menu command is handled,
     * and it is saved by list index across recreation.
     */
    CollabAttachment selectedAttachment;
    private Screen adlScreen;
    private CollabItem collabItem;
    private String contentId;
    private String contentType;
    /**
     * True once bindItem has run and false while a load is pending. onCreate uses the saved value
     * to decide between rebinding the restored item and fetching it again.
     */
    private boolean loaded;
    private CollabRepository repository;
    /**
     * Set when a child activity returns result 1001. onBackPressed then passes the same result
     * back to this activity's caller.
     */
    private boolean updated;
    /**
     * Comes from the "parentPinned" intent extra and defaults to false. When the item itself is
     * not pinned, it shows the pin glyph in a plain span.
     */
    private boolean parentPinned;

    private WebViewController webContent;

    /**
     * Builds an HTML string of icon glyphs taken from string resources, each followed by a space,
     * and converts it to a Spanned. The pinned check uses the viewed item's key, not the
     * attachment's, so every attachment row of one item shows the same pin state. A download
     * status of 1 or 4 adds the download glyph (4 with a colour), 3 adds the spinner, and any
     * other value adds nothing.
     */
    private Spanned buildIndicators(CollabAttachment attachment) {
        String indicators = "";

        if (repository.isPinningEnabled()) {
            if (repository.isPinned(collabItem.getKey())) {
                indicators += "<font color=\"#000000\">" + getResources().getString(StringResourceIds.fa_thumb_tack) + "</font> ";
            }
            else if (parentPinned) {
                indicators += "<span>" + getResources().getString(StringResourceIds.fa_thumb_tack) + "</span> ";
            }
        }
        if (!attachment.isShareable()) {
            indicators += "<span>" + getResources().getString(StringResourceIds.fa_lock) + "</span> ";
        }
        int downloadStatus = attachment.getDownloadStatus();
        if (downloadStatus == 1) {
            indicators += "<span>" + getResources().getString(StringResourceIds.fa_download) + "</span> ";
        }
        else if (downloadStatus == 4) {
            indicators += "<font color=\"#ff9966\">" + getResources().getString(StringResourceIds.fa_download) + "</font> ";
        }
        else if (downloadStatus == 3) {
            indicators += "<span>" + getResources().getString(StringResourceIds.fa_spinner) + "</span> ";
        }

        // Trimming drops the trailing space, so when no glyph was added the result has length 0
        // and inflateAttachment hides the indicator view.
        return Html.fromHtml(indicators.trim());
    }

    /**
     * Inflates one attachment row, appends it to parent, fills in its icon, name, indicators and
     * size, and returns it so bindItem can attach listeners.
     */
    private View inflateAttachment(ViewGroup parent, CollabAttachment attachment) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The row is inflated on its own and then added, so the findViewById calls below find
        // this row's views.
        View convertView = inflater.inflate(LayoutResourceIds.list_item_collab_attachment, parent, false);
        parent.addView(convertView);

        String mimeType = attachment.getMimeType();
        // A missing or empty MIME type falls back to one derived from the attachment URL, which
        // then picks the icon.
        if (mimeType == null || mimeType.equals("")) {
            mimeType = MediaUtil.mimeTypeOf(attachment.getUrl());
        }
        final String iconName = MediaUtil.iconForMimeType(mimeType);

        ImageView image = (ImageView) convertView.findViewById(ViewIds.image);
        if (iconName != null && !iconName.equals("")) {
            image.setVisibility(View.VISIBLE);
            getImageLoader().displayImage(image, iconName);
        }
        else {
            // INVISIBLE rather than GONE keeps the icon's space in the row when no icon name is
            // found.
            image.setVisibility(View.INVISIBLE);
        }

        TextView title = (TextView) convertView.findViewById(ViewIds.title);
        title.setText(attachment.getName());

        TextView indicators = (TextView) convertView.findViewById(ViewIds.indicators);
        Spanned indiStr = buildIndicators(attachment);
        // The glyphs only render in the icon typeface, so the typeface is set just when there is
        // something to show; otherwise the view is removed from the layout with GONE.
        if (indiStr.length() > 0) {
            Typeface tf = AdlApplication.getInstance().getTypeface("fontawesome-webfont.ttf");
            indicators.setTypeface(tf);
            indicators.setText(indiStr);
            indicators.setVisibility(View.VISIBLE);
        }
        else {
            indicators.setVisibility(View.GONE);
        }

        TextView statusMessage = (TextView) convertView.findViewById(ViewIds.statusMessage);
        statusMessage.setText(formatSize(attachment));

        return convertView;
    }

    /**
     * Parses the timestamp as UTC through DateUtils and formats it in the default locale and time
     * zone, for example as "Mar 4, 2021, 3:05 PM". Null input returns null, and any parse or
     * format failure returns the raw string unchanged.
     */
    private String formatDate(String utcTimestamp) {
        // Convert the UTC timestamp in "utcTimestamp" to displayed local time
        String localDate = null;
        if (null != utcTimestamp) {
            try {
                Locale defaultLocale = Locale.getDefault();
                SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy, h:mm aa", defaultLocale);
                GregorianCalendar gcUtc = DateUtils.parse(utcTimestamp, TimeZone.getTimeZone("UTC"));
                localDate = sdf.format(gcUtc.getTime());
            } catch (Exception ex) {
                localDate = utcTimestamp;
            }
        }
        return localDate;
    }

    /**
     * Fills every section of the screen from the item and sets loaded first. The item's own type
     * drives the header, icon, stats and buttons, while the contentType intent extra picks which
     * body field is shown. Any exception thrown here reaches the caller; loadItemSafely and
     * onCreate turn it into the error panel.
     */
    void bindItem(CollabItem collabItem) {
        loaded = true;
        this.collabItem = collabItem;
        String type = this.collabItem.getType();

        // Hides the error panel in case an earlier load failed.
        showContentView();

        // Header
        LinearLayout layHeader = (LinearLayout) this.findViewById(ViewIds.header);
        // Comments show no header.
        layHeader.setVisibility(type.equals("comment") ? View.GONE : View.VISIBLE);
        ImageView image = (ImageView) this.findViewById(ViewIds.image);
        // Cancels any pending async load for this image view, so an earlier request cannot replace
        // the icon set below.
        getImageLoader().cancelImage(image);
        image.setVisibility(View.VISIBLE);
        String thumbnail = this.collabItem.getThumbnail();

        // The default icon depends on the type, and unknown types get the document icon. A
        // non-empty thumbnail then replaces it asynchronously.
        if (type.equals("folder")) {
            image.setImageResource(DrawableIds.collab_folder);
        }
        else if (type.equals("document")) {
            image.setImageResource(DrawableIds.collab_document);
        }
        else if (type.equals("discussion") || type.equals("comment")) {
            image.setImageResource(DrawableIds.collab_discussion);
        }
        else {
            image.setImageResource(DrawableIds.collab_document);
        }

        if (thumbnail != null && !thumbnail.equals("")) {
            getImageLoader().displayImage(image, thumbnail);
        }

        TextView title = (TextView) this.findViewById(ViewIds.title);
        title.setText(this.collabItem.getTitle());

        // Body
        WebView body = (WebView) this.findViewById(ViewIds.body);
        String data = "";
        String ct = "text/html";

        // Matching is case-insensitive. A contentType other than these three leaves data empty, so
        // the body view is hidden.
        if (this.contentType.equalsIgnoreCase("document")) {
            data = this.collabItem.getBody();
            ct = this.collabItem.getBodyType();
        }
        else if (this.contentType.equalsIgnoreCase("discussion")) {
            data = this.collabItem.getContent();
            ct = this.collabItem.getContentType();
        }
        else if (this.contentType.equalsIgnoreCase("comment")) {
            data = this.collabItem.getRawBody();
            ct = this.collabItem.getRawBodyType();
        }

        if (data == null || data.equals("")) {
            body.setVisibility(View.GONE);
        }
        else {
            // Content that is not HTML is escaped, so the web view shows it as literal text
            // instead of interpreting it as markup.
            if (!ct.equals("text/html")) {
                data = TextUtils.htmlEncode(data);
            }
            body.setVisibility(View.VISIBLE);
            webContent.loadHtml(data, null);
        }

        LinearLayout layAttachments = (LinearLayout) this.findViewById(ViewIds.attachments);
        if (this.collabItem.getAttachments().size() > 0) {
            layAttachments.setVisibility(View.VISIBLE);
            LinearLayout attachmentGrouping = (LinearLayout) this.findViewById(ViewIds.attachmentsInner);
            // Existing rows are removed first, so binding again after a reload does not duplicate
            // attachments.
            attachmentGrouping.removeAllViews();
            for (CollabAttachment attachment : this.collabItem.getAttachments()) {
                View row = inflateAttachment(attachmentGrouping, attachment);
                row.setClickable(true);
                row.setOnClickListener(new ItemMenuClickListener(this, attachment));
                // Registering each row makes a long press open the context menu;
                // onCreateContextMenu adds attachment commands only when selectedAttachment is
                // set.
                registerForContextMenu(row);
            }
        }
        else {
            layAttachments.setVisibility(View.GONE);
        }

        // Publish Date
        String pubDate = this.collabItem.getPublished();
        TableRow rowPubDate = (TableRow) this.findViewById(ViewIds.pubDateRow);
        // An empty date hides its row, and the label is still set to the formatted value.
        rowPubDate.setVisibility(pubDate.equals("") ? View.GONE : View.VISIBLE);
        TextView labelPubDate = (TextView) this.findViewById(ViewIds.pubDate);
        labelPubDate.setText(formatDate(pubDate));

        // Update Date
        String updateDate = this.collabItem.getUpdated();
        TableRow rowUpdateDate = (TableRow) this.findViewById(ViewIds.updateDateRow);
        rowUpdateDate.setVisibility(updateDate.equals("") ? View.GONE : View.VISIBLE);
        TextView labelUpdateDate = (TextView) this.findViewById(ViewIds.updateDate);
        labelUpdateDate.setText(formatDate(updateDate));

        // Author Info
        String fullname = "";
        String userId = "";
        String email = "";
        String mobile = "";

        CollabAuthor author = this.collabItem.getAuthor();
        // With no author, all four fields stay empty and their rows are hidden.
        if (author != null) {
            fullname = author.getFullName();
            userId = author.getUserId();
            email = author.getEmail();
            mobile = author.getMobile();
        }

        TableRow rowFullname = (TableRow) this.findViewById(ViewIds.fullNameRow);
        rowFullname.setVisibility(fullname.equals("") ? View.GONE : View.VISIBLE);
        TextView labelfullname = (TextView) this.findViewById(ViewIds.fullName);
        labelfullname.setText(fullname);

        TableRow rowUserId = (TableRow) this.findViewById(ViewIds.userIdRow);
        rowUserId.setVisibility(userId.equals("") ? View.GONE : View.VISIBLE);
        TextView labelUserId = (TextView) this.findViewById(ViewIds.userId);
        labelUserId.setText(userId);

        TableRow rowEmail = (TableRow) this.findViewById(ViewIds.emailRow);
        rowEmail.setVisibility(email.equals("") ? View.GONE : View.VISIBLE);
        TextView labelEmail = (TextView) this.findViewById(ViewIds.email);
        labelEmail.setText(email);

        TableRow rowMobile = (TableRow) this.findViewById(ViewIds.mobileRow);
        rowMobile.setVisibility(mobile.equals("") ? View.GONE : View.VISIBLE);
        TextView labelMobile = (TextView) this.findViewById(ViewIds.mobile);
        labelMobile.setText(mobile);

        // Ratings & Stats
        LinearLayout ratingAndStats = (LinearLayout) this.findViewById(ViewIds.ratingAndStats);
        // The whole section is hidden for comments, or when neither the "accesses" nor the
        // "rating" feature is enabled.
        if (type.equals("comment") || !(repository.isFeatureEnabled("accesses") || repository.isFeatureEnabled("rating"))) {
            ratingAndStats.setVisibility(View.GONE);
        }
        else {
            ratingAndStats.setVisibility(View.VISIBLE);
            RatingBar ratingBar = (RatingBar) this.findViewById(ViewIds.ratingBar);
            // The null checks let this work with layouts that lack the rating bar or the stats
            // view.
            if (ratingBar != null) {
                if (repository.isFeatureEnabled("rating")) {
                    double rating = this.collabItem.getRating();
                    ratingBar.setVisibility(View.VISIBLE);
                    ratingBar.setRating((float)rating);
                }
                else {
                    ratingBar.setVisibility(View.GONE);
                }
            }

            TextView stats = (TextView) this.findViewById(ViewIds.stats);
            if (stats != null) {
                String sStats = "";
                if (repository.isFeatureEnabled("rating") && this.collabItem.hasRatingCount()) {
                    int ratingCount = this.collabItem.getRatingCount();
                    // For example, a rating count of 1 and a view count of 12 give "(1 rating) 12
                    // views"; either part is left out when its feature is off or the item has no
                    // count.
                    sStats = "(" + ratingCount + " " + (ratingCount == 1 ? "rating" : "ratings") + ") ";
                }
                if (repository.isFeatureEnabled("accesses") && this.collabItem.hasViewCount()) {
                    int viewCount = this.collabItem.getViewCount();
                    sStats += viewCount + " " + (viewCount == 1 ? "view" : "views");
                }
                stats.setText(sStats);
            }
        }

        // Comments & Reply
        LinearLayout buttonBar = (LinearLayout) this.findViewById(ViewIds.buttonBar);
        // The bar is hidden when comments are disabled, or for a comment when updates are
        // disabled. A comment shows only the reply button; other types show only the comments
        // button, labelled like "Comments (3)".
        if (!repository.isFeatureEnabled("comments") || (type.equals("comment") && !repository.isFeatureEnabled("update"))) {
            buttonBar.setVisibility(View.GONE);
        }
        else {
            buttonBar.setVisibility(View.VISIBLE);

            Button openComments = (Button) this.findViewById(ViewIds.commentsButton);
            int commentsCount = this.collabItem.getCommentCount();
            String label = (type.equals("comment") ? "Replies" : "Comments") + " (" + commentsCount + ")";
            openComments.setText(label);
            openComments.setVisibility(type.equals("comment") ? View.GONE : View.VISIBLE);
            openComments.setOnClickListener(new OpenCommentsClickListener(this));

            Button addReply = (Button) this.findViewById(ViewIds.replyButton);
            addReply.setVisibility(!type.equals("comment") ? View.GONE : View.VISIBLE);
            addReply.setOnClickListener(new AddReplyClickListener(this));
        }
    }

    /**
     * Clears loaded, then either launches the credential's access-token activity with request 1003
     * or starts the fetch directly. After a successful login, onActivityResult calls
     * startLoad(false, false), so that path is not retried.
     */
    void authenticateAndLoad(boolean localOnly, boolean allowRetry) {
        loaded = false;

        if (repository.isAuthenticated() && repository.getCredentials().needsLogin()) {
            Intent intent = repository.getCredentials().createAccessTokenIntent(this);
            startActivityForResult(intent, 1003);
        }
        else {
            startLoad(localOnly, allowRetry);
        }
    }

    /**
     * Sizes under 1024 show in bytes, sizes under 1048576 show in kilobytes rounded up, and larger
     * ones show in megabytes to one decimal in the default locale. For example, 1500 gives
     * (1500+1023)/1024 = "2 KB", 1024 gives "1 KB" and 3000000 gives "2.9 MB". Zero or a negative
     * size gives an empty string.
     */
    private String formatSize(CollabAttachment attachment) {
        String ret = "";

        long fileSize = attachment.getSize();
        if (fileSize > 0) {
            ret += fileSize < 1024 ? fileSize + " B" :
                   fileSize < 1048576 ? (fileSize + 1023) / 1024 + " KB" :
                   String.format("%.1f", (1.0f * fileSize) / 1048576f) + " MB";
        }

        return ret;
    }

    void showError(String errorMessage) {
        // Swaps the content panel for the error panel; showContentView does the reverse.
        findViewById(ViewIds.content).setVisibility(View.GONE);
        findViewById(ViewIds.error).setVisibility(View.VISIBLE);

        // Set error message
        TextView messageLabel = (TextView) findViewById(ViewIds.error_message);
        messageLabel.setText(errorMessage);
    }

    private void startLoad(boolean localOnly, boolean allowRetry) {
        // Hide the Error view
        showContentView();

        // Load and show content
        FetchContentTask task = new FetchContentTask(repository, contentId, contentType, localOnly, allowRetry);
        runTask(task, "Loading");
    }

    /**
     * Opens the comment list for this item with request 1001, passing the screen key so the child
     * activity can rebuild its own repository.
     */
    final void openComments() {
        Intent intent = new Intent(this, CollabViewCommentsActivity.class);
        intent.putExtra("title", (String) getTitle());
        intent.putExtra("adlScreen", adlScreen.getKey());
        intent.putExtra("contentId", contentId);
        intent.putExtra("contentType", contentType);
        startActivityForResult(intent, 1001);
    }

    /**
     * Opens the add-comment screen with request 1002; a result of 1001 from it triggers a full
     * reload.
     */
    final void openAddComment() {
        Intent intent = new Intent(this, CollabAddCommentActivity.class);
        intent.putExtra("adlScreen", adlScreen.getKey());
        intent.putExtra("contentId", contentId);
        intent.putExtra("contentType", contentType);
        startActivityForResult(intent, 1002);
    }

    private void showContentView() {
        findViewById(ViewIds.content).setVisibility(View.VISIBLE);
        findViewById(ViewIds.error).setVisibility(View.GONE);
    }

    /**
     * Reloads the current item through a RefreshContentTask instead of fetching by id.
     */
    final void refresh() {
        showContentView();
        RefreshContentTask task = new RefreshContentTask(collabItem);
        runTask(task, "Refreshing");
    }

    /**
     * Binds the current item and shows any exception as the error panel instead of letting it
     * propagate.
     */
    final void loadItemSafely() {
        try {
            bindItem(collabItem);
        }
        catch (Exception ex) {
            showError(ErrorMessages.messageFor(ex));
        }
    }

    @Override
    public int getLayoutId() { return LayoutResourceIds.collab_view_content; }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The web controller sees every result first, so results of requests it started are
        // handled before the codes below.
        webContent.onActivityResult(requestCode, resultCode, intent);

        // Requests 1001 and 1002 with result 1001 mark the content updated and reload it. All
        // other results for those two requests, and unknown request codes, fall through to
        // refresh() at the end.
        switch (requestCode) {
        case 1001:
            if (resultCode == 1001) {
                updated = true;
                authenticateAndLoad(false, true);
                return;
            }
            break;

        case 1002:
            if (resultCode == 1001) {
                updated = true;
                authenticateAndLoad(false, true);
                return;
            }
            break;

        // Both branches return, so a login result never reaches the refresh below; without a
        // credential the error panel shows "Access Denied".
        case 1003:
            if (resultCode == 1001 && repository.getCredentials().hasCredential()) {
                startLoad(false, false);
                return;
            }
            else {
                showError("Access Denied");
                return;
            }

        default:
            LogUtil.warning(TAG, "Unknown activity request code: " + requestCode);
            break;
        }

        // Reached only for requests 1001 and 1002 with other result codes, and for unknown request
        // codes.
        refresh();
    }

    @Override
    public void onBackPressed() {
        // If the content was updated, tell the caller so it can refresh.
        if (updated) {
            // Uses the same result code this activity checks from its own child activities.
            setResult(1001);
        }
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Refresh page on orientation changes
        findViewById(ViewIds.top).requestLayout();
    }

    /**
     * Builds a fresh menu handler from the current item and selection for each command, with a
     * listener for content changes. A handled command clears the selection, and an unhandled one
     * goes to the superclass. Any exception is logged, shown as a long toast, and reported as not
     * handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled;

        try {
            AttachmentMenuHandler handler = new AttachmentMenuHandler(this, repository, collabItem, selectedAttachment, parentPinned);
            handler.setListener(new ContentChangeListener(this));
            // Assigns the handler's answer and tests it in one step.
            if (handled = handler.handleMenuItem(item)) {
                selectedAttachment = null;
            }
            else {
                handled = super.onContextItemSelected(item);
            }
        }
        catch (Exception ex) {
            LogUtil.debugWithCause(TAG, "Error occurred while invoking menu command", ex);
            Toast.makeText(this, ErrorMessages.messageFor(ex), Toast.LENGTH_LONG).show();
            handled = false;
        }

        return handled;
    }

    /**
     * Reads the intent extras, restores the saved state, then builds the screen's repository and
     * web controller before loading, because bindItem loads the body through webContent. Any
     * exception during setup shows the error panel.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            Intent intent = getIntent();
            String title = intent.getStringExtra("title");
            String adlScreenKey = intent.getStringExtra("adlScreen");
            contentId = intent.getStringExtra("contentId");
            contentType = intent.getStringExtra("contentType");
            parentPinned = intent.getBooleanExtra("parentPinned", false);

            if (savedInstanceState != null) {
                updated = savedInstanceState.getBoolean("updated");
                loaded = savedInstanceState.getBoolean("loaded");

                String json = savedInstanceState.getString("collabItem");
                if (json != null) {
                    try {
                        collabItem = CollabItem.fromJson(new JSONObject(json));
                    }
                    catch (JSONException ex) {
                        LogUtil.verboseWithCause(TAG, "Attachment is invalid JSON: " + json, ex);
                        collabItem = null;
                    }
                }
                // -1 means no index was saved. An index outside the restored attachment list is
                // ignored.
                int selectIndex = savedInstanceState.getInt("selectedAttachmentIndex", -1);
                if (selectIndex != -1 && collabItem != null && selectIndex < collabItem.getAttachments().size()) {
                    selectedAttachment = collabItem.getAttachments().get(selectIndex);
                }
            }

            if (title != null) {
                setTitle(title);
            }

            // The screen key from the intent selects the configuration that the repository and web
            // controller are built from.
            adlScreen = AdlApplication.getInstance().getConfigProvider().findScreen(adlScreenKey);
            repository = new CollabRepository(adlScreen);

            String param = adlScreen.getParam("param-prefix");
            WebView webView = (WebView) findViewById(ViewIds.body);
            webContent = new WebViewController(this, webView, null, adlScreen, param);
            webContent.setForceNewActivity(true);

            // Without a network connection, the first load asks for local data only.
            final boolean localOnly = !MediaUtil.isConnected();
            // After recreation with a bound item, the item is rebound from the saved JSON without
            // a fetch.
            if (loaded) {
                bindItem(collabItem);
            }
            else {
                authenticateAndLoad(localOnly, true);
            }
        }
        catch (Exception ex) {
            showError(ErrorMessages.messageFor(ex));
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Attachment commands are added only when an attachment is selected.
        if (selectedAttachment != null) {
            AttachmentMenuHandler handler = new AttachmentMenuHandler(this, repository, collabItem, selectedAttachment, parentPinned);
            handler.populateMenu(menu);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(ListLayoutResourceIds.collab_view_content, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webContent != null) {
            // Loads a blank page into the web view once the activity is destroyed.
            webContent.loadBlankPage();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled;

        // Back first moves back through the web view's history. Only when there is none left does
        // it stop loading and leave the activity; the back key is always reported as handled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Check if you can go back within the web page
            if (webContent == null) {
                onBackPressed();
            }
            else if (!webContent.goBack()) {
                webContent.stopLoading();
                onBackPressed();
            }
            handled = true;
        }
        else {
            handled = super.onKeyUp(keyCode, event);
        }

        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        // Refresh does a full authenticated reload by id rather than calling refresh().
        if (item.getItemId() == ViewIds.menu_refresh) {
            authenticateAndLoad(false, true);
        }
        else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers the case where onCreate failed before webContent was assigned.
        if (webContent != null) {
            webContent.pause();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        if (webContent != null) {
            // Lets the web controller restore the state it wrote in onSaveInstanceState.
            webContent.restoreState(inState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webContent != null) {
            webContent.resume();
        }
    }

    /**
     * SneakyThrows lets a checked exception from toJson propagate without being declared. The item
     * is saved as JSON, and the selected attachment is saved as its position in the attachment
     * list.
     */
    @Override
    @SneakyThrows
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (webContent != null) {
            webContent.saveState(outState);
        }

        outState.putBoolean("updated", updated);
        outState.putBoolean("loaded", loaded);
        if (collabItem != null) {
            outState.putString("collabItem", collabItem.toJson().toString());

            if (selectedAttachment != null) {
                int index;
                for (index = 0; index < collabItem.getAttachments().size(); ++index) {
                    CollabAttachment attachment = collabItem.getAttachments().get(index);
                    // The comparison is by reference, so the index is saved only if the selection
                    // is the same object as one in the list; otherwise no index is written and
                    // restore sees -1.
                    if (selectedAttachment == attachment) {
                        outState.putInt("selectedAttachmentIndex", index);
                        break;
                    }
                }
            }
        }
    }
}
