/*
 * Runs a global search from an activity and shows the fetched response in a screen chosen by
 * configuration. search wraps the query in a GlobalSearchTask and passes it to runTask, which
 * dispatches to whichever base activity type hosts this launcher. When the task completes,
 * showResults receives the query and the response body. The "global-search-url" setting is shared:
 * the task appends the encoded query to it to fetch results, and the web branch rebuilds the same
 * address to pass along.
 */
package com.dalralia.android.common.adl.ui.home;

import android.app.Activity;
import android.content.Intent;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.adl.ui.activity.BaseActivity;
import com.dalralia.android.common.adl.ui.activity.BaseListActivity;
import com.dalralia.android.common.adl.ui.activity.BaseTabActivity;
import com.dalralia.android.common.adl.ui.autoform.AutoFormActivity;
import com.dalralia.android.common.adl.ui.rss.RssFeedListActivity;
import com.dalralia.android.common.adl.ui.web.WebActivity;
import com.dalralia.android.common.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class GlobalSearchLauncher {
	final static String logTag = LogUtil.tagFor(GlobalSearchLauncher.class);
	private Activity activity;

	public GlobalSearchLauncher(Activity activity) {
		this.activity = activity;
	}

	/**
	 * The query goes into the "web" url; response is the fetched response body, handed on as html,
	 * feed data or form XML.
	 */
	void showResults(String query, String response) {

		try {
			// A missing "global-search-return-type" falls back to rss; the comparisons below
			// ignore case, so "WEB" selects the web branch, and any value matching none of the
			// three only logs a warning and opens nothing.
			String returnType = AdlApplication.getInstance().getConfigProvider().getProperty("global-search-return-type");
			if (returnType == null)
				returnType = "rss";
			
			if (returnType.equalsIgnoreCase("web")) {
				// URLEncoder applies form encoding, so the query "red shoes" is appended as
				// "red+shoes", the same way GlobalSearchTask builds its request.
				String url = AdlApplication.getInstance().getConfigProvider().getProperty("global-search-url") + URLEncoder.encode(query, "utf-8");
				Intent intent = new Intent(activity, WebActivity.class);
				intent.putExtra("title", "Results");
				intent.putExtra("html", response);
				intent.putExtra("url", url);
				intent.putExtra("baseUrl", url);
				activity.startActivity(intent);
			} else if (returnType.equalsIgnoreCase("rss")) {
				Intent intent = new Intent(activity, RssFeedListActivity.class);
				intent.putExtra("title", "Results");
				intent.putExtra("feedData", response);
				intent.putExtra("rssType", "rss");
				activity.startActivity(intent);
			} else if (returnType.equalsIgnoreCase("autoform")) {
				Intent intent = new Intent(activity, AutoFormActivity.class);
				intent.putExtra("title", "Results");
				intent.putExtra("formXml", response);
				activity.startActivity(intent);
			} else {
				LogUtil.warning(logTag, "Unknown global-search-return-type value: " + returnType);
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform is required to support UTF-8, so this wrap is not expected to
			// run.
			throw new RuntimeException(e);

		}
		
	}

	/**
	 * Only BaseActivity, BaseListActivity and BaseTabActivity hosts can run tasks; any other
	 * activity gets an IllegalStateException instead.
	 */
	public void runTask(HomeSearchTask task, String operation) {
		if (activity instanceof BaseActivity) {
			BaseActivity baseActivity = (BaseActivity)activity;
			baseActivity.runTask(task, operation);
		} else if (activity instanceof BaseListActivity) {
			BaseListActivity baseListActivity = (BaseListActivity)activity;
			baseListActivity.runTask(task, operation);
		} else if (activity instanceof BaseTabActivity) {
			BaseTabActivity baseTabActivity = (BaseTabActivity)activity;
			baseTabActivity.runTask(task, operation);
		} else {
			throw new IllegalStateException("Cannot start task from activity " + activity);
		}
	}

	public void search(String query) {
		runTask(new GlobalSearchTask(this, query), "Searching");
	}

}
