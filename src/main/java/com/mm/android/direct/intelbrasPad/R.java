package com.mm.android.direct.intelbrasPad;

public final class R {

    public static final class anim {
        public static final int activity_left = 0x7f040000;
        public static final int activity_left_back = 0x7f040001;
        public static final int activity_right = 0x7f040002;
        public static final int activity_right_back = 0x7f040003;

        public static final int loading = 0x7f040004;


        public static final int menu_slide_left = 0x7f040005;
        public static final int menu_slide_right = 0x7f040006;

        public static final int push_top_in2 = 0x7f040007;
        public static final int push_top_out2 = 0x7f040008;

        public static final int slide_bottom_to_top = 0x7f040009;
        public static final int slide_top_to_bottom = 0x7f04000a;

        public static final int zoomin = 0x7f04000b;
        public static final int zoomout = 0x7f04000c;

    }

    public static final class array {
        /**
         * 远程设置通道视频码率
         */
        public static final int remote_chn_bit_rate_type = 0x7f060000;

        /**
         * 远程设置图像画质
         */
        public static final int remote_img_quality = 0x7f060001;

        public static final int local_cfg_capture_mode = 0x7f060002;
        public static final int local_cfg_push_time = 0x7f060003;
        public static final int local_cfg_preplayback_time = 0x7f060004;
        public static final int push_type = 0x7f060005;
        public static final int push_storage_type = 0x7f060006;
        public static final int push_display_type = 0x7f060007;

        public static final int hdd_report_disk_status = 0x7f060008;
        public static final int hdd_report_disk_location = 0x7f060009;


        /**
         * 周
         */
        public static final int week = 0x7f06000a;
        public static final int week_short = 0x7f06000b;
        public static final int week_all = 0x7f06000c;
        public static final int device_type = 0x7f06000d;
        public static final int ddns_country = 0x7f06000e;
    }

    public static final class attr {

        public static final int tipsBg_h = 0x7f010000;
        public static final int tipsBg_n = 0x7f010001;
        public static final int text_color = 0x7f010002;
        public static final int text_size = 0x7f010003;
        public static final int thumbWin_width = 0x7f010004;
        public static final int thumbWin_height = 0x7f010005;
        public static final int thumbWin_bg = 0x7f010006;
        public static final int thumbWin_text_size = 0x7f010007;
        public static final int thumbWin_text_color = 0x7f010008;
        public static final int background_color = 0x7f010009;

        public static final int fill_color = 0x7f01000a;
        public static final int fill_bg_color = 0x7f01000b;
        public static final int scale_text_color = 0x7f01000c;
        public static final int thumb_color = 0x7f01000d;
        public static final int fill_height = 0x7f01000e;

        public static final int scale_text_size = 0x7f01000f;
        public static final int date_text_size = 0x7f010010;
        public static final int date_text_color = 0x7f010011;

    }

    public static final class color {
        public static final int colcour_windowbg_lightblack100_n = 0x7f070025;
        public static final int colour_background_black50_n = 0x7f070024;

        /**
         * 橙色
         */
        public static final int colour_background_orange100_h = 0x7f070020;
        public static final int colour_background_orange50_h = 0x7f070021;

        public static final int colour_bodybg_white100_n = 0x7f07001c;
        public static final int colour_bodytimebg_lilac100_n = 0x7f07001e;

        public static final int colour_border_darkgray100_n = 0x7f07002e;
        public static final int colour_formbg_lilac100_n = 0x7f07001d;
        public static final int colour_list_lightgray100_n = 0x7f07002f;

        /**
         * 白色
         */
        public static final int colour_listbg_white100_n = 0x7f07001a;
        public static final int colour_listseparate_darkgray100_n = 0x7f070030;

        public static final int colour_separate_lightblack100_n = 0x7f070027;

        public static final int colour_shadow_black40_n = 0x7f070023;

        /**
         * 灰色
         */
        public static final int colour_timebg_darkgray100_n = 0x7f07002d;

        public static final int colour_timebg_lightblack100_n = 0x7f070026;

        public static final int colour_timeline_lilac92_n = 0x7f07001f;

        public static final int colour_timescale_lightblack100_n = 0x7f070028;

        public static final int colour_timescale_white100_n = 0x7f07001b;

        public static final int colour_video_green100_n = 0x7f070031;

        public static final int colour_video_lightgreen100_n = 0x7f070032;

        /**
         * 灰色
         */
        public static final int colour_videobg_gray100_n = 0x7f070033;

