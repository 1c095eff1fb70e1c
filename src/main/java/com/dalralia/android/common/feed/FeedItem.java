/*
 * Holds the fields of one parsed feed entry, as filled in by XmlFeedParser, with helpers that pick
 * category terms by scheme.
 */
package com.dalralia.android.common.feed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FeedItem
{
	/**
	 * Created with the object and returned live by getCategories, which is how the parser adds
	 * categories.
	 */
	private List<FeedCategory> categories = new ArrayList<FeedCategory>();
	private String description;
	private Date createdDate;
	private Date publishedDate;
	private String author;
	private String title;
	private String link;
	private String id;
	private String imageUrl;
	
	/**
	 * The raw trimmed date text, kept even when parsing it into publishedDate fails.
	 */
	private String publishedText;

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setPublishedDate(Date publishedDate)
	{
		this.publishedDate = publishedDate;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setCreatedDate(Date createdDate)
	{
		this.createdDate = createdDate;
	}

	public Date getPublishedDate()
	{
		return publishedDate;
	}

	public void setPublishedText(String publishedText)
	{
		this.publishedText = publishedText;
	}

	public String getPublishedText()
	{
		return publishedText;
	}

	public void setLink(String link)
	{
		this.link = link;
	}

	public Date getCreatedDate()
	{
		return createdDate;
	}

	public void setAuthor(String author)
	{
		this.author = author;
	}

	public String getLink()
	{
		return link;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getAuthor()
	{
		return author;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public String getDescription()
	{
		return description;
	}

	/**
	 * A null scheme matches only categories with no scheme, and a non-null scheme must equal the
	 * category's scheme exactly. Terms come back in category order, and the list is empty rather
	 * than null when nothing matches; categories (tag, x) and (null, y) give [x] for "tag" and [y]
	 * for null.
	 */
	public List<String> getTermsByScheme(String scheme)
	{
		List<String> terms = new ArrayList<String>();

		for(FeedCategory category : getCategories())
		{
			if(scheme == null && category.getScheme() == null)
			{
				terms.add(category.getTerm());
			}
			else if(scheme != null && category.getScheme() != null && scheme.equals(category.getScheme()))
			{
				terms.add(category.getTerm());
			}
		}

		return terms;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	/**
	 * Returns null when no category has the scheme.
	 */
	public String getFirstTermByScheme(String scheme)
	{
		String term = null;
		List<String> terms = getTermsByScheme(scheme);

		if(terms.size() > 0) term = terms.get(0);

		return term;
	}

	public List<FeedCategory> getCategories()
	{
		return categories;
	}
}
