/*
 * Backs a list view of Drupal nodes: it holds the full node list, derives a filtered and sorted
 * visible list from it, and binds each visible node into a row. setNodes, setFilter and
 * replaceNode all rebuild the visible list through applyFilter, which always ends by re-sorting
 * through sortVisible, and then notify the view. setSortMode only re-sorts. NodeSortComparator
 * reads the package-visible sortMode field on every comparison, so the mode must be set before
 * sortVisible runs. Each row shows the node's icon through the parent activity's image loader, a
 * recency label, a download marker, a date, a rating and usage counts.
 */
package com.dalralia.android.common.adl.ui.drupal;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.download.DownloadController;
import com.dalralia.android.common.util.MediaUtil;
import com.dalralia.android.common.util.StringUtils;

import java.text.Collator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

class DrupalNodeAdapter extends BaseAdapter {
    final DrupalNodeListActivity activity;

    /**
     * Last text passed to setFilter. Null or empty means every node is visible.
     */
    private String filter;
    /**
     * Derived from nodes by applyFilter and replaced with a new list each time. getCount, getItem
     * and getView all index into it, never into nodes.
     */
    private List<DrupalNode> visibleNodes;
    /**
     * Full node list as given to setNodes. It stays null until then. replaceNode writes into this
     * same list object, so the caller's list changes too.
     */
    private List<DrupalNode> nodes;
    private DateFormat dateFormat;
    private LayoutInflater inflater;

    /**
     * 0 sorts by title, 1 by page views, 2 by rating, 3 by date. It starts at 0. Any other value
     * makes NodeSortComparator throw IllegalStateException during sorting.
     */
    int sortMode;

    /**
     * Take a reference to the parent activity so the adapter can invoke the
     * image loader.
     * 
     * @param activity
     *            the parent activity
     */
    public DrupalNodeAdapter(DrupalNodeListActivity activity,
            Context context) {

        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        this.dateFormat = new SimpleDateFormat(
                "MMM d, yyyy, h:mm aa");
        
        visibleNodes = new ArrayList<DrupalNode>();
        // nodes is still null here, so this leaves an empty visible list and getCount returns 0
        // until setNodes is called.
        applyFilter(null);
    }

    public String getFilter() {
        return filter;
    }
    
    public void setSortMode(int sortMode) {
        // An unchanged mode skips both the sort and the redraw, so reselecting the same spinner
        // entry costs nothing.
        if (this.sortMode != sortMode) {
            this.sortMode = sortMode;
            sortVisible();
            notifyDataSetChanged();
        }
    }
    
    /**
     * Matches on nid and replaces only the first hit. When no nid matches, nothing changes and the
     * view is not notified. nodes must already be set, because nodes.size() on null throws.
     */
    public void replaceNode(DrupalNode newNode) {
        for (int i = 0; i < nodes.size(); i++) {
            DrupalNode node = nodes.get(i);
            if (node.getNid().equals(newNode.getNid())) {
                nodes.set(i, newNode);
                // Re-running the filter re-tests the new node against the current filter and
                // re-sorts it, so a changed rating or view count can move the row.
                applyFilter(filter);
                notifyDataSetChanged();
                break;
            }
        }
    }
    
    public void setFilter(String filter) {
        this.filter = filter;
        applyFilter(filter);
        notifyDataSetChanged();
    }
    
    public void setNodes(List<DrupalNode> nodes) {
        this.nodes = nodes;
        applyFilter(filter);
        notifyDataSetChanged();
    }
    
    public List<DrupalNode> getNodes() {
        return nodes;
    }
    
    public int getSortMode() {
        return sortMode;
    }

    @Override
    public int getCount() {
        return visibleNodes.size();
    }

