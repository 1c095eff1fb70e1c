/*
 * Per-action treatment of a form field, parsed from schema attribute text.
 */
package com.dalralia.android.common.adl.ui.datatable;

public enum FieldAction {
	UPDATE,
	READ_ONLY,
	HIDE,
	OMIT,
	INFO
}
