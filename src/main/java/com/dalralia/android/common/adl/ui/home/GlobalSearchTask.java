/*
 * Background search request: doWork fetches the configured search URL with the UTF-8 encoded query
 * appended and keeps the response body, and perform hands query and body to the given launcher's
 * showResults.
 */
package com.dalralia.android.common.adl.ui.home;

import com.dalralia.android.common.adl.ui.AdlApplication;
import com.dalralia.android.common.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

class GlobalSearchTask extends HomeSearchTask {

	private String result;
	private String query;
	final GlobalSearchLauncher outer;

	public GlobalSearchTask(GlobalSearchLauncher outer, String query) {
		this.outer = outer;
		this.query = query;
	}

	@Override
	public void doWork() throws UnsupportedEncodingException  {

		result = HttpUtil.getString(AdlApplication.getInstance().getConfigProvider().getProperty("global-search-url")
				+ URLEncoder.encode(query, "utf-8"), null);

	}

	@Override
	public void perform(GlobalSearchLauncher host) {
		
		host.showResults(query, result);
	}

}
