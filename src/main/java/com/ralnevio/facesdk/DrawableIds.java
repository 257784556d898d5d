/*
 * Holds named int constants, grouped by name prefix, that other code reads by name. Most fields
 * get their literal value where they are declared, so they are compile-time constants. Four fields
 * are left blank and get their values in the static initializer at the end of the class. All
 * fields are static and final, so the class keeps no changing state and has no call order to
 * follow.
 */
package com.ralnevio.facesdk;

/**
 * Final, so it cannot be subclassed; it has only static fields and no methods of its own.
 */
public final class  DrawableIds {
    /**
     * Values in this run rise by one per field: 2131231246 here up to 2131231250 at
     * reg_expand_frame, then 2131231253 at reg_rounded_purple_rect. The static block supplies
     * 2131231251 and 2131231252 for the two flash fields, which closes the gap between them.
     */
    public static final int reg_camera_swap = 2131231246;
    public static final int reg_capture_activity_camera = 2131231247;
    public static final int reg_close = 2131231248;
    public static final int reg_collapse_frame = 2131231249;
    public static final int reg_expand_frame = 2131231250;
    /**
     * A blank final, assigned once in the static block. It is not a constant expression, so it
     * cannot appear as a switch case label or an annotation value. Other classes read it at run
     * time instead of copying the literal into their own code.
     */
    public static final int reg_flash_off;
    public static final int reg_flash_on;
    public static final int reg_rounded_purple_rect = 2131231253;
    /**
     * This run rises by one per field, from 2131230917 here to 2131230934 at the last
     * text_light_normal_background field. The field just below that value, 2131230916, is declared
     * far away as common_full_open_on_phone.
     */
    public static final int common_google_signin_btn_icon_dark = 2131230917;
    public static final int common_google_signin_btn_icon_dark_focused = 2131230918;
    public static final int common_google_signin_btn_icon_dark_normal = 2131230919;
    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230920;
    public static final int common_google_signin_btn_icon_disabled = 2131230921;
    public static final int common_google_signin_btn_icon_light = 2131230922;
    public static final int common_google_signin_btn_icon_light_focused = 2131230923;
    public static final int common_google_signin_btn_icon_light_normal = 2131230924;
    public static final int common_google_signin_btn_icon_light_normal_background = 2131230925;
    public static final int common_google_signin_btn_text_dark = 2131230926;
    public static final int common_google_signin_btn_text_dark_focused = 2131230927;
    public static final int common_google_signin_btn_text_dark_normal = 2131230928;
    public static final int common_google_signin_btn_text_dark_normal_background = 2131230929;
    public static final int common_google_signin_btn_text_disabled = 2131230930;
    public static final int common_google_signin_btn_text_light = 2131230931;
    public static final int common_google_signin_btn_text_light_focused = 2131230932;
    public static final int common_google_signin_btn_text_light_normal = 2131230933;
    public static final int common_google_signin_btn_text_light_normal_background = 2131230934;

    /**
     * These values, 2131230950 and 2131230951, come just after the two values that the static
     * block gives the facesdk_notification fields, 2131230946 and 2131230947.
     */
    public static final int googleg_disabled_color_18 = 2131230950;
    public static final int googleg_standard_color_18 = 2131230951;

    /**
     * Blank finals like the flash fields, assigned in the static block. The same limits apply: no
     * use in case labels or annotations, and other classes read them at run time.
     */
    public static final int facesdk_notification_view_background_dark;
    public static final int facesdk_notification_view_background_white;

