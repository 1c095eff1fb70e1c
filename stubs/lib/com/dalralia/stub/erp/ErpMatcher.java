/*
 * Stand-in for a customer's ERP plugin that the sample spec names for "delete external config"
 * (CONFIG_DELETE_EXTERNAL, plugin ErpMatcher, registered in assets/plugins.properties): an ERP
 * label made by ErpLabelFormatter belongs to the spec whose name it starts with.
 */
package com.dalralia.stub.erp;

import com.dalralia.android.common.adl.ui.buildconfig.ItemMatcher;
import com.dalralia.android.common.catalog.ConfigSpec;

public class ErpMatcher implements ItemMatcher {

	@Override
	public boolean matches(ConfigSpec spec, String filter) {
		return filter.startsWith(spec.getName() + ":");
	}
}
