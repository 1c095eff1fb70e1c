/*
 * Holds one leaderboard row (title, player and point total) and presents it as a non-selectable
 * tree item with a fixed person icon, ordering rows by points and then by title.
 */
package com.dalralia.android.common.adl.ui.plugin.leaderboard;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.adl.ui.plugin.tree.TreeItem;

import java.text.Collator;

class Entry implements TreeItem {
    private String title, player;
    private int points;
    public Entry(String title, String player, int points) {
        this.title = title;
        this.player = player;
        this.points = points;

    }
    @Override
    public int getIconResource() {
        return DrawableIds.personicon;
    }

    /**
     * Orders higher points first: 30 against 20 gives 20 - 30 = -10, so the 30-point entry comes
     * first. Equal points fall back to comparing titles with the default-locale Collator, without
     * Unicode decomposition.
     */
    public int compareTo(Entry entry2) {
        if(points != entry2.points) {
            // Points are sorted descending.
            return entry2.points - points;
        } else {
            Collator c = Collator.getInstance();
            c.setDecomposition(Collator.NO_DECOMPOSITION);
            return c.compare(title, entry2.title);
        }
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return player + "\n" + points + " points";
    }

    @Override
    public boolean isSelectable() {
        return false;
    }
}
