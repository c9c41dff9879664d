package com.jalvebex.miroro.pushlib;

public final class R {
    public static final class style {
        public static final int MyDialogStyle=2131427584;
        public static final int NotificationText=2131427442;
        public static final int NotificationTitle=2131427443;
    }
    public static final class string {
        public static final int app_name=2131296350;
        public static final int c_buoycircle_abort=2131296360;
        public static final int c_buoycircle_abort_message=2131296361;
        public static final int c_buoycircle_appmarket_name=2131296362;
        public static final int c_buoycircle_auto_hide_notice=2131296363;
        public static final int c_buoycircle_cancel=2131296364;
        public static final int c_buoycircle_check_failure=2131296365;
        public static final int c_buoycircle_checking=2131296366;
        public static final int c_buoycircle_confirm=2131296367;
        public static final int c_buoycircle_download_failure=2131296368;
        public static final int c_buoycircle_download_no_space=2131296369;
        public static final int c_buoycircle_download_retry=2131296370;
        public static final int c_buoycircle_downloading_loading=2131296371;
        public static final int c_buoycircle_floatwindow_click_fail_toast=2131296372;
        public static final int c_buoycircle_hide_guide_btn_cancel=2131296373;
        public static final int c_buoycircle_hide_guide_btn_confirm=2131296374;
        public static final int c_buoycircle_hide_guide_content_nosensor=2131296375;
        public static final int c_buoycircle_hide_guide_content_sensor=2131296376;
        public static final int c_buoycircle_hide_guide_noremind=2131296377;
        public static final int c_buoycircle_hide_guide_title=2131296378;
        public static final int c_buoycircle_install=2131296379;
        public static final int c_buoycircle_no=2131296380;
        public static final int c_buoycircle_retry=2131296381;
        public static final int c_buoycircle_update_message_new=2131296382;
        public static final int hms_abort=2131296601;
        public static final int hms_abort_message=2131296602;
        public static final int hms_bindfaildlg_message=2131296603;
        public static final int hms_cancel=2131296604;
        public static final int hms_check_failure=2131296605;
        public static final int hms_check_no_update=2131296606;
        public static final int hms_checking=2131296607;
        public static final int hms_confirm=2131296608;
        public static final int hms_download_failure=2131296609;
        public static final int hms_download_no_space=2131296610;
        public static final int hms_download_retry=2131296611;
        public static final int hms_downloading=2131296612;
        public static final int hms_downloading_loading=2131296613;
        public static final int hms_downloading_new=2131296614;
        public static final int hms_game_login_notice=2131296615;
        public static final int hms_gamebox_name=2131296616;
        public static final int hms_install=2131296617;
        public static final int hms_install_message=2131296618;
        public static final int hms_push_channel=2131296619;
        public static final int hms_retry=2131296620;
        public static final int hms_update=2131296621;
        public static final int hms_update_message=2131296622;
        public static final int hms_update_message_new=2131296623;
        public static final int hms_update_title=2131296624;
        public static final int upsdk_app_dl_installing=2131297371;
        public static final int upsdk_app_download_info_new=2131297372;
        public static final int upsdk_app_size=2131297373;
        public static final int upsdk_app_version=2131297374;
        public static final int upsdk_cancel=2131297375;
        public static final int upsdk_checking_update_prompt=2131297376;
        public static final int upsdk_choice_update=2131297377;
        public static final int upsdk_connect_server_fail_prompt_toast=2131297378;
        public static final int upsdk_detail=2131297379;
        public static final int upsdk_getting_message_fail_prompt_toast=2131297380;
        public static final int upsdk_install=2131297381;
        public static final int upsdk_no_available_network_prompt_toast=2131297382;
        public static final int upsdk_ota_app_name=2131297383;
        public static final int upsdk_ota_cancel=2131297384;
        public static final int upsdk_ota_force_cancel_new=2131297385;
        public static final int upsdk_ota_notify_updatebtn=2131297386;
        public static final int upsdk_ota_title=2131297387;
        public static final int upsdk_storage_utils=2131297388;
        public static final int upsdk_third_app_dl_cancel_download_prompt_ex=2131297389;
        public static final int upsdk_third_app_dl_install_failed=2131297390;
        public static final int upsdk_third_app_dl_sure_cancel_download=2131297391;
        public static final int upsdk_update_check_no_new_version=2131297392;
        public static final int upsdk_updating=2131297393;
    }