        /**
         * 灰色
         */
        public static final int colour_window_darkgray100_n = 0x7f07002c;

        /**
         * 灰色
         */
        public static final int colour_window_lightgray100_n = 0x7f07002a;

        /**
         * 灰色
         */
        public static final int colour_window_midgray100_n = 0x7f07002b;

        public static final int colour_windowbg_orange100_h = 0x7f070022;

        public static final int colour_windowsdeletebg_lightblack100_n = 0x7f070029;

        public static final int button_selected = 0x7f07000b;
        /**
         * 背景色
         */

        public static final int common_bg = 0x7f070000;

        /**
         * 黑色
         */

        public static final int common_black = 0x7f070001;
        /**
         * 白色
         */
        public static final int common_white = 0x7f070002;
        public static final int white = 0x7f070003;

        /**
         * 主标题黑色
         */
        public static final int common_title_text24_black = 0x7f07000f;

        /**
         * 次标题黑色
         */
        public static final int common_sectitle_text22_black = 0x7f070010;
        /**
         * 按钮文字20号 黑色
         */
        public static final int common_button_text20_black = 0x7f070011;
        /**
         * 按钮文字20号 白色
         */
        public static final int common_button_text20_white = 0x7f070012;
        /**
         * 列表项文字18 黑色
         */
        public static final int common_list_text18_black = 0x7f070013;
        /**
         * 列表项文字18 白色
         */
        public static final int common_list_text18_white = 0x7f070014;
        /**
         * 列表项文字18 深灰色
         */
        public static final int common_list_text18_darkgray = 0x7f070015;
        /**
         * 列表项文字18 浅灰色
         */
        public static final int common_list_text18_lightgray = 0x7f070016;
        /**
         * 二级列表文字14 浅灰色
         */
        public static final int common_seclist_text14_gray = 0x7f070017;
        /**
         * 二级列表文字14 白色
         */
        public static final int common_seclist_text14_white = 0x7f070018;
        /**
         * 三级列表文字12 白色
         */
        public static final int common_thirdlist_text12_white = 0x7f070019;

        public static final int list_item_text_color = 0x7f070005;

        public static final int ptz_seek_start_color = 0x7f07000c;
        /**
         * 透明
         */
        public static final int transparent = 0x7f070008;
        /**
         * 透明黑底
         */
        public static final int transparent_black = 0x7f070009;

        /**
         * 透明黑底 h
         */
        public static final int transparent_black_h = 0x7f07000a;

        public static final int camerlist_text_selector = 0x7f070034;
        public static final int common_button_text18_color = 0x7f070035;
        public static final int common_button_text20_color = 0x7f070036;
        public static final int common_darkgray_text_selector = 0x7f070037;
        public static final int localsetting_function_item_content_color = 0x7f070038;
        public static final int select_list_text_selector = 0x7f070039;
        public static final int ptz_seek_center_color = 0x7f07000d;
        public static final int ptz_seek_end_color = 0x7f07000e;
        public static final int list_item_bg_heigh = 0x7f070007;
        public static final int list_item_divider_color = 0x7f070006;
        public static final int table_row_text_color = 0x7f070004;

    }

    public static final class dimen {

        public static final int common_bottom_menu_height = 0x7f08001c;
        public static final int common_window_toolbar_height = 0x7f08001b;

        public static final int popup_body_width = 0x7f080019;
        public static final int popup_body_height = 0x7f08001a;

