package com.android.opo;

public final class R {

    public static final class styleable {

        public static final int[] BtgHorizontalListView = {
            16842976, 16843049, 16843685, 2130771969
        };
        public static final int BtgHorizontalListView_android_divider = 1;
        public static final int BtgHorizontalListView_android_fadingEdgeLength = 0;
        public static final int BtgHorizontalListView_android_requiresFadingEdge = 2;
        public static final int BtgHorizontalListView_btg_dividerWidth = 3;
        public static final int[] BtgRippleView = {
            2130771970, 2130771971
        };
        public static final int BtgRippleView_btg_rv_background = 0;
        public static final int BtgRippleView_btg_rv_foreground = 1;
        public static final int[] CropImageView = {
            2130771972, 2130771973, 2130771974,
            2130771975, 2130771976, 2130771977,
            2130771978, 2130771979, 2130771980,
            2130771981, 2130771982, 2130771983,
            2130771984, 2130771985,
            2130771986, 2130771987
        };
        public static final int CropImageView_backgroundColor = 2;
        public static final int CropImageView_cropEnabled = 14;
        public static final int CropImageView_cropMode = 1;
        public static final int CropImageView_frameColor = 4;
        public static final int CropImageView_frameStrokeWeight = 12;
        public static final int CropImageView_guideColor = 6;
        public static final int CropImageView_guideShowMode = 7;
        public static final int CropImageView_guideStrokeWeight = 13;
        public static final int CropImageView_handleColor = 5;
        public static final int CropImageView_handleShowMode = 8;
        public static final int CropImageView_handleSize = 9;
        public static final int CropImageView_imgSrc = 0;
        public static final int CropImageView_initialFrameScale = 15;
        public static final int CropImageView_minFrameSize = 11;
        public static final int CropImageView_overlayColor = 3;
        public static final int CropImageView_touchPadding = 10;
        public static final int[] IRecyclerView = {
            2130771988, 2130771989,
            2130771990, 2130771991,
            2130771992
        };
        public static final int IRecyclerView_loadMoreEnabled = 3;
        public static final int IRecyclerView_loadMoreFooterLayout = 1;
        public static final int IRecyclerView_refreshEnabled = 2;
        public static final int IRecyclerView_refreshFinalMoveOffset = 4;
        public static final int IRecyclerView_refreshHeaderLayout = 0;
        public static final int[] LineProgress = {
            2130771993
        };
        public static final int LineProgress_progress = 0;
        public static final int[] NumberPicker = {
            2130771994, 2130771995,
            2130771996, 2130771997,
            2130771998, 2130771999,
            2130772000, 2130772001,
            2130772002, 2130772003
        };
        public static final int NumberPicker_internalLayout = 8;
        public static final int NumberPicker_internalMaxHeight = 5;
        public static final int NumberPicker_internalMaxWidth = 7;
        public static final int NumberPicker_internalMinHeight = 4;
        public static final int NumberPicker_internalMinWidth = 6;
        public static final int NumberPicker_selectionDivider = 1;
        public static final int NumberPicker_selectionDividerHeight = 2;
        public static final int NumberPicker_selectionDividersDistance = 3;
        public static final int NumberPicker_solidColor = 0;
        public static final int NumberPicker_virtualButtonPressedDrawable = 9;
        public static final int[] PullToRefresh = {
            2130772004, 2130772005,
            2130772006, 2130772007,
            2130772008, 2130772009,
            2130772010, 2130772011,
            2130772012, 2130772013,
            2130772014, 2130772015,
            2130772016, 2130772017,
            2130772018, 2130772019,
            2130772020, 2130772021,
            2130772022
        };
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int[] RecyclerView = {
            0x010100c4, 2130772023, 2130772024,
            2130772025, 2130772026
        };
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_stackFromEnd = 4;
        public static final int RecyclerViewPager_rvp_flingFactor = 1;
        public static final int RecyclerViewPager_rvp_singlePageFling = 2;
        public static final int RecyclerViewPager_rvp_triggerOffset = 0;
        public static final int[] RecyclerViewPager = {
            2130772027, 2130772028,
            2130772029
        };
        public static final int RoundProgressBar_max = 5;
        public static final int RoundProgressBar_roundColor = 0;
        public static final int RoundProgressBar_roundProgressColor = 1;
        public static final int RoundProgressBar_roundWidth = 2;
        public static final int RoundProgressBar_style = 7;
        public static final int RoundProgressBar_textColor = 3;
        public static final int RoundProgressBar_textIsDisplayable = 6;
        public static final int RoundProgressBar_textSize = 4;
        public static final int[] RoundProgressBar = {
            2130772030, 2130772031, 2130772032,
            2130772033, 2130772034, 2130772035,
            2130772036, 2130772037
        };
        public static final int[] RoundedImageView = {
            0x0101011d, 2130772038, 2130772039,
            2130772040, 2130772041,
            2130772042, 2130772043, 2130772044,
            2130772045, 2130772046, 2130772047,
            2130772048, 2130772049
        };
        public static final int RoundedImageView_android_scaleType = 0;
        public static final int RoundedImageView_riv_border_color = 7;
        public static final int RoundedImageView_riv_border_width = 6;
        public static final int RoundedImageView_riv_corner_radius = 1;
        public static final int RoundedImageView_riv_corner_radius_bottom_left = 4;
        public static final int RoundedImageView_riv_corner_radius_bottom_right = 5;
        public static final int RoundedImageView_riv_corner_radius_top_left = 2;
        public static final int RoundedImageView_riv_corner_radius_top_right = 3;
        public static final int RoundedImageView_riv_mutate_background = 8;
        public static final int RoundedImageView_riv_oval = 9;
        public static final int RoundedImageView_riv_tile_mode = 10;
        public static final int RoundedImageView_riv_tile_mode_x = 11;
        public static final int RoundedImageView_riv_tile_mode_y = 12;
        public static final int SubsamplingScaleImageView_assetName = 1;
        public static final int SubsamplingScaleImageView_panEnabled = 2;
        public static final int SubsamplingScaleImageView_quickScaleEnabled = 4;
        public static final int SubsamplingScaleImageView_src = 0;
        public static final int[] SubsamplingScaleImageView = {
            2130772050, 2130772051, 2130772052, 2130772053,
            2130772054, 2130772055
        };
        public static final int SubsamplingScaleImageView_tileBackgroundColor = 5;
        public static final int SubsamplingScaleImageView_zoomEnabled = 3;
        public static final int[] SwipeToLoadLayout = {
            2130772056, 2130772057, 2130772058,
            2130772059, 2130772060,
            2130772061, 2130772062,
            2130772063,
            2130772064,
            2130772065,
            2130772066, 2130772067,
            2130772068, 2130772069,
            2130772070,
            2130772071, 2130772072,
            2130772073
        };
        public static final int SwipeToLoadLayout_default_to_loading_more_scrolling_duration = 17;
        public static final int SwipeToLoadLayout_default_to_refreshing_scrolling_duration = 12;
        public static final int SwipeToLoadLayout_drag_ratio = 3;
        public static final int SwipeToLoadLayout_load_more_complete_delay_duration = 15;
        public static final int SwipeToLoadLayout_load_more_complete_to_default_scrolling_duration = 16;
        public static final int SwipeToLoadLayout_load_more_enabled = 1;
        public static final int SwipeToLoadLayout_load_more_final_drag_offset = 7;
        public static final int SwipeToLoadLayout_load_more_trigger_offset = 5;
        public static final int SwipeToLoadLayout_refresh_complete_delay_duration = 10;
        public static final int SwipeToLoadLayout_refresh_complete_to_default_scrolling_duration = 11;
        public static final int SwipeToLoadLayout_refresh_enabled = 0;
        public static final int SwipeToLoadLayout_refresh_final_drag_offset = 6;
        public static final int SwipeToLoadLayout_refresh_trigger_offset = 4;
        public static final int SwipeToLoadLayout_release_to_loading_more_scrolling_duration = 14;
        public static final int SwipeToLoadLayout_release_to_refreshing_scrolling_duration = 9;
        public static final int SwipeToLoadLayout_swipe_style = 2;
        public static final int SwipeToLoadLayout_swiping_to_load_more_to_default_scrolling_duration = 13;
        public static final int SwipeToLoadLayout_swiping_to_refresh_to_default_scrolling_duration = 8;
    }

