/*
 * Holds int constants, one per layout name, with no methods or state, so callers read a field to
 * get its id. The values share the high half 0x7F03, and the low half counts up by one from 0x0000
 * to 0x009E in the alphabetical order of the names. That gives 159 distinct values with no gaps.
 * Each field is a static final int set from a constant expression, so the Java compiler copies its
 * value into every class that reads it. A changed value therefore only reaches those callers once
 * they are recompiled.
 */
package com.dalralia.android.common;

/**
 * ******* AUTO-GENERATED FILE. DO NOT MODIFY. ********
 */
public final class LayoutResourceIds {
	
	/**
	 * The first value is the base 0x7F030000, and every later field is the one before plus one. A
	 * field's low half is therefore its zero-based position in this list; for example,
	 * abc_action_mode_bar at 0x7F030005 is the sixth entry.
	 */
	public static final int abc_action_bar_title_item                 = 0x7F030000;
	public static final int abc_action_bar_up_container               = 0x7F030001;
	public static final int abc_action_bar_view_list_nav_layout       = 0x7F030002;
	public static final int abc_action_menu_item_layout               = 0x7F030003;
	public static final int abc_action_menu_layout                    = 0x7F030004;
	public static final int abc_action_mode_bar                       = 0x7F030005;
	public static final int abc_action_mode_close_item_material       = 0x7F030006;
	public static final int abc_activity_chooser_view                 = 0x7F030007;
	public static final int abc_activity_chooser_view_list_item       = 0x7F030008;
	public static final int abc_alert_dialog_material                 = 0x7F030009;
	public static final int abc_dialog_title_material                 = 0x7F03000A;
	public static final int abc_expanded_menu_layout                  = 0x7F03000B;
	public static final int abc_list_menu_item_checkbox               = 0x7F03000C;
	public static final int abc_list_menu_item_icon                   = 0x7F03000D;
	public static final int abc_list_menu_item_layout                 = 0x7F03000E;
	public static final int abc_list_menu_item_radio                  = 0x7F03000F;
	public static final int abc_popup_menu_item_layout                = 0x7F030010;
	public static final int abc_screen_content_include                = 0x7F030011;
	public static final int abc_screen_simple                         = 0x7F030012;
	public static final int abc_screen_simple_overlay_action_mode     = 0x7F030013;
	public static final int abc_screen_toolbar                        = 0x7F030014;
	public static final int abc_search_dropdown_item_icons_2line      = 0x7F030015;
	public static final int abc_search_view                           = 0x7F030016;
	public static final int abc_select_dialog_material                = 0x7F030017;
	public static final int abc_simple_dropdown_hint                  = 0x7F030018;
	/**
	 * The abc_ names sort before adl_, so that block fills 0x0000 through 0x0018, the first 25
	 * values, and adl_screen_carousel continues at 0x0019.
	 */
	public static final int adl_screen_carousel                       = 0x7F030019;
	public static final int adl_screen_grid                           = 0x7F03001A;
	public static final int adl_screen_list                           = 0x7F03001B;
	public static final int appletselector                            = 0x7F03001C;
	public static final int autoform                                  = 0x7F03001D;
	public static final int base_form                                 = 0x7F03001E;
	public static final int binder_list                               = 0x7F03001F;
	/**
	 * The build_config_ entries take 13 consecutive values from 0x0020 to 0x002C. Where one name
	 * extends another, the shorter sorts first: build_config_text_container_item is 0x0029 and
	 * build_config_text_container_item_line is 0x002A, both ahead of build_config_text_item at
	 * 0x002B.
	 */
	public static final int build_config_edit_text_item               = 0x7F030020;
	public static final int build_config_list                         = 0x7F030021;
	public static final int build_config_option_dialog                = 0x7F030022;
	public static final int build_config_option_list                  = 0x7F030023;
	public static final int build_config_quote                        = 0x7F030024;
	public static final int build_config_quote_config_summary         = 0x7F030025;
	public static final int build_config_quote_item                   = 0x7F030026;
	public static final int build_config_save_dialog                  = 0x7F030027;
	public static final int build_config_text_container               = 0x7F030028;
	public static final int build_config_text_container_item          = 0x7F030029;
	public static final int build_config_text_container_item_line     = 0x7F03002A;
	public static final int build_config_text_item                    = 0x7F03002B;
	public static final int build_config_top_item_info                = 0x7F03002C;
	public static final int button_picklist                           = 0x7F03002D;
	public static final int camera                                    = 0x7F03002E;
	public static final int choose_top_item_list                      = 0x7F03002F;
	/**
	 * The collab_ entries run from 0x0030 to 0x0037, eight values, ordered by the text after the
	 * prefix.
	 */
	public static final int collab_add_comment                        = 0x7F030030;
	public static final int collab_add_discussion                     = 0x7F030031;
	public static final int collab_add_document                       = 0x7F030032;
	public static final int collab_download_pinned                    = 0x7F030033;
	public static final int collab_list                               = 0x7F030034;
	public static final int collab_list_comments                      = 0x7F030035;
	public static final int collab_search                             = 0x7F030036;
	public static final int collab_view_content                       = 0x7F030037;
	public static final int container_item_filter                     = 0x7F030038;
	public static final int container_item_picker                     = 0x7F030039;
	/**
	 * dashboard is 0x7F03003A here but 0x7F0E0009 in ListLayoutResourceIds. The same name in the
	 * two classes does not give the same value, so the class a caller names decides which id it
	 * gets.
	 */
	public static final int dashboard                                 = 0x7F03003A;
	public static final int data_sheets                               = 0x7F03003B;
	/**
	 * The five datatable_ entries take 0x003C through 0x0040, and the low half rolls from 0x3F to
	 * 0x40 with no gap between datatable_update and datatable_view.
	 */
	public static final int datatable_list                            = 0x7F03003C;
	public static final int datatable_list_item                       = 0x7F03003D;
	public static final int datatable_search                          = 0x7F03003E;
	public static final int datatable_update                          = 0x7F03003F;
	public static final int datatable_view                            = 0x7F030040;
	public static final int download_file                             = 0x7F030041;
	public static final int download_image                            = 0x7F030042;
	public static final int download_text                             = 0x7F030043;
	public static final int drupal_node_list                          = 0x7F030044;
	public static final int drupal_top_content                        = 0x7F030045;
	public static final int dynlist_list                              = 0x7F030046;
	/**
	 * The seven edit_ entries occupy 0x0047 to 0x004D; edit_license_code_dialog follows
	 * edit_license because it extends that name.
	 */
	public static final int edit_account                              = 0x7F030047;
	public static final int edit_config                               = 0x7F030048;
	public static final int edit_container                            = 0x7F030049;
	public static final int edit_credentials                          = 0x7F03004A;
	public static final int edit_license                              = 0x7F03004B;
	public static final int edit_license_code_dialog                  = 0x7F03004C;
	public static final int edit_settings                             = 0x7F03004D;
	public static final int error                                     = 0x7F03004E;
	public static final int external_pick_list                        = 0x7F03004F;
	public static final int grid_icon                                 = 0x7F030050;
	/**
	 * home is 0x7F030051, 81 past the base, while the field of the same name in
	 * ListLayoutResourceIds is 0x7F0E0011.
	 */
	public static final int home                                      = 0x7F030051;
	public static final int home_content_grid                         = 0x7F030052;
	public static final int http_authentication                       = 0x7F030053;
	/**
	 * The input_ entries span 0x0054 to 0x005A; input_base_one_col precedes input_base_two_cols
	 * because "o" sorts before "t".
	 */
	public static final int input_base_one_col                        = 0x7F030054;
	public static final int input_base_two_cols                       = 0x7F030055;
	public static final int input_header1                             = 0x7F030056;
	public static final int input_header2                             = 0x7F030057;
	public static final int input_image                               = 0x7F030058;
	public static final int input_info                                = 0x7F030059;
	public static final int input_sectionheader                       = 0x7F03005A;
	public static final int intro_image                               = 0x7F03005B;
	public static final int intro_web                                 = 0x7F03005C;
	public static final int kb_post                                   = 0x7F03005D;
	/**
	 * The list_item_ entries form the longest run, 26 values from 0x005E to 0x0077. A list_item_
	 * field here and a similarly named field in ListLayoutResourceIds hold different values; for
	 * example, list_item_build_config is 0x7F030061 here but 0x7F0E0012 there.
	 */
	public static final int list_item_adl_screen                      = 0x7F03005E;
	public static final int list_item_applet                          = 0x7F03005F;
	public static final int list_item_binder                          = 0x7F030060;
	public static final int list_item_build_config                    = 0x7F030061;
	public static final int list_item_build_config_option             = 0x7F030062;
	public static final int list_item_carousel                        = 0x7F030063;
	public static final int list_item_checked                         = 0x7F030064;
	public static final int list_item_collab_attachment               = 0x7F030065;
	public static final int list_item_collab_comment                  = 0x7F030066;
	public static final int list_item_collab_content                  = 0x7F030067;
	public static final int list_item_collab_download                 = 0x7F030068;
	public static final int list_item_container_item                  = 0x7F030069;
	public static final int list_item_download_text                   = 0x7F03006A;
	public static final int list_item_drupal_node                     = 0x7F03006B;
	public static final int list_item_dynlist                         = 0x7F03006C;
	public static final int list_item_message_plugin                  = 0x7F03006D;
	public static final int list_item_product                         = 0x7F03006E;
	public static final int list_item_rss                             = 0x7F03006F;
	public static final int list_item_rss_category                    = 0x7F030070;
	public static final int list_item_rss_date_title                  = 0x7F030071;
	public static final int list_item_rss_icon_title                  = 0x7F030072;
	public static final int list_item_rss_show_more                   = 0x7F030073;
	public static final int list_item_search_plugin                   = 0x7F030074;
	public static final int list_item_setting                         = 0x7F030075;
	public static final int list_item_slide                           = 0x7F030076;
	public static final int list_item_tree_plugin                     = 0x7F030077;
	public static final int message_plugin_info                       = 0x7F030078;
	public static final int message_plugin_list                       = 0x7F030079;
	/**
	 * The notification_ entries run from 0x007A to 0x0081. Across the step from 0x7F03007F to
	 * 0x7F030080 the values still rise by exactly one.
	 */
	public static final int notification_media_action                 = 0x7F03007A;
	public static final int notification_media_cancel_action          = 0x7F03007B;
	public static final int notification_template_big_media           = 0x7F03007C;
	public static final int notification_template_big_media_narrow    = 0x7F03007D;
	public static final int notification_template_lines               = 0x7F03007E;
	public static final int notification_template_media               = 0x7F03007F;
	public static final int notification_template_part_chronometer    = 0x7F030080;
	public static final int notification_template_part_time           = 0x7F030081;
	public static final int play_game_question                        = 0x7F030082;
	public static final int post_community                            = 0x7F030083;
	/**
	 * The wider spacing before the equals sign does not change the sequence; product_details still
	 * takes 0x0084, one past post_community.
	 */
	public static final int product_details                           = 0x7F030084;
	public static final int rate_drupal_node                          = 0x7F030085;
	public static final int rss_feed_item                             = 0x7F030086;
	public static final int rss_feed_list                             = 0x7F030087;
	public static final int search_plugin_list                        = 0x7F030088;
	public static final int search_result_bar                         = 0x7F030089;
	public static final int search_web                                = 0x7F03008A;
	/**
	 * The three select_dialog_ entries take 0x008B to 0x008D, ordered item, multichoice,
	 * singlechoice.
	 */
	public static final int select_dialog_item_material               = 0x7F03008B;
	public static final int select_dialog_multichoice_material        = 0x7F03008C;
	public static final int select_dialog_singlechoice_material       = 0x7F03008D;
	public static final int set_account_app                           = 0x7F03008E;
	public static final int set_applet                                = 0x7F03008F;
	public static final int set_applet_carousel                       = 0x7F030090;
	public static final int settings_home                             = 0x7F030091;
	public static final int slides                                    = 0x7F030092;
	public static final int splash                                    = 0x7F030093;
	/**
	 * support_simple_spinner_dropdown_item sorts after splash ("u" after "p"), so it takes 0x0094.
	 */
	public static final int support_simple_spinner_dropdown_item      = 0x7F030094;
	public static final int tabs_screen                               = 0x7F030095;
	public static final int top_products                              = 0x7F030096;
	public static final int tree_plugin_list                          = 0x7F030097;
	public static final int update_app                                = 0x7F030098;
	public static final int view_binder_item                          = 0x7F030099;
	public static final int view_drupal_node                          = 0x7F03009A;
	public static final int view_kb_article                           = 0x7F03009B;
	/**
	 * web, web_auth and web_oauth are the last three names, taking 0x009C to 0x009E. web_oauth at
	 * 0x7F03009E is the largest value; since 0x9E is 158 and counting starts at 0, the class holds
	 * 159 fields.
	 */
	public static final int web                                       = 0x7F03009C;
	public static final int web_auth                                  = 0x7F03009D;
	public static final int web_oauth                                 = 0x7F03009E;
}
