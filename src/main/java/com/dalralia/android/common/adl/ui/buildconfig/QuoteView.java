/*
 * Assembles the price quote screen from loaded configurations, building one QuoteModel per
 * configuration into the quoteItems layout. For each configuration it picks the spec to price
 * with: the spec named by the first selected item when that name is in the map, otherwise the
 * configuration's base spec. updateTotal puts the sum of all quote totals into the TotalsRow
 * summary, and toPlainText and toCsv render the whole quote as text.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.catalog.ConfigSpec;
import com.dalralia.android.common.catalog.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Models a quote.
 */
class QuoteView {
    private TotalsRow summary;
    private List<QuoteModel> quotes;

    /**
     * @param specsByName
     *            specs by name
     * @param configs
     *            the user choices
     */
    public QuoteView(final View root, Map<String, ConfigSpec> specsByName, List<ConfigSpec> configs) {
        // Setup the summary
        View summaryView = root.findViewById(ViewIds.totalSummary);
        this.summary = new TotalsRow(summaryView);
        this.summary.setListener(new TotalsForwarder(this));

        // Setup the quotes for all configurations
        LayoutInflater inflater = LayoutInflater.from(root.getContext());
        LinearLayout parent = (LinearLayout) root.findViewById(ViewIds.quoteItems);
        this.quotes = new ArrayList<QuoteModel>();
        for (ConfigSpec config : configs) {
            String specName = config.getProp("spec");
            if (specName == null) {
                // Same fallback to the application-wide default spec name as QuoteLoadTask uses,
                // so the lookup below finds the spec it loaded.
                specName = AdlApplication.getInstance().getConfigProvider().getProperty("spec");
            }
            ConfigSpec baseSpec = specsByName.get(specName);
            // Is there an associated spec associated with the selected item?
            String itemId = config.getSelectedItems().get(0).getId();
            // Only the first selected item decides which spec prices this configuration.
            Item selectedItem = baseSpec.getItem(itemId);
            specName = selectedItem.getProperty("spec");
            ConfigSpec specConfig = null;
            if (specName != null) {
                specConfig = specsByName.get(specName);
            }
            // Covers both an item without a spec property and a named spec that is not in the map.
            if (specConfig == null) {
                // Use the base configuration
                specConfig = baseSpec;
            }
            // Add the quote
            QuoteModel quote = new QuoteModel(inflater, parent, specConfig, config);
            quote.setListener(new QuoteForwarder(this));
            this.quotes.add(quote);
        }
        // Fills the summary once after all quotes exist; later changes are routed through the
        // forwarders set above.
        updateTotal();
    }

    /**
     * @return the quote in plain text
     */
    final String toPlainText() {
        StringBuffer buf = new StringBuffer();
        buf.append("Price Quote\n\n");
        buf.append(this.summary.toSummary());
        buf.append("\n\n");
        // With one configuration only its line items are listed, since the overall summary already
        // shows its total; with several, each quote also prints its own summary.
        if (this.quotes.size() <= 1) {
            // No need to display individual totals
            buf.append(this.quotes.get(0).describe(false));
        } else {
            for (QuoteModel quote : this.quotes) {
                buf.append("----------------\n");
                buf.append(quote.describe(true));
                buf.append("\n");
            }
        }

        return buf.toString();

    }

    /**
     * @return a csv representation
     */
    final String toCsv() {
        StringBuffer buf = new StringBuffer();
        buf.append(this.summary.toCsv());
        // A single quote is written without its own summary block, though its column header row is
        // still included by QuoteModel.toCsv.
        if (this.quotes.size() <= 1) {
            // No need to display individual totals
            buf.append(this.quotes.get(0).toCsv(false));
        } else {
            for (QuoteModel quote : this.quotes) {
                buf.append(quote.toCsv(true));
            }
        }
        return buf.toString();
    }

    public void updateTotal() {
        // Sums each quote's summary net price, so quotes of 1200 and 800 give a total of 2000.
        int total = 0;
        for (QuoteModel quote : this.quotes) {
            total += quote.getTotal();
        }
        this.summary.setPrice(total);
    }
}
