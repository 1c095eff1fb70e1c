/*
 * Holds an ordered list of catalog items with an id index, plus item-count limits, requirement
 * names and string properties, and writes itself and its items out as nested XML. Containers and
 * Items form a tree: Item.addChild sets a container's parent, addItem sets each item's container,
 * and getPath follows these back-links upward. A container is built from SAX attributes,
 * deep-copied from another container, or created from an id alone, which must not be null. Adding
 * an item whose id is already present merges its quantity into the stored item instead of storing
 * a second entry.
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

public class Container
{
	private String id;
	/**
	 * Maps each item id to the same Item objects held in items; addItem, removeItem and clearItems
	 * update both collections together, so an id appears at most once.
	 */
	private Map<String, Item> itemsById;
	private Map<String, String> properties;

	private String name;
	/**
	 * Both limits default to 1 in the id constructor; a maxItems of Integer.MAX_VALUE stands for
	 * "unbounded", which the attribute constructor reads and toXml writes back.
	 */
	private int minItems;
	private int maxItems;
	/**
	 * Keeps insertion order and drops duplicates, so toXml writes requirements in the order they
	 * were first added.
	 */
	private Set<String> requirements;

	private List<Item> items;
	/**
	 * The item that owns this container through Item.addChild, or null for a top-level container;
	 * getPath climbs through it.
	 */
	private Item parent;

	/**
	 * Each item is copied with new Item(item), which copies that item's child containers in turn,
	 * so the whole subtree is duplicated and every copied item points back at this container. The
	 * parent is not copied and stays null until the copy is passed to Item.addChild.
	 */
	public Container(Container source) throws ServiceException
	{
		this(source.getId());

		setName(source.getName());
		setMinItems(source.getMinItems());
		setMaxItems(source.getMaxItems());

		for(String requirement : source.getRequirements())
		{
			addRequirement(requirement);
		}

		// Reads the source's map field directly because no getter returns all the properties.
		for(Map.Entry<String, String> property : source.properties.entrySet())
		{
			setProperty(property.getKey(), property.getValue());
		}

		for(Item item : source.getItems())
		{
			addItem(new Item(item));
		}
	}

	/**
	 * Only id, name, requires, minItems and maxItems are read from the attributes, and a missing
	 * id makes the delegated constructor throw.
	 */
	public Container(Attributes attributes) throws ServiceException
	{
		this(attributes.getValue("id"));

		setName(attributes.getValue("name"));

		String requirements = attributes.getValue("requires");
		if(requirements != null)
		{
			// Splits on commas and trims each piece, so requires="a, b" yields a and b; a piece
			// made only of spaces becomes an empty requirement.
			StringTokenizer tok = new StringTokenizer(requirements, ",");
			while(tok.hasMoreTokens())
			{
				addRequirement(tok.nextToken().trim());
			}
		}

		String min = attributes.getValue("minItems");
		if(min != null)
		{
			try
			{
				// A value that is not an integer, such as "two", leaves the default of 1 in place.
				setMinItems(Integer.parseInt(min));
			}
			catch(NumberFormatException nfe)
			{
				// Use default.
			}
		}

		String max = attributes.getValue("maxItems");
		if(max != null)
		{
			// Matched case-insensitively, so "Unbounded" also maps to Integer.MAX_VALUE.
			if(max.equalsIgnoreCase("unbounded"))
			{
				setMaxItems(Integer.MAX_VALUE);
			}
			else
			{
				try
				{
					setMaxItems(Integer.parseInt(max));
				}
				catch(NumberFormatException nfe)
				{
					// Use default.
				}
			}
		}
	}

	public Container(String id) throws ServiceException
	{
		this.id = id;

		requirements = new LinkedHashSet<String>();
		properties = new HashMap<String, String>();
		items = new ArrayList<Item>();
		itemsById = new HashMap<String, Item>();

		minItems = 1;
		maxItems = 1;

		// The collections and default limits are set before this check, but a null id still aborts
		// construction with ServiceException.
		if(this.id == null)
		{
			throw new ServiceException("The item element must have an id attribute.");
		}
	}

	/**
	 * Returns the item actually held: the argument when its id is new, otherwise the existing
	 * item, whose quantity grows by the argument's. For example, a stored quantity of 2 plus an
	 * added item of quantity 3 leaves one item with quantity 5; the argument's name, tags and
	 * other properties are dropped and its container is not set.
	 */
	public Item addItem(Item item)
	{
		Item existing = itemsById.get(item.getId());
		if(existing == null)
		{
			item.setContainer(this);
			items.add(item);
			itemsById.put(item.getId(), item);
		}
		else
		{
			// Merge the quantity into the item already present with the same ID.
			existing.setQuantity(existing.getQuantity() + item.getQuantity());
			item = existing;
		}

		return item;
	}

	public void clearItems()
	{
		// Back-links are cleared first so detached items no longer report this container or a path
		// through it.
		for(Item item : items)
		{
			item.setContainer(null);
		}
		items.clear();
		itemsById.clear();
	}

	/**
	 * Entries that share an id are merged by addItem, so the result can hold fewer items than the
	 * list, with summed quantities.
	 */
	public void replaceItems(List<Item> entries)
	{
		clearItems();
		for(Item item : entries)
		{
			addItem(item);
		}
	}

	/**
	 * An unknown id leaves the container unchanged.
	 */
	public void removeItem(String id)
	{
		Item item = itemsById.get(id);
		if(item != null)
		{
			item.setContainer(null);
			items.remove(item);
			itemsById.remove(id);
		}
	}

	public void setProperty(String key, String value)
	{
		properties.put(key, value);
	}

	public void setMinItems(int minItems)
	{
		this.minItems = minItems;
	}

	public String getId()
	{
		return id;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Leaves exactly one item, detaching any earlier ones first.
	 */
	public void setSingleItem(Item item)
	{
		clearItems();
		addItem(item);
	}

	public void setMaxItems(int maxItems)
	{
		this.maxItems = maxItems;
	}

	public void addRequirement(String name)
	{
		requirements.add(name);
	}

	public void setParent(Item parent)
	{
		this.parent = parent;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Returns the live set, so changes made through it affect this container and its XML output.
	 */
	public Set<String> getRequirements()
	{
		return requirements;
	}

	public Item getItem(String id)
	{
		return itemsById.get(id);
	}

	public int getMinItems()
	{
		return minItems;
	}

	public String getProperty(String key)
	{
		return properties.get(key);
	}

	public int getMaxItems()
	{
		return maxItems;
	}

	/**
	 * Writes the opening tag, then one prop element per property in HashMap order, which is
	 * unspecified, then each item's XML one tab deeper, then the closing tag. name and requires
	 * are omitted when unset or empty, and limits equal to the default 1 are left out, so an
	 * unnamed container with an unbounded maximum opens as <container id="c"
	 * maxItems="unbounded">.
	 */
	public String toXml(String indentation)
	{
		StringBuffer buffer = new StringBuffer();

		String childIndentation = indentation + "\t";

		buffer.append(indentation);
		buffer.append("<container");

		buffer.append(" id=\"");
		buffer.append(StringUtils.escape(getId()));
		buffer.append("\"");

		if(getName() != null)
		{
			buffer.append(" name=\"");
			buffer.append(StringUtils.escape(getName()));
			buffer.append("\"");
		}

		if(getRequirements().size() > 0)
		{
			buffer.append(" requires=\"");
			boolean first = true;
			for(String requirement : getRequirements())
			{
				if(!first) buffer.append(",");
				first = false;
				buffer.append(StringUtils.escape(requirement));
			}
			buffer.append("\"");
		}

		if(getMinItems() != 1)
		{
			buffer.append(" minItems=\"");
			buffer.append(Integer.toString(minItems));
			buffer.append("\"");
		}

		if(getMaxItems() != 1)
		{
			buffer.append(" maxItems=\"");
			if(getMaxItems() == Integer.MAX_VALUE)
			{
				buffer.append("unbounded");
			}
			else
			{
				buffer.append(Integer.toString(maxItems));
			}
			buffer.append("\"");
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

		for(Item item : getItems())
		{
			buffer.append(item.toXml(childIndentation));
		}

		buffer.append(indentation);
		buffer.append("</container>");
		buffer.append("\n");

		return buffer.toString();
	}

	/**
	 * Counts 1 for any item without a readable quantity; an empty container gives 0, and a sum
	 * past Integer.MAX_VALUE wraps around as int arithmetic does.
	 */
	public int getItemQuantity()
	{
		int totalQuantity = 0;

		for(Item item : items)
		{
			totalQuantity += item.getQuantity();
		}

		return totalQuantity;
	}

	public List<Item> getItems()
	{
		return items;
	}

	/**
	 * Returns null when the container is empty, otherwise the earliest-added item still held.
	 */
	public Item getFirstItem()
	{
		Item item = null;
		if(items.size() > 0) item = items.get(0);

		return item;
	}

	/**
	 * Obtains the summed quantity of the items held in this container.
	 */
	public int getTotalQuantity()
	{
		int quantity = 0;

		for(Item item : getItems())
		{
			quantity += item.getQuantity();
		}

		return quantity;
	}

	public Item getParent()
	{
		return parent;
	}
	
	/**
	 * Joins ids upward with "|": container c under item x in top-level container root gives
	 * "root|x|c", and with no parent the path is the id alone.
	 */
	public String getPath()
	{
		return parent != null ? parent.getPath() + "|" + getId() : getId();
	}

	@Override
	public String toString()
	{
		return toXml("");
	}
}
