package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.util.StringUtils;

/**
 * Binds the quote's totals row to an existing view. It shows the total list price, an editable
 * overall discount and the net price. price starts at 0 and is set through setPrice, which also
 * refreshes the net label. The discount is read from the text box on every call.
 */
class TotalsRow {

    private View view;
    private int price;

    /**
     * Stored by setListener and never called within this class.
     */
    TotalsListener listener;

    public TotalsRow(View view) {
        this.view = view;

        ((TextView)this.view.findViewById(ViewIds.totalPrice)).setText(QuoteConfigActivity.formatPrice(getPrice()));
        EditText discountBox = (EditText)this.view.findViewById(ViewIds.totalDiscount);
        // Set before the watcher is attached, so this "0" does not reach TotalDiscountWatcher.
        discountBox.setText("0");
        discountBox.addTextChangedListener(new TotalDiscountWatcher(this));
        ((TextView)this.view.findViewById(ViewIds.totalNetPrice)).setText(QuoteConfigActivity.formatPrice(getNetPrice()));
    }

    final void refreshNetPrice() {
        ((TextView)view.findViewById(ViewIds.totalNetPrice)).setText(QuoteConfigActivity.formatPrice(getNetPrice()));
    }

    /**
     * Empty or non-numeric text counts as 0, and values above 100 become 100.
     */
    private int getDiscount() {
        String discountStr = ((EditText)view.findViewById(ViewIds.totalDiscount)).getText().toString().trim();
        int discount = 0;
        try {
            discount = Integer.parseInt(discountStr);
        }
        catch (NumberFormatException e) {
        }
        if (discount > 100)
            discount = 100;
        return discount;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
        ((TextView)view.findViewById(ViewIds.totalPrice)).setText(QuoteConfigActivity.formatPrice(this.price));

        refreshNetPrice();
    }

    public void setListener(TotalsListener listener) {
        this.listener = listener;
    }

    public int getNetPrice() {
        long discount = 100 - getDiscount();
        int total = getPrice();

        // Rounds up. For example, total 2599 with 5% discount gives 95 × 2599 / 100 = 2469.05,
        // which becomes 2470.
        return (int)Math.ceil(discount * total / 100.0);
    }

    public String toSummary() {
        StringBuffer sb = new StringBuffer();
        sb.append("Total List Price: ").append(QuoteConfigActivity.formatPrice(getPrice())).append("\n");
        sb.append("Overall Discount: ").append(getDiscount()).append("%\n");
        sb.append("Total Net Price: ").append(QuoteConfigActivity.formatPrice(getNetPrice())).append("\n");
        return sb.toString();
    }

    /**
     * Writes raw integers, while toSummary passes prices through formatPrice.
     */
    public String toCsv() {
        StringBuffer sb = new StringBuffer();
        sb.append(StringUtils.csvQuote("Total List Price")).append(",").append(getPrice()).append("\n");
        sb.append(StringUtils.csvQuote("Overall Discount")).append(",").append(getDiscount()).append("\n");
        sb.append(StringUtils.csvQuote("Total Net Price")).append(",").append(getNetPrice()).append("\n");
        return sb.toString();
    }
}
