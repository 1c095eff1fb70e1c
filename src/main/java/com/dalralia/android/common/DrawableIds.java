/*
 * Holds named drawable ids as public static final int fields that other code reads directly off
 * the class, with no instances, methods or shared mutable state involved. Most fields get their
 * value in the declaration, which makes them compile-time constants that javac copies into every
 * class that reads them. The rest are blank finals filled in by the static initializer at the end,
 * so a reader in another class loads them at run time, and its first such read triggers this
 * class's initialization. Values rise with declaration order, and the static-block ids sit in the
 * same numbering as their neighbours: coming_soon gets 2130837574, just below
 * common_full_open_on_phone at 2130837575.
 */
package com.dalralia.android.common;

/**
 * Drawable resource ids.
 */
public final class DrawableIds {
    /**
     * Lowest value in the class, and the start of the abc_ run, which counts up by one per line to
     * 2130837562. Every inline value here is a constant expression, so a caller already compiled
     * against one keeps the old number in its own bytecode until it is rebuilt.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2130837504;
    public static final int abc_btn_borderless_material = 2130837505;
    public static final int abc_btn_check_material = 2130837506;
    public static final int abc_btn_check_to_on_mtrl_000 = 2130837507;
    public static final int abc_btn_check_to_on_mtrl_015 = 2130837508;
    public static final int abc_btn_default_mtrl_shape = 2130837509;
    public static final int abc_btn_radio_material = 2130837510;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2130837511;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2130837512;
    public static final int abc_btn_rating_star_off_mtrl_alpha = 2130837513;
    public static final int abc_btn_rating_star_on_mtrl_alpha = 2130837514;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2130837515;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2130837516;
    public static final int abc_cab_background_internal_bg = 2130837517;
    public static final int abc_cab_background_top_material = 2130837518;
    public static final int abc_cab_background_top_mtrl_alpha = 2130837519;
    public static final int abc_dialog_material_background_dark = 2130837520;
    public static final int abc_dialog_material_background_light = 2130837521;
    public static final int abc_edit_text_material = 2130837522;
    public static final int abc_ic_ab_back_mtrl_am_alpha = 2130837523;
    public static final int abc_ic_clear_mtrl_alpha = 2130837524;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2130837525;
    public static final int abc_ic_go_search_api_mtrl_alpha = 2130837526;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2130837527;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2130837528;
    public static final int abc_ic_menu_moreoverflow_mtrl_alpha = 2130837529;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2130837530;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2130837531;
    public static final int abc_ic_menu_share_mtrl_alpha = 2130837532;
    public static final int abc_ic_search_api_mtrl_alpha = 2130837533;
    public static final int abc_ic_voice_search_api_mtrl_alpha = 2130837534;
    public static final int abc_item_background_holo_dark = 2130837535;
    public static final int abc_item_background_holo_light = 2130837536;
    public static final int abc_list_divider_mtrl_alpha = 2130837537;
    public static final int abc_list_focused_holo = 2130837538;
    public static final int abc_list_longpressed_holo = 2130837539;
    public static final int abc_list_pressed_holo_dark = 2130837540;
    public static final int abc_list_pressed_holo_light = 2130837541;
    public static final int abc_list_selector_background_transition_holo_dark = 2130837542;
    public static final int abc_list_selector_background_transition_holo_light = 2130837543;
    public static final int abc_list_selector_disabled_holo_dark = 2130837544;
    public static final int abc_list_selector_disabled_holo_light = 2130837545;
    public static final int abc_list_selector_holo_dark = 2130837546;
    public static final int abc_list_selector_holo_light = 2130837547;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2130837548;
    public static final int abc_popup_background_mtrl_mult = 2130837549;
    public static final int abc_ratingbar_full_material = 2130837550;
    public static final int abc_spinner_mtrl_am_alpha = 2130837551;
    public static final int abc_spinner_textfield_background_material = 2130837552;
    public static final int abc_switch_thumb_material = 2130837553;
    public static final int abc_switch_track_mtrl_alpha = 2130837554;
    public static final int abc_tab_indicator_material = 2130837555;
    public static final int abc_tab_indicator_mtrl_alpha = 2130837556;
    public static final int abc_text_cursor_mtrl_alpha = 2130837557;
    public static final int abc_textfield_activated_mtrl_alpha = 2130837558;
    public static final int abc_textfield_default_mtrl_alpha = 2130837559;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2130837560;
    public static final int abc_textfield_search_default_mtrl_alpha = 2130837561;
    public static final int abc_textfield_search_material = 2130837562;
    /**
     * The plain lower-case names from here to notification_template_icon_bg mix inline constants
     * with blank finals, so check which kind a field is before relying on it in a switch label or
     * annotation.
     */
    public static final int appletdir_nobg = 2130837563;
    public static final int audiorssicon = 2130837564;
    /**
     * No initializer, so javac rejects the class unless the static block assigns this field
     * exactly once. Another class reading it compiles to a field load, not to the literal
     * 2130837565, so `case DrawableIds.badge_background:` will not compile there.
     */
    public static final int badge_background;
    public static final int binder = 2130837566;
    /**
     * Blank final like badge_background; its value 2130837567 lies between binder at 2130837566
     * and build_config_container_foreground at 2130837568.
     */
    public static final int bluenotification;
    public static final int build_config_container_foreground;
    /**
     * Inline constant even though build_config_container_foreground just above is not, so these
     * two state variants are valid in switch case labels while their base id is not.
     */
    public static final int build_config_container_foreground_focused = 2130837569;
    public static final int build_config_container_foreground_pressed = 2130837570;
    /**
     * Four blank finals in a row, given 2130837571 through 2130837574 by the static block in the
     * same order they are declared.
     */
    public static final int collab_discussion;
    public static final int collab_document;
    public static final int collab_folder;
    public static final int coming_soon;
    public static final int common_full_open_on_phone = 2130837575;
    /**
     * The sign-in button ids come in sets of five per style: the base entry, then disabled,
     * focused, normal and pressed, each one higher than the last. For example text_dark is
     * 2130837586 and text_dark_pressed is 2130837590.
     */
    public static final int common_google_signin_btn_icon_dark = 2130837576;
    public static final int common_google_signin_btn_icon_dark_disabled = 2130837577;
    public static final int common_google_signin_btn_icon_dark_focused = 2130837578;
    public static final int common_google_signin_btn_icon_dark_normal = 2130837579;
    public static final int common_google_signin_btn_icon_dark_pressed = 2130837580;
    public static final int common_google_signin_btn_icon_light = 2130837581;
    public static final int common_google_signin_btn_icon_light_disabled = 2130837582;
    public static final int common_google_signin_btn_icon_light_focused = 2130837583;
    public static final int common_google_signin_btn_icon_light_normal = 2130837584;
    public static final int common_google_signin_btn_icon_light_pressed = 2130837585;
    public static final int common_google_signin_btn_text_dark = 2130837586;
    public static final int common_google_signin_btn_text_dark_disabled = 2130837587;
    public static final int common_google_signin_btn_text_dark_focused = 2130837588;
    public static final int common_google_signin_btn_text_dark_normal = 2130837589;
    public static final int common_google_signin_btn_text_dark_pressed = 2130837590;
    public static final int common_google_signin_btn_text_light = 2130837591;
    public static final int common_google_signin_btn_text_light_disabled = 2130837592;
    public static final int common_google_signin_btn_text_light_focused = 2130837593;
    public static final int common_google_signin_btn_text_light_normal = 2130837594;
    public static final int common_google_signin_btn_text_light_pressed = 2130837595;
    public static final int common_ic_googleplayservices = 2130837596;
    /**
     * The same five-per-style layout as the block above, covering twenty inline constants from
     * 2130837597 to 2130837616.
     */
    public static final int common_plus_signin_btn_icon_dark = 2130837597;
    public static final int common_plus_signin_btn_icon_dark_disabled = 2130837598;
    public static final int common_plus_signin_btn_icon_dark_focused = 2130837599;
    public static final int common_plus_signin_btn_icon_dark_normal = 2130837600;
    public static final int common_plus_signin_btn_icon_dark_pressed = 2130837601;
    public static final int common_plus_signin_btn_icon_light = 2130837602;
    public static final int common_plus_signin_btn_icon_light_disabled = 2130837603;
    public static final int common_plus_signin_btn_icon_light_focused = 2130837604;
    public static final int common_plus_signin_btn_icon_light_normal = 2130837605;
    public static final int common_plus_signin_btn_icon_light_pressed = 2130837606;
    public static final int common_plus_signin_btn_text_dark = 2130837607;
    public static final int common_plus_signin_btn_text_dark_disabled = 2130837608;
    public static final int common_plus_signin_btn_text_dark_focused = 2130837609;
    public static final int common_plus_signin_btn_text_dark_normal = 2130837610;
    public static final int common_plus_signin_btn_text_dark_pressed = 2130837611;
    public static final int common_plus_signin_btn_text_light = 2130837612;
    public static final int common_plus_signin_btn_text_light_disabled = 2130837613;
    public static final int common_plus_signin_btn_text_light_focused = 2130837614;
    public static final int common_plus_signin_btn_text_light_normal = 2130837615;
    public static final int common_plus_signin_btn_text_light_pressed = 2130837616;
    /**
     * Blank final assigned 2130837618 in the static block; grid_selector_background follows at
     * 2130837619 and its focus and pressed variants are inline at 2130837620 and 2130837621.
     */
    public static final int form_divider;
    public static final int grid_selector_background;
    public static final int grid_selector_background_focus = 2130837620;
    public static final int grid_selector_background_pressed = 2130837621;
    /**
     * Start of a long unbroken run of inline constants, 103 fields from 2130837622 here to
     * ic_menu_zoom at 2130837724, each one above the line before it.
     */
    public static final int ic_btn_search = 2130837622;
    public static final int ic_contact_picture = 2130837623;
    public static final int ic_lock_power_off = 2130837624;
    public static final int ic_menu_account_list = 2130837625;
    public static final int ic_menu_add = 2130837626;
    public static final int ic_menu_agenda = 2130837627;
    public static final int ic_menu_allfriends = 2130837628;
    public static final int ic_menu_always_landscape_portrait = 2130837629;
    public static final int ic_menu_archive = 2130837630;
    public static final int ic_menu_attachment = 2130837631;
    public static final int ic_menu_back = 2130837632;
    public static final int ic_menu_block = 2130837633;
    public static final int ic_menu_blocked_user = 2130837634;
    public static final int ic_menu_btn_add = 2130837635;
    public static final int ic_menu_call = 2130837636;
    public static final int ic_menu_camera = 2130837637;
    public static final int ic_menu_cc = 2130837638;
    public static final int ic_menu_cc_am = 2130837639;
    public static final int ic_menu_chat_dashboard = 2130837640;
    public static final int ic_menu_clear_playlist = 2130837641;
    public static final int ic_menu_close_clear_cancel = 2130837642;
    public static final int ic_menu_compass = 2130837643;
    public static final int ic_menu_compose = 2130837644;
    public static final int ic_menu_copy = 2130837645;
    public static final int ic_menu_copy_holo_dark = 2130837646;
    public static final int ic_menu_copy_holo_light = 2130837647;
    public static final int ic_menu_crop = 2130837648;
    public static final int ic_menu_cut = 2130837649;
    public static final int ic_menu_cut_holo_dark = 2130837650;
    public static final int ic_menu_cut_holo_light = 2130837651;
    public static final int ic_menu_day = 2130837652;
    public static final int ic_menu_delete = 2130837653;
    public static final int ic_menu_directions = 2130837654;
    public static final int ic_menu_download = 2130837655;
    public static final int ic_menu_edit = 2130837656;
    public static final int ic_menu_email = 2130837657;
    public static final int ic_menu_emoticons = 2130837658;
    public static final int ic_menu_end_conversation = 2130837659;
    public static final int ic_menu_eye = 2130837660;
    public static final int ic_menu_facebook = 2130837661;
    public static final int ic_menu_find = 2130837662;
    public static final int ic_menu_find_holo_dark = 2130837663;
    public static final int ic_menu_find_holo_light = 2130837664;
    public static final int ic_menu_forward = 2130837665;
    public static final int ic_menu_friendslist = 2130837666;
    public static final int ic_menu_gallery = 2130837667;
    public static final int ic_menu_goto = 2130837668;
    public static final int ic_menu_help = 2130837669;
    public static final int ic_menu_help_holo_light = 2130837670;
    public static final int ic_menu_home = 2130837671;
    public static final int ic_menu_info_details = 2130837672;
    public static final int ic_menu_invite = 2130837673;
    public static final int ic_menu_login = 2130837674;
    public static final int ic_menu_manage = 2130837675;
    public static final int ic_menu_mapmode = 2130837676;
    public static final int ic_menu_mark = 2130837677;
    public static final int ic_menu_month = 2130837678;
    public static final int ic_menu_more = 2130837679;
    public static final int ic_menu_moreoverflow = 2130837680;
    public static final int ic_menu_moreoverflow_focused_holo_dark = 2130837681;
    public static final int ic_menu_moreoverflow_focused_holo_light = 2130837682;
    public static final int ic_menu_moreoverflow_normal_holo_dark = 2130837683;
    public static final int ic_menu_moreoverflow_normal_holo_light = 2130837684;
    public static final int ic_menu_my_calendar = 2130837685;
    public static final int ic_menu_mylocation = 2130837686;
    public static final int ic_menu_myplaces = 2130837687;
    public static final int ic_menu_notebook = 2130837688;
    public static final int ic_menu_notifications = 2130837689;
    public static final int ic_menu_paste = 2130837690;
    public static final int ic_menu_paste_holo_dark = 2130837691;
    public static final int ic_menu_paste_holo_light = 2130837692;
    public static final int ic_menu_play_clip = 2130837693;
    public static final int ic_menu_preferences = 2130837694;
    public static final int ic_menu_recent_history = 2130837695;
    public static final int ic_menu_refresh = 2130837696;
    public static final int ic_menu_report_image = 2130837697;
    public static final int ic_menu_revert = 2130837698;
    public static final int ic_menu_rotate = 2130837699;
    public static final int ic_menu_save = 2130837700;
    public static final int ic_menu_search = 2130837701;
    public static final int ic_menu_search_holo_dark = 2130837702;
    public static final int ic_menu_search_holo_light = 2130837703;
    public static final int ic_menu_selectall_holo_dark = 2130837704;
    public static final int ic_menu_selectall_holo_light = 2130837705;
    public static final int ic_menu_send = 2130837706;
    public static final int ic_menu_set_as = 2130837707;
    public static final int ic_menu_settings_holo_light = 2130837708;
    public static final int ic_menu_share = 2130837709;
    public static final int ic_menu_share_holo_dark = 2130837710;
    public static final int ic_menu_share_holo_light = 2130837711;
    public static final int ic_menu_slideshow = 2130837712;
    public static final int ic_menu_sort_alphabetically = 2130837713;
    public static final int ic_menu_sort_by_size = 2130837714;
    public static final int ic_menu_star = 2130837715;
    public static final int ic_menu_start_conversation = 2130837716;
    public static final int ic_menu_stop = 2130837717;
    public static final int ic_menu_today = 2130837718;
    public static final int ic_menu_twitter = 2130837719;
    public static final int ic_menu_upload = 2130837720;
    public static final int ic_menu_upload_you_tube = 2130837721;
    public static final int ic_menu_view = 2130837722;
    public static final int ic_menu_week = 2130837723;
    public static final int ic_menu_zoom = 2130837724;
    /**
     * Three blank finals taking 2130837725 to 2130837727 from the static block, while
     * ic_stat_notify after them is an inline constant at 2130837728.
     */
    public static final int ic_stat_action_alarm;
    public static final int ic_stat_action_alarm_on;
    public static final int ic_stat_action_announcement;
    public static final int ic_stat_notify = 2130837728;
    /**
     * Each ic_tab_ name comes as a triple: the base id is a blank final and the _gray and _white
     * variants are inline constants. For ic_tab_award that is 2130837729 from the static block,
     * then 2130837730 and 2130837731.
     */
    public static final int ic_tab_award;
    public static final int ic_tab_award_gray = 2130837730;
    public static final int ic_tab_award_white = 2130837731;
    /**
     * Same triple as ic_tab_award, shifted by three: 2130837732 for the base, 2130837733 for gray
     * and 2130837734 for white.
     */
    public static final int ic_tab_chat;
    public static final int ic_tab_chat_gray = 2130837733;
    public static final int ic_tab_chat_white = 2130837734;
    public static final int ic_tab_controls;
    public static final int ic_tab_controls_gray = 2130837736;
    public static final int ic_tab_controls_white = 2130837737;
    /**
     * ic_tab_cycle continues the triples at 2130837738, and the last one, ic_tab_group, ends at
     * 2130837743.
     */
    public static final int ic_tab_cycle;
    public static final int ic_tab_cycle_gray = 2130837739;
    public static final int ic_tab_cycle_white = 2130837740;
    public static final int ic_tab_group;
    public static final int ic_tab_group_gray = 2130837742;
    public static final int ic_tab_group_white = 2130837743;
    /**
     * image_broken and image_broken_ are separate fields differing only by the trailing
     * underscore: this one is a blank final set to 2130837744, the next an inline constant at
     * 2130837745. Writing one name where the other was meant still compiles but yields the
     * neighbouring id.
     */
    public static final int image_broken;
    public static final int image_broken_ = 2130837745;
    public static final int image_loading;
    public static final int image_missing;
    /**
     * Four consecutive blank finals, launcher_icon through personicon, numbered 2130837748 to
     * 2130837751 in the static block.
     */
    public static final int launcher_icon;
    public static final int notifyoff_nobg;
    public static final int notifyon_nobg;
    public static final int personicon;
    /**
     * Inline constant 2130837752, set between personicon at 2130837751 and rssicon at 2130837753,
     * both of which come from the static block.
     */
    public static final int product = 2130837752;
    public static final int rssicon;
    public static final int searchresulticon;
    /**
     * From here to videorssicon every field is an inline constant, running from 2130837755 to
     * 2130837762.
     */
    public static final int section_bar = 2130837755;
    public static final int section_bar_selected = 2130837756;
    public static final int section_bar_unselected = 2130837757;
    public static final int settings = 2130837758;
    public static final int shadow = 2130837759;
    public static final int splash_bg = 2130837760;
    public static final int splash_logo = 2130837761;
    public static final int videorssicon = 2130837762;
    /**
     * Breaks the alphabetical order the other names follow but still takes the next number,
     * 2130837763, the highest value in the class.
     */
    public static final int notification_template_icon_bg = 2130837763;

