/*
 * Lazily creates one shared factory that builds list configs from a layout name. createConfig
 * starts from the defaults with the icon cleared. It then matches the name case-insensitively:
 * "iconTitleLayout" and "dateTitleLayout" change the row layout, the latter with a short date
 * format, and "notificationLayout" sets an icon. A null or unknown name keeps the defaults.
 */
package com.dalralia.android.common.adl.ui.rss;

import com.dalralia.android.common.DrawableIds;
import com.dalralia.android.common.LayoutResourceIds;

import java.text.SimpleDateFormat;

public class RssListConfigFactory {
		private static RssListConfigFactory instance;
		  
		public static RssListConfigFactory getInstance() {
			if (instance == null) {
				instance = new RssListConfigFactory();
			}
			return instance;
		}
		  
		/**
		 * Creates the base config that createConfig then adjusts.
		 */
		public RssListConfig newConfig() {
			return new RssListConfig();
		}
		
		public RssListConfig createConfig(String rssType, String layout) {
			RssListConfig config = newConfig();
			// Clearing the icon lets the adapter hide image slots unless a layout sets one back or
			// an item has an image.
			config.setIconResId(0);
			if (layout != null) {
				if (layout.equalsIgnoreCase("iconTitleLayout")) {
					config.setItemLayout(LayoutResourceIds.list_item_rss_icon_title);
				} else if (layout.equalsIgnoreCase("dateTitleLayout")) {
					config.setItemLayout(LayoutResourceIds.list_item_rss_date_title);
					config.setDateFormat(new SimpleDateFormat("MM/dd/yyyy"));
				} else if (layout.equalsIgnoreCase("notificationLayout")) {
					config.setIconResId(DrawableIds.bluenotification);
				}
			}
			return config;
		}
}
