/*
 * Carries the declaring spec container and comma-separated item ids of a matched tag override.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.catalog.Container;

class TagOverride {
	public Container container;
	public String itemIds;
}