        public static final int popup_cloud_account_setting_width = 0x7f080013;
        public static final int popup_cloud_account_setting_height = 0x7f080014;
        public static final int popup_color_seekbar_width = 0x7f080015;
        public static final int popup_color_seekbar_height = 0x7f080016;
        public static final int popup_contrast_width = 0x7f080017;
        public static final int popup_contrast_height = 0x7f080018;
        public static final int ptz_view_height = 0x7f080012;
        public static final int popup_up_favorite_width = 0x7f08000b;
        public static final int popup_up_favorite_height = 0x7f08000e;
        public static final int popup_up_localfile_delete_width = 0x7f08001d;
        public static final int popup_up_localfile_delete_height = 0x7f08001e;
        public static final int popup_alarmout_width = 0x7f08001f;
        public static final int popup_alarmout_height = 0x7f080020;
        public static final int popup_emap_realplay_width = 0x7f080021;
        public static final int popup_emap_realplay_height = 0x7f080022;
        public static final int portrait_cloud_pannel_height = 0x7f080023;
        public static final int push_mode_margin_left = 0x7f080024;
        public static final int control_view_padding = 0x7f080025;
        public static final int common_sectitle_text22 = 0x7f080027;
        public static final int common_title_text24 = 0x7f080026;
        public static final int common_button_text20 = 0x7f080028;
        public static final int common_list_text18 = 0x7f080029;
        public static final int common_seclist_text14 = 0x7f08002a;
        public static final int common_thirdlist_text12 = 0x7f08002b;
        /**
         * 主界面主功能栏宽度
         */
        public static final int common_menu_widrh = 0x7f080001;
        public static final int common_title_height = 0x7f080000;
        public static final int common_list_layout_width = 0x7f080002;
        public static final int device_item_left_padding = 0x7f080003;
        public static final int device_item_top_padding = 0x7f080004;
        public static final int cameralist_item_height = 0x7f080008;
        public static final int popup_up_stream_width = 0x7f080009;
        public static final int popup_up_stream_height = 0x7f08000a;
        public static final int popup_upload_height = 0x7f080005;
        public static final int playback_timebar_thumb_width = 0x7f080007;
        public static final int landscape_timebar_pannel_height = 0x7f080006;
        public static final int popup_up_locate_width = 0x7f08000d;
        public static final int popup_up_locate_height = 0x7f08000c;
        public static final int popup_up_split_width = 0x7f080011;
        public static final int popup_up_split_height = 0x7f08000f;
        public static final int popup_up_playback_split_height = 0x7f080010;
    }

