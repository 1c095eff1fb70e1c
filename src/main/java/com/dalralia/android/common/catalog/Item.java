/*
 * Represents one catalog entry with an id, optional name, a top flag, a set of tags, string
 * properties and any number of child Containers, forming the other half of the Container and Item
 * tree. The quantity is not a field but the "quantity" property, so it is copied, serialized and
 * merged along with the other properties. Child containers are kept both in insertion order and in
 * a map that holds the first container for each id. getPath walks this tree upward and matches
 * searches it downward.
 */
package com.dalralia.android.common.catalog;

import com.dalralia.android.common.util.StringUtils;
import com.dalralia.android.common.util.ServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.xml.sax.Attributes;

public class Item
{
	private String id;
	private Map<String, String> properties;
	private String name;
	/**
	 * Set from the top attribute and written back as top="1" only when true.
	 */
	private boolean top;
	private Set<String> tags;

	/**
	 * Holds only the first container added for each id, while children keeps every one, duplicates
	 * included.
	 */
	private Map<String, Container> childrenByName;
	private List<Container> children;
	/**
	 * The container holding this item, set by Container.addItem and cleared when that container
	 * drops the item; null for a detached item.
	 */
	private Container container;
	
	/**
	 * Copies tags, every property including quantity, and each child container, which copies its
	 * items in turn. The container back-link is not copied, so the copy stays detached until it is
	 * added to a container.
	 */
	public Item(Item source) throws ServiceException
	{
		this(source.getId());

		setName(source.getName());
		setTop(source.isTop());

		for(String tag : source.getTags())
		{
			addTag(tag);
		}

		for(Map.Entry<String, String> property : source.properties.entrySet())
		{
			setProperty(property.getKey(), property.getValue());
		}

		for(Container child : source.getChildren())
		{
			addChild(new Container(child));
		}
	}

	public Item(Attributes attributes) throws ServiceException
	{
		this(attributes.getValue("id"));

		setName(attributes.getValue("name"));

		String top = attributes.getValue("top");
		// Any value other than exactly "0" counts as true, so top="1" and top="false" both set the
		// flag, while an absent attribute leaves it false.
		setTop(top != null && !top.equals("0"));

		String tags = attributes.getValue("tags");

		if(tags != null)
		{
			// Comma-separated with each piece trimmed, as for container requirements.
			StringTokenizer tok = new StringTokenizer(tags, ",");
			while(tok.hasMoreTokens())
			{
				addTag(tok.nextToken().trim());
			}
		}

	}

	/**
	 * The collections are created before the null check, which throws ServiceException so no
	 * object is returned.
	 */
	public Item(String id) throws ServiceException
	{
		this.id = id;

		tags = new LinkedHashSet<String>();
		properties = new HashMap<String, String>();
		children = new ArrayList<Container>();
		childrenByName = new HashMap<String, Container>();

		if(this.id == null)
		{
			throw new ServiceException("The item element must have an id attribute.");
		}
	}

	/**
	 * The container's parent is set and it is appended even when another child has the same id;
	 * getChildByName keeps returning the earlier one.
	 */
	public void addChild(Container child)
	{
		child.setParent(this);
		children.add(child);

		Container existingContainer = childrenByName.get(child.getId());
		if(existingContainer == null)
		{
			childrenByName.put(child.getId(), child);
		}
	}

	public void addTag(String flag)
	{
		tags.add(flag);
	}

	/**
	 * Clears each child's parent link before emptying both collections.
	 */
	public void clearChildren()
	{
		for(Container child : children)
		{
			child.setParent(null);
		}
		children.clear();
		childrenByName.clear();
	}

	/**
	 * Every plain tag must be present and every tag prefixed with ! must be absent, and the first
	 * failure ends the loop. With tags {a, b}, [a, !c] matches, [!b] does not, and an empty list
	 * always matches; "! c" is trimmed after the ! and means c must be absent.
	 */
	public boolean matchesTags(Iterable<String> requiredTags)
	{
		boolean matches = true;

		for(String tag : requiredTags)
		{
			tag = tag.trim();

			if(tag.startsWith("!"))
			{
				tag = tag.substring(1).trim();
				if(tags.contains(tag))
				{
					matches = false;
					break;
				}
			}
			else if(!tags.contains(tag))
			{
				matches = false;
				break;
			}
		}

		return matches;
	}

