package com.dalralia.android.common.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;

public class FeedParserTest {

	@Test
	public void readsRssItem() throws Exception {
		// The description is entity-escaped HTML, and the creator is taken from the dc namespace.
		Feed feed = XmlFeedParser.parse("<rss version=\"2.0\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><channel><title>News</title>"
				+ "<item><guid>n1</guid><title>Launch</title><link>http://example.com/n1</link>"
				+ "<description>&lt;b&gt;Big&lt;/b&gt; day</description><dc:creator>Ann</dc:creator>"
				+ "<pubDate>Tue, 02 Jan 2024 10:30:00 GMT</pubDate>"
				+ "<category domain=\"http://www.dalralia.com/category\">Products</category></item></channel></rss>");

		FeedItem item = feed.getItems()[0];
		assertEquals(1, feed.getItems().length);
		assertEquals("n1", item.getId());
		assertEquals("Launch", item.getTitle());
		assertEquals("http://example.com/n1", item.getLink());
		assertEquals("Ann", item.getAuthor());
		// The category's domain serves as its scheme.
		assertEquals("Products", item.getFirstTermByScheme("http://www.dalralia.com/category"));
		Calendar published = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		published.setTime(item.getPublishedDate());
		// The pubDate is 10:30 GMT, so the hour read in UTC is 10.
		assertEquals(10, published.get(Calendar.HOUR_OF_DAY));
	}

	@Test
	public void readsAtomEntryWithCategoryScheme() throws Exception {
		Feed feed = XmlFeedParser.parse("<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>t</title>"
				+ "<entry><id>e1</id><title>Entry</title><link rel=\"alternate\" href=\"http://example.com/e1\"/>"
				+ "<link rel=\"self\" href=\"http://example.com/self\"/>"
				+ "<author><name>Bob</name></author><published>2024-03-04T05:06:07Z</published><summary>Sum</summary>"
				+ "<category term=\"admins\" scheme=\"http://www.dalralia.com/acl\"/></entry></feed>");

		FeedItem item = feed.getItems()[0];
		// The alternate link is taken, not the self link.
		assertEquals("http://example.com/e1", item.getLink());
		assertEquals("Bob", item.getAuthor());
		assertEquals("Sum", item.getDescription());
		assertEquals("admins", item.getFirstTermByScheme("http://www.dalralia.com/acl"));
		// A scheme with no category gives null.
		assertNull(item.getFirstTermByScheme("http://www.dalralia.com/tags"));
		// 2024-03-04T05:06:07Z: 63 days and 5 h 6 min 7 s after 2024-01-01 UTC (1704067200 s)
		// gives 1709528767 s.
		assertEquals(1709528767000L, item.getPublishedDate().getTime());
	}

	@Test
	public void readsJsonItemsAndSkipsHiddenOnes() throws Exception {
		// The second item has is_hidden set to true, so it is dropped.
		Feed feed = JsonFeedParser.parse("{\"data\":[{\"id\":\"j1\",\"name\":\"Post\",\"link\":\"http://example.com/j1\","
				+ "\"message\":\"Hello\",\"created_time\":\"2024-05-06T07:08:09+0000\",\"picture\":\"http://example.com/p.png\","
				+ "\"from\":{\"name\":\"Cy\"}},{\"id\":\"j2\",\"name\":\"Gone\",\"is_hidden\":true}]}");

		assertEquals(1, feed.getItems().length);
		FeedItem item = feed.getItems()[0];
		assertEquals("Post", item.getTitle());
		assertEquals("Hello", item.getDescription());
		// The author comes from from.name, the description from message, and the image from
		// picture.
		assertEquals("Cy", item.getAuthor());
		assertEquals("http://example.com/p.png", item.getImageUrl());
		// 2024-05-06T07:08:09+0000: 126 days and 7 h 8 min 9 s after 1704067200 s gives 1714979289
		// s.
		assertEquals(1714979289000L, item.getPublishedDate().getTime());
	}
}
