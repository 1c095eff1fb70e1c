package com.dalralia.android.common.adl.ui.activity;

/**
 * The progress of a task at one moment: a count of a maximum, the count -1 when unknown.
 */
class ProgressSnapshot implements ProgressState {

	private final long current;
	private final long max;

	ProgressSnapshot(long current, long max) {
		this.current = current;
		this.max = max;
	}

	@Override
	public String getStatusMessage() {
		if (current < 0) {
			return "";
		}
		// With a maximum a percentage is shown: 30 of 120 gives "25%"; otherwise the bare count.
		return max > 0 ? (current * 100 / max) + "%" : String.valueOf(current);
	}
}
