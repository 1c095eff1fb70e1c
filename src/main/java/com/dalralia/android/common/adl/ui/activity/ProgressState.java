package com.dalralia.android.common.adl.ui.activity;

/**
 * How far a piece of background work has come.
 */
public interface ProgressState {

	/**
	 * A line telling the progress, or an empty text when nothing is known.
	 */
	String getStatusMessage();
}