    /**
     * 2131231276 and 2131231277 lie above the whole reg run, which ends at 2131231253.
     */
    public static final int tooltip_frame_dark = 2131231276;
    public static final int tooltip_frame_light = 2131231277;
    /**
     * The values here rise mostly by one, but not always: after 2131230824 the next field holds
     * 2131230827. Neighbouring names cannot be reached by adding an offset to a known value.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131230762;
    public static final int abc_action_bar_item_background_material = 2131230763;
    public static final int abc_btn_borderless_material = 2131230764;
    public static final int abc_btn_check_material = 2131230765;
    public static final int abc_btn_check_material_anim = 2131230766;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131230767;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131230768;
    public static final int abc_btn_colored_material = 2131230769;
    public static final int abc_btn_default_mtrl_shape = 2131230770;
    public static final int abc_btn_radio_material = 2131230771;
    public static final int abc_btn_radio_material_anim = 2131230772;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131230773;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131230774;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230775;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230776;
    public static final int abc_cab_background_internal_bg = 2131230777;
    public static final int abc_cab_background_top_material = 2131230778;
    public static final int abc_cab_background_top_mtrl_alpha = 2131230779;
    public static final int abc_control_background_material = 2131230780;
    public static final int abc_dialog_material_background = 2131230781;
    public static final int abc_edit_text_material = 2131230782;
    public static final int abc_ic_ab_back_material = 2131230783;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131230784;
    public static final int abc_ic_clear_material = 2131230785;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230786;
    public static final int abc_ic_go_search_api_material = 2131230787;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230788;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131230789;
    public static final int abc_ic_menu_overflow_material = 2131230790;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230791;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230792;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131230793;
    public static final int abc_ic_search_api_material = 2131230794;
    public static final int abc_ic_voice_search_api_material = 2131230795;
    public static final int abc_item_background_holo_dark = 2131230796;
    public static final int abc_item_background_holo_light = 2131230797;
    public static final int abc_list_divider_material = 2131230798;
    public static final int abc_list_divider_mtrl_alpha = 2131230799;
    public static final int abc_list_focused_holo = 2131230800;
    public static final int abc_list_longpressed_holo = 2131230801;
    public static final int abc_list_pressed_holo_dark = 2131230802;
    public static final int abc_list_pressed_holo_light = 2131230803;
    public static final int abc_list_selector_background_transition_holo_dark = 2131230804;
    public static final int abc_list_selector_background_transition_holo_light = 2131230805;
    public static final int abc_list_selector_disabled_holo_dark = 2131230806;
    public static final int abc_list_selector_disabled_holo_light = 2131230807;
    public static final int abc_list_selector_holo_dark = 2131230808;
    public static final int abc_list_selector_holo_light = 2131230809;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230810;
    public static final int abc_popup_background_mtrl_mult = 2131230811;
    public static final int abc_ratingbar_indicator_material = 2131230812;
    public static final int abc_ratingbar_material = 2131230813;
    public static final int abc_ratingbar_small_material = 2131230814;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131230815;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230816;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230817;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131230818;
    public static final int abc_scrubber_track_mtrl_alpha = 2131230819;
    public static final int abc_seekbar_thumb_material = 2131230820;
    public static final int abc_seekbar_tick_mark_material = 2131230821;
    public static final int abc_seekbar_track_material = 2131230822;
    public static final int abc_spinner_mtrl_am_alpha = 2131230823;
    public static final int abc_spinner_textfield_background_material = 2131230824;
    public static final int abc_switch_thumb_material = 2131230827;
    public static final int abc_switch_track_mtrl_alpha = 2131230828;
    public static final int abc_tab_indicator_material = 2131230829;
    public static final int abc_tab_indicator_mtrl_alpha = 2131230830;
    public static final int abc_text_cursor_material = 2131230831;
    public static final int abc_textfield_activated_mtrl_alpha = 2131230835;
    public static final int abc_textfield_default_mtrl_alpha = 2131230836;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131230837;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131230838;
    public static final int abc_textfield_search_material = 2131230839;
    public static final int abc_vector_test = 2131230840;
    /**
     * These four values, 2131231044 to 2131231047, sit just above the notification_bg values
     * declared lower down.
     */
    public static final int notification_template_icon_bg = 2131231044;
    public static final int notification_template_icon_low_bg = 2131231045;
    public static final int notification_tile_bg = 2131231046;
    public static final int notify_panel_notification_icon_bg = 2131231047;
    /**
     * Declared after the 2131231044 run but numerically lower, from 2131230850 to 2131230857.
     * Field order does not follow value order anywhere in the class.
     */
    public static final int btn_checkbox_checked_mtrl = 2131230850;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131230851;
    public static final int btn_checkbox_unchecked_mtrl = 2131230852;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131230853;
    public static final int btn_radio_off_mtrl = 2131230854;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131230855;
    public static final int btn_radio_on_mtrl = 2131230856;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131230857;

    /**
     * Values run from 2131231036 to 2131231042, one per field.
     */
    public static final int notification_bg = 2131231036;
    public static final int notification_bg_low = 2131231037;
    public static final int notification_bg_low_normal = 2131231038;
    public static final int notification_bg_low_pressed = 2131231039;
    public static final int notification_bg_normal = 2131231040;
    public static final int notification_bg_normal_pressed = 2131231041;
    public static final int notification_icon_background = 2131231042;
    /**
     * Holds 2131231034, which is lower than every field just above it. Any code that walks these
     * fields must sort by value, not rely on where they are declared.
     */
    public static final int notification_action_background = 2131231034;

    /**
     * 2131230916 lies one below common_google_signin_btn_icon_dark, even though it is declared
     * apart from that run.
     */
    public static final int common_full_open_on_phone = 2131230916;

    static {
        // Each blank final must be assigned exactly once before the class finishes initializing,
        // or the class will not compile. Because every right-hand side is a literal, the order of
        // these four assignments does not change any result.
        facesdk_notification_view_background_dark = 2131230946;
        facesdk_notification_view_background_white = 2131230947;
        // 2131231251 and 2131231252 fill the two slots between reg_expand_frame (2131231250) and
        // reg_rounded_purple_rect (2131231253).
        reg_flash_off = 2131231251;
        reg_flash_on = 2131231252;
    }
}
