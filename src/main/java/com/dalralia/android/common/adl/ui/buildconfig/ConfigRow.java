/*
 * Shows one config summary row in a quote: title, quantity, list price, an editable discount
 * percent and the net price. The row inflates its own view and appends it to the layout it is
 * given. price starts at 0, and the shown net price is refreshed only through setPrice or
 * refreshNetPrice. The discount is read afresh from the text box each time it is needed, so
 * getNetPrice, toSummary and toCsv always reflect what the box currently holds.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.catalog.ConfigSpec;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.StringUtils;

class ConfigRow {

    private ConfigSpec spec;
    private View view;
    /**
     * Defaults to 1. It is only displayed and exported; net price uses price alone.
     */
    private int quantity;
    /**
     * Stays 0 until setPrice is called, so the constructor displays a price of 0.
     */
    private int price;

    /**
     * Stored by setListener and never called within this class.
     */
    ConfigRowListener listener;

    public ConfigRow(LayoutInflater inflater, LinearLayout layout, ConfigSpec topSpec, ConfigSpec config) {
        this.spec = config;
        view = inflater.inflate(LayoutResourceIds.build_config_quote_config_summary, layout, false);

        quantity = 1;

        // A missing or empty quantity keeps 1. Text that is not a number is logged and also keeps
        // 1.
        String propertyStr = config.getProp("quantity");
        if (propertyStr != null && !propertyStr.equals("")) {
            try {
                quantity = Integer.parseInt(propertyStr);
            }
            catch (NumberFormatException e) {
                LogUtil.warning(QuoteConfigActivity.TAG,
                        "Quantity property for spec " + config.getName() + 
                        " is not a number: " + propertyStr);
            }
        }
        ((TextView)view.findViewById(ViewIds.title)).setText(this.spec.getName());
        ((TextView)view.findViewById(ViewIds.quantity)).setText("" + quantity);
        ((TextView)view.findViewById(ViewIds.configPrice)).setText(QuoteConfigActivity.formatPrice(getPrice()));
        EditText discountBox = (EditText)view.findViewById(ViewIds.configDiscount);
        // The box is set to "0" before the watcher is attached, so this initial text does not
        // reach ConfigDiscountWatcher.
        discountBox.setText("0");
        discountBox.addTextChangedListener(new ConfigDiscountWatcher(this));
        ((TextView)view.findViewById(ViewIds.configNetPrice)).setText(QuoteConfigActivity.formatPrice(getNetPrice()));

        // Full width and content height inside the parent LinearLayout.
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(linearLayoutParams);

        // The view was inflated without attaching, so it joins the layout only here.
        layout.addView(this.view);
    }

    final void refreshNetPrice() {
        ((TextView)view.findViewById(ViewIds.configNetPrice)).setText(QuoteConfigActivity.formatPrice(getNetPrice()));
    }

    /**
     * Empty or non-numeric text counts as 0. Values are clamped to 0..100, so "150" becomes 100
     * and "-5" becomes 0.
     */
    private int getDiscount() {
        String discountStr = ((EditText)view.findViewById(ViewIds.configDiscount)).getText().toString().trim();
        int discount = 0;
        try {
            discount = Integer.parseInt(discountStr);
        }
        catch (NumberFormatException e) {
        }
        if (discount > 100)
            discount = 100;
        else if (discount < 0)
            discount = 0;

        return discount;
    }

    public int getPrice() {
        return price;
    }

    /**
     * Updates the price label, then the net label, because net price depends on price.
     */
    public void setPrice(int price) {
        this.price = price;
        ((TextView) view.findViewById(ViewIds.configPrice)).setText(QuoteConfigActivity.formatPrice(this.price));
        refreshNetPrice();
    }

    public void setListener(ConfigRowListener listener) {
        this.listener = listener;
    }

    /**
     * Rounds up to a whole unit. For example, price 999 with 15% discount gives 85 × 999 / 100 =
     * 849.15, which becomes 850. The product is computed as a long so a large price cannot
     * overflow int.
     */
    public int getNetPrice() {
        int discountPercentage = 100 - getDiscount();
        return (int)Math.ceil(((long)discountPercentage * getPrice()) / 100.0);
    }

    public String toSummary() {
        StringBuffer sb = new StringBuffer();
        sb.append("Config Name: ").append(spec.getName()).append("\n");
        sb.append("Config Quantity: ").append(quantity).append("\n");
        sb.append("Config List Price: ").append(QuoteConfigActivity.formatPrice(getPrice())).append("\n");
        sb.append("Config Discount: ").append(getDiscount()).append("%\n");
        sb.append("Config Net Price: ").append(QuoteConfigActivity.formatPrice(getNetPrice())).append("\n");
        return sb.toString();
    }

    /**
     * Writes prices as raw integers, while toSummary passes them through formatPrice.
     */
    public String toCsv() {
        StringBuffer sb = new StringBuffer();
        sb.append(StringUtils.csvQuote("Config Name")).append(",").append(StringUtils.csvQuote(spec.getName())).append("\n");
        sb.append(StringUtils.csvQuote("Config Quantity")).append(",").append(quantity).append("\n");
        sb.append(StringUtils.csvQuote("Config List Price")).append(",").append(getPrice()).append("\n");
        sb.append(StringUtils.csvQuote("Config Discount")).append(",").append(getDiscount()).append("\n");
        sb.append(StringUtils.csvQuote("Config Net Price")).append(",").append(getNetPrice()).append("\n");
        return sb.toString();
    }
}