    public static final class drawable {
        public static final int camera_1 = 0x7f020020;
        public static final int camera_2 = 0x7f020021;
        public static final int chat_title_bg_repeat = 0x7f02005c;
        public static final int circle1 = 0x7f020064;
        public static final int circle1_select = 0x7f020065;
        public static final int circle1un = 0x7f020066;
        public static final int circle2 = 0x7f020067;
        public static final int circle2_select = 0x7f020068;
        public static final int circle2un = 0x7f020069;
        public static final int contrast_default = 0x7f0200d6;
        public static final int contrast_default_h = 0x7f0200d7;
        public static final int contrast_default_select = 0x7f0200d8;
        public static final int ddns_upload_bg = 0x7f0200f6;
        public static final int ddns_upload_bg_normal = 0x7f0200f7;
        public static final int ddns_upload_bg_pressed = 0x7f0200f8;
        public static final int dav = 0x7f0200f5;
        public static final int addcamera_list = 0x7f020001;
        public static final int addcamera_list_bg_selector = 0x7f020002;
        public static final int addcamera_list_h = 0x7f020003;
        public static final int addcamera_scanning = 0x7f020004;
        public static final int addcamera_scanning_bg = 0x7f020005;
        public static final int addcamera_scanning_h = 0x7f020006;
        public static final int alarm_body_alarmmessage_h = 0x7f020007;
        public static final int alarm_body_alarmmessage_n = 0x7f020008;
        public static final int alarm_body_alarmpushsetting_h = 0x7f020009;
        public static final int alarm_body_alarmpushsetting_n = 0x7f02000a;
        public static final int alarm_body_livepreview_h = 0x7f02000b;
        public static final int alarm_body_livepreview_n = 0x7f02000c;
        public static final int alarm_body_newmassage_h = 0x7f02000d;
        public static final int alarm_body_newmassage_n = 0x7f02000e;
        public static final int alarm_body_number_n = 0x7f02000f;
        public static final int alarm_body_picture_h = 0x7f020010;
        public static final int alarm_body_picture_n = 0x7f020011;
        public static final int alarm_body_readedmessage_h = 0x7f020012;
        public static final int alarm_body_readedmessage_n = 0x7f020013;
        public static final int alarm_body_video_h = 0x7f020014;
        public static final int alarm_body_video_n = 0x7f020015;
        public static final int alarm_hor_normal = 0x7f020016;
        public static final int alarm_hor_pressed = 0x7f020017;
        public static final int all_channel_file_xml = 0x7f020018;
        public static final int backgroud = 0x7f02001b;
        public static final int background_config = 0x7f02001c;
        public static final int c = 0x7f02001d;
        public static final int calling1 = 0x7f02001e;
        public static final int calling2 = 0x7f02001f;
        public static final int common_body_buttonbg_h = 0x7f020085;
        public static final int common_body_buttonbg_n = 0x7f020086;
        public static final int common_body_delete_n = 0x7f020087;
        public static final int common_body_leftshadow_n = 0x7f020088;
        public static final int common_body_logout_h = 0x7f020089;
        public static final int common_body_logout_n = 0x7f02008a;
        public static final int common_body_next = 0x7f02008b;
        public static final int common_body_next_h = 0x7f02008c;
        public static final int common_body_next_n = 0x7f02008d;
        public static final int common_body_noprojects_n = 0x7f02008e;
        public static final int common_body_radiobutton_n = 0x7f020091;
        public static final int common_body_refreshdown_n = 0x7f020092;
        public static final int common_body_refreshup_n = 0x7f020093;
        public static final int common_body_rightshadow_n = 0x7f020094;
        public static final int common_body_switch = 0x7f020095;
        public static final int common_body_switchoff_n = 0x7f020096;
        public static final int common_body_switchon_n = 0x7f020097;
        public static final int common_shap = 0x7f0200a5;
        public static final int common_tab_left = 0x7f0200b8;
        public static final int common_tab_right = 0x7f0200b9;
        public static final int conversation_bg_logo = 0x7f0200f2;
        public static final int cover_default_bg = 0x7f0200f3;
        public static final int coversation_bg = 0x7f0200f4;
        public static final int cameralist_addcamera = 0x7f020022;
        public static final int cameralist_body_addcamera_h = 0x7f020023;
        public static final int cameralist_body_addcamera_n = 0x7f020024;
        public static final int cameralist_body_camera_h = 0x7f020025;
        public static final int cameralist_body_camera_n = 0x7f020026;
        public static final int cameralist_body_check_h = 0x7f020027;
        public static final int cameralist_body_check_n = 0x7f020028;
        public static final int cameralist_body_collectlist_h = 0x7f020029;
        public static final int cameralist_body_collectlist_n = 0x7f02002a;
        public static final int cameralist_body_favlist_h = 0x7f02002b;
        public static final int cameralist_body_favlist_n = 0x7f02002c;
        public static final int cameralist_body_fold_h = 0x7f02002d;
        public static final int cameralist_body_fold_n = 0x7f02002e;
        public static final int cameralist_body_four_n = 0x7f02002f;
        public static final int cameralist_body_list_h = 0x7f020030;
        public static final int cameralist_body_list_n = 0x7f020031;
        public static final int cameralist_body_modelist_h = 0x7f020032;
        public static final int cameralist_body_modelist_n = 0x7f020033;
        public static final int cameralist_body_modepicture_h = 0x7f020034;
        public static final int cameralist_body_modepicture_n = 0x7f020035;
        public static final int cameralist_body_nine_n = 0x7f020036;
        public static final int cameralist_body_novideo_n = 0x7f020037;
        public static final int cameralist_body_scanning_h = 0x7f020038;
        public static final int cameralist_body_scanning_n = 0x7f020039;
        public static final int cameralist_body_six_n = 0x7f02003a;
        public static final int cameralist_body_sixteen_n = 0x7f02003b;
        public static final int cameralist_body_unfold_h = 0x7f02003c;
        public static final int cameralist_body_unfold_n = 0x7f02003d;
        public static final int cameralist_camera = 0x7f02003e;
        public static final int cameralist_camera1 = 0x7f02003f;
        public static final int cameralist_camera1_h = 0x7f020040;
        public static final int cameralist_camera1_select = 0x7f020041;
        public static final int cameralist_check = 0x7f020042;
        public static final int cameralist_collectlist = 0x7f020043;
        public static final int cameralist_downopen = 0x7f020044;
        public static final int cameralist_downopen_h = 0x7f020045;
        public static final int cameralist_downopen_select = 0x7f020046;
        public static final int cameralist_event_bg = 0x7f020047;
        public static final int cameralist_favlist = 0x7f020048;
        public static final int cameralist_fold = 0x7f020049;
        public static final int cameralist_list = 0x7f02004a;
        public static final int cameralist_list_bg_h = 0x7f02004b;
        public static final int cameralist_list_bg_selector = 0x7f02004c;
        public static final int cameralist_list_bottom_bg_selector = 0x7f02004d;
        public static final int cameralist_modelist = 0x7f02004e;
        public static final int cameralist_modepicture = 0x7f02004f;
        public static final int cameralist_place = 0x7f020050;
        public static final int cameralist_place_h = 0x7f020051;
        public static final int cameralist_radiobtn_h = 0x7f020052;
        public static final int cameralist_rightopen = 0x7f020053;
        public static final int cameralist_rightopen_h = 0x7f020054;
        public static final int cameralist_rightopen_select = 0x7f020055;
        public static final int cameralist_select = 0x7f020056;
        public static final int cameralist_select_h = 0x7f020057;
        public static final int cameralist_unfold = 0x7f020058;
        public static final int capture = 0x7f020059;
        public static final int capture_normal = 0x7f02005a;
        public static final int capture_pressed = 0x7f02005b;
        public static final int check_vto_btn = 0x7f02005d;
        public static final int checkvto = 0x7f020062;
        public static final int checkvto_h = 0x7f020063;

