/*
 * Orders category id strings for the question form's category list. When the first id parses as an
 * integer, ids sort by descending number. When either id fails to parse, the comparison falls back
 * to the given Collator.
 */
package com.dalralia.android.common.adl.ui.knowledgbase;

import java.text.Collator;
import java.util.Comparator;

class CategoryIdComparator implements Comparator {

    final CategoryStore outer;
    final Collator collator;

    CategoryIdComparator(CategoryStore outer, Collator collator) {
        this.outer = outer;
        this.collator = collator;
    }

    public int compareIds(String id1, String id2) {
        try {
            int first = Integer.parseInt(id1);
            // Subtracting the first value from the second gives descending order, e.g. comparing
            // "3" with "12" returns 12 - 3 = 9, so "12" sorts before "3".
            return Integer.parseInt(id2) - first;
        } catch (NumberFormatException e) {
            // ignore
        }
        return collator.compare(id1, id2);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compareIds((String) o1, (String) o2);
    }

}
