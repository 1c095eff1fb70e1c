/*
 * Backs the collaboration result list by keeping the full item list and a filtered, sorted copy
 * that the list widget reads through getCount, getItem and getView. Replacing the items or the
 * query reruns applyFilter, which ranks items against the query tokens, drops those ranked zero
 * and then sorts; changing only the sort key just resorts. Sort keys come from the repository's
 * sort-by parameter, and the key in use before relevance sorting is switched on is kept so it can
 * be restored. saveState and restoreState round-trip the items, the query and both sort keys as
 * JSON.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.StringResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseListActivity;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.StringUtils;

import java.text.Collator;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** List adapter for collaboration results */
public class CollabListAdapter extends BaseAdapter {
  private static final String LOG_TAG = LogUtil.tagFor(CollabListAdapter.class);

  private BaseListActivity activity;
  private LayoutInflater inflater;
  private DateFormat dateFormat;
  private DateFormat timeFormat;
  /**
   * Last query given to setSearchQuery or restored; null or empty means no filter, and it is
   * reapplied whenever the items are replaced.
   */
  private String searchQuery;
  private String sortBy;
  /**
   * Sort key to return to when relevance sorting is turned off; it starts equal to the default
   * sort.
   */
  private String savedSortBy;
  /**
   * Parsed sort choices in spinner order; the first entry's key is the default sort, so the array
   * must hold at least one entry.
   */
  private KeyValueItem[] sortOptions;
  private boolean showPinned;
  private CollabRepository dataSource;

  /**
   * Unfiltered items as last given or restored; this is what saveState writes and getItems
   * returns.
   */
  private List<CollabItem> allItems;
  /**
   * Filtered and sorted subset that the list shows; positions passed to getItem and getView index
   * into this list, not into allItems.
   */
  private List<CollabItem> items;

  /**
   * Create adapter
   * 
   * @param activity main activity
   * @param dataSource data source
   * @param showPinned if true, show the pin indicator on unpinned items as well
   * @throws JSONException if error parsing parameters
   */
  public CollabListAdapter(BaseListActivity activity, CollabRepository dataSource, boolean showPinned)
      throws JSONException {
    this.activity = activity;
    this.dataSource = dataSource;
    this.showPinned = showPinned;
    inflater = LayoutInflater.from(activity);
    timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
    dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

    allItems = new ArrayList<CollabItem>();
    // Sort options must be loaded before the default sort key is read from them.
    loadSortOptions();
    sortBy = getDefaultSortBy();
    savedSortBy = sortBy;

    // Builds an empty visible list, so getCount works before any items arrive.
    applyFilter(null);
  }

  /**
   * Builds a row of icon-font glyphs as HTML. Pinned items get a pin colored #000000, and unpinned
   * items get an uncolored pin only when showPinned is set; neither appears unless the repository
   * has pinning enabled. A lock is added when not every part is shareable. The combined download
   * status then picks a glyph: 1 gives a plain download icon, 4 a download icon colored #ff9966,
   * and 3 a spinner. Any other status adds nothing.
   */
  private Spanned buildIndicators(CollabItem item) {
    String text = "";
    if (dataSource.isPinningEnabled()) {
      if (dataSource.isPinned(item.getKey())) {
        text += "<font color=\"#000000\">" + activity.getResources().getString(StringResourceIds.fa_thumb_tack)
          + "</font> ";
      }
      else {
        if (showPinned) {
          text += "<span>" + activity.getResources().getString(StringResourceIds.fa_thumb_tack) + "</span> ";
        }
      }
    }

    if (!item.areAllShareable()) {
      text += "<span>" + activity.getResources().getString(StringResourceIds.fa_lock) + "</span> ";
    }

    int downloadStatus = item.getCombinedDownloadStatus();
    if (downloadStatus == 1) {
      text += "<span>" + activity.getResources().getString(StringResourceIds.fa_download) + "</span> ";
    } else if (downloadStatus == 4) {
      text += "<font color=\"#ff9966\">" + activity.getResources().getString(StringResourceIds.fa_download)
          + "</font> ";
    } else if (downloadStatus == 3) {
      text += "<span>" + activity.getResources().getString(StringResourceIds.fa_spinner)
          + "</span> ";
    }

    // Trimming drops the trailing space after the last glyph; with no glyphs the result is empty,
    // and getView uses that to hide the indicator view.
    return Html.fromHtml(text.trim());
  }

