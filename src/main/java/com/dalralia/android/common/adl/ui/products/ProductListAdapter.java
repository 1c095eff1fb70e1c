/*
 * Backs a product list that shows either every product in the order given or the same products
 * grouped under category header rows, chosen by the scope value (1 for all, 2 for grouped).
 * setItems builds both arrays at once, so setScope only switches which one currentItems returns
 * and asks the list to redraw. Header rows and product rows share one row layout; getView toggles
 * its two sections, and isEnabled keeps headers from being selected. Any scope other than 1 or 2
 * makes every count, item and view lookup throw IllegalStateException.
 */
package com.dalralia.android.common.adl.ui.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalralia.android.common.LayoutResourceIds;
import com.dalralia.android.common.ViewIds;
import com.dalralia.android.common.util.StringUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ProductListAdapter extends BaseAdapter {
    final TopProductsActivity activity;

    private LayoutInflater inflater;

    /**
     * Picks the array currentItems returns; it is not checked when set, so a bad value only fails
     * at the next lookup.
     */
    private int scope;
    private Product[] allItems;
    private Product[] groupedItems;

    public ProductListAdapter(TopProductsActivity activity, Context context, int scope) {
       this.activity = activity;
       inflater = LayoutInflater.from(context);
       this.scope = scope;

       // Empty arrays keep getCount at 0 until setItems is called.
       allItems = new Product[0];
       groupedItems = new Product[0];
    }

    private Product[] currentItems() {
        switch(scope) {
            case 1: return allItems;
            case 2: return groupedItems;
            default: throw new IllegalStateException("Unknown scope type: " + scope);
        }
    }

    /**
     * Returns the caller's array itself, so the all-items scope shows products in the order they
     * were passed in.
     */
    private Product[] toItems(Product[] products) {
        return products; // no transform
    }

    /**
     * Builds the grouped scope: products are bucketed by category, the category names are sorted
     * with a Collator for the default locale, and each name is emitted as a header row followed by
     * its products in input order. For example, products P("b"), Q("a"), R("b") become [header a,
     * Q, header b, P, R].
     */
    private Product[] groupByCategory(Product[] products) {
        List<String> categoryNames = new ArrayList<String>();
        Map<String,List<Product>> productsPerCategory = new HashMap<String,List<Product>>();
        for(Product product : products) {
            String categoryName = product.getCategory();
            List<Product> categoryProducts = productsPerCategory.get(categoryName);
            if(categoryProducts==null) {
                categoryProducts = new ArrayList<Product>();
                productsPerCategory.put(categoryName, categoryProducts);
                // The name is recorded only the first time it appears, so each category gets one
                // header however many products it has.
                categoryNames.add(categoryName);
            }
            categoryProducts.add(product);
        }

        Collator collator = Collator.getInstance();
        // With decomposition off, accented characters are compared without first normalizing them.
        collator.setDecomposition(java.text.Collator.NO_DECOMPOSITION);
        String[] categoryNameArray = categoryNames.toArray(new String[categoryNames.size()]);
        Arrays.sort(categoryNameArray, new StringCollatorComparator(this, collator));

        List<Product> flattenedProducts = new ArrayList<Product>();
        for(String categoryName : categoryNameArray) {
            // Header rows are built from the category name alone; getView and isEnabled tell them
            // apart by isCategoryHeader.
            flattenedProducts.add(new Product(categoryName));
            for(Product product : productsPerCategory.get(categoryName)) {
                flattenedProducts.add(product);
            }
        }

        return flattenedProducts.toArray(new Product[flattenedProducts.size()]);
    }

    public int getScope() {
        return scope;
    }
    /**
     * Redraws only when the scope actually changes; setting the same value does nothing.
     */
    public void setScope(int scope) {
        if(this.scope!=scope) {
            this.scope = scope;
            notifyDataSetChanged();
        }
    }

    public void setItems(Product[] products) {
        this.allItems = toItems(products);
        // Grouping works from the raw input rather than from allItems, so both scopes hold the
        // same products.
        this.groupedItems = groupByCategory(products);

        notifyDataSetChanged(); // cause the UI to update with any changed values in the list
    }

    @Override
    public int getCount() {
        return currentItems().length;
    }

    @Override
    public Object getItem(int position) {
        return currentItems()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so each branch below resets every view it touches to keep values from
        // a previous row from showing.
        if(convertView == null) {
            convertView = inflater.inflate(LayoutResourceIds.list_item_product,
                    parent,
                    false);
        }

        Product item = currentItems()[position];

        LinearLayout categoryTitle = (LinearLayout) convertView.findViewById(ViewIds.categoryTitle);
        LinearLayout product = (LinearLayout) convertView.findViewById(ViewIds.product);

        if(item.isCategoryHeader()) {
            categoryTitle.setVisibility(View.VISIBLE);
            product.setVisibility(View.GONE);

            TextView categoryText = (TextView) convertView.findViewById(ViewIds.categoryTitleText);
            categoryText.setText(item.getName());
        } else {
            categoryTitle.setVisibility(View.GONE);
            product.setVisibility(View.VISIBLE);

            // A null image, name or description clears the old value from a recycled row.
            ImageView icon = (ImageView) convertView.findViewById(ViewIds.icon);
            if (item.getImageUrl() != null) {
                activity.getImageLoader().displayImage(icon, item.getImageUrl());
            } else {
                icon.setImageDrawable(null);
            }

            TextView title = (TextView) convertView.findViewById(ViewIds.title);
            if (item.getName() != null) {
                title.setText(item.getName());
            } else {
                title.setText("");
            }

            TextView description = (TextView) convertView.findViewById(ViewIds.description);
            if (item.getDescription() != null) {
                // Tags are stripped so the description shows as plain text in the TextView.
                description.setText(StringUtils.stripTags(item.getDescription()));
            } else {
                description.setText("");
            }
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are disabled so they can't be clicked or selected; every product row is
        // enabled.
        return !currentItems()[position].isCategoryHeader();
    }

}
