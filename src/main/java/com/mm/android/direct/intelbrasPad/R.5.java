package com.mm.android.direct.intelbrasPad;

public final class R {

	public static final class style {
		
		public static final int config_relativeLayout = 0x7f0a0000;
		public static final int config_text = 0x7f0a0001;
		public static final int config_edittext = 0x7f0a0002;
		public static final int config_text_image = 0x7f0a0004;
		public static final int config_image = 0x7f0a0005;
		public static final int config_image_left = 0x7f0a0006;
		public static final int dialogActivity = 0x7f0a0007;
		public static final int myDialogActivity = 0x7f0a0008;
		public static final int dialogActivityEX = 0x7f0a0009;
		public static final int appTheme = 0x7f0a000a;
		public static final int common_title = 0x7f0a000b;
		public static final int common_sectitle = 0x7f0a000c;
		public static final int common_button_text = 0x7f0a000d;
		public static final int common_channel_tab_text = 0x7f0a000e;
		public static final int table_row_item_layout = 0x7f0a000f;
		public static final int table_row_item_text = 0x7f0a0010;
		public static final int table_row_item_text_selector = 0x7f0a0011;
		public static final int table_row_item_darkgray_text = 0x7f0a0012;
		public static final int table_row_item_darkgray_text_selector = 0x7f0a0013;
		public static final int table_row_item_hint_text = 0x7f0a0014;
		public static final int table_row_item_edittext_layout = 0x7f0a0015;
		public static final int common_body_delete = 0x7f0a0016;
		public static final int common_body_next = 0x7f0a0017;
		public static final int common_body_check = 0x7f0a0018;
		public static final int list_item_layout = 0x7f0a0019;
		public static final int select_list_item_layout = 0x7f0a001a;
		public static final int list_item_text = 0x7f0a001b;
		public static final int select_list_item_text = 0x7f0a001c;
		public static final int listView_style = 0x7f0a001d;
		public static final int ListView_style = 0x7f0a0003;
		public static final int checkBox = 0x7f0a001e;
		public static final int common_switch = 0x7f0a001f;
		public static final int common_button = 0x7f0a0020;
		public static final int common_logout_button = 0x7f0a0021;
		public static final int Dialog = 0x7f0a0022;
		public static final int D6_Font = 0x7f0a0023;
		public static final int A1_Font = 0x7f0a0024;
		public static final int A2_Font = 0x7f0a0025;
		public static final int A3_Font = 0x7f0a0026;
		public static final int A4_Font = 0x7f0a0027;
		public static final int A5_Font = 0x7f0a0028;
		public static final int A6_Font = 0x7f0a0029;
		public static final int A7_Font = 0x7f0a002a;
		public static final int A8_Font = 0x7f0a002b;
		public static final int Theme_dialog = 0x7f0a002c;
		public static final int spinner_open_icon = 0x7f0a002d;
		public static final int spinner_styles = 0x7f0a002e;
		public static final int loading_small = 0x7f0a002f;
		public static final int item_desc = 0x7f0a0030;
	}

	public static final class styleable {
		
		public static final int[] PageTips = {
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
		};
		public static final int PageTips_tipsBg_h = 0;
		public static final int PageTips_tipsBg_n = 1;
		public static final int PageTips_text_color = 2;
		public static final int PageTips_text_size = 3;
		public static final int[] PopSeekBar = {
			0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008
		};
		public static final int PopSeekBar_thumbWin_width = 0;
		public static final int PopSeekBar_thumbWin_height = 1;
		public static final int PopSeekBar_thumbWin_bg = 2;
		public static final int PopSeekBar_thumbWin_text_size = 3;
		public static final int PopSeekBar_thumbWin_text_color = 4;
		public static final int[] TimeBar = {
			0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011
		};
		public static final int TimeBar_background_color = 0;
		public static final int TimeBar_fill_color = 1;
		public static final int TimeBar_fill_bg_color = 2;
		public static final int TimeBar_scale_text_color = 3;
		public static final int TimeBar_thumb_color = 4;
		public static final int TimeBar_fill_height = 5;
		public static final int TimeBar_scale_text_size = 6;
		public static final int TimeBar_date_text_size = 7;
		public static final int TimeBar_date_text_color = 8;
	}
}
