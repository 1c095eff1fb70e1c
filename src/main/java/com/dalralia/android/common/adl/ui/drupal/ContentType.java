package com.dalralia.android.common.adl.ui.drupal;

/**
 * One content type of a Drupal screen: its grid icon, its label and the taxonomy term id whose
 * nodes it lists.
 */
class ContentType {
    /**
     * All three values are set once in the constructor; with no setters an instance never changes.
     */
    private final String iconUrl;
    private final String label;
    private final String tid;

    ContentType(String iconUrl, String label, String tid) {
        this.iconUrl = iconUrl;
        this.label = label;
        this.tid = tid;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLabel() {
        return label;
    }

    public String getTid() {
        return tid;
    }
}
