/*
 * Holds a flat table of named int constants that other code uses in place of literal numbers,
 * grouped by name prefix and laid out so that the value climbs by exactly one from each field to
 * the next, from 2131492864 at the top to 2131493290 at the bottom. There are no methods, no
 * instance state and nothing mutable, so the class is only ever read. Each field is a compile-time
 * constant, so its value is copied into the calling code when that code is compiled. Changing,
 * inserting or removing a value therefore reaches callers only once they are recompiled, and
 * keeping every value distinct is what lets callers tell the entries apart.
 */
package com.dalralia.android.common;

/**
 * Being final, the class cannot be extended. It declares no constructor, so Java supplies an
 * implicit public no-argument one, but an instance would carry no fields because every member is
 * static. Callers reach the values through the class name alone.
 */
public final class StringResourceIds {
    /**
     * This field starts the sequence, and each later field equals this value plus its distance
     * down the list. So abc_action_bar_home_description_format is 2131492864 + 1 = 2131492865, and
     * status_bar_notification_info_overflow, the 427th field, is 2131492864 + 426 = 2131493290.
     * Any new entry must keep its value distinct from all 427 existing ones.
     */
    public static final int abc_action_bar_home_description = 2131492864;
    /**
     * These are static final ints initialised from literals, so Java treats them as constant
     * expressions. That means they can serve as switch case labels. If two fields shared a value
     * and both appeared in one switch, compilation would fail with a duplicate label.
     */
    public static final int abc_action_bar_home_description_format = 2131492865;
    public static final int abc_action_bar_home_subtitle_description_format = 2131492866;
    public static final int abc_action_bar_up_description = 2131492867;
    public static final int abc_action_menu_overflow_description = 2131492868;
    public static final int abc_action_mode_done = 2131492869;
    public static final int abc_activity_chooser_view_see_all = 2131492870;
    public static final int abc_activitychooserview_choose_application = 2131492871;
    public static final int abc_search_hint = 2131492872;
    public static final int abc_searchview_description_clear = 2131492873;
    public static final int abc_searchview_description_query = 2131492874;
    public static final int abc_searchview_description_search = 2131492875;
    public static final int abc_searchview_description_submit = 2131492876;
    public static final int abc_searchview_description_voice = 2131492877;
    public static final int abc_shareactionprovider_share_with = 2131492878;
    public static final int abc_shareactionprovider_share_with_application = 2131492879;
    public static final int abc_toolbar_collapse_description = 2131492880;
    /**
     * Fields are ordered by name, so a lone entry like this one falls between the abc_ and auth_
     * runs. Its value comes from that position in the list, not from any grouping by use, so the
     * number alone says nothing about which prefix a field carries.
     */
    public static final int app_name = 2131492881;
    /**
     * The two auth_ entries differ by one word of their names and take the adjacent values
     * 2131492882 and 2131492883. Code choosing between them has to use the field names, because
     * nothing in the numbers marks which is which.
     */
    public static final int auth_google_play_services_client_facebook_display_name = 2131492882;
    public static final int auth_google_play_services_client_google_display_name = 2131492883;
    /**
     * The common_ run covers 2131492884 through 2131492915, which is 32 fields. Many come in
     * _title, _text and _button sets that share a stem. That stem is only a naming pattern, and
     * nothing in the class links a set together, so code that wants a matching title and text must
     * name each field itself.
     */
    public static final int common_android_wear_notification_needs_update_text = 2131492884;
    public static final int common_android_wear_update_text = 2131492885;
    public static final int common_android_wear_update_title = 2131492886;
    public static final int common_google_play_services_api_unavailable_text = 2131492887;
    public static final int common_google_play_services_enable_button = 2131492888;
    public static final int common_google_play_services_enable_text = 2131492889;
    public static final int common_google_play_services_enable_title = 2131492890;
    public static final int common_google_play_services_error_notification_requested_by_msg = 2131492891;
    public static final int common_google_play_services_install_button = 2131492892;
    /**
     * The _phone and _tablet variants are two separate constants with adjacent values, 2131492893
     * and 2131492894. Choosing between them happens in calling code, since this class only holds
     * the numbers.
     */
    public static final int common_google_play_services_install_text_phone = 2131492893;
    public static final int common_google_play_services_install_text_tablet = 2131492894;
    public static final int common_google_play_services_install_title = 2131492895;
    public static final int common_google_play_services_invalid_account_text = 2131492896;
    public static final int common_google_play_services_invalid_account_title = 2131492897;
    public static final int common_google_play_services_needs_enabling_title = 2131492898;
    public static final int common_google_play_services_network_error_text = 2131492899;
    public static final int common_google_play_services_network_error_title = 2131492900;
    public static final int common_google_play_services_notification_needs_update_title = 2131492901;
    public static final int common_google_play_services_notification_ticker = 2131492902;
    public static final int common_google_play_services_sign_in_failed_text = 2131492903;
    public static final int common_google_play_services_sign_in_failed_title = 2131492904;
    public static final int common_google_play_services_unknown_issue = 2131492905;
    public static final int common_google_play_services_unsupported_text = 2131492906;
    public static final int common_google_play_services_unsupported_title = 2131492907;
    public static final int common_google_play_services_update_button = 2131492908;
    public static final int common_google_play_services_update_text = 2131492909;
    public static final int common_google_play_services_update_title = 2131492910;
    public static final int common_google_play_services_updating_text = 2131492911;
    public static final int common_google_play_services_updating_title = 2131492912;
    /**
     * The last three common_ entries close the run at 2131492915. The next value, 2131492916, goes
     * to the first field after the blank line.
     */
    public static final int common_open_on_phone = 2131492913;
    public static final int common_signin_button_text = 2131492914;
    public static final int common_signin_button_text_long = 2131492915;

