/*
 * Holds 30 int constants whose values are exactly 0x7F0E0000 through 0x7F0E001D, with no gaps or
 * repeats. The values follow the alphabetical order of the names, but the declarations appear in a
 * different order. Like the layout ids, these are compile-time constants, so they are copied into
 * readers when those are compiled.
 */
package com.dalralia.android.common;

/**
 * ******* AUTO-GENERATED FILE. DO NOT MODIFY. ********
 */
public final class ListLayoutResourceIds {
	
	/**
	 * home is 0x11, the eighteenth name alphabetically, so although it is declared first it is not
	 * the smallest value; adl_screen_list at 0x7F0E0000 is.
	 */
	public static final int home                              = 0x7F0E0011;
	public static final int dashboard                         = 0x7F0E0009;
	public static final int datatable_list                    = 0x7F0E000A;
	public static final int binder_list                       = 0x7F0E0001;
	public static final int dynlist_list                      = 0x7F0E000E;
	public static final int drupal_node_list                  = 0x7F0E000C;
	public static final int collab_list                       = 0x7F0E0006;
	public static final int build_config_list                 = 0x7F0E0003;
	public static final int external_pick_list                = 0x7F0E0010;
	public static final int message_plugin_list               = 0x7F0E0014;
	public static final int search_plugin                     = 0x7F0E0018;
	public static final int tree_plugin                       = 0x7F0E001B;
	
	public static final int adl_screen_list                   = 0x7F0E0000;
	
	public static final int rss_feed_list                     = 0x7F0E0016;
	
	public static final int set_applet                        = 0x7F0E001A;
	
	public static final int set_account_app                   = 0x7F0E0019;

	public static final int edit_config                       = 0x7F0E000F;
	
	/**
	 * In value, list_item_build_config (0x12) and list_item_choose_top_item (0x13) sit between
	 * home (0x11) and message_plugin_list (0x14), even though they are declared far from both.
	 */
	public static final int list_item_build_config            = 0x7F0E0012;
	
	public static final int datatable_list_item               = 0x7F0E000B;
	
	public static final int collab_list_item                  = 0x7F0E0007;
	
	public static final int collab_attachment                 = 0x7F0E0005;
	
	public static final int collab_view_content               = 0x7F0E0008;
	
	public static final int build_config_options_list         = 0x7F0E0004;
	
	public static final int binder_list_item                  = 0x7F0E0002;
	
	public static final int drupal_node_list_item             = 0x7F0E000D;
	
	public static final int message_plugin_list_item          = 0x7F0E0015;
	
	public static final int rss_feed_list_item                = 0x7F0E0017;
	
	/**
	 * web and web_auth sort last, so they take the two largest values, 0x1C and 0x1D.
	 */
	public static final int web                               = 0x7F0E001C;
	
	public static final int web_auth                          = 0x7F0E001D;

	public static final int list_item_choose_top_item         = 0x7F0E0013;
}
