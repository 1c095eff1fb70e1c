/*
 * Background task that gets feed text and parses it. With a URL it fetches over HTTP and, only on
 * NoNetworkException, falls back to the "rss" disk cache keyed by that URL; otherwise it uses the
 * given data. The text is trimmed, stripped of control characters and parsed as JSON or XML.
 * Fetched text is cached after a successful parse. onComplete then fills the list activity or
 * shows an error.
 */
package com.dalralia.android.common.adl.ui.rss;

import android.app.Activity;
import android.widget.Toast;

import com.dalralia.android.common.adl.ui.activity.BackgroundTask;
import com.dalralia.android.common.feed.Feed;
import com.dalralia.android.common.feed.FeedItem;
import com.dalralia.android.common.feed.JsonFeedParser;
import com.dalralia.android.common.feed.XmlFeedParser;
import com.dalralia.android.common.util.DiskCache;
import com.dalralia.android.common.util.ErrorMessages;
import com.dalralia.android.common.util.HttpUtil;
import com.dalralia.android.common.util.NoNetworkException;
import com.dalralia.android.common.util.ResourceCache;
import com.dalralia.android.common.util.ServiceException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.xml.sax.SAXException;

/**
 * Feed and fromCache are written in doWork and read in onComplete.
 */
class RssFeedLoader extends BackgroundTask {
	private String url;
	private String xmlData;
	private Feed feed;
	private boolean fromCache;
	
	public RssFeedLoader(String url, String xmlData) {
		this.url = url;
		this.xmlData = xmlData;
	}	

	private String stripControlChars(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c >= 32 || c == '\t' || c == '\r' || c == '\n')
				sb.append(c);
		}
		return sb.toString();
	}
	
	@Override
	public void doWork() throws ServiceException, IOException,
	ParserConfigurationException, JSONException, SAXException {
		DiskCache diskCache = (DiskCache) ResourceCache.findByName("rss");
		String value = null;

		fromCache = false;
		
		// A URL takes precedence over inline data when both are given.
		if (url != null) {
			try {
				value = HttpUtil.getString(url, null);
			} catch (Exception nne) {
				// HttpUtil throws NoNetworkException undeclared; any other failure passes on.
				if (!(nne instanceof NoNetworkException)) throw nne;
				byte[] data = diskCache.get(url);
				if (data == null) {
					// No network and nothing cached: the original exception becomes the task
					// error.
					throw nne;
				} else {
					value = new String(data, "UTF-8");
					fromCache = true;
				}
			}						
		} else if (xmlData != null) {
			value = xmlData;
		} else {
			throw new ServiceException("A RSS url or RSS xml data must be provided");
		}
		
	
		// Strip control characters before parsing
		value = stripControlChars(value.trim());
		
		// Empty text yields an empty feed instead of a parser error.
		if (value.length() == 0) {
			feed = new Feed(1, new FeedItem[0]);
		} else if (value.charAt(0) == '{') {
			feed = JsonFeedParser.parse(value);
		} else {
			feed = XmlFeedParser.parse(value);
		}
		
		// Runs only after parsing succeeds, so text that fails to parse is never cached; the
		// cleaned text is stored, even when it was just read from the cache.
		if (url != null) {
			diskCache.put(url, value.getBytes("UTF-8"));
		}
	}

	@Override
	public void onComplete(Activity activity1) {		
		final RssFeedListActivity activity = (RssFeedListActivity) activity1;
		// The feed is set before handleIntent so any search it runs works on the loaded items.
		if (getError() == null) {
			activity.showContent();
			activity.feedAdapter.setFeed(feed);
			// The search bar counts the items found in the loaded feed, not in the empty list.
			activity.handleIntent(activity.getIntent());
			if (activity.feedAdapter.getCount() > 0) {
				activity.getListView().setSelection(0);
				activity.getListView().requestFocus();
			}
			
			if (fromCache) {
				Toast.makeText(activity, "No network. Loading the cached content.", Toast.LENGTH_LONG).show();
			}
		}
		else {
			activity.showError(ErrorMessages.messageFor(getError()));
		}		
	}
}