	public void setContainer(Container container)
	{
		this.container = container;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setTop(boolean top)
	{
		this.top = top;
	}

	/**
	 * Checks whether this item or any item below it, searched recursively, has one of the
	 * specified IDs.
	 */
	public boolean matches(List<String> ids)
	{
		boolean matches = false;

		// Checks this item's own id before descending, then searches child containers depth-first
		// in order and stops at the first match; an empty list never matches.
		if(ids.contains(id))
		{
			matches = true;
		}
		else
		{
			// Loop over all the children containers and their items and see if they match.
			childContainerLoop:
			for(Container container : getChildren())
			{
				for(Item item : container.getItems())
				{
					if(item.matches(ids))
					{
						matches = true;
						break childContainerLoop;
					}
				}
			}
		}

		return matches;
	}

	/**
	 * Attempts to obtain a property, returning the default value if the requested property isn't
	 * used by the entry.
	 */
	public String getPropertyOr(String key, String defaultValue)
	{
		String value = properties.get(key);
		if(value == null) value = defaultValue;
		return value;
	}

	public void setQuantity(int quantity)
	{
		// Stored as a decimal string, so the quantity is written out as a prop element and read
		// back by getQuantity.
		setProperty("quantity", Integer.toString(quantity));
	}

	public String getId()
	{
		return id;
	}

	public void setProperty(String key, String value)
	{
		properties.put(key, value);
	}

	/**
	 * Returns the first child container added with this id, or null.
	 */
	public Container getChildByName(String name)
	{
		return childrenByName.get(name);
	}

	public String getName()
	{
		return name;
	}

	public String getProperty(String key)
	{
		return properties.get(key);
	}

	public Set<String> getTags()
	{
		return tags;
	}

	public boolean isTop()
	{
		return top;
	}

	/**
	 * Writes id, then name and tags when set, and top="1" only when true, then one prop element
	 * per property in unspecified HashMap order, then each child container one tab deeper.
	 */
	public String toXml(String indentation)
	{
		StringBuffer buffer = new StringBuffer();

		String childIndentation = indentation + "\t";

		buffer.append(indentation);
		buffer.append("<item");

		buffer.append(" id=\"");
		buffer.append(StringUtils.escape(getId()));
		buffer.append("\"");

		if(getName() != null)
		{
			buffer.append(" name=\"");
			buffer.append(StringUtils.escape(getName()));
			buffer.append("\"");
		}

		if(getTags().size() > 0)
		{
			buffer.append(" tags=\"");
			boolean first = true;
			for(String flag : getTags())
			{
				if(!first) buffer.append(",");
				first = false;
				buffer.append(StringUtils.escape(flag));
			}
			buffer.append("\"");
		}

		if(isTop())
		{
			buffer.append(" top=\"1\"");
		}

		buffer.append(">");
		buffer.append("\n");

		for(Map.Entry<String, String> property : properties.entrySet())
		{
			String key = property.getKey();
			String value = property.getValue();

			buffer.append(childIndentation);
			buffer.append("<prop key=\"");
			buffer.append(StringUtils.escape(key));
			buffer.append("\">");
			buffer.append(StringUtils.escape(value));
			buffer.append("</prop>");
			buffer.append("\n");
		}

		for(Container container : getChildren())
		{
			buffer.append(container.toXml(childIndentation));
		}

		buffer.append(indentation);
		buffer.append("</item>");
		buffer.append("\n");

		return buffer.toString();
	}

	/**
	 * Obtains all of the child containers associated with this item. There may be multiple
	 * children in the list with the same ID.
	 */
	public List<Container> getChildren()
	{
		return children;
	}

	/**
	 * Obtains the container to which this entry belongs, which may be null.
	 */
	public Container getContainer()
	{
		return container;
	}
	
	public String getPath()
	{
		// Continues the path through the holding container, which climbs to its parent item in
		// turn; a detached item's path is its id alone.
		return container != null ? container.getPath() + "|" + getId() : getId();
	}

	/**
	 * Obtains a quantity of the entry.
	 */
	public int getQuantity()
	{
		// Defaults to 1 when the quantity property is absent or not an integer, so "abc" gives 1
		// while "0" gives 0.
		int quantity = 1;

		String quantityString = getProperty("quantity");
		if(quantityString != null)
		{
			try
			{
				quantity = Integer.parseInt(quantityString);
			}
			catch(NumberFormatException nfe)
			{
				// Use default.
			}
		}

		return quantity;
	}

	@Override
	public String toString()
	{
		return toXml("");
	}
}
