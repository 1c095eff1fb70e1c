/*
 * Adapts Entry.compareTo to the raw Comparator interface so an Entry array can be sorted; both
 * arguments are cast to Entry, and the owner field is only stored.
 */
package com.dalralia.android.common.adl.ui.plugin.leaderboard;

import java.util.Comparator;

class EntryComparator implements Comparator {
    final LeaderboardPlugin owner;

    EntryComparator(LeaderboardPlugin owner) {
        this.owner = owner;
    }

    public int compareEntries(Entry entry1, Entry entry2) {
        return entry1.compareTo(entry2);
    }
    @Override
    public int compare(Object entry1, Object entry2) {
        return compareEntries((Entry)entry1, (Entry)entry2);
    }
}
