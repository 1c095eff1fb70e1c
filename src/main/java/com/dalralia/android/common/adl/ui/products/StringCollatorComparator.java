/*
 * Orders category names with the given Collator, so they follow locale rules rather than raw char
 * order; each element is cast to String, so anything else throws ClassCastException.
 */
package com.dalralia.android.common.adl.ui.products;

import java.text.Collator;
import java.util.Comparator;

class StringCollatorComparator implements Comparator {
    final ProductListAdapter adapter;
    final Collator collator;

    StringCollatorComparator(ProductListAdapter adapter, Collator collator) {
        this.adapter = adapter;
        this.collator = collator;
    }

    public int compareNames(String name1, String name2) {
        return collator.compare(name1, name2);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareNames(((String)o1) , (String)o2 );
    }
}