        public static final int common_body_pop_bg = 0x7f02008f;
        public static final int common_body_poptriangle_bg = 0x7f020090;
        public static final int common_nav_help_h = 0x7f02009b;
        public static final int common_nav_help_n = 0x7f02009c;
        public static final int common_nav_list_h = 0x7f02009d;
        public static final int common_nav_list_n = 0x7f02009e;
        public static final int common_nav_menu_h = 0x7f02009f;
        public static final int common_nav_menu_n = 0x7f0200a0;
        public static final int common_popup_form_bg = 0x7f0200a1;
        public static final int common_popup_list_bg = 0x7f0200a2;
        public static final int common_popup_title_bg = 0x7f0200a3;
        public static final int common_top_bottom_shape = 0x7f0200c6;
        public static final int common_btn_selector = 0x7f020098;
        public static final int common_button_bg = 0x7f020099;
        public static final int common_logout_button_bg = 0x7f02009a;
        public static final int common_spinner_selector = 0x7f0200a7;

        public static final int common_prompt_editbg_n = 0x7f0200a4;
        public static final int common_subnav_add_h = 0x7f0200a8;
        public static final int common_subnav_add_n = 0x7f0200a9;
        public static final int common_subnav_back_h = 0x7f0200aa;
        public static final int common_subnav_back_n = 0x7f0200ab;
        public static final int common_subnav_close_h = 0x7f0200ac;
        public static final int common_subnav_close_n = 0x7f0200ad;
        public static final int common_subnav_delete_h = 0x7f0200ae;
        public static final int common_subnav_delete_n = 0x7f0200af;
        public static final int common_subnav_deleteall_h = 0x7f0200b0;
        public static final int common_subnav_deleteall_n = 0x7f0200b1;
        public static final int common_subnav_edit_h = 0x7f0200b2;
        public static final int common_subnav_edit_n = 0x7f0200b3;
        public static final int common_subnav_ok_h = 0x7f0200b4;
        public static final int common_subnav_ok_n = 0x7f0200b5;

        public static final int common_subnav_save_h = 0x7f0200b6;
        public static final int common_subnav_save_n = 0x7f0200b7;

        public static final int common_title_add = 0x7f0200ba;
        public static final int common_title_back = 0x7f0200bb;
        public static final int common_title_bg = 0x7f0200bc;
        public static final int common_title_close = 0x7f0200bd;
        public static final int common_title_delete = 0x7f0200be;
        public static final int common_title_deleteall = 0x7f0200bf;
        public static final int common_title_edit = 0x7f0200c0;
        public static final int common_title_help = 0x7f0200c1;
        public static final int common_title_list = 0x7f0200c2;
        public static final int common_title_menu = 0x7f0200c3;
        public static final int common_title_ok = 0x7f0200c4;
        public static final int common_title_save = 0x7f0200c5;

        public static final int cloud_disk_listitem_xml = 0x7f02006a;
        public static final int cloud_disk_progress_xml = 0x7f02006b;
        public static final int cloud_hor_circle1 = 0x7f02006d;
        public static final int cloud_hor_circle2 = 0x7f02006e;
        public static final int cloud_hor_down = 0x7f02006f;
        public static final int cloud_hor_left = 0x7f020070;
        public static final int cloud_hor_normal = 0x7f020071;
        public static final int cloud_hor_point = 0x7f020072;
        public static final int cloud_hor_point1 = 0x7f020073;
        public static final int cloud_hor_point2 = 0x7f020074;
        public static final int cloud_hor_pressed = 0x7f020075;
        public static final int cloud_hor_right = 0x7f020076;
        public static final int cloud_hor_up = 0x7f020077;
        public static final int cloud_hor_zoomin = 0x7f020078;
        public static final int cloud_hor_zoomout = 0x7f020079;

