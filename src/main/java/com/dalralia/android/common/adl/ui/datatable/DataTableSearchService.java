/*
 * Wraps a DomainScreen built from a screen config and a resolved parameter prefix. search sends
 * one request named "search", with the query as its only parameter. The OAuth and prefix accessors
 * delegate to the wrapped screen.
 */
package com.dalralia.android.common.adl.ui.datatable;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import com.dalralia.android.common.adl.Screen;
import com.dalralia.android.common.adl.ui.domainscreen.DomainScreen;
import com.dalralia.android.common.adl.ui.oauth.OAuthClient;
import com.dalralia.android.common.util.ServiceException;

public class DataTableSearchService {
	private DomainScreen domainScreen;

	public DataTableSearchService(Screen screen) throws ServiceException {
		String searchPrefix = resolveParamPrefix(screen);
		this.domainScreen = new DataTableFailureScreen(screen, searchPrefix);
	}

	/**
	 * The prefix is taken from the URL's part after "#", then from the "param-prefix" parameter,
	 * then from the screen type plus "-". For example, "a/b#tasks-" gives "tasks-". A trailing "#"
	 * yields an empty string and falls through to the next step.
	 */
	private String resolveParamPrefix(Screen screen) {
		String paramPrefix = null;
		String url = screen.getUrl();
		if (url != null) {
			int pntIdx = url.indexOf('#');
			if (pntIdx >= 0) {
				paramPrefix = url.substring(pntIdx + 1);
			}
		}
		if (paramPrefix == null || paramPrefix.equals("")) {
			paramPrefix = screen.getParam("param-prefix");
			if (paramPrefix == null || paramPrefix.equals("")) {
				paramPrefix = screen.getType() + "-";
			}
		}
		return paramPrefix;
	}

	public JSONObject search(String query, boolean useCache) {
		List<NameValuePair> requestParams = new ArrayList<NameValuePair>();
		requestParams.add(new BasicNameValuePair("search",
				query));
		// Only the useCache flag is forwarded from the caller; the last argument is always true.
		return this.domainScreen.requestJson("search",
				requestParams, useCache, true);
	}

	public boolean hasOAuth() {
		return this.domainScreen.isOauthEnabled();
	}

	public OAuthClient getOAuthClient() {
		return this.domainScreen.getOauth();
	}

	public String getSearchPrefix() {
		return this.domainScreen.getParamPrefix();
	}
}
