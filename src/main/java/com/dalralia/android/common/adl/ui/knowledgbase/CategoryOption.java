package com.dalralia.android.common.adl.ui.knowledgbase;

/**
 * A knowledge base category as offered in the question form's spinner, which shows its name.
 */
class CategoryOption {

    private String id;
    private String name;

    CategoryOption(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The id identifies the category; the name is only for display.
     */
    public String getId() {
        return id;
    }

    /**
     * The spinner shows toString, so this must stay the plain category name.
     */
    @Override
    public String toString() {
        return name;
    }
}
