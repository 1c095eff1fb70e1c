/*
 * Builds detached copies of catalog objects. copyItem copies an item's id, name and sku property,
 * and uses copyContainer for each child container, whose items are copied with Item's copy
 * constructor. newConfigWithItem places such a copy as the only top item of a fresh spec. Any
 * ServiceException is rethrown unchecked.
 */
package com.dalralia.android.common.catalog;

import com.dalralia.android.common.util.ServiceException;

public abstract class SpecCopier {
	public static Item copyItem(Item src) {
		try {
			Item tgt = new Item(src.getId());
			tgt.setName(src.getName());
			
			String sku = src.getProperty("sku");
			if(sku != null) {
				tgt.setProperty("sku", sku);
			}
			
			for(Container child : src.getChildren()) {
				tgt.addChild(SpecCopier.copyContainer(child));
			}
			
			return tgt;
		} catch(ServiceException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static Container copyContainer(Container src) {
		try {
			Container tgt = new Container(src.getId());
			tgt.setName(src.getName());
			for(Item item : src.getItems()) {
				tgt.addItem(new Item(item));
			}
			
			return tgt;
		} catch(ServiceException e) {
			throw new RuntimeException(e);
		}
	}
	
	public static ConfigSpec newConfigWithItem(ConfigSpec spec, Item topItem) {
		try {
			// The new spec keeps the source version but takes none of its props or items.
			ConfigSpec config = new ConfigSpec(spec.getVersion(), "New Config");
			topItem = SpecCopier.copyItem(topItem);
			// The flag is set on the copy, leaving the caller's item unchanged.
			topItem.setTop(true);
			config.addItem(topItem);
			return config;
		} catch(ServiceException e) {
			throw new RuntimeException(e);
		}
	}
}
