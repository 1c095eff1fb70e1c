package com.dalralia.android.common.adl.ui.input;

/**
 * One entry of an external pick list: a label and a value; a header entry has sub-items, listed
 * by opening its value as a new list.
 */
public class PickListItem {
    private String label;
    private String value;
    private boolean header;

    public PickListItem(String label, String value, boolean header) {
        this.label = label;
        this.value = value;
        this.header = header;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    public boolean isHeader() {
        return header;
    }

    /**
     * Only header entries have sub-items, so this always equals isHeader.
     */
    public boolean hasSubItems() {
        return header;
    }

    /**
     * True when the label holds the filter, ignoring case.
     */
    public boolean matches(String filter) {
        // An item with a null label never matches, an empty filter matches every labelled item,
        // and a null filter throws.
        return label != null && label.toLowerCase().contains(filter.toLowerCase());
    }
}
