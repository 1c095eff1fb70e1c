/*
 * Stand-in for a customer's ERP plugin that the sample spec names for "create external config"
 * (CONFIG_CREATE_EXTERNAL, plugin ErpLabel, registered in assets/plugins.properties): it labels a
 * configuration for the ERP as "<spec name>:<top item sku>:<configuration name>".
 */
package com.dalralia.stub.erp;

import com.dalralia.android.common.adl.ui.buildconfig.LabelFormatter;
import com.dalralia.android.common.catalog.ConfigSpec;

public class ErpLabelFormatter implements LabelFormatter {

	@Override
	public String formatLabel(ConfigSpec target, ConfigSpec parent, ConfigSpec configuration) {
		return parent.getName() + ":" + configuration.getSelectedItems().get(0).getProperty("sku") + ":" + configuration.getName();
	}
}