    // Assigned here rather than inline, so these are not compile-time constants.
    static {
        // Runs once, during class initialization. A reader in another class triggers that
        // initialization before its field load completes, so it sees the assigned value, not the
        // default 0. Reading only inline constants never triggers it, because those reads are
        // replaced by literals at compile time.
        badge_background = 2130837565;
        bluenotification = 2130837567;
        build_config_container_foreground = 2130837568;
        collab_discussion = 2130837571;
        collab_document = 2130837572;
        collab_folder = 2130837573;
        coming_soon = 2130837574;
        // Assignments follow declaration order, so a value here can be checked against the fields
        // declared around the matching name; grid_selector_background's 2130837619 sits just below
        // grid_selector_background_focus at 2130837620.
        form_divider = 2130837618;
        grid_selector_background = 2130837619;
        ic_stat_action_alarm = 2130837725;
        ic_stat_action_alarm_on = 2130837726;
        ic_stat_action_announcement = 2130837727;
        ic_tab_award = 2130837729;
        ic_tab_chat = 2130837732;
        ic_tab_controls = 2130837735;
        ic_tab_cycle = 2130837738;
        ic_tab_group = 2130837741;
        // image_broken receives 2130837744 here, one below the inline image_broken_ at 2130837745,
        // which keeps the pair apart by value as well as by name.
        image_broken = 2130837744;
        image_loading = 2130837746;
        image_missing = 2130837747;
        launcher_icon = 2130837748;
        notifyoff_nobg = 2130837749;
        notifyon_nobg = 2130837750;
        personicon = 2130837751;
        rssicon = 2130837753;
        // Last assignment in the block. Any new field declared without a value needs its own line
        // here; a missing or repeated assignment to a blank final is a compile error.
        searchresulticon = 2130837754;
    }
}
