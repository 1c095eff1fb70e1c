/*
 * Sorts comments newest first by comparing their "published" strings in reverse. This matches date
 * order only when the strings sort like dates. A missing date becomes "", which sorts last.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import java.util.Comparator;

import org.json.JSONObject;

/**
 * Orders comments by published date, newest first.
 */
class PublishedDateComparator implements Comparator {
    final CommentListAdapter adapter;

    PublishedDateComparator(CommentListAdapter adapter) {
        this.adapter = adapter;
    }

    public int compareByPublished(JSONObject left, JSONObject right) {
        return -left.optString("published", "").compareTo(right.optString("published", ""));
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareByPublished((JSONObject)o1, (JSONObject)o2);
    }
}
