/*
 * Records user clicks by building a beacon URL from the current document, profile, location and
 * device data, and queuing it for later delivery. Each click gets its own thread running
 * EnqueueClickTask, which adds the URL to the persistent queue and then calls startWorker.
 * startWorker keeps at most one active ClickQueueWorker, which drains the queue. init must run
 * before getInstance returns anything but null.
 */
package com.dalralia.android.common.adl.ui;

import android.content.Context;
import android.os.Build;

import com.dalralia.android.common.adl.AdlDocument;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.OfflineQueue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ClickTracker {
    private volatile ClickQueueWorker worker;
    private static ClickTracker instance;
	static final String TAG = LogUtil.tagFor(ClickTracker.class);
	
	OfflineQueue queue;

	protected ClickTracker(Context context) {
		// 30L forces long arithmetic: thirty days in milliseconds is 2,592,000,000, which would
		// overflow an int.
		queue = new OfflineQueue(context, "clickQueue", 1000, 30L * 24 * 60 * 60 * 1000);
	}
	
	public static ClickTracker getInstance() {
		return instance;
	}
	
	public static void init(Context context) {
		instance = new ClickTracker(context);
	}
    
    private void enqueueClick(String clickUrl) {
    	(new Thread(new EnqueueClickTask(this, clickUrl))).start();
    }
    
	/**
	 * Synchronized so that concurrent enqueue threads cannot both see a finished or absent worker
	 * and start two drains at once.
	 */
	final synchronized void startWorker() {
		if ((worker == null) || (worker.isFinished())) {
			worker = new ClickQueueWorker(this);
			(new Thread(worker)).start();
		}
	}
    
	/**
	 * A click is queued only when a document is loaded, its beacon parameter is non-empty and the
	 * profile holds a non-empty mobile number; otherwise the call does nothing. Null account, app,
	 * applet, action, element, target and email values are sent as empty strings.
	 */
	public void registerClick(String action, String element, String target) {
		try {
			AdlDocument document = AdlApplication.getInstance().getAppDataOrNull().getAdl();
			if (document != null) {
				String account = document.getParam("fmaccount");
				String app = document.getParam("fmapp");
				LogUtil.verbose(TAG, "registerClick: account=" + account + ", app=" + app + ", action=" + action + ", element=" + element + ", target=" + target);
				String beacon = document.getParam("beacon");
				String applet = AdlApplication.getInstance().getAppDataOrNull().getSelectedApplet() == null ? "": AdlApplication.getInstance().getAppDataOrNull().getSelectedApplet().getName();
				String email = AdlApplication.getInstance().getProfile().getString("email", null);
				String mobile = AdlApplication.getInstance().getProfile().getString("mobile", null);
				if (beacon != null && !beacon.equals("")) {
					if (mobile != null && !mobile.equals("")) {
						String clickUrl = beacon + (beacon.indexOf('?') > 0 ? "&" : "?") +
							"account=" + URLEncoder.encode(account == null ? "": account, "utf-8") +
							"&app=" + URLEncoder.encode(app == null ? "": app, "utf-8") +
							"&appType=android" +
							"&appVersion=" + URLEncoder.encode(AdlApplication.getInstance().getVersionName(), "utf-8") +
							"&applet=" + URLEncoder.encode(applet == null ? "": applet, "utf-8") +
							"&action=" + URLEncoder.encode(action == null ? "": action, "utf-8") +
							"&element=" + URLEncoder.encode(element == null ? "": element, "utf-8") +
							"&target=" + URLEncoder.encode(target == null ? "": target, "utf-8") +
							"&mobile=" + URLEncoder.encode(mobile == null ? "": mobile, "utf-8") +
							"&email=" + URLEncoder.encode(email == null ? "": email, "utf-8") +
							"&latitude=" + URLEncoder.encode(AdlApplication.getInstance().getLocationTracker().getLatitudeString(), "utf-8") +
							"&longitude=" + URLEncoder.encode(AdlApplication.getInstance().getLocationTracker().getLongitudeString(), "utf-8") +
							"&deviceName=" + URLEncoder.encode(Build.BRAND + " " + Build.MODEL, "utf-8") +
							"&osName=android" +
							"&osVersion=" + URLEncoder.encode(Build.VERSION.RELEASE, "utf-8");
						enqueueClick(clickUrl);
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			// URLEncoder.encode declares this checked exception, so it is rethrown unchecked
			// instead of being declared by registerClick.
			throw new RuntimeException(e);
		}
	}
}
