/*
 * Manages the home screen's three prompts for new notifications, app updates and content restarts,
 * plus a polling thread. Dialogs are keyed 1, 2 and 3: createDialog builds each with its button
 * listeners, and prepareDialog rewrites the message of ids 2 and 3 from the current fields.
 * checkAppVersion parses a version line and, when a prompt is due, posts ShowDialogTask to show
 * dialog 2; the listeners call back here to record dismissals in the profile, launch the update or
 * restart. Fields survive activity recreation through saveState and restoreState, which use
 * matching bundle keys.
 */
package com.dalralia.android.common.adl.ui.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.init.InitActivity;
import com.dalralia.android.common.adl.ui.notification.ViewNotificationsActivity;
import com.dalralia.android.common.util.FonePageReader;
import com.dalralia.android.common.util.HttpStatusException;
import com.dalralia.android.common.util.HttpUtil;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.StringUtils;

import java.io.IOException;
import java.util.List;

public class HomeDialogManager {
	HomeActivity activity;

	/**
	 * Content-update version and message: prepareDialog words dialog 3 from the message, and the
	 * restart listeners store the version as last shown.
	 */
	String adlLatestVersion;
	String adlMessage;
	/**
	 * Reported by hasNewNotifications() and carried across recreation by saveState and
	 * restoreState.
	 */
	boolean hasNewNotifications;

	/**
	 * Filled by checkAppVersion from the version line; used to word dialog 2, by launchAppUpdate
	 * and by rememberAppUpdateDismissed.
	 */
	private String latestVersion;
	private String updateUrl;
	private String updateMessage;
	/**
	 * At most one polling thread is held; null while polling is stopped.
	 */
	private NotificationUpdateThread updateThread;

	final static String logTag = LogUtil.tagFor(HomeDialogManager.class);

	

