package com.cyrero.movetrack;

/**
 * Each field is the build-time ID of one drawable resource, as passed to ContextCompat.getDrawable
 * or setImageResource. Every field is a compile-time constant, so javac copies the value into each
 * class that reads it. Changing a value here without recompiling those classes leaves them on the
 * old ID.
 */
public final class R$drawable {
    /**
     * An ID packs three fields as 0xPPTTEEEE. Here 0x7f080006 splits into package 0x7f, type 0x08
     * (drawable in this class) and entry 0x0006. Only the entry part differs between fields of
     * this class.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f080006;
    /**
     * Entries follow name order and each is one above the last. Adding a drawable whose name sorts
     * earlier shifts every later ID. So an ID must not be saved in preferences, files or server
     * data that outlive a build; store the name and resolve it with Resources.getIdentifier
     * instead.
     */
    public static final int abc_action_bar_item_background_material = 0x7f080007;
    public static final int abc_btn_borderless_material = 0x7f080008;
    public static final int abc_btn_check_material = 0x7f080009;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f08000a;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f08000b;
    public static final int abc_btn_colored_material = 0x7f08000c;
    public static final int abc_btn_default_mtrl_shape = 0x7f08000d;
    public static final int abc_btn_radio_material = 0x7f08000e;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f08000f;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f080010;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f080011;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f080012;
    public static final int abc_cab_background_internal_bg = 0x7f080013;
    public static final int abc_cab_background_top_material = 0x7f080014;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f080015;
    public static final int abc_control_background_material = 0x7f080016;
    public static final int abc_dialog_material_background = 0x7f080017;
    public static final int abc_edit_text_material = 0x7f080018;
    public static final int abc_ic_ab_back_material = 0x7f080019;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f08001a;
    public static final int abc_ic_back = 0x7f08001b;
    public static final int abc_ic_clear_material = 0x7f08001c;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f08001d;
    public static final int abc_ic_go_search_api_material = 0x7f08001e;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f08001f;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f080020;
    public static final int abc_ic_menu_overflow_material = 0x7f080021;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f080022;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f080023;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f080024;
    public static final int abc_ic_search_api_material = 0x7f080025;
    public static final int abc_ic_star_black_16dp = 0x7f080026;
    public static final int abc_ic_star_black_36dp = 0x7f080027;
    public static final int abc_ic_star_black_48dp = 0x7f080028;
    public static final int abc_ic_star_half_black_16dp = 0x7f080029;
    public static final int abc_ic_star_half_black_36dp = 0x7f08002a;
    public static final int abc_ic_star_half_black_48dp = 0x7f08002b;
    public static final int abc_ic_voice_search_api_material = 0x7f08002c;
    public static final int abc_item_background_holo_dark = 0x7f08002d;
    public static final int abc_item_background_holo_light = 0x7f08002e;
    public static final int abc_list_divider_material = 0x7f08002f;
    public static final int abc_list_divider_mtrl_alpha = 0x7f080030;
    public static final int abc_list_focused_holo = 0x7f080031;
    public static final int abc_list_longpressed_holo = 0x7f080032;
    public static final int abc_list_pressed_holo_dark = 0x7f080033;
    public static final int abc_list_pressed_holo_light = 0x7f080034;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f080035;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f080036;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f080037;
    public static final int abc_list_selector_disabled_holo_light = 0x7f080038;
    public static final int abc_list_selector_holo_dark = 0x7f080039;
    public static final int abc_list_selector_holo_light = 0x7f08003a;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f08003b;
    public static final int abc_popup_background_mtrl_mult = 0x7f08003c;
    public static final int abc_ratingbar_indicator_material = 0x7f08003d;
    public static final int abc_ratingbar_material = 0x7f08003e;
    public static final int abc_ratingbar_small_material = 0x7f08003f;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f080040;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f080041;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f080042;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f080043;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f080044;
    public static final int abc_seekbar_thumb_material = 0x7f080045;
    public static final int abc_seekbar_tick_mark_material = 0x7f080046;
    public static final int abc_seekbar_track_material = 0x7f080047;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f080048;
    public static final int abc_spinner_textfield_background_material = 0x7f080049;
    public static final int abc_switch_thumb_material = 0x7f08004a;
    public static final int abc_switch_track_mtrl_alpha = 0x7f08004b;
    public static final int abc_tab_indicator_material = 0x7f08004c;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f08004d;
    public static final int abc_text_cursor_material = 0x7f08004e;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f08004f;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f080050;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f080051;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f080052;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f080053;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f080054;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f080055;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f080056;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f080057;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f080058;
    public static final int abc_textfield_search_material = 0x7f080059;
    public static final int abc_vector_test = 0x7f08005a;
    /**
     * Order is by name, so account_setting_edit_text (0x5b) comes right after abc_vector_test
     * (0x5a) even though the prefixes are unrelated.
     */
    public static final int account_setting_edit_text = 0x7f08005b;
    public static final int actionbar_plus_icon = 0x7f08005c;
    public static final int add_follow_tracker = 0x7f08005d;
    public static final int add_follow_tracker_icon_gif = 0x7f08005e;
    public static final int add_help01 = 0x7f08005f;
    public static final int add_help02 = 0x7f080060;
    public static final int add_imei = 0x7f080061;
    public static final int add_kid_view_bg_deep_grey = 0x7f080062;
    public static final int add_kid_view_bg_grey = 0x7f080063;
    public static final int add_new_kid_view_deep_grey = 0x7f080064;
    public static final int add_new_tracker = 0x7f080065;
    public static final int add_successful = 0x7f080066;
    public static final int add_time = 0x7f080067;
    public static final int add_watch = 0x7f080068;
    public static final int all_kids = 0x7f080069;
    public static final int allow_edit_icon = 0x7f08006a;
    public static final int amu_bubble_mask = 0x7f08006b;
    public static final int amu_bubble_shadow = 0x7f08006c;
    public static final int avd_hide_password = 0x7f08006d;
    public static final int avd_show_password = 0x7f08006e;
    /**
     * A shorter name sorts before longer names that start with it, so back (0x6f) precedes battery
     * (0x70), which precedes battery1 (0x71).
     */
    public static final int back = 0x7f08006f;
    /**
     * battery1 to battery6 are consecutive (0x71 to 0x76), so battery1 + (n - 1) yields batteryN
     * only while nothing sorts between them. A name such as battery10 would land between battery1
     * and battery2 and shift battery2 to battery6 by one.
     */
    public static final int battery = 0x7f080070;
    public static final int battery1 = 0x7f080071;
    public static final int battery2 = 0x7f080072;
    public static final int battery3 = 0x7f080073;
    public static final int battery4 = 0x7f080074;
    public static final int battery5 = 0x7f080075;
    public static final int battery6 = 0x7f080076;
    public static final int blue_blue_re = 0x7f080077;
    public static final int blue_btn = 0x7f080078;
    public static final int btn_common_normal = 0x7f080079;
    public static final int btn_deep_grey_text_color = 0x7f08007a;
    public static final int btn_drag_2x = 0x7f08007b;
    public static final int btn_red_normal = 0x7f08007c;
    public static final int check_fail = 0x7f08007d;
    public static final int check_ok = 0x7f08007e;
    public static final int checkbox_0 = 0x7f08007f;
    public static final int checkbox_1 = 0x7f080080;
    public static final int circlr_blue = 0x7f080081;
    public static final int com_facebook_button_background = 0x7f080082;
    public static final int com_facebook_button_icon = 0x7f080083;
    public static final int com_facebook_button_like_background = 0x7f080084;
    public static final int com_facebook_button_like_icon_selected = 0x7f080085;
    public static final int com_facebook_button_login_silver_background = 0x7f080086;
    public static final int com_facebook_button_send_background = 0x7f080087;
    public static final int com_facebook_button_send_icon = 0x7f080088;
    public static final int com_facebook_close = 0x7f080089;
    public static final int com_facebook_profile_picture_blank_portrait = 0x7f08008a;
    public static final int com_facebook_profile_picture_blank_square = 0x7f08008b;
    public static final int com_facebook_tooltip_black_background = 0x7f08008c;
    public static final int com_facebook_tooltip_black_bottomnub = 0x7f08008d;
    public static final int com_facebook_tooltip_black_topnub = 0x7f08008e;
    public static final int com_facebook_tooltip_black_xout = 0x7f08008f;
    public static final int com_facebook_tooltip_blue_background = 0x7f080090;
    public static final int com_facebook_tooltip_blue_bottomnub = 0x7f080091;
    public static final int com_facebook_tooltip_blue_topnub = 0x7f080092;
    public static final int com_facebook_tooltip_blue_xout = 0x7f080093;
    public static final int common_full_open_on_phone = 0x7f080094;
    public static final int common_google_signin_btn_icon_dark = 0x7f080095;
    public static final int common_google_signin_btn_icon_dark_focused = 0x7f080096;
    public static final int common_google_signin_btn_icon_dark_normal = 0x7f080097;
    public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f080098;
    public static final int common_google_signin_btn_icon_disabled = 0x7f080099;
    public static final int common_google_signin_btn_icon_light = 0x7f08009a;
    public static final int common_google_signin_btn_icon_light_focused = 0x7f08009b;
    public static final int common_google_signin_btn_icon_light_normal = 0x7f08009c;
    public static final int common_google_signin_btn_icon_light_normal_background = 0x7f08009d;
    public static final int common_google_signin_btn_text_dark = 0x7f08009e;
    public static final int common_google_signin_btn_text_dark_focused = 0x7f08009f;
    public static final int common_google_signin_btn_text_dark_normal = 0x7f0800a0;
    public static final int common_google_signin_btn_text_dark_normal_background = 0x7f0800a1;
    public static final int common_google_signin_btn_text_disabled = 0x7f0800a2;
    public static final int common_google_signin_btn_text_light = 0x7f0800a3;
    public static final int common_google_signin_btn_text_light_focused = 0x7f0800a4;
    public static final int common_google_signin_btn_text_light_normal = 0x7f0800a5;
    public static final int common_google_signin_btn_text_light_normal_background = 0x7f0800a6;
    public static final int contact_us = 0x7f0800a7;
    public static final int custom_ck = 0x7f0800a8;
    public static final int dad = 0x7f0800a9;
    public static final int danger_bottom_bg = 0x7f0800aa;
    public static final int danger_pic_bg = 0x7f0800ab;
    public static final int date = 0x7f0800ac;
    public static final int default_portrait = 0x7f0800ad;
    public static final int delete = 0x7f0800ae;
    public static final int delete_voice = 0x7f0800af;
    public static final int design_bottom_navigation_item_background = 0x7f0800b0;
    public static final int design_fab_background = 0x7f0800b1;
    public static final int design_ic_visibility = 0x7f0800b2;
    public static final int design_ic_visibility_off = 0x7f0800b3;
    public static final int design_password_eye = 0x7f0800b4;
    public static final int design_snackbar_background = 0x7f0800b5;
    public static final int down_arrow = 0x7f0800b6;
    public static final int dropdown_ic_arrow_normal_holo_dark = 0x7f0800b7;
    public static final int earlier = 0x7f0800b8;
    public static final int edit = 0x7f0800b9;
    public static final int edit_view_border = 0x7f0800ba;
    public static final int electronic_fence_on = 0x7f0800bb;
    public static final int email = 0x7f0800bc;
    public static final int family_divider = 0x7f0800bd;
    public static final int family_numbers = 0x7f0800be;
    public static final int fence_range_thumb = 0x7f0800bf;
    public static final int general_ic_email = 0x7f0800c0;
    public static final int general_ic_password = 0x7f0800c1;
    public static final int general_password_hidden = 0x7f0800c2;
    public static final int general_password_show = 0x7f0800c3;
    public static final int googleg_disabled_color_18 = 0x7f0800c4;
    public static final int googleg_standard_color_18 = 0x7f0800c5;
    public static final int gray_thumb = 0x7f0800c6;
    public static final int gray_track = 0x7f0800c7;
    public static final int green_thumb = 0x7f0800c8;
    public static final int green_track = 0x7f0800c9;
    public static final int grey_delete = 0x7f0800ca;
    public static final int grey_dot = 0x7f0800cb;
    public static final int grey_grey_re = 0x7f0800cc;
    public static final int guide11 = 0x7f0800cd;
    public static final int guide12 = 0x7f0800ce;
    public static final int guide_button = 0x7f0800cf;
    public static final int heart = 0x7f0800d0;
    public static final int help = 0x7f0800d1;
    public static final int history_location = 0x7f0800d2;
    public static final int home_ic_offline = 0x7f0800d3;
    public static final int ic_content_add = 0x7f0800d4;
    public static final int ic_content_content_cut = 0x7f0800d5;
    public static final int ic_dange_big_close = 0x7f0800d6;
    public static final int ic_dange_pop_close = 0x7f0800d7;
    public static final int ic_danger_center_point = 0x7f0800d8;
    public static final int ic_launcher = 0x7f0800d9;
    public static final int ic_launcher2 = 0x7f0800da;
    public static final int ic_marker_danger_icon = 0x7f0800db;
    public static final int ic_mtrl_chip_checked_black = 0x7f0800dc;
    public static final int ic_mtrl_chip_checked_circle = 0x7f0800dd;
    public static final int ic_mtrl_chip_close_circle = 0x7f0800de;
    public static final int ic_photo_image = 0x7f0800df;
    public static final int icon_for_feedback = 0x7f0800e0;
    public static final int image = 0x7f0800e1;
    public static final int later = 0x7f0800e2;
    public static final int list_item_divider = 0x7f0800e3;
    public static final int live_locate_countdown_bg = 0x7f0800e4;
    public static final int live_locate_loading = 0x7f0800e5;
    public static final int live_locate_locating = 0x7f0800e6;
    public static final int live_locate_normal = 0x7f0800e7;
    public static final int loading = 0x7f0800e8;
    public static final int loading_background = 0x7f0800e9;
    public static final int loading_bg = 0x7f0800ea;
    public static final int locate_phone = 0x7f0800eb;
    public static final int location = 0x7f0800ec;
    public static final int logo = 0x7f0800ed;
    public static final int manage_watch = 0x7f0800ee;
    public static final int map_menu_button = 0x7f0800ef;
    public static final int map_nav_menu = 0x7f0800f0;
    public static final int map_zoom_in = 0x7f0800f1;
    public static final int map_zoom_in_c = 0x7f0800f2;
    public static final int map_zoom_in_disable = 0x7f0800f3;
    public static final int map_zoom_out = 0x7f0800f4;
    public static final int map_zoom_out_c = 0x7f0800f5;
    public static final int map_zoom_out_disable = 0x7f0800f6;
    public static final int marked = 0x7f0800f7;
    public static final int markericon = 0x7f0800f8;
    public static final int measure_size = 0x7f0800f9;
    /**
     * menu_battery1 to menu_battery6 run 0xfa to 0xff. They are consecutive under the same rule
     * and break the same way if a name sorts inside the run.
     */
    public static final int menu_battery1 = 0x7f0800fa;
    public static final int menu_battery2 = 0x7f0800fb;
    public static final int menu_battery3 = 0x7f0800fc;
    public static final int menu_battery4 = 0x7f0800fd;
    public static final int menu_battery5 = 0x7f0800fe;
    public static final int menu_battery6 = 0x7f0800ff;
    /**
     * The entry passes 0xff here (0x7f0800ff to 0x7f080100) with no carry into the type byte. The
     * entry field is 16 bits wide, so the type stays 0x08 up to entry 0xffff.
     */
    public static final int messages = 0x7f080100;
    public static final int messenger_bubble_large_blue = 0x7f080101;
    public static final int messenger_bubble_large_white = 0x7f080102;
    public static final int messenger_bubble_small_blue = 0x7f080103;
    public static final int messenger_bubble_small_white = 0x7f080104;
    public static final int messenger_button_blue_bg_round = 0x7f080105;
    public static final int messenger_button_blue_bg_selector = 0x7f080106;
    public static final int messenger_button_send_round_shadow = 0x7f080107;
    public static final int messenger_button_white_bg_round = 0x7f080108;
    public static final int messenger_button_white_bg_selector = 0x7f080109;
    public static final int move_track = 0x7f08010a;
    public static final int mtrl_snackbar_background = 0x7f08010b;
    public static final int mtrl_tabs_default_indicator = 0x7f08010c;
    public static final int my_for_android = 0x7f08010d;
    public static final int navigate = 0x7f08010e;
    public static final int navigation_empty_icon = 0x7f08010f;
    public static final int notification_action_background = 0x7f080110;
    public static final int notification_bg = 0x7f080111;
    public static final int notification_bg_low = 0x7f080112;
    public static final int notification_bg_low_normal = 0x7f080113;
    public static final int notification_bg_low_pressed = 0x7f080114;
    public static final int notification_bg_normal = 0x7f080115;
    public static final int notification_bg_normal_pressed = 0x7f080116;
    public static final int notification_icon_background = 0x7f080117;
    public static final int notification_template_icon_bg = 0x7f080118;
    public static final int notification_template_icon_low_bg = 0x7f080119;
    public static final int notification_tile_bg = 0x7f08011a;
    public static final int notify_panel_notification_icon_bg = 0x7f08011b;
    public static final int password_hide = 0x7f08011c;
    public static final int password_show = 0x7f08011d;
    public static final int phone = 0x7f08011e;
    public static final int phone_marker = 0x7f08011f;
    public static final int photo = 0x7f080120;
    public static final int places_ic_clear = 0x7f080121;
    public static final int places_ic_search = 0x7f080122;
    public static final int powered_by_google_dark = 0x7f080123;
    public static final int powered_by_google_light = 0x7f080124;
    public static final int progress_layer_list = 0x7f080125;
    public static final int radio_btn_normal = 0x7f080126;
    public static final int radio_btn_selected = 0x7f080127;
    public static final int radio_mark = 0x7f080128;
    public static final int radio_selector = 0x7f080129;
    public static final int radio_selector_blue_grey = 0x7f08012a;
    public static final int radio_text_color = 0x7f08012b;
    public static final int real_time_location = 0x7f08012c;
    public static final int refresh = 0x7f08012d;
    public static final int right_arrow = 0x7f08012e;
    public static final int ring_line_cross = 0x7f08012f;
    public static final int ring_line_cross_9_1 = 0x7f080130;
    public static final int ring_line_down_9 = 0x7f080131;
    public static final int ring_line_down_9_1 = 0x7f080132;
    public static final int ring_line_up = 0x7f080133;
    public static final int ring_line_up_9_1 = 0x7f080134;
    public static final int ripple_effect = 0x7f080135;
    public static final int ripple_effect_guide = 0x7f080136;
    public static final int ripple_effect_red = 0x7f080137;
    public static final int ripple_effect_white = 0x7f080138;
    public static final int seekbar_define_color_style = 0x7f080139;
    public static final int selected = 0x7f08013a;
    public static final int selector_blue_grey = 0x7f08013b;
    public static final int settings = 0x7f08013c;
    public static final int share = 0x7f08013d;
    public static final int sleep_mode = 0x7f08013e;
    public static final int small_move_track = 0x7f08013f;
    public static final int success = 0x7f080140;
    public static final int switch_off = 0x7f080141;
    public static final int switch_on = 0x7f080142;
    public static final int switch_select = 0x7f080143;
    public static final int thumb = 0x7f080144;
    public static final int timepicker_divider_line = 0x7f080145;
    public static final int timepicker_sel_text_item = 0x7f080146;
    public static final int tooltip_frame_dark = 0x7f080147;
    public static final int tooltip_frame_light = 0x7f080148;
    public static final int torch = 0x7f080149;
    public static final int track = 0x7f08014a;
    public static final int tracker = 0x7f08014b;
    public static final int unmarked = 0x7f08014c;
    public static final int visible_selector = 0x7f08014d;
    public static final int voice = 0x7f08014e;
    public static final int wheel_bg = 0x7f08014f;
    public static final int wheel_val = 0x7f080150;
    public static final int white_blue_re = 0x7f080151;
    public static final int white_dot = 0x7f080152;
    /**
     * This is the last entry, 0x0153 = 339. With the first at 0x0006, the run holds 0x153 - 0x6 +
     * 1 = 334 IDs, one per field in this class, with no unused entry in between.
     */
    public static final int white_white_re = 0x7f080153;
}
