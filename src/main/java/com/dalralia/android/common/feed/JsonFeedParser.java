package com.dalralia.android.common.feed;

import com.dalralia.android.common.util.DateUtils;
import com.dalralia.android.common.util.ServiceException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the "data" array of a JSON document into a feed of version 2, skipping hidden entries.
 */
public class JsonFeedParser
{
	/** Parses a collection of JSON news items. */
	public static Feed parse(String jsonText) throws ServiceException, JSONException
	{
		JSONObject root = new JSONObject(jsonText);
		// A document without a "data" array throws JSONException rather than yielding an empty
		// feed.
		JSONArray items = root.getJSONArray("data");

		List<FeedItem> allItems = new ArrayList<FeedItem>();

		for(int i = 0; i < items.length(); i++)
		{
			JSONObject item = items.getJSONObject(i);
			FeedItem feedItem = parseItem(item);
			
			// parseItem returns null for hidden entries, so those never reach the feed.
			if(feedItem != null)
			{
				allItems.add(feedItem);
			}
		}

		return new Feed(2, allItems.toArray(new FeedItem[allItems.size()]));
	}

	private static FeedItem parseItem(JSONObject item) throws ServiceException, JSONException
	{
		FeedItem feedItem = null;
		
		// Exclude hidden items.
		if(!item.optBoolean("is_hidden", false))
		{
			feedItem = new FeedItem();

			feedItem.setId(item.optString("id"));
			feedItem.setTitle(item.optString("name"));
			feedItem.setLink(item.optString("link"));

			// Use the description, or the message if there is no description.
			if(item.has("description")) feedItem.setDescription(item.optString("description"));
			else feedItem.setDescription(item.optString("message"));

			// Parse the date, if available.
			String publishedText = null;
			// An updated time wins over the creation time when both are present.
			if(item.has("updated_time")) publishedText = item.optString("updated_time");
			else publishedText = item.optString("created_time");

			// optString never returns null, so this branch always runs; a missing date reaches
			// DateUtils.parse as an empty string.
			if(publishedText != null)
			{
				Calendar cal = DateUtils.parse(publishedText, TimeZone.getTimeZone("UTC"));
				feedItem.setPublishedDate(cal.getTime());
			}

			// Use the picture as the image.
			feedItem.setImageUrl(item.optString("picture"));

			// Get the name of the contributing user.
			if(item.has("from"))
			{
				JSONObject from = item.getJSONObject("from");
				feedItem.setAuthor(from.optString("name"));
			}
			
			// Only when no link was given is one recovered from the tail of the description.
			if(feedItem.getLink() == null || feedItem.getLink().equals(""))
			{
				feedItem.setLink(extractLink(feedItem.getDescription()));
			}
		}

		return feedItem;
	}

	/**
	 * Attempts to retrieve the last link in the specified text. Assumes that a link, if present,
	 * occurs at the end of the text.
	 */
	private static String extractLink(String text)
	{
		String link = null;

		if(text != null)
		{
			text = text.trim();

			if(text.length() > 0)
			{
				link = text.substring(text.lastIndexOf(' ') + 1);
				if(!link.startsWith("http://") && !link.startsWith("https://"))
				{
					link = null;
				}
			}
		}

		return link;
	}
}