        public static final int checkbox_min_style = 0x7f02005e;
        public static final int checkbox_mini = 0x7f02005f;
        public static final int checkbox_mini_h = 0x7f020060;
        public static final int checkbox_style = 0x7f020061;

        public static final int about_icon = 0x7f020000;
        public static final int arrow_down = 0x7f020019;
        public static final int arrow_up = 0x7f02001a;
        public static final int cloud_download = 0x7f02006c;
        public static final int color_bri = 0x7f02007a;
        public static final int color_briun = 0x7f02007b;
        public static final int color_con = 0x7f02007c;
        public static final int color_conun = 0x7f02007d;
        public static final int color_hue = 0x7f02007e;
        public static final int color_hueun = 0x7f02007f;
        public static final int color_resert = 0x7f020080;
        public static final int color_resertun = 0x7f020081;
        public static final int color_sat = 0x7f020082;
        public static final int color_satun = 0x7f020083;
        public static final int color_seekbar_bg = 0x7f020084;
        public static final int common_softkey_bg = 0x7f0200a6;
        public static final int contrast_brightness = 0x7f0200c7;
        public static final int contrast_brightness_big = 0x7f0200c8;
        public static final int contrast_brightness_h = 0x7f0200c9;
        public static final int contrast_brightness_reduce = 0x7f0200ca;
        public static final int contrast_brightness_select = 0x7f0200cb;
        public static final int contrast_chroma = 0x7f0200cc;
        public static final int contrast_chroma_big = 0x7f0200cd;
        public static final int contrast_chroma_h = 0x7f0200ce;
        public static final int contrast_chroma_reduce = 0x7f0200cf;
        public static final int contrast_chroma_select = 0x7f0200d0;
        public static final int contrast_contras_select = 0x7f0200d1;
        public static final int contrast_contrast = 0x7f0200d2;
        public static final int contrast_contrast_big = 0x7f0200d3;
        public static final int contrast_contrast_h = 0x7f0200d4;
        public static final int contrast_contrast_reduce = 0x7f0200d5;
        public static final int contrast_saturation = 0x7f0200d9;
        public static final int contrast_saturation_big = 0x7f0200da;
        public static final int contrast_saturation_h = 0x7f0200db;
        public static final int contrast_saturation_reduce = 0x7f0200dc;
        public static final int contrast_saturation_select = 0x7f0200dd;
        public static final int contrast_softkey_bar = 0x7f0200de;
        public static final int contrast_softkey_bar_h = 0x7f0200df;
        public static final int contrast_softkey_bar_n = 0x7f0200e0;
        public static final int contrast_softkey_barbg_n = 0x7f0200e1;
        public static final int contrast_softkey_brightness = 0x7f0200e2;
        public static final int contrast_softkey_brightness_h = 0x7f0200e3;
        public static final int contrast_softkey_brightness_n = 0x7f0200e4;
        public static final int contrast_softkey_chroma = 0x7f0200e5;
        public static final int contrast_softkey_chroma_h = 0x7f0200e6;
        public static final int contrast_softkey_chroma_n = 0x7f0200e7;
        public static final int contrast_softkey_contrast = 0x7f0200e8;
        public static final int contrast_softkey_contrast_h = 0x7f0200e9;
        public static final int contrast_softkey_contrast_n = 0x7f0200ea;
        public static final int contrast_softkey_default = 0x7f0200eb;
        public static final int contrast_softkey_default_h = 0x7f0200ec;
        public static final int contrast_softkey_default_n = 0x7f0200ed;
        public static final int contrast_softkey_number_bg = 0x7f0200ee;
        public static final int contrast_softkey_saturation = 0x7f0200ef;
        public static final int contrast_softkey_saturation_h = 0x7f0200f0;
        public static final int contrast_softkey_saturation_n = 0x7f0200f1;
        public static final int delete_window_bg_selector = 0x7f0200f9;
        public static final int delete_window_selector = 0x7f0200fa;
        public static final int device_body_devicelist_h = 0x7f0200fb;
        public static final int device_body_devicelist_n = 0x7f0200fc;
        public static final int device_body_error_h = 0x7f0200fd;
        public static final int device_body_error_n = 0x7f0200fe;
        public static final int device_body_importcloud_h = 0x7f0200ff;
        public static final int device_body_importcloud_n = 0x7f020100;
        public static final int device_body_lefttab_h = 0x7f020101;
        public static final int device_body_lefttab_n = 0x7f020102;

    }

}
