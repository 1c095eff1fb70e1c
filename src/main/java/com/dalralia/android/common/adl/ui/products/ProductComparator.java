/*
 * Sorts products by name with Product.compareName's locale-sensitive collation; compare casts both
 * arguments to Product.
 */
package com.dalralia.android.common.adl.ui.products;

import java.util.Comparator;

final class ProductComparator implements Comparator {
	public int compareProducts(Product a, Product b) {
		return a.compareName(b);
	}

	public int compare(Object o1, Object o2) {
		return this.compareProducts((Product) o1, (Product) o2);
	}
}
