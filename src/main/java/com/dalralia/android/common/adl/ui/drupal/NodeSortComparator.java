/*
 * Orders nodes for DrupalNodeAdapter by the adapter's sortMode, which is read on every comparison.
 * Mode 0 sorts by title ascending through the collator, 1 by page views descending, 2 by rating
 * descending, and 3 by date only. Ties in modes 0 to 2, and every comparison in mode 3, fall
 * through to a date order that puts the newest first.
 */
package com.dalralia.android.common.adl.ui.drupal;

import java.text.Collator;
import java.util.Comparator;
import java.util.Date;

class NodeSortComparator implements Comparator<DrupalNode> {
    final Collator collator;
    final DrupalNodeAdapter adapter;
    
    NodeSortComparator(DrupalNodeAdapter adapter, Collator collator) {
        this.adapter = adapter;
        this.collator = collator;
    }

    public int compareNodes(DrupalNode node1, DrupalNode node2) {
        int comparison;
        switch (adapter.sortMode) {
            case 0: // Title: ascending
                String s1 = node1.getTitle();
                String s2 = node2.getTitle();
                comparison = collator.compare(s1, s2);
                if (comparison != 0) {
                    return comparison;
                }
                break;
            case 1: // Page views: descending
                int count1 = node1.getPageViewCount();
                int count2 = node2.getPageViewCount();
                if (count1 < count2) {
                    return 1;
                }
                if (count1 > count2) {
                    return -1;
                }
                break;
            case 2: // Rating: descending
                double rating1 = node1.getRating();
                double rating2 = node2.getRating();
                if (rating1 < rating2) {
                    return 1;
                }
                if (rating1 > rating2) {
                    return -1;
                }
                break;
            case 3: // By date (descending)
                break;
            default:
                // A mode above 3, such as a spinner position of 4 passed to setSortMode, throws
                // here while the adapter sorts.
                throw new IllegalStateException("Unknown sort-by type: " + adapter.sortMode);
        }
        // Ties and date sorting: most recent first
        Date date1 = node1.getChanged();
        if (date1 == null) {
            date1 = node1.getCreated();
        }
        Date date2 = node2.getChanged();
        if (date2 == null) {
            date2 = node2.getCreated();
        }
        // A node with neither date counts as time 0, so it sorts after every dated node.
        long time1 = (date1 == null ? 0 : date1.getTime());
        long time2 = (date2 == null ? 0 : date2.getTime());
        if (time1 < time2) {
            comparison = 1;
        } else if (time1 > time2) {
            comparison = -1;
        } else {
            comparison = 0;
        }
        return comparison;
    }
    
    @Override
    public int compare(DrupalNode node1, DrupalNode node2) {
        return compareNodes(node1, node2);
    }
}
