/*
 * Shows one item line in a quote: name, sku, quantity × unit price, list price, an editable
 * discount percent and the net price. It appends its inflated view to the given layout. The
 * display name and unit price come from the spec's matching item when there is one; the quantity
 * and sku come from the item itself. As in the other quote rows, the discount is read from the
 * text box on each call, so the prices, toSummary and toCsvRow track the current input.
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
import com.dalralia.android.common.catalog.Item;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.StringUtils;

class ItemRow {

    ItemRowListener listener;

    private Item item;
    /**
     * Looked up in the spec by the item's id, and may be null. When it is null, the name falls
     * back to the item's own name and the unit price stays 0.
     */
    private Item specItem;
    private ConfigSpec spec;
    private View view;
    /**
     * The item's quantity multiplied by the constructor's multiplier.
     */
    private int quantity;
    private int unitPrice;

    public ItemRow(LayoutInflater inflater, LinearLayout layout, ConfigSpec itemSpec, Item item, int multiplier) {
        this.spec = itemSpec;
        this.item = item;
        this.specItem = this.spec.getItem(this.item.getId());
        view = inflater.inflate(LayoutResourceIds.build_config_quote_item, layout, false);
        quantity = 1;

        // A missing or empty quantity keeps 1. Text that is not a number is logged and keeps 1.
        String propertyStr = this.item.getProperty("quantity");
        if (propertyStr != null && !propertyStr.equals("")) {
            try {
                quantity = Integer.parseInt(propertyStr);
            }
            catch (NumberFormatException e) {
                LogUtil.warning(QuoteConfigActivity.TAG,
                        "Quantity property for item " + this.item.getId() + 
                        " is not a number: " + propertyStr);
            }
        }

        // Applied after parsing, so the default also scales. For example, "2" with multiplier 3
        // gives 6, and a missing quantity with multiplier 3 gives 3.
        quantity *= multiplier;

        unitPrice = 0;
        propertyStr = null;

        // Price is taken only from the spec item, never from the item itself.
        if (specItem != null)
            propertyStr = specItem.getProperty("price");
        if (propertyStr != null && !propertyStr.equals("")) {
            try {
                unitPrice = Integer.parseInt(propertyStr);
            }
            catch (NumberFormatException e) {
                LogUtil.warning(QuoteConfigActivity.TAG,
                        "Price property for item " + this.item.getId() + 
                        " is not a number: " + propertyStr);
            }
        }

        ((TextView)view.findViewById(ViewIds.title)).setText(specItem != null ? specItem.getName() : this.item.getName());
        ((TextView)view.findViewById(ViewIds.description)).setText(this.item.getProperty("sku"));
        ((TextView)view.findViewById(ViewIds.quantity)).setText(quantity + " \u00D7 " + QuoteConfigActivity.formatPrice(unitPrice));
        ((TextView)view.findViewById(ViewIds.listPrice)).setText(QuoteConfigActivity.formatPrice(getListPrice()));
        EditText discountBox = (EditText)view.findViewById(ViewIds.discount);
        // Set before the watcher is attached, so this "0" does not reach ItemDiscountWatcher.
        discountBox.setText("0");
        discountBox.addTextChangedListener(new ItemDiscountWatcher(this));

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(linearLayoutParams);

        layout.addView(this.view);

        // Runs last because getNetPrice reads the discount box, which holds "0" only from this
        // point.
        refreshNetPrice();
    }

    /**
     * Empty or non-numeric text counts as 0, and the result is clamped to 0..100.
     */
    private int getDiscount() {
        int discount = 0;
        String discountStr = ((EditText)view.findViewById(ViewIds.discount)).getText().toString().trim();
        if (discountStr != null && !discountStr.equals("")) {
            try {
                discount = Integer.parseInt(discountStr);
            }
            catch (NumberFormatException e) {
            }
        }
        if (discount > 100)
            discount = 100;
        else if (discount < 0)
            discount = 0;

        return discount;
    }

    final void refreshNetPrice() {
        ((TextView)view.findViewById(ViewIds.netPrice)).setText(QuoteConfigActivity.formatPrice(getNetPrice()));
    }

    /**
     * Plain int product of quantity and unit price. For example, 3 × 400 is 1200.
     */
    public int getListPrice() {
        return quantity * unitPrice;
    }

    /**
     * Column order is index, name, sku, quantity, unit price, discount, list price and net price.
     * The caller supplies the index.
     */
    public String toCsvRow(int index) {
        StringBuffer sb = new StringBuffer();
        sb.append(index);
        sb.append(",");
        sb.append(StringUtils.csvQuote(specItem != null ? specItem.getName() : item.getName()));
        sb.append(",");
        sb.append(StringUtils.csvQuote(item.getProperty("sku")));
        sb.append(",");
        sb.append(quantity);
        sb.append(",");
        sb.append(unitPrice);
        sb.append(",");
        sb.append(getDiscount());
        sb.append(",");
        sb.append(getListPrice());
        sb.append(",");
        sb.append(getNetPrice());
        sb.append("\n");

        return sb.toString();
    }

    public void setListener(ItemRowListener listener) {
        this.listener = listener;
    }

    public int getNetPrice() {
        // Rounds up. For example, list 1200 with 10% discount gives 90 × 1200 / 100 = 1080. The
        // percent is a long so the product cannot overflow int.
        long discount = 100 - getDiscount();
        int listPrice = getListPrice();

        return (int)Math.ceil((discount * listPrice) / 100.0);
    }

    public String toSummary() {
        StringBuffer sb = new StringBuffer();
        sb.append(specItem != null ? specItem.getName() : item.getName()).append("\n");
        sb.append(item.getProperty("sku")).append("\n");
        sb.append("Qty: ").append(quantity).append(" @ ").append(QuoteConfigActivity.formatPrice(unitPrice)).append("/Unit\n");
        sb.append("Unit Discount: ").append(getDiscount()).append("%\n");
        sb.append("Unit List: ").append(QuoteConfigActivity.formatPrice(getListPrice())).append("\n");
        sb.append("Unit Net: ").append(QuoteConfigActivity.formatPrice(getNetPrice())).append("\n");
        return sb.toString();
    }
}
