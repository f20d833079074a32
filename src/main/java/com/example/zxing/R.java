package com.example.zxing;

public final class R {

	public static final class array {

		public static final int country_codes = 0x7f0a0002;
		public static final int preferences_front_light_options = 0x7f0a0003;
		public static final int preferences_front_light_values = 0x7f0a0004;
	}

	public static final class color {

		public static final int result_view = 0x7f0c004a;
		public static final int encode_view = 0x7f0c001e;
		public static final int possible_result_points = 0x7f0c0043;
		public static final int result_minor_text = 0x7f0c0047;
		public static final int result_text = 0x7f0c0049;
		public static final int result_points = 0x7f0c0048;
		public static final int status_text = 0x7f0c0051;

		public static final int transparent = 0x7f0c005b;
		public static final int viewfinder_laser = 0x7f0c0072;
		public static final int viewfinder_mask = 0x7f0c0073;
		public static final int white = 0x7f0c0074;

		public static final int colorAccent = 0x7f0c0010;
		public static final int colorPrimary = 0x7f0c0011;
		public static final int colorPrimaryDark = 0x7f0c0012;
		public static final int contents_text = 0x7f0c001a;
	}

	public static final class drawable {

		public static final int btn_login_delete = 0x7f0200cc;
	}

	public static final class id {

		public static final int content = 0x7f0d0126;
		public static final int decode = 0x7f0d0002;
		public static final int quit = 0x7f0d0011;
		public static final int result_view = 0x7f0d0123;
		public static final int title_bar_parent = 2131558526;
		public static final int title_return_btn = 2131558607;
		public static final int viewfinder_view = 0x7f0d0124;

		public static final int preview_view = 0x7f0d0122;
		public static final int url = 0x7f0d0127;
		public static final int decode_succeeded = 0x7f0d0004;
		public static final int decode_failed = 0x7f0d0003;
		public static final int return_scan_result = 0x7f0d0013;
		public static final int launch_product_query = 0x7f0d0008;
		public static final int restart_preview = 0x7f0d0012;
		public static final int backIv = 0x7f0d0125;
		public static final int title_center_txt = 2131558611;

	}

	public static final class layout {

		public static final int capture = 0x7f040040;
	}

	public static final class mipmap {

		public static final int ic_launcher = 0x7f030000;
	}

	public static final class raw {

		public static final int beep = 0x7f070000;
	}

	public static final class string {

		public static final int app_name = 0x7f0b004d;
		public static final int app_picker_name = 0x7f0b004e;
		public static final int bookmark_picker_name = 0x7f0b008c;
		public static final int button_add_calendar = 0x7f0b008f;
		public static final int button_add_contact = 0x7f0b0090;
		public static final int button_book_search = 0x7f0b0091;
		public static final int button_cancel = 0x7f0b0092;
		public static final int button_custom_product_search = 0x7f0b0093;
		public static final int button_dial = 0x7f0b0094;
		public static final int button_email = 0x7f0b0095;
		public static final int button_get_directions = 0x7f0b0096;
		public static final int button_mms = 0x7f0b0097;
		public static final int button_ok = 0x7f0b0098;
		public static final int button_open_browser = 0x7f0b0099;
		public static final int button_product_search = 0x7f0b009a;
		public static final int button_search_book_contents = 0x7f0b009b;
		public static final int button_share_app = 0x7f0b009c;
		public static final int button_share_bookmark = 0x7f0b009d;
		public static final int button_share_by_email = 0x7f0b009e;
		public static final int button_share_by_sms = 0x7f0b009f;
		public static final int button_share_clipboard = 0x7f0b00a0;
		public static final int button_share_contact = 0x7f0b00a1;
		public static final int button_show_map = 0x7f0b00a2;
		public static final int button_sms = 0x7f0b00a3;
		public static final int button_web_search = 0x7f0b00a4;
		public static final int button_wifi = 0x7f0b00a5;

