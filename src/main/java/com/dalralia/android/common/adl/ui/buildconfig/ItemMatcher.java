/*
 * Predicate deciding whether a config spec matches a filter string.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.catalog.ConfigSpec;

public interface ItemMatcher {
	public boolean matches(ConfigSpec spec, String filter);
}
