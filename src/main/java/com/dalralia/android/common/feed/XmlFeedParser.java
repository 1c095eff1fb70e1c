/*
 * Parses an RSS or Atom feed string with SAX into FeedItem objects and wraps them in a Feed. parse
 * configures a namespace-aware factory, runs this handler over the string, then calls buildFeed.
 * Each item or entry start tag creates a FeedItem that stays current until its end tag, and child
 * elements, matched by local name without regard to case, copy their text or attributes into it,
 * while elements outside an entry are ignored. Text is gathered by characters into textBuffer and
 * discarded at every start and end tag, so each end tag sees only the text since the previous tag.
 */
package com.dalralia.android.common.feed;

import com.dalralia.android.common.util.DateUtils;
import com.dalralia.android.common.util.LogUtil;
import com.dalralia.android.common.util.ServiceException;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlFeedParser extends DefaultHandler
{
	private static final String TAG = LogUtil.tagFor(XmlFeedParser.class);
	
	/**
	 * Created in startDocument and kept after endDocument so buildFeed can read it; null until a
	 * parse starts.
	 */
	private List<FeedItem> items;
	/**
	 * The entry being filled, or null outside any item or entry element, in which case child
	 * elements are ignored.
	 */
	private FeedItem currentItem;
	/**
	 * True between the start and end of an author element, so a name element counts as the author
	 * only there.
	 */
	private boolean insideAuthor;
	private StringBuffer textBuffer;
	/**
	 * Scheme for an RSS category, taken from its domain attribute at the start tag and applied
	 * when its text arrives at the end tag.
	 */
	private String pendingScheme;
	
	/**
	 * Parses a whole document held in memory; a malformed feed makes fatalError rethrow, so the
	 * SAXParseException escapes from here.
	 */
	public static Feed parse(String xmlFeed) throws IOException, ParserConfigurationException, SAXException
	{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Needed so localName is filled in, since every element is matched by its local name.
		factory.setNamespaceAware(true);
		// Don't resolve external entities from untrusted feeds.
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		SAXParser parser = factory.newSAXParser();
		XmlFeedParser handler = new XmlFeedParser();

		StringReader reader = new StringReader(xmlFeed);
		parser.parse(new InputSource(reader), handler);

		return handler.buildFeed();
	}

	public Feed buildFeed()
	{
		// Requires startDocument to have run, otherwise items is null; entries appear in document
		// order.
		return new Feed(1, items.toArray(new FeedItem[0]));
	}

	@Override
	public void characters(char[] characters, int start, int length)
	{
		// SAX may deliver one element's text in several calls, so pieces are appended rather than
		// replacing the buffer.
		textBuffer.append(characters, start, length);
	}

	@Override
	public void endDocument()
	{
		// Per-document state is reset, but items is kept for buildFeed.
		textBuffer = new StringBuffer();
		currentItem = null;
		insideAuthor = false;
	}

	@Override
	public void endElement(String uri, String localName, String name)
	{
		if(localName.equalsIgnoreCase("item") || localName.equalsIgnoreCase("entry"))
		{
			currentItem = null;
		}
		else if(currentItem != null)
		{
			if(localName.equalsIgnoreCase("id") || localName.equalsIgnoreCase("guid"))
			{
				currentItem.setId(textBuffer.toString().trim());
			}
			else if(localName.equalsIgnoreCase("title"))
			{
				currentItem.setTitle(textBuffer.toString().trim());
			}
			else if(localName.equalsIgnoreCase("pubDate"))
			{
				// Reads an RFC 822 style date with US English day and month names; on failure
				// publishedDate stays unset while publishedText keeps the raw text.
				String text = textBuffer.toString().trim();
				currentItem.setPublishedText(text);
				
				TimeZone publishedTimeZone = TimeZone.getTimeZone("UTC");
				try
				{
					SimpleDateFormat form = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
					form.setTimeZone(publishedTimeZone);
					currentItem.setPublishedDate(form.parse(text));
				}
				catch(ParseException pe)
				{
					// Leave the date unset.
				}
			}
			else if(localName.equalsIgnoreCase("published") || localName.equalsIgnoreCase("date"))
			{
				String text = textBuffer.toString().trim();
				currentItem.setPublishedText(text);
				
				try
				{
					Calendar publishedCalendar = DateUtils.parse(text, TimeZone.getTimeZone("UTC"));
					currentItem.setPublishedDate(publishedCalendar.getTime());
				}
				catch(ServiceException e)
				{
					// Leave the date unset.
				}
			}
			else if(localName.equalsIgnoreCase("createdDate"))
			{
				String text = textBuffer.toString().trim();
				TimeZone createdTimeZone = TimeZone.getTimeZone("UTC");
				try
				{
					// Uses the default locale, unlike pubDate; a failure is logged and createdDate
					// stays unset.
					SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
					form.setTimeZone(createdTimeZone);
					currentItem.setCreatedDate(form.parse(text));
				}
				catch(ParseException pe)
				{
					LogUtil.warning(TAG, "Unable to parse date: " + text);
				}
			}
			else if(localName.equalsIgnoreCase("link"))
			{
				// An Atom link carrying only an href has no text, so this check keeps the href set
				// in startElement from being replaced by an empty string.
				if(textBuffer.length() > 0)
				{
					currentItem.setLink(textBuffer.toString().trim());
				}
			}
			else if(localName.equalsIgnoreCase("creator"))
			{
				// Whichever of creator or the author's name element closes last sets the author.
				currentItem.setAuthor(textBuffer.toString().trim());
			}
			else if(localName.equalsIgnoreCase("description") || localName.equalsIgnoreCase("summary"))
			{
				currentItem.setDescription(textBuffer.toString().trim());
			}
			else if(localName.equalsIgnoreCase("author"))
			{
				insideAuthor = false;
			}
			else if(localName.equalsIgnoreCase("name"))
			{
				if(insideAuthor)
				{
					// Use the name element in the author as the default author. If a creator
					// element comes in later, it'll replace this. This assumes that this is being
					// parsed according to standards and that the name element is inside an author
					// element.
					
					currentItem.setAuthor(textBuffer.toString().trim());
				}
			}
			else if(localName.equalsIgnoreCase("category"))
			{
				// RSS categories carry their term as text; Atom categories are added in
				// startElement and reach here with an empty buffer, adding nothing. pendingScheme
				// is cleared only when a category is added here.
				if(textBuffer.length() > 0)
				{
					FeedCategory category = new FeedCategory();
					category.setScheme(pendingScheme);
					category.setTerm(textBuffer.toString().trim());
					currentItem.getCategories().add(category);
					pendingScheme = null;
				}
			}
			else if(localName.equalsIgnoreCase("icon"))
			{
				// Atom feeds use the icon property to represent a logo image.
				
				currentItem.setImageUrl(textBuffer.toString().trim());
			}
		}

		// Clearing here keeps this element's text out of the next element's.
		if(textBuffer.length() > 0)
		{
			textBuffer = new StringBuffer();
		}
	}

	@Override
	public void endPrefixMapping(String prefix)
	{
		// Ignore.
	}

	@Override
	public void error(SAXParseException e)
	{
		// A recoverable error stops further updates to the current entry, though it stays in
		// items.
		textBuffer = new StringBuffer();
		currentItem = null;
		insideAuthor = false;
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXParseException
	{
		// Rethrowing stops the parse and surfaces the error from parse.
		throw e;
	}

	@Override
	public void ignorableWhitespace(char[] where, int start, int length)
	{
		// Ignore.
	}

	@Override
	public void processingInstruction(String ename, String data)
	{
		// Ignore.
	}

	@Override
	public void skippedEntity(String ename)
	{
		// Guards against calls before startDocument has created the buffer; otherwise the entity
		// reference is kept as text, for example &nbsp;.
		if(textBuffer == null) return;
		textBuffer.append('&');
		textBuffer.append(ename);
		textBuffer.append(';');
	}

	@Override
	public void startDocument()
	{
		items = new ArrayList<FeedItem>();
		textBuffer = new StringBuffer();
		currentItem = null;
		insideAuthor = false;
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes)
	{
		if(localName.equalsIgnoreCase("item") || localName.equalsIgnoreCase("entry"))
		{
			currentItem = new FeedItem();
			items.add(currentItem);
		}
		else if(currentItem != null)
		{
			if(localName.equalsIgnoreCase("link"))
			{
				// Only a link with an href and rel="alternate" is taken here; links with another
				// rel or none are skipped.
				String href = attributes.getValue("href");
				if(href != null)
				{
					String rel = attributes.getValue("rel");
					if(rel != null && rel.equalsIgnoreCase("alternate"))
					{
						currentItem.setLink(href);
					}
				}
			}
			else if(localName.equalsIgnoreCase("author"))
			{
				insideAuthor = true;
			}
			else if(localName.equalsIgnoreCase("category"))
			{
				// Try to handle either RSS or Atom categories.
				String term = attributes.getValue("term");
				// Atom style: term and scheme come from attributes and the category is added at
				// once.
				if(term != null)
				{
					FeedCategory category = new FeedCategory();
					category.setScheme(attributes.getValue("scheme"));
					category.setTerm(term);
					currentItem.getCategories().add(category);
				}
				else
				{
					// If the term wasn't specified, we'll assume the domain is to be used.
					pendingScheme = attributes.getValue("domain");
				}
			}
			else if(uri.equalsIgnoreCase("http://search.yahoo.com/mrss/"))
			{
				// Use the first media thumbnail as the image.
				if(localName.equalsIgnoreCase("thumbnail") && currentItem.getImageUrl() == null)
				{
					// Only the first media RSS thumbnail sets the image, because later ones see a
					// non-null imageUrl; an icon element still replaces it at its end tag.
					currentItem.setImageUrl(attributes.getValue("url"));
				}
			}
		}

		// Text before a child's start tag, such as whitespace, is discarded so only the child's
		// own text is collected.
		if(textBuffer.length() > 0)
		{
			textBuffer = new StringBuffer();
		}
	}

	@Override
	public void startPrefixMapping(String prefix, String uri)
	{
		// Ignore.
	}

	@Override
	public void warning(SAXParseException e)
	{
		// Ignore.
	}
}
