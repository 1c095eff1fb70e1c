package com.dalralia.android.common.adl.ui.plugin.tree;

/**
 * One row of a tree plugin screen. A drawable id of -1 means no local icon, and the icon url is used
 * instead when it is not null.
 */
public interface TreeItem {

    /**
     * -1 means no drawable, and the row falls back to getIconUrl when that is set.
     */
    int getIconResource();

    String getIconUrl();

    String getTitle();

    String getDescription();

    /**
     * Only selectable items open a target screen when tapped.
     */
    boolean isSelectable();
}
