/*
 * Pairs the current background task with its result; the delegate retains it across configuration
 * changes.
 */
package com.dalralia.android.common.adl.ui.activity;

class TaskHolder {
	public volatile BackgroundTask task;
	public volatile Object result;
}
