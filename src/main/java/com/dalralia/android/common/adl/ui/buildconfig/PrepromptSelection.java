/*
 * Splits a list of available items into a preprompt item, the remaining items, and named groups of
 * tag pairs for it. The constructor must find the preprompt item first, because filtering and
 * grouping both read that field. The preprompt item is the first item with child containers and a
 * "preprompt" property of "1" or "2". Groups are built only when one exists, one per child
 * container and named after it.
 */
package com.dalralia.android.common.adl.ui.buildconfig;

import com.dalralia.android.common.catalog.Container;
import com.dalralia.android.common.catalog.Item;
import com.dalralia.android.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PrepromptSelection {
	
	private Item prepromptItem;
	private List<Item> items;
	private List<TagPairList> groups;
	
	public PrepromptSelection(List<Item> availableItems) {
		this.prepromptItem = findPrepromptItem(availableItems);
		this.items = filterOutPreprompt(availableItems);
		this.groups = buildGroups(availableItems);
	}
	
	private Item findPrepromptItem(List<Item> availableItems) {
		for (Item item : availableItems) {
			// The item must have choices and be a preprompt item
			String prepromptId = item.getProperty("preprompt");
			
			if (item.getChildren().size() > 0 && prepromptId != null && (prepromptId.equals("1") || prepromptId.equals("2"))) {
				return item;
			}
		}
		
		return null;
	}
	
	/**
	 * Removes by id, so any item sharing the preprompt item's id is dropped too.
	 */
	private List<Item> filterOutPreprompt(List<Item> availableItems) {
		List<Item> filteredItems = new ArrayList<Item>();
		for (Item item : availableItems) {
			if (prepromptItem != null && item.getId().equals(prepromptItem.getId())) {
				// Don't add this item
			} else {
				filteredItems.add(item);
			}
		}
		
		return filteredItems;
	}

	private List<TagPairList> buildGroups(List<Item> availableItems) {
		List<TagPairList> filteredGroups = new ArrayList<TagPairList>();
		
		if (prepromptItem != null) {
			for (Container choiceContainer : prepromptItem.getChildren()) {
				// Get the preprompt catalog property in the requirements list.
				String prop = StringUtils.join(choiceContainer.getRequirements(), ',');
				TagPairList p = new TagPairList(choiceContainer.getName());
				
				
				// Walks the full input list, preprompt item included, and keeps only values that
				// split into exactly two parts, such as "key|label".
				for (Item item : availableItems) {
					String propVal = item.getProperty(prop);
					if ((null != propVal) && !propVal.equals("")) {
						List<String> entry = StringUtils.split(propVal, '|', true);
						if (null != entry && entry.size() == 2) {
							p.addPair(entry.get(0), entry.get(1));
						}
					}
				}
				
				filteredGroups.add(p);
			}
		}
		
		return filteredGroups;
	}
	
	public List<Item> getItems() {
		return items;
	}
	
	public List<TagPairList> getGroups() {
		return groups;
	}
	
	public String getPreprompt() {
		// Reports "0" when no preprompt item was found.
		return (null != prepromptItem) ? prepromptItem.getPropertyOr("preprompt", "0") : "0";
	}
}