    public static final class layout {
        public static final int c_buoycircle_download_progress=2130968611;
        public static final int c_buoycircle_hide_guide_dialog=2130968612;
        public static final int c_buoycircle_hide_notice=2130968613;
        public static final int c_buoycircle_window_small=2130968614;
        public static final int hms_download_progress=2130968659;
        public static final int hms_game_top_async_login=2130968660;
        public static final int hwpush_buttons_layout=2130968661;
        public static final int hwpush_icons_layout=2130968662;
        public static final int hwpush_layout2=2130968663;
        public static final int hwpush_layout4=2130968664;
        public static final int hwpush_layout7=2130968665;
        public static final int hwpush_layout8=2130968666;
        public static final int jpush_popwin_layout=2130968682;
        public static final int jpush_webview_layout=2130968683;
        public static final int push_notification=2130968867;
        public static final int pushlib_poseidon_download_item=2130968868;
        public static final int pushlib_poseidon_msgnotification_item=2130968869;
        public static final int upsdk_app_dl_progress_dialog=2130968888;
        public static final int upsdk_ota_update_view=2130968889;
    }
    public static final class id {
        public static final int action = 2131690577;
        public static final int actionbarLayoutId = 2131689907;
        public static final int allsize_textview = 2131690590;
        public static final int appsize_textview = 2131690589;
        public static final int big_pic = 2131689868;
        public static final int cancel_bg = 2131690580;
        public static final int cancel_imageview = 2131690581;
        public static final int content_layout = 2131690591;
        public static final int content_textview = 2131690592;
        public static final int divider = 2131689735;
        public static final int download_info_progress = 2131689740;
        public static final int fullWebView = 2131689913;
        public static final int game_id_buoy_hide_guide_checklayout = 2131689743;
        public static final int game_id_buoy_hide_guide_gif = 2131689742;
        public static final int game_id_buoy_hide_guide_remind = 2131689744;
        public static final int game_id_buoy_hide_guide_text = 2131689741;
        public static final int game_id_buoy_hide_notice_bg = 2131689747;
        public static final int game_id_buoy_hide_notice_view = 2131689745;
        public static final int half_hide_small_icon = 2131689750;
        public static final int hms_message_text = 2131689858;
        public static final int hms_progress_bar = 2131689860;
        public static final int hms_progress_text = 2131689859;
        public static final int icon = 2131689656;
        public static final int imgRichpushBtnBack = 2131689909;
        public static final int imgView = 2131689910;
        public static final int iv_thumb = 2131689840;
        public static final int line1 = 2131689486;
        public static final int line3 = 2131689487;
        public static final int linear_buttons = 2131689867;
        public static final int linear_icons = 2131689866;
        public static final int login_notice_view = 2131689861;
        public static final int message_text = 2131689737;
        public static final int name_layout = 2131690584;
        public static final int name_textview = 2131690585;
        public static final int pb_download = 2131690502;
        public static final int popLayoutId = 2131689905;
        public static final int progress_bar = 2131689739;
        public static final int progress_text = 2131689738;
        public static final int pushPrograssBar = 2131689912;
        public static final int push_notification_bg = 2131690494;
        public static final int push_notification_big_icon = 2131690500;
        public static final int push_notification_content = 2131690501;
        public static final int push_notification_date = 2131690499;
        public static final int push_notification_dot = 2131690498;
        public static final int push_notification_layout_lefttop = 2131690495;
        public static final int push_notification_small_icon = 2131690496;
        public static final int push_notification_title = 2131690497;
        public static final int push_root_view = 2131690493;
        public static final int right_btn = 2131689865;
        public static final int rlRichpushTitleBar = 2131689908;
        public static final int rl_content = 2131689924;
        public static final int scroll_layout = 2131690583;
        public static final int size_layout = 2131690588;
        public static final int small_btn = 2131689862;
        public static final int small_icon = 2131689751;
        public static final int small_window_layout = 2131689749;
        public static final int smallicon = 2131689863;
        public static final int status_bar_latest_event_content = 2131689864;
        public static final int text = 2131689506;
        public static final int third_app_dl_progress_text = 2131690578;
        public static final int third_app_dl_progressbar = 2131690582;
        public static final int third_app_warn_text = 2131690579;
        public static final int title = 2131689511;
        public static final int tittle_line = 2131690504;
        public static final int top_notice_bg = 2131689746;
        public static final int top_notice_text = 2131689748;
        public static final int tvRichpushTitle = 2131689911;
        public static final int tv_desc = 2131689754;
        public static final int tv_progress = 2131689893;
        public static final int tv_status = 2131690503;
        public static final int tv_time = 2131689888;
        public static final int tv_title = 2131689841;
        public static final int version_layout = 2131690586;
        public static final int version_textview = 2131690587;
        public static final int wvPopwin = 2131689906;
    }

    public static final class drawable {
        public static final int c_buoycircle_hide_float_eye_off_gray = 2130837598;
        public static final int c_buoycircle_hide_float_top = 2130837599;
        public static final int c_buoycircle_hide_guide = 2130837600;
        public static final int c_buoycircle_hide_shape = 2130837601;
        public static final int c_buoycircle_hide_shape_red = 2130837602;
        public static final int c_buoycircle_icon = 2130837603;
        public static final int c_buoycircle_icon_normal = 2130837604;
        public static final int c_buoycircle_red_dot = 2130837605;
        public static final int jpush_ic_richpush_actionbar_back = 2130838002;
        public static final int jpush_ic_richpush_actionbar_divider = 2130838003;
        public static final int jpush_richpush_btn_selector = 2130838005;
        public static final int jpush_richpush_progressbar = 2130838006;
        public static final int poseidon_ic_launcher = 2130838461;
        public static final int poseidon_pb_bg = 2130838462;
        public static final int upsdk_btn_emphasis_normal_layer = 2130838551;
        public static final int upsdk_cancel_bg = 2130838552;
        public static final int upsdk_cancel_normal = 2130838553;
        public static final int upsdk_cancel_pressed = 2130838554;
        public static final int upsdk_cancel_pressed_bg = 2130838555;
        public static final int upsdk_third_download_bg = 2130838556;
        public static final int upsdk_update_all_button = 2130838557;
    }

    public static final class dimen {
        public static final int emui_master_body_2 = 2131361939;
        public static final int emui_master_subtitle = 2131361940;
        public static final int margin_l = 2131362025;
        public static final int margin_m = 2131362026;
        public static final int margin_xs = 2131362027;
    }

    public static final class color {
        public static final int emui_color_gray_1 = 2131624057;
        public static final int emui_color_gray_10 = 2131624058;
        public static final int emui_color_gray_7 = 2131624059;
        public static final int upsdk_blue_text_007dff = 2131624403;
        public static final int upsdk_category_button_select_pressed = 2131624404;
        public static final int upsdk_white = 2131624405;
    }

}
