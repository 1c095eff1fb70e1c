/*
 * Holds a versioned, named spec made of a string property map and an ordered list of items, with
 * an id index for lookup. Items are added through addItem, which keeps the list and the index
 * together. Lookup, tag and selection searches walk the list. resolvePath walks down from the spec
 * through items and containers by ids separated by '|'. toXml writes the props and then each item
 * back out as a spec element.
 */
package com.dalralia.android.common.catalog;

import com.dalralia.android.common.util.ServiceException;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

public class ConfigSpec {
	private String version;
	private String name;
	private Map<String,String> props;
	private List<Item> items;
	/**
	 * Holds the first item added for each id; the list may also hold later items with the same id.
	 */
	private Map<String,Item> itemsByName;
	
	/**
	 * The fields are set before the checks, but a missing version or name throws, so construction
	 * fails unless both are given.
	 */
	public ConfigSpec(String version, String name) throws ServiceException {
		this.version = version;
		this.name = name;
		
		this.items = new ArrayList<Item>();
		this.itemsByName = new HashMap<String,Item>();
		this.props = new HashMap<String,String>();
		
		if(version == null) {
			throw new ServiceException("The spec element must have a version attribute.");
		}
		
		if(name == null) {
			throw new ServiceException("The spec element must have a name attribute.");
		}
	}
	
	/**
	 * Reads the version and name attributes of a spec element; an absent attribute comes back as
	 * null and fails the checks above.
	 */
	public ConfigSpec(Attributes attrs) throws ServiceException {
		this(attrs.getValue("version"),
			 attrs.getValue("name"));
	}
	
	public String getVersion() {
		return version;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public String getProp(String key) {
		return props.get(key);
	}
	
	public String getPropOrDefault(String key, String dflt) {
		String val = props.get(key);
		return val != null ? val : dflt;
	}
	
	/**
	 * Returns the live list, so callers that modify it bypass the id index that addItem and
	 * removeItem keep.
	 */
	public List<Item> getItems() {
		return items;
	}
	
	/**
	 * Builds a new list of the items flagged top, in list order; SpecCopier.newConfigWithItem sets
	 * this flag.
	 */
	public List<Item> getSelectedItems() {
		List<Item> selected = new ArrayList<Item>();
		for(Item item : this.getItems()) {
			if(item.isTop()) {
				selected.add(item);
			}
		}
		
		return selected;
	}
	
	public void clearItems() {
		// Replaces both collections rather than clearing them, so a list obtained earlier from
		// getItems keeps its old contents; props are left untouched.
		this.items = new ArrayList<Item>();
		this.itemsByName = new HashMap<String,Item>();
	}
	
	public void addItem(Item item) {
		this.items.add(item);
		// Items held directly by the spec get a null container.
		item.setContainer(null);
		
		// A duplicate id still joins the list above, but the index keeps pointing at the first
		// item with that id.
		if(this.itemsByName.get(item.getId()) != null) {
			return;
		}
		
		this.itemsByName.put(item.getId(), item);
	}
	
	public void removeItem(String id) {
		// Looks the item up through the index, so an unknown id changes nothing.
		Item item = this.getItem(id);
		if(item != null) {
			this.items.remove(item);
			this.itemsByName.remove(id);
		}
	}
	
	public boolean hasMatchingItem(List<String> sels) {
		for(Item item : this.getItems()) {
			if(item.matches(sels)) {
				return true;
			}
		}
		
		return false;
	}

	public Item getItem(String id) {
		return this.itemsByName.get(id);
	}
	
	public List<Item> findItems(Iterable<String> tags) {
		List<Item> found = new ArrayList<Item>();
		for(Item item : this.items) {
			if(item.matchesTags(tags)) {
				found.add(item);
			}
		}
		
		return found;
	}
	
	/**
	 * Consumes one id per '|'-separated token: the spec resolves it with getItem, an item with
	 * getChildByName and a container with getItem. For "a|b" the spec's item a is found, then a's
	 * child b is returned. A null step ends the walk and returns null, and an empty path returns
	 * the spec itself. An object of any other type stays unchanged while the remaining tokens are
	 * consumed.
	 */
	public Object resolvePath(String path) {
		Object rsrc = this;
		StringTokenizer st = new StringTokenizer(path, "|");
		while(rsrc != null && st.hasMoreTokens()) {
			String id = st.nextToken();
			if(rsrc instanceof ConfigSpec) {
				rsrc = ((ConfigSpec)rsrc).getItem(id);
				continue;
			}
			
			if(rsrc instanceof Item) {
				rsrc = ((Item)rsrc).getChildByName(id);
				continue;
			}
			
			if(rsrc instanceof Container) {
				rsrc = ((Container)rsrc).getItem(id);
				continue;
			}
		}
		return rsrc;
	}	
	
	public void putProp(String key, String val) {
		this.props.put(key, val);
	}
	
	public String toXml(String tabs) {
		StringBuffer sb = new StringBuffer();
		// Each nested level adds one tab to the given prefix, and attribute and prop values pass
		// through StringUtils.escape.
		String indent = tabs + "\t";
		sb.append(tabs)
		  .append("<spec")
		  .append(" version=\"")
		  .append(StringUtils.escape(this.getVersion()))
		  .append("\"")
		  .append(" name=\"")
		  .append(StringUtils.escape(this.getName()))
		  .append("\">\n");
		
		// Props come from a HashMap, so they are written in no fixed order.
		for(Map.Entry<String,String> e : this.props.entrySet()) {
			String key = e.getKey();
			String val = e.getValue();
			sb.append(indent)
			  .append("<prop key=\"")
			  .append(StringUtils.escape(key))
			  .append("\">")
			  .append(StringUtils.escape(val))
			  .append("</prop>\n");
		}
		
		for(Item item : this.getItems()) {
			sb.append(item.toXml(indent));
		}
		
		sb.append(tabs)
		  .append("</spec>\n");
		
		return sb.toString();
	}
	
	@Override
	public String toString() {
		return this.toXml("");
	}
}