    /**
     * The blank line above separates groups only visually, and the numbering carries straight on
     * from 2131492915 to 2131492916 with no gap reserved. The fa_ run spans 2131492916 to
     * 2131493284, which is 2131493284 - 2131492916 + 1 = 369 fields and most of the class.
     */
    public static final int fa_adjust = 2131492916;
    public static final int fa_adn = 2131492917;
    public static final int fa_align_center = 2131492918;
    public static final int fa_align_justify = 2131492919;
    public static final int fa_align_left = 2131492920;
    public static final int fa_align_right = 2131492921;
    public static final int fa_ambulance = 2131492922;
    public static final int fa_anchor = 2131492923;
    public static final int fa_android = 2131492924;
    public static final int fa_angle_double_down = 2131492925;
    public static final int fa_angle_double_left = 2131492926;
    public static final int fa_angle_double_right = 2131492927;
    public static final int fa_angle_double_up = 2131492928;
    public static final int fa_angle_down = 2131492929;
    public static final int fa_angle_left = 2131492930;
    public static final int fa_angle_right = 2131492931;
    public static final int fa_angle_up = 2131492932;
    public static final int fa_apple = 2131492933;
    public static final int fa_archive = 2131492934;
    public static final int fa_arrow_circle_down = 2131492935;
    public static final int fa_arrow_circle_left = 2131492936;
    public static final int fa_arrow_circle_o_down = 2131492937;
    public static final int fa_arrow_circle_o_left = 2131492938;
    public static final int fa_arrow_circle_o_right = 2131492939;
    public static final int fa_arrow_circle_o_up = 2131492940;
    public static final int fa_arrow_circle_right = 2131492941;
    public static final int fa_arrow_circle_up = 2131492942;
    public static final int fa_arrow_down = 2131492943;
    public static final int fa_arrow_left = 2131492944;
    public static final int fa_arrow_right = 2131492945;
    public static final int fa_arrow_up = 2131492946;
    public static final int fa_arrows = 2131492947;
    public static final int fa_arrows_alt = 2131492948;
    public static final int fa_arrows_h = 2131492949;
    public static final int fa_arrows_v = 2131492950;
    public static final int fa_asterisk = 2131492951;
    public static final int fa_backward = 2131492952;
    public static final int fa_ban = 2131492953;
    public static final int fa_bar_chart_o = 2131492954;
    public static final int fa_barcode = 2131492955;
    public static final int fa_bars = 2131492956;
    public static final int fa_beer = 2131492957;
    public static final int fa_bell = 2131492958;
    /**
     * Many fa_ names come in pairs with and without an _o segment, such as fa_bell at 2131492958
     * and fa_bell_o at 2131492959. Each pair is two distinct values, and using one where the other
     * is meant gives a different entry without any compile-time error.
     */
    public static final int fa_bell_o = 2131492959;
    public static final int fa_bitbucket = 2131492960;
    public static final int fa_bitbucket_square = 2131492961;
    public static final int fa_bold = 2131492962;
    public static final int fa_bolt = 2131492963;
    public static final int fa_book = 2131492964;
    public static final int fa_bookmark = 2131492965;
    public static final int fa_bookmark_o = 2131492966;
    public static final int fa_briefcase = 2131492967;
    public static final int fa_btc = 2131492968;
    public static final int fa_bug = 2131492969;
    public static final int fa_building_o = 2131492970;
    public static final int fa_bullhorn = 2131492971;
    public static final int fa_bullseye = 2131492972;
    public static final int fa_calendar = 2131492973;
    public static final int fa_calendar_o = 2131492974;
    public static final int fa_camera = 2131492975;
    public static final int fa_camera_retro = 2131492976;
    public static final int fa_caret_down = 2131492977;
    public static final int fa_caret_left = 2131492978;
    public static final int fa_caret_right = 2131492979;
    public static final int fa_caret_square_o_down = 2131492980;
    public static final int fa_caret_square_o_left = 2131492981;
    public static final int fa_caret_square_o_right = 2131492982;
    public static final int fa_caret_square_o_up = 2131492983;
    public static final int fa_caret_up = 2131492984;
    public static final int fa_certificate = 2131492985;
    public static final int fa_chain_broken = 2131492986;
    public static final int fa_check = 2131492987;
    public static final int fa_check_circle = 2131492988;
    public static final int fa_check_circle_o = 2131492989;
    public static final int fa_check_square = 2131492990;
    public static final int fa_check_square_o = 2131492991;
    public static final int fa_chevron_circle_down = 2131492992;
    public static final int fa_chevron_circle_left = 2131492993;
    public static final int fa_chevron_circle_right = 2131492994;
    public static final int fa_chevron_circle_up = 2131492995;
    public static final int fa_chevron_down = 2131492996;
    public static final int fa_chevron_left = 2131492997;
    public static final int fa_chevron_right = 2131492998;
    /**
     * Nothing in the class tells a caller where the fa_ range ends or which values belong to it.
     * Code that tests membership by comparing against the bounds 2131492916 and 2131493284 would
     * have to be updated by hand whenever fields are added inside or next to the run.
     */
    public static final int fa_chevron_up = 2131492999;
    public static final int fa_circle = 2131493000;
    public static final int fa_circle_o = 2131493001;
    public static final int fa_clipboard = 2131493002;
    public static final int fa_clock_o = 2131493003;
    public static final int fa_cloud = 2131493004;
    public static final int fa_cloud_download = 2131493005;
    public static final int fa_cloud_upload = 2131493006;
    public static final int fa_code = 2131493007;
    public static final int fa_code_fork = 2131493008;
    public static final int fa_coffee = 2131493009;
    public static final int fa_cog = 2131493010;
    public static final int fa_cogs = 2131493011;
    public static final int fa_columns = 2131493012;
    public static final int fa_comment = 2131493013;
    public static final int fa_comment_o = 2131493014;
    public static final int fa_comments = 2131493015;
    public static final int fa_comments_o = 2131493016;
    public static final int fa_compass = 2131493017;
    public static final int fa_compress = 2131493018;
    public static final int fa_credit_card = 2131493019;
    public static final int fa_crop = 2131493020;
    public static final int fa_crosshairs = 2131493021;
    public static final int fa_css3 = 2131493022;
    public static final int fa_cutlery = 2131493023;
    public static final int fa_desktop = 2131493024;
    public static final int fa_dot_circle_o = 2131493025;
    public static final int fa_download = 2131493026;
    public static final int fa_dribbble = 2131493027;
    public static final int fa_dropbox = 2131493028;
    public static final int fa_eject = 2131493029;
    public static final int fa_ellipsis_h = 2131493030;
    public static final int fa_ellipsis_v = 2131493031;
    public static final int fa_envelope = 2131493032;
    public static final int fa_envelope_o = 2131493033;
    public static final int fa_eraser = 2131493034;
    public static final int fa_eur = 2131493035;
    public static final int fa_exchange = 2131493036;
    public static final int fa_exclamation = 2131493037;
    public static final int fa_exclamation_circle = 2131493038;
    public static final int fa_exclamation_triangle = 2131493039;
    public static final int fa_expand = 2131493040;
    public static final int fa_external_link = 2131493041;
    public static final int fa_external_link_square = 2131493042;
    public static final int fa_eye = 2131493043;
    public static final int fa_eye_slash = 2131493044;
    public static final int fa_facebook = 2131493045;
    public static final int fa_facebook_square = 2131493046;
    public static final int fa_fast_backward = 2131493047;
    public static final int fa_fast_forward = 2131493048;
    public static final int fa_female = 2131493049;
    public static final int fa_fighter_jet = 2131493050;
    public static final int fa_file = 2131493051;
    public static final int fa_file_o = 2131493052;
    public static final int fa_file_text = 2131493053;
    public static final int fa_file_text_o = 2131493054;
    public static final int fa_files_o = 2131493055;
    public static final int fa_film = 2131493056;
    public static final int fa_filter = 2131493057;
    public static final int fa_fire = 2131493058;
    public static final int fa_fire_extinguisher = 2131493059;
    public static final int fa_flag = 2131493060;
    public static final int fa_flag_checkered = 2131493061;
    public static final int fa_flag_o = 2131493062;
    public static final int fa_flask = 2131493063;
    public static final int fa_flickr = 2131493064;
    public static final int fa_floppy_o = 2131493065;
    public static final int fa_folder = 2131493066;
    public static final int fa_folder_o = 2131493067;
    public static final int fa_folder_open = 2131493068;
    public static final int fa_folder_open_o = 2131493069;
    public static final int fa_font = 2131493070;
    public static final int fa_forward = 2131493071;
    public static final int fa_foursquare = 2131493072;
    public static final int fa_frown_o = 2131493073;
    public static final int fa_gamepad = 2131493074;
    public static final int fa_gavel = 2131493075;
    public static final int fa_gbp = 2131493076;
    public static final int fa_gift = 2131493077;
    public static final int fa_github = 2131493078;
    public static final int fa_github_alt = 2131493079;
    public static final int fa_github_square = 2131493080;
    public static final int fa_gittip = 2131493081;
    public static final int fa_glass = 2131493082;
    public static final int fa_globe = 2131493083;
    public static final int fa_google_plus = 2131493084;
    public static final int fa_google_plus_square = 2131493085;
    public static final int fa_h_square = 2131493086;
    public static final int fa_hand_o_down = 2131493087;
    public static final int fa_hand_o_left = 2131493088;
    public static final int fa_hand_o_right = 2131493089;
    public static final int fa_hand_o_up = 2131493090;
    public static final int fa_hdd_o = 2131493091;
    public static final int fa_headphones = 2131493092;
    public static final int fa_heart = 2131493093;
    public static final int fa_heart_o = 2131493094;
    public static final int fa_home = 2131493095;
    public static final int fa_hospital_o = 2131493096;
    public static final int fa_html5 = 2131493097;
    public static final int fa_inbox = 2131493098;
    public static final int fa_indent = 2131493099;
    public static final int fa_info = 2131493100;
    public static final int fa_info_circle = 2131493101;
    public static final int fa_inr = 2131493102;
    public static final int fa_instagram = 2131493103;
    public static final int fa_italic = 2131493104;
    public static final int fa_jpy = 2131493105;
    public static final int fa_key = 2131493106;
    public static final int fa_keyboard_o = 2131493107;
    public static final int fa_krw = 2131493108;
    public static final int fa_laptop = 2131493109;
    public static final int fa_leaf = 2131493110;
    public static final int fa_lemon_o = 2131493111;
    public static final int fa_level_down = 2131493112;
    public static final int fa_level_up = 2131493113;
    public static final int fa_lightbulb_o = 2131493114;
    public static final int fa_link = 2131493115;
    public static final int fa_linkedin = 2131493116;
    public static final int fa_linkedin_square = 2131493117;
    public static final int fa_linux = 2131493118;
    public static final int fa_list = 2131493119;
    public static final int fa_list_alt = 2131493120;
    public static final int fa_list_ol = 2131493121;
    public static final int fa_list_ul = 2131493122;
    public static final int fa_location_arrow = 2131493123;
    public static final int fa_lock = 2131493124;
    public static final int fa_long_arrow_down = 2131493125;
    public static final int fa_long_arrow_left = 2131493126;
    public static final int fa_long_arrow_right = 2131493127;
    public static final int fa_long_arrow_up = 2131493128;
    public static final int fa_magic = 2131493129;
    public static final int fa_magnet = 2131493130;
    /**
     * This name overlaps with fa_reply_all at 2131493180, yet the two sit far apart in value
     * because of where they fall alphabetically. Similar names imply nothing about nearby numbers.
     */
    public static final int fa_mail_reply_all = 2131493131;
    public static final int fa_male = 2131493132;
    public static final int fa_map_marker = 2131493133;
    public static final int fa_maxcdn = 2131493134;
    public static final int fa_medkit = 2131493135;
    public static final int fa_meh_o = 2131493136;
    public static final int fa_microphone = 2131493137;
    public static final int fa_microphone_slash = 2131493138;
    public static final int fa_minus = 2131493139;
    public static final int fa_minus_circle = 2131493140;
    public static final int fa_minus_square = 2131493141;
    public static final int fa_minus_square_o = 2131493142;
    public static final int fa_mobile = 2131493143;
    public static final int fa_money = 2131493144;
    public static final int fa_moon_o = 2131493145;
    public static final int fa_music = 2131493146;
    public static final int fa_outdent = 2131493147;
    public static final int fa_pagelines = 2131493148;
    public static final int fa_paperclip = 2131493149;
    public static final int fa_pause = 2131493150;
    public static final int fa_pencil = 2131493151;
    public static final int fa_pencil_square = 2131493152;
    public static final int fa_pencil_square_o = 2131493153;
    public static final int fa_phone = 2131493154;
    public static final int fa_phone_square = 2131493155;
    public static final int fa_picture_o = 2131493156;
    public static final int fa_pinterest = 2131493157;
    public static final int fa_pinterest_square = 2131493158;
    public static final int fa_plane = 2131493159;
    public static final int fa_play = 2131493160;
    public static final int fa_play_circle = 2131493161;
    public static final int fa_play_circle_o = 2131493162;
    public static final int fa_plus = 2131493163;
    public static final int fa_plus_circle = 2131493164;
    public static final int fa_plus_square = 2131493165;
    public static final int fa_plus_square_o = 2131493166;
    public static final int fa_power_off = 2131493167;
    public static final int fa_print = 2131493168;
    public static final int fa_puzzle_piece = 2131493169;
    public static final int fa_qrcode = 2131493170;
    public static final int fa_question = 2131493171;
    public static final int fa_question_circle = 2131493172;
    public static final int fa_quote_left = 2131493173;
    public static final int fa_quote_right = 2131493174;
    public static final int fa_random = 2131493175;
    public static final int fa_refresh = 2131493176;
    public static final int fa_renren = 2131493177;
    public static final int fa_repeat = 2131493178;
    public static final int fa_reply = 2131493179;
    public static final int fa_reply_all = 2131493180;
    public static final int fa_retweet = 2131493181;
    public static final int fa_road = 2131493182;
    public static final int fa_rocket = 2131493183;
    public static final int fa_rss = 2131493184;
    public static final int fa_rss_square = 2131493185;
    public static final int fa_rub = 2131493186;
    public static final int fa_scissors = 2131493187;
    public static final int fa_search = 2131493188;
    public static final int fa_search_minus = 2131493189;
    public static final int fa_search_plus = 2131493190;
    public static final int fa_share = 2131493191;
    public static final int fa_share_square = 2131493192;
    public static final int fa_share_square_o = 2131493193;
    public static final int fa_shield = 2131493194;
    public static final int fa_shopping_cart = 2131493195;
    public static final int fa_sign_in = 2131493196;
    public static final int fa_sign_out = 2131493197;
    public static final int fa_signal = 2131493198;
    public static final int fa_sitemap = 2131493199;
    public static final int fa_skype = 2131493200;
    public static final int fa_smile_o = 2131493201;
    public static final int fa_sort = 2131493202;
    public static final int fa_sort_alpha_asc = 2131493203;
    public static final int fa_sort_alpha_desc = 2131493204;
    public static final int fa_sort_amount_asc = 2131493205;
    public static final int fa_sort_amount_desc = 2131493206;
    /**
     * The sort entries form a family of ten adjacent values, from 2131493202 to 2131493211
     * counting fa_spinner after them. A caller that steps through them by adding offsets to
     * fa_sort relies on this exact order and count staying fixed.
     */
    public static final int fa_sort_asc = 2131493207;
    public static final int fa_sort_desc = 2131493208;
    public static final int fa_sort_numeric_asc = 2131493209;
    public static final int fa_sort_numeric_desc = 2131493210;
    public static final int fa_spinner = 2131493211;
    public static final int fa_square = 2131493212;
    public static final int fa_square_o = 2131493213;
    public static final int fa_stack_exchange = 2131493214;
    public static final int fa_stack_overflow = 2131493215;
    public static final int fa_star = 2131493216;
    public static final int fa_star_half = 2131493217;
    public static final int fa_star_half_o = 2131493218;
    public static final int fa_star_o = 2131493219;
    public static final int fa_step_backward = 2131493220;
    public static final int fa_step_forward = 2131493221;
    public static final int fa_stethoscope = 2131493222;
    public static final int fa_stop = 2131493223;
    public static final int fa_strikethrough = 2131493224;
    public static final int fa_subscript = 2131493225;
    public static final int fa_suitcase = 2131493226;
    public static final int fa_sun_o = 2131493227;
    public static final int fa_superscript = 2131493228;
    public static final int fa_table = 2131493229;
    public static final int fa_tablet = 2131493230;
    public static final int fa_tachometer = 2131493231;
    public static final int fa_tag = 2131493232;
    public static final int fa_tags = 2131493233;
    public static final int fa_tasks = 2131493234;
    public static final int fa_terminal = 2131493235;
    public static final int fa_text_height = 2131493236;
    public static final int fa_text_width = 2131493237;
    /**
     * fa_th, fa_th_large and fa_th_list share a prefix but are three separate values, 2131493238
     * to 2131493240. The underscore sorts before letters, which is why fa_thumb_tack follows them
     * rather than preceding them.
     */
    public static final int fa_th = 2131493238;
    public static final int fa_th_large = 2131493239;
    public static final int fa_th_list = 2131493240;
    public static final int fa_thumb_tack = 2131493241;
    public static final int fa_thumbs_down = 2131493242;
    public static final int fa_thumbs_o_down = 2131493243;
    public static final int fa_thumbs_o_up = 2131493244;
    public static final int fa_thumbs_up = 2131493245;
    public static final int fa_ticket = 2131493246;
    public static final int fa_times = 2131493247;
    public static final int fa_times_circle = 2131493248;
    public static final int fa_times_circle_o = 2131493249;
    public static final int fa_tint = 2131493250;
    public static final int fa_trash_o = 2131493251;
    public static final int fa_trello = 2131493252;
    public static final int fa_trophy = 2131493253;
    public static final int fa_truck = 2131493254;
    public static final int fa_try = 2131493255;
    public static final int fa_tumblr = 2131493256;
    public static final int fa_tumblr_square = 2131493257;
    public static final int fa_twitter = 2131493258;
    public static final int fa_twitter_square = 2131493259;
    public static final int fa_umbrella = 2131493260;
    public static final int fa_underline = 2131493261;
    public static final int fa_undo = 2131493262;
    public static final int fa_unlock = 2131493263;
    public static final int fa_unlock_alt = 2131493264;
    public static final int fa_upload = 2131493265;
    public static final int fa_usd = 2131493266;
    public static final int fa_user = 2131493267;
    public static final int fa_user_md = 2131493268;
    public static final int fa_users = 2131493269;
    public static final int fa_video_camera = 2131493270;
    public static final int fa_vimeo_square = 2131493271;
    public static final int fa_vk = 2131493272;
    public static final int fa_volume_down = 2131493273;
    public static final int fa_volume_off = 2131493274;
    public static final int fa_volume_up = 2131493275;
    public static final int fa_weibo = 2131493276;
    public static final int fa_wheelchair = 2131493277;
    public static final int fa_windows = 2131493278;
    public static final int fa_wrench = 2131493279;
    public static final int fa_xing = 2131493280;
    public static final int fa_xing_square = 2131493281;
    public static final int fa_youtube = 2131493282;
    public static final int fa_youtube_play = 2131493283;
    public static final int fa_youtube_square = 2131493284;

    /**
     * This last group of names comes after the fa_ run. Numbering continues without a break from
     * 2131493284 to 2131493285.
     */
    public static final int kbpost_category_prompt = 2131493285;
    public static final int play_game_answer_prompt = 2131493286;
    public static final int rss_feed_empty = 2131493287;
    /**
     * search_hint, at 2131493288, is a different constant from abc_search_hint at 2131492872 near
     * the top. The two names differ only by prefix, so picking the wrong one still compiles and
     * yields the other entry's value.
     */
    public static final int search_hint = 2131493288;
    public static final int sort_by_prompt = 2131493289;
    /**
     * This is the highest value in the class, 2131493290. It stays well inside int range, 15990357
     * below Integer.MAX_VALUE, so the one-step stride cannot overflow for any realistic number of
     * added fields. A field appended after it would continue the pattern at 2131493291.
     */
    public static final int status_bar_notification_info_overflow = 2131493290;
}