    public static final class style {
        public static final int ACPLDialog = 0x7f090002;
        public static final int AppBaseTheme = 0x7f090000;
        public static final int AppTheme = 0x7f090003;
        public static final int BtgAlertDialog = 0x7f090001;
        public static final int NPWidget = 0x7f090004;
        public static final int NPWidget_Holo_NumberPicker = 0x7f090005;
        public static final int NPWidget_NumberPicker = 0x7f090006;
        public static final int SampleTheme_Light = 0x7f090007;
        public static final int Theme_UMDefault = 0x7f090008;
        public static final int Theme_UMDialog = 0x7f090009;
        public static final int btg_global_text_btn_negative = 0x7f09000a;
        public static final int btg_global_text_btn_positive = 0x7f09000b;
        public static final int btg_global_text_content = 0x7f09000c;
        public static final int btg_global_text_gray = 0x7f09000d;
        public static final int btg_progress_dialog = 0x7f09000e;
        public static final int btg_tag_priority_text_light_content = 0x7f09000f;
        public static final int clear_like_pic_mProgress_circle = 0x7f090010;
        public static final int dialog_style = 0x7f090011;
        public static final int from_bottom_to_top = 0x7f090012;
        public static final int from_fuzzy_to_clearness = 0x7f090013;
        public static final int guide_dialog_style = 0x7f090014;
        public static final int umeng_socialize_action_bar_item_im = 0x7f090015;
        public static final int umeng_socialize_action_bar_item_tv = 0x7f090016;
        public static final int umeng_socialize_action_bar_itemlayout = 0x7f090017;
        public static final int umeng_socialize_dialog_anim_fade = 0x7f090018;
        public static final int umeng_socialize_dialog_animations = 0x7f090019;
        public static final int umeng_socialize_divider = 0x7f09001a;
        public static final int umeng_socialize_edit_padding = 0x7f09001b;
        public static final int umeng_socialize_list_item = 0x7f09001c;
        public static final int umeng_socialize_popup_dialog = 0x7f09001d;
        public static final int umeng_socialize_popup_dialog_anim = 0x7f09001e;
        public static final int umeng_socialize_shareboard_animation = 0x7f09001f;
    }