	public HomeDialogManager(HomeActivity activity, Bundle savedInstanceState) {
		this.activity = activity;
		// With no saved state every field starts null or false.
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}
	}

	private void prepareNotificationDialog(Dialog dialog) {
	}

	

	private void prepareAppUpdateDialog(Dialog dialog) {
		String currentVersion = AdlApplication.getInstance().getVersionName();

		String message = "";
		// A null or empty update message adds nothing; otherwise it leads the text, followed by a
		// blank line.
		if (updateMessage != null && !updateMessage.equals("")) {
			message += updateMessage + "\n\n";
		}
		message += "Latest app version is (" + latestVersion + ").  " + "Your current version (" + currentVersion
				+ ") needs to be updated.\n\n" + "Would you like to update now?";
		AlertDialog alert = (AlertDialog) dialog;
		alert.setMessage(message);
	}

	
	/**
	 * Expects "version|url" or "version|url|message"; null, empty or fewer than two parts returns
	 * false and leaves the fields untouched. Example: current "2.0" and input "2.1|u|Bug fixes"
	 * set version "2.1", url "u" and message "Bug fixes"; an automatic check then shows the prompt
	 * unless "2.1" is stored as last shown. Returns whether the prompt was posted.
	 */
	final boolean checkAppVersion(String appUpdate, boolean manualCheck) {

		if (appUpdate != null && !appUpdate.equals("")) {
			List<String> sl = StringUtils.split(appUpdate, "|", true);

			if (sl.size() >= 2) {
				latestVersion = sl.get(0);
				updateUrl = sl.get(1);
				// Reset on every parse so a message from an earlier line does not carry over to a
				// two-part line.
				updateMessage = "";
				if (sl.size() >= 3) {
					updateMessage = sl.get(2);
				}

				String currentVersion = AdlApplication.getInstance().getVersionName();


				// The update listeners write this key through rememberAppUpdateDismissed, so once
				// a version has been answered, automatic checks skip it.
				String lastShownVersion = AdlApplication.getInstance().getProfile().getString("dialogAppUpdatedLastShownVersion", "");

				boolean shown = (lastShownVersion != null && lastShownVersion.equals(latestVersion));

				// a manual check always shows; otherwise only when outdated and not shown for this version yet
				boolean showDialog = manualCheck
						|| !((currentVersion != null && StringUtils.compareVersions(currentVersion, latestVersion) >= 0) || shown);

				// A null current version counts as outdated and a compareVersions result of zero
				// or more as up to date; runOnUiThread shows the dialog on the UI thread whichever
				// thread calls this.
				if (showDialog) {
					activity.runOnUiThread(new ShowDialogTask(this));
				}

				return showDialog;
			}
		}
		return false;
	}

	// url is either a full http(s) address, fetched directly,
	// or a page read from the account's library, optionally prefixed with the app name
	
	static String fetchContent(String url, boolean isHtPage) throws IOException {
		// Returns null for a null or empty url and when an HttpStatusException with status 404 is
		// thrown; any other status is rethrown.
		try {

		String content = null;
		if (url != null && !url.equals("")) {
			if (url.startsWith("http:") || url.startsWith("https:")) {
				content = HttpUtil.getString(url, null);
			} else {
				String library = AdlApplication.getInstance().getAccountName();
				String page = url;
				if (isHtPage) {
					// prefix the page with the app name when multiple apps are supported
					String supportFm = AdlApplication.getInstance().getSettings()
							.getInfo("DalraliaMultipleAppSupport");
					// Multiple-app support is on for "1" or, ignoring case, "yes"; then page
					// "Welcome" with app name "Store" becomes "Store_Welcome", while a null or
					// empty app name leaves it unprefixed.
					boolean multipleApp = supportFm != null
							&& (supportFm.equals("1") || supportFm.equalsIgnoreCase("yes"));
					if (multipleApp) {
						String applicationName = AdlApplication.getInstance().getAppName();
						if (applicationName != null && !applicationName.equals("")) {
							page = applicationName + "_" + page;
						}
					}
				}
				// Addresses not starting with http: or https: are read as pages from the library
				// named by the current account.
				content = FonePageReader.open(library, page).getContent();
			}
		}
		return content;
		} catch (HttpStatusException hse) {
		    if (hse.getStatusCode() == 404) {
		        return null;
		    }
		    throw hse;
		}
	}

	private void prepareAdlUpdateDialog(Dialog dialog) {
		// A null or empty content message falls back to the same default restart text the dialog
		// is built with.
		String message = adlMessage != null && !adlMessage.equals("") ? adlMessage
				: "Content, store info and menus on the web have been updated.  For best results please restart the app.\n\n"
						+ "Do you want to restart now?";
		AlertDialog alert = (AlertDialog) dialog;
		alert.setMessage(message);
	}

	/**
	 * Does nothing if a thread already exists, so repeated start() calls never run a second
	 * thread.
	 */
	private void startPolling() {
		if (updateThread == null) {
			updateThread = new NotificationUpdateThread(this);
			updateThread.start();
		}
		
	}

	private void stopPolling() {
		if (updateThread != null) {
			// The reference is cleared after the stop request, so a later start() creates a fresh
			// thread.
			updateThread.requestStop();
			updateThread = null;
		}
		
	}

	final void openNotifications() {
		Intent intent = new Intent(activity, ViewNotificationsActivity.class);
		activity.startActivity(intent);
	}

	private void restartApp() {
		// Runs performUpgrade, then starts InitActivity with the op and flush extras and finishes
		// the home activity.
		AdlApplication.getInstance().performUpgrade(1);
		Intent myintent = new Intent(activity, InitActivity.class);
		myintent.putExtra("op", 2002);
		myintent.putExtra("flush", true);
		activity.startActivity(myintent);
		activity.finish();
	}

	private Dialog buildNotificationDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Notification");
		builder.setMessage("You have new Notifications.  Do you want to view now?");
		builder.setPositiveButton("Yes", new NotificationViewListener(this))
				.setNegativeButton("No", new NotificationLaterListener(this));
		return builder.create();
	}

	final void markNotificationsEnquired() {
		String id = AdlApplication.getInstance().getConfigProvider().getProperty("notifications");
		// Without a "notifications" property nothing is stored; otherwise the current time in
		// milliseconds goes under a key suffixed with that property, such as
		// "notificationslastenquired.inbox".
		if (id != null) {
			AdlApplication.getInstance().getProfile().putLong("notificationslastenquired." + id, System.currentTimeMillis());
		}
	}

	private Dialog buildUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Update Available");
		// Placeholder text; preparing id 2 replaces it with the version details.
		builder.setMessage("Your app needs to be updated.  Would you like to update now?");
		builder.setPositiveButton("Update Now", new AppUpdateNowListener(this))
				.setNegativeButton("Remind Later", new AppUpdateLaterListener(this));
		return builder.create();
	}

	/**
	 * Opens the update URL through the activity router, then finishes the home activity.
	 */
	final void launchAppUpdate() {
		AdlApplication.getInstance().getActivityRouter().openUrlForResult(activity, updateUrl, null, false,
				-1, null);
		activity.finish();
	}

	final void rememberAppUpdateDismissed() {
		// mark latest version as shown so we don't re-ask
		AdlApplication.getInstance().getProfile().putString("dialogAppUpdatedLastShownVersion", latestVersion);
	}

	private Dialog buildRestartDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Notice");
		builder.setMessage("Content, store info and menus on the web have been updated.  For best results please restart the app.\n\n"
				+ "Do you want to restart now?");
		builder.setPositiveButton("Yes", new RestartNowListener(this)).setNegativeButton("No",
				new RestartLaterListener(this));
		return builder.create();
	}

	final void restartFromDialog() {
		restartApp();
	}

	final void rememberAdlUpdateDismissed() {
		AdlApplication.getInstance().getProfile().putString("dialogAdlUpdatedLastShownVersion", adlLatestVersion);
	}

	/**
	 * Ids other than 1, 2 and 3 return null.
	 */
	public Dialog createDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = buildNotificationDialog();
			break;
		case 2:
			dialog = buildUpdateDialog();
			break;
		case 3:
			dialog = buildRestartDialog();
			break;
		}
		return dialog;
	}

	public void start() {
		startPolling();

	}

	/**
	 * Id 1 needs no preparation and other ids are ignored.
	 */
	public void prepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 1:
			prepareNotificationDialog(dialog);
			break;
		case 2:
			prepareAppUpdateDialog(dialog);
			break;
		case 3:
			prepareAdlUpdateDialog(dialog);
			break;
		}
		
	}

	/**
	 * Keys must match those read in restoreState, or the values come back null or false.
	 */
	protected void saveState(Bundle outState) {
		outState.putString("dialogAppUpdatedLatestVersion", latestVersion);
		outState.putString("dialogAppUpdatedUrl", updateUrl);
		outState.putString("dialogAppUpdatedMessage", updateMessage);
		outState.putString("dialogAdlUpdatedLatestVersion", adlLatestVersion);
		outState.putString("dialogAdlUpdatedMessage", adlMessage);
		outState.putBoolean("hasNewNotificationss", hasNewNotifications);
	}

	public void stop() {
		stopPolling();
		
	}

	protected void restoreState(Bundle savedInstanceState) {
		latestVersion = savedInstanceState.getString("dialogAppUpdatedLatestVersion");
		updateUrl = savedInstanceState.getString("dialogAppUpdatedUrl");
		updateMessage = savedInstanceState.getString("dialogAppUpdatedMessage");
		adlLatestVersion = savedInstanceState.getString("dialogAdlUpdatedLatestVersion");
		adlMessage = savedInstanceState.getString("dialogAdlUpdatedMessage");
		hasNewNotifications = savedInstanceState.getBoolean("hasNewNotificationss", false);
	}

	public boolean hasNewNotifications() {
	    return hasNewNotifications;
	}

	

}
