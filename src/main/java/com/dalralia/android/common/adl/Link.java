/*
 * Holds a title, type, url and target, built from attributes or parsed from delimited text.
 */
package com.dalralia.android.common.adl;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

public class Link {

	private String title;
	private String type;
	private String url;
	private String target;

	public Link(String title, String type, String url, String target) {
		this.title = title;
		this.type = type;
		this.url = url;
		this.target = target;
	}

	public Link(Attributes atts) {
		title = atts.getValue("title");
		type = atts.getValue("type");
		url = atts.getValue("url");
		target = atts.getValue("target");
	}

	/**
	 * Each record needs at least three fields (title, url, target); shorter records are skipped
	 * and extras ignored, and every parsed link gets type web. Separator strings act as character
	 * sets and empty tokens vanish, so with ";" and "," the text "a,b,c;d,e" gives one link. Null
	 * or empty text returns an empty list.
	 */
	public static List<Link> parseLinks(String links, String recordSeparator, String fieldSeparator) {

		List<Link> links2 = new ArrayList<Link>();

		if (links != null && !links.equals("")) {
			StringTokenizer st = new StringTokenizer(links, recordSeparator);
			while (st.hasMoreTokens()) {
				String record = st.nextToken();
				StringTokenizer st2 = new StringTokenizer(record, fieldSeparator);

				if (st2.hasMoreTokens()) {
					String title = st2.nextToken();
					if (st2.hasMoreTokens()) {
						String url = st2.nextToken();
						if (st2.hasMoreTokens()) {
							String target = st2.nextToken();
							links2.add(new Link(title, "web", url, target));
						}
					}
				}
			}
		}
		return links2;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getTarget() {
		return target;
	}
}
