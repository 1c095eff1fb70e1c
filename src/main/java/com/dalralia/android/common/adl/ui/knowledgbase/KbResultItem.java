/*
 * Immutable row shared by the knowledge-base search and tree screens, serving as both SearchItem
 * and TreeItem. The plugins read back its id, category and folder flag in createIntent to choose
 * between opening a subcategory and opening an article. Title and preview become the row text, and
 * the icon is a fixed drawable resource with no icon URL.
 */
package com.dalralia.android.common.adl.ui.knowledgbase;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.adl.ui.plugin.search.SearchItem;
import com.dalralia.android.common.adl.ui.plugin.tree.TreeItem;

public class KbResultItem implements SearchItem, TreeItem {

    private String id;
    /**
     * For folder rows the tree plugin stores the folder's parent here, which is null at the top
     * level; for article rows it is the article's own category.
     */
    private Category category;
    /**
     * True for a subcategory row and false for an article row; KbTreePlugin.createIntent branches
     * on it.
     */
    private boolean folder;
    private String title;
    private String preview;

    public KbResultItem(String id, Category category, boolean folder, String title, String preview) {
        this.id = id;
        this.category = category;
        this.folder = folder;
        this.title = title;
        this.preview = preview;
    }

    @Override
    public int getIconResource() {
        return DrawableIds.searchresulticon;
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
        return preview;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    public String getId() {
        return id;
    }

    public Category getCategory() {
        return category;
    }

    public boolean isFolder() {
        return folder;
    }

}