		public static final int contents_contact = 0x7f0b010b;
		public static final int contents_email = 0x7f0b010c;
		public static final int contents_location = 0x7f0b010d;
		public static final int contents_phone = 0x7f0b010e;
		public static final int contents_sms = 0x7f0b010f;
		public static final int contents_text = 0x7f0b0110;
		public static final int history_clear_one_history_text = 0x7f0b018d;
		public static final int history_clear_text = 0x7f0b018e;
		public static final int history_email_title = 0x7f0b018f;
		public static final int history_empty = 0x7f0b0190;
		public static final int history_empty_detail = 0x7f0b0191;
		public static final int history_send = 0x7f0b0193;
		public static final int history_title = 0x7f0b0194;
		public static final int menu_encode_mecard = 0x7f0b01e6;
		public static final int menu_encode_vcard = 0x7f0b01e7;
		public static final int menu_help = 0x7f0b01e8;
		public static final int menu_history = 0x7f0b01e9;
		public static final int menu_settings = 0x7f0b01eb;
		public static final int menu_share = 0x7f0b01ec;
		public static final int msg_bulk_mode_scanned = 0x7f0b0201;
		public static final int msg_camera_framework_bug = 0x7f0b0202;
		public static final int msg_default_format = 0x7f0b0203;
		public static final int msg_default_meta = 0x7f0b0204;
		public static final int msg_default_mms_subject = 0x7f0b0205;
		public static final int msg_default_status = 0x7f0b0206;
		public static final int msg_default_time = 0x7f0b0207;
		public static final int msg_default_type = 0x7f0b0208;
		public static final int msg_encode_contents_failed = 0x7f0b0209;
		public static final int msg_error = 0x7f0b020a;
		public static final int msg_google_books = 0x7f0b020b;
		public static final int msg_google_product = 0x7f0b020c;
		public static final int msg_intent_failed = 0x7f0b020d;
		public static final int msg_invalid_value = 0x7f0b020e;
		public static final int msg_redirect = 0x7f0b020f;
		public static final int msg_sbc_book_not_searchable = 0x7f0b0210;
		public static final int msg_sbc_failed = 0x7f0b0211;
		public static final int msg_sbc_no_page_returned = 0x7f0b0212;
		public static final int msg_sbc_page = 0x7f0b0213;
		public static final int msg_sbc_results = 0x7f0b0214;
		public static final int msg_sbc_searching_book = 0x7f0b0215;
		public static final int msg_sbc_snippet_unavailable = 0x7f0b0216;
		public static final int msg_share_explanation = 0x7f0b0217;
		public static final int msg_share_text = 0x7f0b0218;
		public static final int msg_sure = 0x7f0b0219;
		public static final int msg_unmount_usb = 0x7f0b021a;
		public static final int preferences_actions_title = 0x7f0b026f;
		public static final int preferences_auto_focus_title = 0x7f0b0270;
		public static final int preferences_auto_open_web_title = 0x7f0b0271;
		public static final int preferences_bulk_mode_summary = 0x7f0b0272;

		public static final int preferences_bulk_mode_title = 0x7f0b0273;
		public static final int preferences_copy_to_clipboard_title = 0x7f0b0274;
		public static final int preferences_custom_product_search_summary = 0x7f0b0275;
		public static final int preferences_custom_product_search_title = 0x7f0b0276;
		public static final int preferences_decode_1D_industrial_title = 0x7f0b0277;
		public static final int preferences_decode_1D_product_title = 0x7f0b0278;
		public static final int preferences_decode_Aztec_title = 0x7f0b0279;

		public static final int preferences_decode_Data_Matrix_title = 0x7f0b027a;

		public static final int preferences_decode_PDF417_title = 0x7f0b027b;
		public static final int preferences_decode_QR_title = 0x7f0b027c;
		public static final int preferences_device_bug_workarounds_title = 0x7f0b027d;
		public static final int preferences_disable_barcode_scene_mode_title = 0x7f0b027e;
		public static final int preferences_disable_continuous_focus_summary = 0x7f0b027f;
		public static final int preferences_disable_continuous_focus_title = 0x7f0b0280;
		public static final int preferences_disable_exposure_title = 0x7f0b0281;
		public static final int preferences_disable_metering_title = 0x7f0b0282;
		public static final int preferences_front_light_auto = 0x7f0b0283;
		public static final int preferences_front_light_off = 0x7f0b0284;
		public static final int preferences_front_light_on = 0x7f0b0285;
		public static final int preferences_front_light_summary = 0x7f0b0286;
		public static final int preferences_front_light_title = 0x7f0b0287;
		public static final int preferences_general_title = 0x7f0b0288;
		public static final int preferences_history_summary = 0x7f0b0289;
		public static final int preferences_history_title = 0x7f0b028a;
		public static final int preferences_invert_scan_summary = 0x7f0b028b;
		public static final int preferences_invert_scan_title = 0x7f0b028c;
		public static final int preferences_name = 0x7f0b028d;
		public static final int preferences_orientation_title = 0x7f0b028e;
		public static final int preferences_play_beep_title = 0x7f0b028f;
		public static final int preferences_remember_duplicates_summary = 0x7f0b0290;
		public static final int preferences_remember_duplicates_title = 0x7f0b0291;
		public static final int preferences_result_title = 0x7f0b0292;
		public static final int preferences_scanning_title = 0x7f0b0293;
		public static final int preferences_search_country = 0x7f0b0294;
		public static final int preferences_supplemental_summary = 0x7f0b0295;
		public static final int preferences_supplemental_title = 0x7f0b0296;
		public static final int preferences_vibrate_title = 0x7f0b0297;
		public static final int result_address_book = 0x7f0b02f3;
		public static final int result_calendar = 0x7f0b02f4;
		public static final int result_email_address = 0x7f0b02f5;
		public static final int result_geo = 0x7f0b02f6;

		public static final int result_isbn = 0x7f0b02f7;
		public static final int result_product = 0x7f0b02f8;
		public static final int result_sms = 0x7f0b02f9;
		public static final int result_tel = 0x7f0b02fa;
		public static final int result_text = 0x7f0b02fb;
		public static final int result_uri = 0x7f0b02fc;
		public static final int result_wifi = 0x7f0b02fd;
		public static final int sbc_name = 0x7f0b0309;

		public static final int wifi_changing_network = 0x7f0b03fe;
		public static final int connect_download_1 = 0x7f0b00ef;
	}

	public static final class xml {

		public static final int preferences = 0x7f060000;
	}

	public static final class dimen {

		public static final int activity_horizontal_margin = 2131230761;
		public static final int activity_vertical_margin = 2131230769;

		public static final int half_padding = 0x7f0800c1;
		public static final int standard_padding = 0x7f08011e;
	}

}
