package com.dalralia.android.common.adl.ui.plugin.search;

/**
 * One search result row. A drawable id of -1 means no local icon, and the icon url is used instead
 * when it is not null.
 */
public interface SearchItem {

    /**
     * -1 means no drawable, and the row falls back to getIconUrl.
     */
    int getIconResource();

    String getIconUrl();

    String getTitle();

    String getDescription();
}