    public static final class xml {
        public static final int preferences = 0x7f060000;
    }

    public static final class string {
        public static final int about = 0x7f0b0021;
        public static final int about_company = 0x7f0b0022;
        public static final int about_us = 0x7f0b0023;
        public static final int accept_invicode = 0x7f0b0024;
        public static final int accept_invicode_desc = 0x7f0b0025;
        public static final int account = 0x7f0b0026;
        public static final int account_manager = 0x7f0b0027;
        public static final int add = 0x7f0b0028;
        public static final int add_address = 0x7f0b0029;
        public static final int add_member = 0x7f0b002a;
        public static final int add_slide_tpl = 0x7f0b002b;
        public static final int added = 0x7f0b002c;
        public static final int address = 0x7f0b002d;
        public static final int age = 0x7f0b002e;
        public static final int age1 = 0x7f0b002f;
        public static final int age2 = 0x7f0b0030;
        public static final int age3 = 0x7f0b0031;
        public static final int age4 = 0x7f0b0032;
        public static final int age5 = 0x7f0b0033;
        public static final int age6 = 0x7f0b0034;
        public static final int age7 = 0x7f0b0035;
        public static final int agree = 0x7f0b0036;
        public static final int agreed = 0x7f0b0037;
        public static final int album = 0x7f0b0038;
        public static final int album_ask_for_message = 0x7f0b0039;
        public static final int album_auth = 0x7f0b003a;
        public static final int album_cover = 0x7f0b003b;
        public static final int album_group_admin = 0x7f0b003c;
        public static final int album_intro = 0x7f0b003d;
        public static final int album_list = 0x7f0b003e;
        public static final int album_list_2 = 0x7f0b003f;
        public static final int album_member = 0x7f0b0040;
        public static final int album_name = 0x7f0b0041;
        public static final int album_setting = 0x7f0b0042;
        public static final int album_trends = 0x7f0b0043;
        public static final int album_type = 0x7f0b0044;
        public static final int alias = 0x7f0b0045;
        public static final int all = 0x7f0b0046;
        public static final int all_album = 0x7f0b0047;
        public static final int all_album_friend = 0x7f0b0048;
        public static final int all_event = 0x7f0b0049;
        public static final int all_event_list = 0x7f0b004a;
        public static final int allow_member_upload = 0x7f0b004b;
        public static final int already_comment_header = 0x7f0b004c;
        public static final int app_name = 0x7f0b004d;
        public static final int app_picker_name = 0x7f0b004e;
        public static final int app_rule = 0x7f0b004f;
        public static final int area = 0x7f0b0050;
        public static final int artistic_photo = 0x7f0b0051;
        public static final int as_album_cover = 0x7f0b0052;
        public static final int assign_group = 0x7f0b0053;
        public static final int assistant = 0x7f0b0054;
        public static final int assistant_back_up = 0x7f0b0055;
        public static final int assistant_back_up_count = 0x7f0b0056;
        public static final int assistant_back_up_desc = 0x7f0b0057;
        public static final int assistant_back_up_privacy = 0x7f0b0058;
        public static final int assistant_back_up_system = 0x7f0b0059;
        public static final int assistant_clear_back_up = 0x7f0b005a;
        public static final int assistant_clear_back_up_desc = 0x7f0b005b;
        public static final int assistant_clear_pic = 0x7f0b005c;
        public static final int assistant_clear_pic_desc = 0x7f0b005d;
        public static final int assistant_connect_break = 0x7f0b005e;
        public static final int assistant_connect_break_desc = 0x7f0b005f;
        public static final int assistant_connect_close = 0x7f0b0060;
        public static final int assistant_connect_close_desc = 0x7f0b0061;
        public static final int assistant_connect_pc = 0x7f0b0062;
        public static final int assistant_restore_count = 0x7f0b0063;
        public static final int assistant_restore_privacy = 0x7f0b0064;
        public static final int assistant_restore_system = 0x7f0b0065;
        public static final int auth = 0x7f0b0066;
        public static final int auto_filter = 0x7f0b0067;
        public static final int back_up = 0x7f0b0068;
        public static final int back_up_no_data = 0x7f0b0069;
        public static final int back_up_privacy_album = 0x7f0b006a;
        public static final int back_up_privacy_album_desc = 0x7f0b006b;
        public static final int back_up_system_album = 0x7f0b006c;
        public static final int back_up_system_album_desc = 0x7f0b006d;
        public static final int background_music = 0x7f0b006e;
        public static final int backup_continue = 0x7f0b006f;
        public static final int backup_finish = 0x7f0b0070;
        public static final int backup_guide_1 = 0x7f0b0071;
        public static final int backup_guide_2 = 0x7f0b0072;
        public static final int backup_guide_3 = 0x7f0b0073;
        public static final int backup_guide_4 = 0x7f0b0074;
        public static final int backup_guide_5 = 0x7f0b0075;
        public static final int backup_or_restore = 0x7f0b0076;
        public static final int backup_path = 0x7f0b0077;
        public static final int backup_pause_tips = 0x7f0b0078;
        public static final int backuping = 0x7f0b0079;
        public static final int base_info = 0x7f0b007a;
        public static final int bind_email = 0x7f0b007b;
        public static final int bind_email_find_pw_easy = 0x7f0b007c;
        public static final int bind_mobile = 0x7f0b007d;
        public static final int bind_phone_five = 0x7f0b007e;
        public static final int bind_phone_four = 0x7f0b007f;
        public static final int bind_phone_num = 0x7f0b0080;
        public static final int bind_phone_one = 0x7f0b0081;
        public static final int bind_phone_seven = 0x7f0b0082;
        public static final int bind_phone_six = 0x7f0b0083;
        public static final int bind_phone_three = 0x7f0b0084;
        public static final int bind_phone_two = 0x7f0b0085;
        public static final int bind_privacy_email = 0x7f0b0086;
        public static final int bind_succ_login_by_mobile = 0x7f0b0087;
        public static final int bind_we_chat_notice = 0x7f0b0088;
        public static final int bind_we_chat_now = 0x7f0b0089;
        public static final int bind_wechat_success = 0x7f0b008a;
        public static final int birthday = 0x7f0b008b;
        public static final int bookmark_picker_name = 0x7f0b008c;
        public static final int break_backup_success = 0x7f0b008d;
        public static final int break_restore_success = 0x7f0b008e;
        public static final int btg_global_cancel = 0x7f0b0000;
        public static final int btg_global_confirm = 0x7f0b0001;
        public static final int btg_global_error = 0x7f0b0002;
        public static final int btg_global_got_it = 0x7f0b0003;
        public static final int btg_guide_sub_0 = 0x7f0b0004;
        public static final int btg_guide_sub_1 = 0x7f0b0005;
        public static final int btg_guide_sub_2 = 0x7f0b0006;
        public static final int btg_guide_sub_3 = 0x7f0b0007;
        public static final int btg_login_captcha = 0x7f0b0008;
        public static final int btg_login_captcha_needed = 0x7f0b0009;
        public static final int btg_login_do = 0x7f0b000a;
        public static final int btg_login_failed = 0x7f0b000b;
        public static final int btg_login_password = 0x7f0b000c;
        public static final int btg_login_password_empty = 0x7f0b000d;
        public static final int btg_login_progress = 0x7f0b000e;
        public static final int btg_login_succeed = 0x7f0b000f;
        public static final int btg_login_username = 0x7f0b0010;
        public static final int btg_login_username_empty = 0x7f0b0011;
        public static final int btg_logout_confirm = 0x7f0b0012;
        public static final int btg_logout_do = 0x7f0b0013;
        public static final int btg_logout_my_issue = 0x7f0b0014;
        public static final int btg_logout_title = 0x7f0b0015;
        public static final int btg_report_discard_alert = 0x7f0b0016;
        public static final int btg_report_start = 0x7f0b0017;
        public static final int btg_report_tag_bug = 0x7f0b0018;
        public static final int btg_report_tag_hint = 0x7f0b0019;
        public static final int btg_report_tag_improve = 0x7f0b001a;
        public static final int btg_restart_log_title = 0x7f0b001b;
        public static final int btg_tag_menu_delete = 0x7f0b001c;
        public static final int btg_tag_menu_edit = 0x7f0b001d;
        public static final int btg_tag_menu_info = 0x7f0b001e;
        public static final int btg_tag_num_max = 0x7f0b001f;
        public static final int btg_tag_num_min = 0x7f0b0020;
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
        public static final int can_not_get_weather = 0x7f0b00a6;
        public static final int can_release_memory = 0x7f0b00a7;
        public static final int can_use_email_login = 0x7f0b00a8;
        public static final int can_use_phone_num_login = 0x7f0b00a9;
        public static final int can_user_memory = 0x7f0b00aa;
        public static final int cancel = 0x7f0b00ab;
        public static final int ch_picture = 0x7f0b00ac;
        public static final int chang_album_auth_only_myself = 0x7f0b00ad;
        public static final int chang_life_album_name = 0x7f0b00ae;
        public static final int chang_name = 0x7f0b00af;
        public static final int change_email = 0x7f0b00b0;
        public static final int change_name = 0x7f0b00b1;
        public static final int change_phone_num = 0x7f0b00b2;
        public static final int check_new_check = 0x7f0b00b3;
        public static final int choice_cancel = 0x7f0b00b4;
        public static final int choice_delete = 0x7f0b00b5;
        public static final int classmate_meeting = 0x7f0b00b6;
        public static final int clear = 0x7f0b00b7;
        public static final int clear_back_up_clear = 0x7f0b00b8;
        public static final int clear_back_up_doing = 0x7f0b00b9;
        public static final int clear_back_up_no_data = 0x7f0b00ba;
        public static final int clear_back_up_restore = 0x7f0b00bb;
        public static final int clear_back_up_success = 0x7f0b00bc;
        public static final int clear_back_up_total_text = 0x7f0b00bd;
        public static final int clear_backup_explain_1 = 0x7f0b00be;
        public static final int clear_backup_explain_2 = 0x7f0b00bf;
        public static final int clear_backup_total_size = 0x7f0b00c0;
        public static final int clear_backup_total_size_2 = 0x7f0b00c1;
        public static final int clear_cache = 0x7f0b00c2;
        public static final int clear_like = 0x7f0b00c3;
        public static final int clear_like_pic_delete = 0x7f0b00c4;
        public static final int clear_like_pic_ignore = 0x7f0b00c5;
        public static final int clear_like_pic_loading = 0x7f0b00c6;
        public static final int clear_like_pic_success = 0x7f0b00c7;
        public static final int clear_loading = 0x7f0b00c8;
        public static final int clear_success = 0x7f0b00c9;
        public static final int clearing = 0x7f0b00ca;
        public static final int click_copy = 0x7f0b00cb;
        public static final int close_connect = 0x7f0b00cc;
    }

}