    @Override
    public Object getItem(int position) {
        return visibleNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the visible list, not the nid, so ids shift whenever the
        // filter or the sort changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row;
        // Reuses the recycled row when the list offers one and inflates a new row only when it
        // does not.
        if (convertView == null) {
            row = inflater.inflate(
                LayoutResourceIds.list_item_drupal_node, 
                parent, 
                false);
        } else {
            row = convertView;
        }

        DrupalNode node = visibleNodes.get(position);
        ImageView nodeIcon = (ImageView) row.findViewById(ViewIds.icon);
        activity.getImageLoader().displayImage(nodeIcon, node.getIconUrl());
        
        TextView statusText = (TextView) row.findViewById(ViewIds.status);
        statusText.setText(recencyLabel(node));
        
        // Downloaded nodes can be viewed offline, so they aren't "disabled"
        // like undownloaded nodes if offline
        boolean isDownloaded = DownloadController.getInstance().getDefaultStatus(node.getBody()) == 1;

        TextView nodeText = (TextView) row.findViewById(ViewIds.title);
        // Set an indicator to show the node is downloaded        
        if (isDownloaded) {
            nodeText.setText("\u25BC " + node.getTitle());
        } else {
            nodeText.setText(node.getTitle());
        }
        
        // Text is black when the node can be opened, meaning it is downloaded or the device is
        // connected. Otherwise it is gray.
        if (isDownloaded || MediaUtil.isConnected()) {
            nodeText.setTextColor(Color.BLACK);
        }  else {
            nodeText.setTextColor(Color.GRAY);
        }

        nodeText = (TextView) row.findViewById(ViewIds.summary);
        nodeText.setText(node.getSummary());

        TextView pubDateText = (TextView) row.findViewById(ViewIds.pubDate);
        // The date falls back from published to changed to created. The date line is hidden only
        // when all three are null.
        Date date = node.getPublished();
        if (date == null) {
            date = node.getChanged();
        }
        if (date == null) {
            date = node.getCreated();
        }
        if (date != null) {
            pubDateText.setVisibility(View.VISIBLE);
            TimeZone utc = TimeZone.getTimeZone("UTC");
            // The zone is set on every bind, so every row's date prints in UTC.
            dateFormat.setTimeZone(utc);
            pubDateText.setText("Published: "
                    + dateFormat.format(date));
        } else {
            pubDateText.setVisibility(View.GONE);
        }
        RatingBar ratingBar = (RatingBar)row.findViewById(ViewIds.ratingBar);
        // The stored rating is divided by 20 for the star bar, so a rating of 80 shows 4.0 stars
        // and 100 shows 5.0.
        float ratingValue = (float)(node.getRating() / 20.0);
        ratingBar.setRating(ratingValue);
        
        TextView statsText = (TextView)row.findViewById(ViewIds.stats);
        statsText.setText(formatStats(node));

        return row;
    }
    
    /**
     * Builds the counts line with singular or plural words. For example, 1 rating and 12 views
     * gives "(1 rating) 12 views".
     */
    private String formatStats(DrupalNode node) {
        StringBuilder sb = new StringBuilder();

        // Rating statistics
        int ratingCount = node.getRatingCount();
        sb.append("(").append(ratingCount).append(" ").append(ratingCount == 1 ? "rating" : "ratings").append(")").append(" ");
        
        // Page view statistics
        int pageViewCount = node.getPageViewCount();
        sb.append(pageViewCount).append(" ").append(pageViewCount == 1 ? "view" : "views");
        
        return sb.toString();
    }

    /**
     * A null or empty filter copies every node. Otherwise the trimmed text is matched against
     * title or summary through StringUtils.contains. The source order is kept until sortVisible
     * reorders the list.
     */
    private void applyFilter(String filter) {
        List<DrupalNode> filteredNodes = new ArrayList<DrupalNode>();
        if (nodes != null) {
            if (filter == null || filter.length() <= 0) {
                for (DrupalNode node : nodes) {
                    filteredNodes.add(node);
                }
            } else {
                String trimmed = filter.trim();
                for (DrupalNode node : nodes) {
                    if (StringUtils.contains(node.getTitle(), trimmed) ||
                        StringUtils.contains(node.getSummary(), trimmed)) {
                        filteredNodes.add(node);
                    }
                }
            }
        }
        // Assigns a fresh list instead of editing the old one, so nodes itself is never reordered
        // by sorting.
        visibleNodes = filteredNodes;
        // Ensure the filtered list is sorted
        sortVisible();
    }
    
    /**
     * Sorts through an array copy and then refills the same list. Arrays.sort on objects is
     * stable, so nodes that compare equal keep their filtered order. The collator follows the
     * default locale.
     */
    private void sortVisible() {
        Collator collator = Collator.getInstance();
        collator.setDecomposition(Collator.NO_DECOMPOSITION);
        DrupalNode[] array = visibleNodes.toArray(new DrupalNode[visibleNodes.size()]);
        NodeSortComparator comparator = new NodeSortComparator(this, collator);
        Arrays.sort(array, comparator);
        visibleNodes.clear();
        for (DrupalNode node : array) {
            visibleNodes.add(node);
        }
    }
    
    /**
     * Uses the "recencyalertinterval" property, counted in days. With 7, the window is 604800000
     * ms. A node created 3 days ago gets "New". One created 10 days ago but changed 2 days ago
     * gets "Updated". Created is checked first. A missing, empty or non-numeric property gives "".
     */
    private String recencyLabel(DrupalNode node) {
        String label = "";
        String intervalProp = AdlApplication.getInstance().getConfigProvider().getProperty("recencyalertinterval");
        if (intervalProp != null && !intervalProp.equals("")) {
            try {
                long liveIntervalDays = Long.parseLong(intervalProp);
                long liveIntervalMillis = liveIntervalDays * 24 * 60 * 60 * 1000;
                long now = System.currentTimeMillis();
                Date createdDate = node.getCreated();
                Date changedDate = node.getChanged();
                if (createdDate != null && now - createdDate.getTime() < liveIntervalMillis) {
                    label = "New";
                } else if (changedDate != null && now - changedDate.getTime() < liveIntervalMillis) {
                    label = "Updated";
                }
            } catch (NumberFormatException nfe) {
                // Ignore a malformed interval
            }
        }
        return label;
    }
    
}
