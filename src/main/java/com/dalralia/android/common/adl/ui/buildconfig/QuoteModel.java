/*
 * Builds the rows of one configuration's quote, a summary row plus one line-item row for every
 * item including nested ones, and keeps the summary price equal to the sum of the line-item net
 * prices. A change in any row comes back through SummaryChangeHandler or LineItemChangeHandler and
 * runs updateTotals, which then notifies the QuoteChangeListener if one is set. describe and toCsv
 * render the same rows as text.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.dalralia.android.common.catalog.ConfigSpec;
import com.dalralia.android.common.catalog.Container;
import com.dalralia.android.common.catalog.Item;

import java.util.ArrayList;
import java.util.List;

class QuoteModel {
    private ConfigSpec specConfig;
    private ConfigRow summary;
    private List<ItemRow> lineItems;
    private QuoteChangeListener listener;

    /**
     * @param specConfig
     *            spec used for the summary and the line items
     * @param configSpec
     *            the user choices
     */
    public QuoteModel(LayoutInflater inflater, LinearLayout parent, ConfigSpec specConfig, ConfigSpec configSpec) {
        // Setup common spec
        this.specConfig = specConfig;

        // Setup the summary
        this.summary = new ConfigRow(inflater, parent, specConfig, configSpec);
        this.summary.setListener(new SummaryChangeHandler(this));

        // Setup the line items
        this.lineItems = new ArrayList<ItemRow>();

        for (Item item : configSpec.getItems()) {
            // Top-level items start with a multiplier of 1.
            addLineItem(inflater, parent, item, 1);
        }
        // Runs once after all rows exist; no listener is set yet, so nobody is notified of this
        // first total.
        updateTotals();
    }

    /**
     * Adds line items recursively.
     * @param quantity parent quantity
     */
    private void addLineItem(LayoutInflater inflater, LinearLayout parent, Item item, int quantity) {
        // The row's quantity is the product of the quantities of its ancestor items.
        ItemRow row = new ItemRow(inflater, parent, this.specConfig, item, quantity);
        row.setListener(new LineItemChangeHandler(this));
        this.lineItems.add(row);

        // Continue adding children
        int numParts = item.getQuantity();

        for (Container child : item.getChildren()) {

            for (Item grandChild : child.getItems()) {
                // Recursion is depth-first, so each item's descendants follow it directly in
                // lineItems.
                addLineItem(inflater, parent, grandChild, quantity * numParts);
            }
        }
    }

    /**
     * Updates the totals based on the results of a line item change.
     */
    final void updateTotals() {
        int total = 0;
        for (ItemRow row : this.lineItems) {
            total += row.getNetPrice();
        }
        this.summary.setPrice(total);
        // Is there a listener attached?
        if (this.listener != null) {
            this.listener.onQuoteChanged(this);
        }
    }

    public int getTotal() {
        // Reads the summary row's net price, which updateTotals feeds with the line-item sum;
        // QuoteView adds these values across quotes.
        return this.summary.getNetPrice();
    }

    public String describe(boolean includeSummary) {
        StringBuffer buf = new StringBuffer();
        if (includeSummary) {
            buf.append(this.summary.toSummary());
            buf.append("\n\n");
        }
        int num = 1;
        for (ItemRow row : this.lineItems) {
            buf.append("----------------\n");
            // Items are numbered from 1 in list order, matching the numbers toCsv passes to each
            // row.
            buf.append("[Item ").append(num++).append("]\n");
            buf.append(row.toSummary());
            buf.append("\n");
        }
        return buf.toString();
    }

    public void setListener(QuoteChangeListener listener) {
        this.listener = listener;
    }

    public String toCsv(boolean includeHeader) {
        StringBuffer buf = new StringBuffer();
        if (includeHeader) {
            buf.append(this.summary.toCsv());
        }
        // The column header row is always written; includeHeader only controls the summary block
        // above it.
        buf.append(
                    "\"itemid\",\"name\",\"sku\",\"quantity\","
                    + "\"unitprice\",\"discount\",\"listprice\",\"netprice\"\n");
        int num = 1;
        for (ItemRow row : this.lineItems) {
            buf.append(row.toCsvRow(num++));
        }
        return buf.toString();
    }
}
