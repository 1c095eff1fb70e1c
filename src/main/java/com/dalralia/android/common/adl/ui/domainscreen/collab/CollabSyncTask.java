/*
 * Runs as a background task that walks every configured screen tree at most once per configured
 * interval. For each visible "collab" screen it starts a download sync, but only when both that
 * repository and the global setting allow background sync. execute throttles by a start time saved
 * in the profile. syncNode recurses depth-first through children and extra children, and
 * syncCollabClient hands each repository to the shared sync registry.
 */
package com.dalralia.android.common.adl.ui.domainscreen.collab;

import android.content.Context;

import com.dalralia.android.common.adl.FormField;
import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.background.BackgroundTask;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ServiceException;

/**
 * Scans for and triggers syncing for screen nodes in the adl of type "collab".
 */

public class CollabSyncTask extends BackgroundTask {
	private static final String logTag = LogUtil.tagFor(CollabSyncTask.class);
	
	/**
	 * Returns before visiting anything once a stop is requested, and skips a screen's whole
	 * subtree when its ACL hides it from the user.
	 */
	private void syncNode(Screen node) throws ServiceException {
		if (isStopRequested()) {
			return;
		}
		if (!AdlApplication.getInstance().getUserData().isVisibleTo(node.getAcl())) {
			return;
		}
		if (node.getType().equalsIgnoreCase("collab")) {
			CollabRepository client = new CollabRepository(node);
			if (client.isBackgroundSyncEnabled() && isBackgroundSyncEnabled()) {
				syncCollabClient(client);
			}
		}
		for (Screen child : node.getChildren()) {
			syncNode(child);
		}
		for (Screen child : node.getExtraChildren()) {
			syncNode(child);
		}
	}
	
	/**
	 * Exceptions are logged and swallowed, so one failing repository does not stop the walk over
	 * the remaining screens.
	 */
	private void syncCollabClient(CollabRepository repository) {
		try {
			LogUtil.verbose(logTag, "Syncing downloads for collab client: " + repository.getCacheKeyPrefix());
			CollabSyncRegistry.getInstance().getSyncer(repository).sync();
		} catch (Exception ex) {
			LogUtil.verboseWithCause(logTag, "Error occurred during collab sync.", ex);
		}
	}
	
	/**
	 * If no field has the name, profileResult stays null, which counts as enabled; the field's
	 * config value serves only as the default for the profile lookup.
	 */
	private boolean isBackgroundSyncEnabled() {
		// The profile value of the first matching config field decides.
		String profileResult = null;
		for (FormField field : AdlApplication.getInstance().getConfig().getActions()) {
			if (field.getName().equals(
					"fm-background-sync-enable")) {
				profileResult = AdlApplication.getInstance().getProfile().getString(
						"fm-background-sync-enable", 
						field.getValue()
					);
				break;
			}
		}
		// Disabled only when the value is "" or "0"
		return (profileResult == null || (!profileResult.equals("") 
											&& !profileResult.equals("0"))
				   );
	}
	
	/**
	 * Example: "600" gives 600; an empty, non-numeric, zero or negative value gives the 900-second
	 * default.
	 */
	private int getSyncIntervalSeconds() {
		String syncInterval = AdlApplication.getInstance().getConfig().getParam(
				"background-sync-interval");
		int syncIntervalSeconds = 0;
		if (syncInterval != null && !syncInterval.equals("")) {
			try {
				syncIntervalSeconds = Integer.parseInt(syncInterval);
			} catch (NumberFormatException ex) {
				// Do nothing
			}
		}
		if (syncIntervalSeconds <= 0) {
			syncIntervalSeconds = 900;
		} // Give a default of 15 minutes
		return syncIntervalSeconds;
	}
	
	public void requestStop() {
		super.requestStop();
		// Aborting the registry ends syncs already running, which the stop flag checked in
		// syncNode cannot interrupt.
		CollabSyncRegistry.getInstance().abortAll();
	}

	@Override
	protected void execute(Context context) throws ServiceException {
		// Ready to sync again?
		long lastSyncStartTime = AdlApplication.getInstance().getProfile().getLong("CollabBackgroundTask-startTime", 0l);
		long currentTime = System.currentTimeMillis();
		int earlyStartSeconds = 180; // Subtract 3 minutes from the desired interval
		// With the default 900 seconds this is (900 - 180) * 1000 = 720000 ms, so a run 12 minutes
		// after the last start syncs again.
		long syncInterval = (getSyncIntervalSeconds() - earlyStartSeconds) * 1000L;
		// The stored start time defaults to 0, so the first run always syncs; the new time is
		// saved before the walk, so a walk that throws still waits a full interval.
		if ((lastSyncStartTime + syncInterval) <= currentTime) {
			AdlApplication.getInstance().getProfile().putLong("CollabBackgroundTask-startTime", currentTime);
			// Without a config provider the start time is still updated, but nothing is synced.
			if (AdlApplication.getInstance().getConfigProvider() != null) {
				for (Screen screen : AdlApplication.getInstance().getConfigProvider().getScreens()) {
					syncNode(screen);
				}
			}
		}
	}
}