  /**
   * Zero yields an empty string. A timestamp on the current calendar day, meaning the same day of
   * year and the same year in the default time zone, shows only the medium time. Anything else
   * shows only the medium date, so a timestamp from yesterday shows a date with no time.
   */
  private String formatDate(long millis) {
    String text;
    if (millis == 0) {
      text = "";
    }
    else {
      Calendar now = Calendar.getInstance();
      Calendar date = Calendar.getInstance();
      date.setTimeInMillis(millis);
      if (date.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)
          && date.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
        text = timeFormat.format(date.getTime());
      }
      else {
        text = dateFormat.format(date.getTime());
      }
    }
    return text;
  }

  /**
   * Joins the update date and a type-specific part with " - ". Documents add their total size when
   * it is positive, and discussions add the author's user id when it is present. Other types show
   * just the date, and either part may be absent.
   */
  private String buildStatusMessage(CollabItem item) {
    String text = "";
    if (item.getUpdatedMillis() != 0) {
      text = formatDate(item.getUpdatedMillis());
    }
    if (item.getType().equals("document")) {
      long totalSizeBytes = item.getTotalSize();
      if (totalSizeBytes > 0) {
        String size;
        if (totalSizeBytes < 1024) {
          size = totalSizeBytes + " B";
        }
        else if (totalSizeBytes < 1024 * 1024) {
          // Kilobytes round up: 1500 bytes gives (1500 + 1023) / 1024 = 2, shown as "2 KB".
          size = (totalSizeBytes + 1023) / 1024 + " KB";
        }
        else {
          // One decimal in the default locale, for example 3145728 bytes gives "3.0 MB".
          size = String.format("%.1f", ((float) totalSizeBytes) / (1024 * 1024)) + " MB";
        }
        if (text.length() > 0) {
          text += " - ";
        }
        text += size;
      }
    }
    else if (item.getType().equals("discussion")) {
      CollabAuthor author = item.getAuthor();
      if (author != null) {
        String user = author.getUserId();
        if (user != null && !user.equals("")) {
          if (text.length() > 0) {
            text += " - ";
          }
          text += user;
        }
      }
    }
    return text;
  }

  @SuppressLint("DefaultLocale")
  private void applyFilter(String query) {
    List<CollabItem> newList = new ArrayList<CollabItem>();
    if (allItems != null) {
      if (query != null && query.length() > 0) {
        List<String> searchTokens = StringUtils.tokenize(query);
        for (CollabItem item : allItems) {
          item.computeSearchRank(searchTokens);
          if (item.getSearchRank() > 0) {
            newList.add(item);
          }
        }
      }
      else {
        for (CollabItem item : allItems) {
          item.setSearchRank(1);
          newList.add(item);
        }
      }
    }
    items = newList;
    sortItems();
  }
  
  private String getSavedSortBy() {
    return savedSortBy;
  }

  private String getDefaultSortBy() {
    return sortOptions[0].getKey();
  }

  /**
   * Stores the current sort as the one to return to later. It is called
   * before switching to relevance.
   */
  private void saveCurrentSort() {
    savedSortBy = sortBy;
  }
  
  private void applySavedSort() {
    setSortBy(savedSortBy);
  }
  
  private KeyValueItem[] getSortOptions() {
    return sortOptions;
  }
  
  /**
   * Returns the current key's position among the options; a null or unknown key falls back to 0,
   * the default option.
   */
  private int findSelectedSortIndex() {
    if (sortBy != null) {
      for (int i = 0; i < sortOptions.length; i++) {
        if (sortBy.equals(sortOptions[i].getKey())) {
          return i;
        }
      }
    }
    return 0;
  }

  /**
   * Reads the repository's sort-by parameter as a JSON array of objects, one per option, and uses
   * a built-in name, date and relevance list when the parameter is null or empty. A malformed
   * value throws JSONException out of the constructor.
   */
  private void loadSortOptions() throws JSONException {
    String value = dataSource.getParam("sort-by");
    if (value == null || value.equals("")) {
      value = "[" + 
          "{\"name\": \"By Name\"}, " +
          "{\"date\": \"By Date\"}, " +
          "{\"relevance\": \"By Relevance\"}" +
          "]";
    }
    JSONArray array = new JSONArray(value);
    sortOptions = new KeyValueItem[array.length()];
    for (int i = 0; i < array.length(); i++) {
      sortOptions[i] = new KeyValueItem(array.getJSONObject(i));
    }
  }

  /**
   * Sorts a copy with a comparator built from the current and default sort keys, then refills the
   * same list object in the new order.
   */
  private void sortItems() {
    Collator.getInstance().setDecomposition(Collator.NO_DECOMPOSITION);
    CollabItem[] array = items.toArray(new CollabItem[items.size()]);
    Arrays.sort(array, new SortOrderComparator(getSortBy(), getDefaultSortBy()));
    items.clear();
    for (CollabItem item : array) {
      items.add(item);
    }
  }

  public String getSearchQuery() {
    return searchQuery;
  }

  public void setupSortSpinner(Context context, Spinner spinner) {
    spinner.setAdapter(new SortSpinnerAdapter(context, getSortOptions()));
    spinner.setSelection(findSelectedSortIndex());
    spinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
  }

  /**
   * Does nothing unless the relevance state actually changes. Turning it on saves the current sort
   * and switches to "relevance", and turning it off restores the saved sort. The spinner selection
   * is then moved to match the resulting key.
   */
  public void setRelevanceSort(Spinner spinner, boolean value) {
    SortSpinnerAdapter adapter = ((SortSpinnerAdapter) spinner.getAdapter());
    if (value != adapter.isRelevanceEnabled()) {
      adapter.setRelevanceEnabled(value);
      if (value) {
        // Must run before setSortBy, or the saved key would already be "relevance" and could not
        // be restored.
        saveCurrentSort();
        setSortBy("relevance");
      }
      else {
        applySavedSort();
      }
      spinner.setSelection(findSelectedSortIndex());  
    }
  }

  public void setSearchQuery(String value) {
    searchQuery = value;
    applyFilter(searchQuery);
    notifyDataSetChanged();
  }

  /**
   * The given list itself becomes allItems, and the current query is reapplied so new results are
   * filtered and sorted like the old ones.
   */
  public void setItems(List<CollabItem> value) {
    allItems = value;
    applyFilter(searchQuery);
    notifyDataSetChanged();
  }

  public List<CollabItem> getItems() {
    return allItems;
  }

  /**
   * Resorts and notifies only when the key differs from the current one; passing the same key does
   * nothing.
   */
  public void setSortBy(String sortBy) {
    if (this.sortBy == null || !this.sortBy.equals(sortBy)) {
      this.sortBy = sortBy;
      sortItems();
      notifyDataSetChanged();
    }
  }

  public void clearItems() {
    allItems = new ArrayList<CollabItem>();
    items = new ArrayList<CollabItem>();
  }
  
  /** Restore state from previous save */
  public void restoreState(String data) {
    // Null or empty data leaves the adapter unchanged. Every item must parse before allItems is
    // replaced. A missing searchQuery reads as an empty string, which applyFilter treats as no
    // filter. A missing sortBy falls back to the default option, and a missing savedSortBy falls
    // back to the restored sortBy. Any exception is only logged.
    if (data != null && !data.equals("")) {
      try {
        JSONObject json = new JSONObject(data);
        JSONArray jsonItems = json.getJSONArray("items");
        List<CollabItem> newItems = new ArrayList<CollabItem>();
        for (int i = 0; i < jsonItems.length(); i++) {
          CollabItem item = CollabItem.fromJson(jsonItems.getJSONObject(i));
          newItems.add(item);
        }
        allItems = newItems;
        searchQuery = json.optString("searchQuery");
        sortBy = json.optString("sortBy", getDefaultSortBy());
        savedSortBy = json.optString("savedSortBy", sortBy);
        applyFilter(searchQuery);
        notifyDataSetChanged();
      } catch (Exception e) {
        LogUtil.verboseWithCause(LOG_TAG, "Error deserializing list items", e);
      }
    }
  }

  public String getSortBy() {
    return sortBy;
  }

  /**
   * Save state
   * 
   * @return serialized state, or an empty string on error
   */
  public String saveState() {
    // Writes the unfiltered items, so a restore rebuilds the visible list by rerunning the saved
    // query. A null query or key is not written, because org.json drops a key put with a null
    // value, and restoreState then uses its fallbacks.
    String data = "";
    try {
      JSONArray json = new JSONArray();
      for (CollabItem item : allItems) {
        json.put(item.toJson());
      }

      JSONObject jsonData = new JSONObject();
      jsonData.put("items", json);
      jsonData.put("searchQuery", getSearchQuery());
      jsonData.put("sortBy", getSortBy());
      jsonData.put("savedSortBy", getSavedSortBy());

      data = jsonData.toString();
    } catch (Exception e) {
      LogUtil.verboseWithCause(LOG_TAG, "Error serializing list items", e);
    }
    return data;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is only the position in the filtered list, so it changes whenever filtering or
    // sorting moves the item.
    return position;
  }

  @Override
  public View getView(int position, View reuse, ViewGroup parent) {
    // Rows are recycled, so each view below is set explicitly for both its shown and hidden case,
    // clearing values left by an earlier item.
    if (reuse == null) {
      reuse = inflater.inflate(LayoutResourceIds.list_item_collab_content, parent, false);
    }

    CollabItem item = items.get(position);

    ImageView iconView = (ImageView) reuse.findViewById(ViewIds.image);
    // Called on the recycled icon before it is set up; the type icon set below stays in place
    // unless a thumbnail is given to displayImage.
    activity.getImageLoader().cancelImage(iconView);
    iconView.setVisibility(View.VISIBLE);

    String thumbnail = item.getThumbnail();

    // A type icon is always set, and unknown types get the document icon; a non-empty thumbnail is
    // then passed to the image loader for the same view.
    if (item.getType().equals("folder")) {
      iconView.setImageResource(DrawableIds.collab_folder);
    }
    else if (item.getType().equals("document")) {
      iconView.setImageResource(DrawableIds.collab_document);
    }
    else if (item.getType().equals("discussion")) {
      iconView.setImageResource(DrawableIds.collab_discussion);
    }
    else {
      iconView.setImageResource(DrawableIds.collab_document);
    }

    if (thumbnail != null && !thumbnail.equals("")) {
      activity.getImageLoader().displayImage(iconView, thumbnail);
    }

    TextView titleView = (TextView) reuse.findViewById(ViewIds.title);
    String title = item.getTitle();
    if (title != null && !title.equals("")) {
      titleView.setVisibility(View.VISIBLE);
      titleView.setText(title);  
    }
    else {
      titleView.setVisibility(View.GONE);
    }

    TextView subTitleView = (TextView) reuse.findViewById(ViewIds.description);
    String description = item.getDescription();
    if (description != null && !description.equals("")) {
      subTitleView.setVisibility(View.VISIBLE);
      subTitleView.setText(description);  
    }
    else {
      subTitleView.setVisibility(View.GONE);
    }

    TextView indicatorsView = (TextView) reuse.findViewById(ViewIds.indicators);  
    Spanned indicators = buildIndicators(item);
    if (indicators.length() > 0) {
      // The indicator text is made of icon-font glyphs, so the application's icon-font typeface is
      // applied before the text is set.
      indicatorsView.setTypeface(AdlApplication.getInstance().getTypeface("fontawesome-webfont.ttf"));
      indicatorsView.setText(indicators);  
      indicatorsView.setVisibility(View.VISIBLE);
    }
    else {
      indicatorsView.setVisibility(View.GONE);
    }

    TextView statusMessageView = (TextView) reuse.findViewById(ViewIds.statusMessage);  
    String statusMessage = buildStatusMessage(item);
    statusMessageView.setText(statusMessage);  

    LinearLayout ratingAndStatsLayoutView = (LinearLayout) reuse.findViewById(ViewIds.ratingAndStats);
    // The rating-and-stats block is hidden only when both the accesses and rating features are
    // off. Inside it, each part still checks its own feature, and the null checks allow layouts
    // without a rating bar or a stats view.
    if (!dataSource.isFeatureEnabled("accesses") && 
        !dataSource.isFeatureEnabled("rating")) {
      ratingAndStatsLayoutView.setVisibility(View.GONE);
    }
    else {
      ratingAndStatsLayoutView.setVisibility(View.VISIBLE);

      RatingBar ratingBarView = (RatingBar) reuse.findViewById(ViewIds.ratingBar);
      if (ratingBarView != null) {
        if (dataSource.isFeatureEnabled("rating") && item.hasRating()) {
          double rating = item.getRating();
          ratingBarView.setVisibility(View.VISIBLE);
          ratingBarView.setRating((float)rating);
        }
        else {
          ratingBarView.setVisibility(View.GONE);
        }
      }

      TextView statsView = (TextView) reuse.findViewById(ViewIds.stats);
      if (statsView != null) {
        String text = "";
        if (dataSource.isFeatureEnabled("rating") && item.hasRatingCount()) {
          int count = item.getRatingCount();
          text += "(" + count + " " + ((count == 1) ? "rating" : "ratings") + ") ";
        }

        if (dataSource.isFeatureEnabled("accesses") && item.hasViewCount()) {
          int count = item.getViewCount();
          text += count + " " + ((count == 1) ? "view" : "views");
        }

        // A rating count of 1 and a view count of 12 give "(1 rating) 12 views"; with neither
        // count shown, the view is hidden.
        if (!text.equals("")) {
          statsView.setVisibility(View.VISIBLE);
          statsView.setText(text);
        }
        else {
          statsView.setVisibility(View.GONE);
        }
      }
    }

    TextView commentCountView = (TextView) reuse.findViewById(ViewIds.comments);
    String text = "";
    // Shown only when the comments feature is on and the count is positive; a count of zero hides
    // the view.
    if (dataSource.isFeatureEnabled("comments") && item.hasCommentCount()) {
      int count = item.getCommentCount();
      if (count > 0) {
        text = count + " comments";
      }
    }

    if (!text.equals("")) {
      commentCountView.setVisibility(View.VISIBLE);
      commentCountView.setText(text);
    }
    else {
      commentCountView.setVisibility(View.GONE);
    }

    return reuse;
  }
}
