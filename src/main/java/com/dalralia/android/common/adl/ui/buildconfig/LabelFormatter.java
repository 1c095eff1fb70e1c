/*
 * Declares one method that turns three ConfigSpec values into a label string.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.catalog.ConfigSpec;

public interface LabelFormatter {
	public String formatLabel(ConfigSpec target, ConfigSpec parent, ConfigSpec configuration);
}
