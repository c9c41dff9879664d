package tv.miroro.hermes;

public final class R
{
    public static final class anim
    {

        public static final int zues_filter_slide_in_top_anim = 2131034154;
        public static final int zues_filter_slide_out_top_anim = 2131034155;
        public static final int zues_gf_flip_horizontal_in = 2131034156;
        public static final int zues_gf_flip_horizontal_out = 2131034157;
        public static final int zues_scalein_end = 2131034158;
        public static final int zues_scalein_switch = 2131034159;
        public static final int zues_sweetalert_error_frame_in = 2131034160;
        public static final int zues_sweetalert_error_x_in = 2131034161;
        public static final int zues_sweetalert_modal_in = 2131034162;
        public static final int zues_sweetalert_modal_out = 2131034163;
        public static final int zues_sweetalert_success_bow_roate = 2131034164;
        public static final int zues_sweetalert_success_mask_layout = 2131034165;

        public anim()
        {
        }
    }

    public static final class attr
    {

        public static final int actualImageResource = 2130772610;
        public static final int actualImageScaleType = 2130772452;
        public static final int actualImageUri = 2130772609;
        public static final int apsts_draw_mode = 2130772527;
        public static final int apsts_layout_mode = 2130772528;
        public static final int assetName = 2130772615;
        public static final int backgroundImage = 2130772453;
        public static final int box_draw_type = 2130772802;
        public static final int box_input_color = 2130772790;
        public static final int box_no_input_color = 2130772791;
        public static final int center_paddingRight = 2130772508;
        public static final int dividerColor = 2130772520;
        public static final int draw_box_line_size = 2130772798;
        public static final int draw_txt_size = 2130772797;
        public static final int emoji_show_drawable = 2130772305;
        public static final int emoji_show_gif = 2130772306;
        public static final int fabColorNormal = 2130772438;
        public static final int fabColorPressed = 2130772437;
        public static final int fabIcon = 2130772439;
        public static final int fabTitle = 2130772440;
        public static final int fadeDuration = 2130772441;
        public static final int failureImage = 2130772447;
        public static final int failureImageScaleType = 2130772448;
        public static final int freezesAnimation = 2130772472;
        public static final int fromDeg = 2130772572;
        public static final int gifSource = 2130772470;
        public static final int horizontal_spacing = 2130772421;
        public static final int ignore_recommend_height = 2130772475;
        public static final int indicatorColor = 2130772511;
        public static final int indicatorHeight = 2130772510;
        public static final int indicatorRoundCap = 2130772512;
        public static final int indicatorWidth = 2130772509;
        public static final int input_line_color = 2130772792;
        public static final int interval_width = 2130772794;
        public static final int isOpaque = 2130772471;
        public static final int is_show_input_line = 2130772799;
        public static final int item_height = 2130772796;
        public static final int item_width = 2130772795;
        public static final int layoutCount = 2130772473;
        public static final int min_height = 2130772476;
        public static final int overlayImage = 2130772454;
        public static final int panEnabled = 2130772616;
        public static final int parentPaddingLeft = 2130772505;
        public static final int pass_inputed_type = 2130772801;
        public static final int pass_leng = 2130772803;
        public static final int pivotX = 2130772574;
        public static final int pivotY = 2130772575;
        public static final int placeholderImage = 2130772443;
        public static final int placeholderImageScaleType = 2130772444;
        public static final int ppvBackgroundColor = 2130772538;
        public static final int ppvCounterclockwise = 2130772536;
        public static final int ppvImage = 2130772544;
        public static final int ppvInverted = 2130772535;
        public static final int ppvMax = 2130772533;
        public static final int ppvProgress = 2130772532;
        public static final int ppvProgressColor = 2130772539;
        public static final int ppvProgressFillType = 2130772545;
        public static final int ppvShowStroke = 2130772541;
        public static final int ppvShowText = 2130772542;
        public static final int ppvStartAngle = 2130772534;
        public static final int ppvStrokeColor = 2130772540;
        public static final int ppvStrokeWidth = 2130772537;
        public static final int ppvTypeface = 2130772543;
        public static final int pressedStateOverlayImage = 2130772455;
        public static final int progressBarAutoRotateInterval = 2130772451;
        public static final int progressBarImage = 2130772449;
        public static final int progressBarImageScaleType = 2130772450;
        public static final int psts_dividerPadding = 2130772521;
        public static final int psts_minInterval = 2130772522;
        public static final int psts_tabIsWeight = 2130772526;
        public static final int psts_textAllCaps = 2130772525;
        public static final int ptabBackground = 2130772504;
        public static final int quickScaleEnabled = 2130772618;
        public static final int recyclerviewClipToPadding = 2130772555;
        public static final int recyclerviewPaddingBottom = 2130772557;
        public static final int recyclerviewPaddingLeft = 2130772558;
        public static final int recyclerviewPaddingRight = 2130772559;
        public static final int recyclerviewPaddingTop = 2130772556;
        public static final int retryImage = 2130772445;
        public static final int retryImageScaleType = 2130772446;
        public static final int rollType = 2130772571;
        public static final int roundAsCircle = 2130772456;
        public static final int roundBottomEnd = 2130772465;
        public static final int roundBottomLeft = 2130772461;
        public static final int roundBottomRight = 2130772460;
        public static final int roundBottomStart = 2130772464;
        public static final int roundTopEnd = 2130772463;
        public static final int roundTopLeft = 2130772458;
        public static final int roundTopRight = 2130772459;
        public static final int roundTopStart = 2130772462;
        public static final int roundWithOverlayColor = 2130772466;
        public static final int roundedCornerRadius = 2130772457;
        public static final int roundingBorderColor = 2130772468;
        public static final int roundingBorderPadding = 2130772469;
        public static final int roundingBorderWidth = 2130772467;
        public static final int scrollOffset = 2130772523;
        public static final int scrollable_autoMaxScroll = 2130772593;
        public static final int scrollable_autoMaxScrollViewId = 2130772594;
        public static final int scrollable_closeUpAnimationMillis = 2130772591;
        public static final int scrollable_closeUpAnimatorInterpolator = 2130772592;
        public static final int scrollable_considerIdleMillis = 2130772588;
        public static final int scrollable_defaultCloseUp = 2130772589;
        public static final int scrollable_friction = 2130772590;
        public static final int scrollable_maxScroll = 2130772586;
        public static final int scrollable_scrollerFlywheel = 2130772587;
        public static final int scrollable_scrollingHeaderId = 2130772595;
        public static final int shouldExpand = 2130772524;
        public static final int showInput = 2130772800;
        public static final int src = 2130772614;
        public static final int tabPaddingLeftRight = 2130772506;
        public static final int tabPaddingTopBottom = 2130772507;
        public static final int tabTextSelectColor = 2130772516;
        public static final int tabTextSelectSize = 2130772517;
        public static final int textBackground = 2130772514;
        public static final int textPaddingLeftRight = 2130772513;
        public static final int textPaddingTopBottom = 2130772515;
        public static final int text_input_color = 2130772793;
        public static final int tileBackgroundColor = 2130772619;
        public static final int toDeg = 2130772573;
        public static final int underlineColor = 2130772518;
        public static final int underlineHeight = 2130772519;
        public static final int vertical_spacing = 2130772422;
        public static final int viewAspectRatio = 2130772442;
        public static final int viewtype = 2130772474;
        public static final int zoomEnabled = 2130772617;

        public attr()
        {
        }
    }

    public static final class color
    {

        public static final int blue_btn_bg_color = 2131623965;
        public static final int blue_btn_bg_pressed_color = 2131623966;
        public static final int default_background_color = 2131624035;
        public static final int default_progress_color = 2131624036;
        public static final int default_stroke_color = 2131624037;
        public static final int default_text_color = 2131624038;
        public static final int error_stroke_color = 2131624062;
        public static final int float_transparent = 2131624065;
        public static final int gray_btn_bg_color = 2131624110;
        public static final int gray_btn_bg_pressed_color = 2131624111;
        public static final int hermes_emoji_item_pressed = 2131624116;
        public static final int kas_btn_bg_color = 2131624168;
        public static final int kas_btn_bg_pressed_color = 2131624169;
        public static final int kas_button_text_color = 2131624170;
        public static final int material_blue_grey_80 = 2131624202;
        public static final int material_blue_grey_90 = 2131624204;
        public static final int material_blue_grey_95 = 2131624206;
        public static final int material_deep_teal_20 = 2131624208;
        public static final int material_deep_teal_50 = 2131624210;
        public static final int red_btn_bg_color = 2131624308;
        public static final int red_btn_bg_pressed_color = 2131624309;
        public static final int status_color_dark = 2131624331;
        public static final int status_color_lignt = 2131624332;
        public static final int success_stroke_color = 2131624335;
        public static final int sweet_dialog_bg_color = 2131624336;
        public static final int text_color = 2131624343;
        public static final int trans_success_stroke_color = 2131624387;
        public static final int warning_stroke_color = 2131624407;
        public static final int zues_00A699 = 2131624412;
        public static final int zues_484848 = 2131624413;
        public static final int zues_888888 = 2131624414;
        public static final int zues_background = 2131624415;
        public static final int zues_deepgray = 2131624416;
        public static final int zues_default_disabled = 2131624417;
        public static final int zues_default_normal = 2131624418;
        public static final int zues_default_placeholder_bg = 2131624419;
        public static final int zues_default_pressed = 2131624420;
        public static final int zues_littlegray = 2131624421;
        public static final int zues_psts_tab_bg_pressed = 2131624422;
        public static final int zues_red = 2131624423;
        public static final int zues_red_FF425E = 2131624424;
        public static final int zues_red_normal = 2131624425;
        public static final int zues_row_push_normal = 2131624426;
        public static final int zues_row_push_pressed = 2131624427;
        public static final int zues_text_color = 2131624428;
        public static final int zues_white = 2131624429;

        public color()
        {
        }
    }

    public static final class dimen
    {

        public static final int zues_alert_margin_h = 2131362140;
        public static final int zues_alert_spac_h = 2131362141;
        public static final int zues_alert_width = 2131362142;
        public static final int zues_common_circle_width = 2131362143;
        public static final int zues_dlg_radius_size_4 = 2131362144;
        public static final int zues_keyboard_pannel_max_height = 2131362145;
        public static final int zues_keyboard_pannel_min_height = 2131362146;
        public static final int zues_psts_image_height = 2131362147;
        public static final int zues_psts_image_width = 2131362148;
        public static final int zues_psts_red_image_dot_margin_right = 2131362149;
        public static final int zues_psts_red_image_dot_margin_top = 2131362150;
        public static final int zues_psts_red_image_dot_size = 2131362151;
        public static final int zues_psts_red_text_dot_padding = 2131362152;
        public static final int zues_psts_red_text_dot_size = 2131362153;
        public static final int zues_psts_text_draw_padding = 2131362154;

        public dimen()
        {
        }
    }

    public static final class drawable
    {

        public static final int cs1_1 = 2130837641;
        public static final int cs1_10 = 2130837642;
        public static final int cs1_10_s = 2130837643;
        public static final int cs1_11 = 2130837644;
        public static final int cs1_11_s = 2130837645;
        public static final int cs1_12 = 2130837646;
        public static final int cs1_12_s = 2130837647;
        public static final int cs1_13 = 2130837648;
        public static final int cs1_13_s = 2130837649;
        public static final int cs1_14 = 2130837650;
        public static final int cs1_14_s = 2130837651;
        public static final int cs1_15 = 2130837652;
        public static final int cs1_15_s = 2130837653;
        public static final int cs1_16 = 2130837654;
        public static final int cs1_16_s = 2130837655;
        public static final int cs1_1_s = 2130837656;
        public static final int cs1_2 = 2130837657;
        public static final int cs1_2_s = 2130837658;
        public static final int cs1_3 = 2130837659;
        public static final int cs1_3_s = 2130837660;
        public static final int cs1_4 = 2130837661;
        public static final int cs1_4_s = 2130837662;
        public static final int cs1_5 = 2130837663;
        public static final int cs1_5_s = 2130837664;
        public static final int cs1_6 = 2130837665;
        public static final int cs1_6_s = 2130837666;
        public static final int cs1_7 = 2130837667;
        public static final int cs1_7_s = 2130837668;
        public static final int cs1_8 = 2130837669;
        public static final int cs1_8_s = 2130837670;
        public static final int cs1_9 = 2130837671;
        public static final int cs1_9_s = 2130837672;
        public static final int cs1_preview = 2130837673;
        public static final int cs2_1 = 2130837674;
        public static final int cs2_10 = 2130837675;
        public static final int cs2_10_s = 2130837676;
        public static final int cs2_11 = 2130837677;
        public static final int cs2_11_s = 2130837678;
        public static final int cs2_12 = 2130837679;
        public static final int cs2_12_s = 2130837680;
        public static final int cs2_13 = 2130837681;
        public static final int cs2_13_s = 2130837682;
        public static final int cs2_14 = 2130837683;
        public static final int cs2_14_s = 2130837684;
        public static final int cs2_15 = 2130837685;
        public static final int cs2_15_s = 2130837686;
        public static final int cs2_16 = 2130837687;
        public static final int cs2_16_s = 2130837688;
        public static final int cs2_1_s = 2130837689;
        public static final int cs2_2 = 2130837690;
        public static final int cs2_2_s = 2130837691;
        public static final int cs2_3 = 2130837692;
        public static final int cs2_3_s = 2130837693;
        public static final int cs2_4 = 2130837694;
        public static final int cs2_4_s = 2130837695;
        public static final int cs2_5 = 2130837696;
        public static final int cs2_5_s = 2130837697;
        public static final int cs2_6 = 2130837698;
        public static final int cs2_6_s = 2130837699;
        public static final int cs2_7 = 2130837700;
        public static final int cs2_7_s = 2130837701;
        public static final int cs2_8 = 2130837702;
        public static final int cs2_8_s = 2130837703;
        public static final int cs2_9 = 2130837704;
        public static final int cs2_9_s = 2130837705;
        public static final int cs2_preview = 2130837706;
        public static final int cs3_1 = 2130837707;
        public static final int cs3_10 = 2130837708;
        public static final int cs3_10_s = 2130837709;
        public static final int cs3_11 = 2130837710;
        public static final int cs3_11_s = 2130837711;
        public static final int cs3_12 = 2130837712;
        public static final int cs3_12_s = 2130837713;
        public static final int cs3_13 = 2130837714;
        public static final int cs3_13_s = 2130837715;
        public static final int cs3_14 = 2130837716;
        public static final int cs3_14_s = 2130837717;
        public static final int cs3_15 = 2130837718;
        public static final int cs3_15_s = 2130837719;
        public static final int cs3_16 = 2130837720;
        public static final int cs3_16_s = 2130837721;
        public static final int cs3_17 = 2130837722;
        public static final int cs3_17_s = 2130837723;
        public static final int cs3_18 = 2130837724;
        public static final int cs3_18_s = 2130837725;
        public static final int cs3_1_2 = 2130837726;
        public static final int cs3_1_r_1 = 2130837727;
        public static final int cs3_1_r_1_2 = 2130837728;
        public static final int cs3_1_r_2 = 2130837729;
        public static final int cs3_1_r_2_2 = 2130837730;
        public static final int cs3_1_r_3 = 2130837731;
        public static final int cs3_1_r_3_2 = 2130837732;
        public static final int cs3_1_s = 2130837733;
        public static final int cs3_2 = 2130837734;
        public static final int cs3_2_r_1 = 2130837735;
        public static final int cs3_2_r_2 = 2130837736;
        public static final int cs3_2_r_3 = 2130837737;
        public static final int cs3_2_r_4 = 2130837738;
        public static final int cs3_2_r_5 = 2130837739;
        public static final int cs3_2_r_6 = 2130837740;
        public static final int cs3_2_s = 2130837741;
        public static final int cs3_3 = 2130837742;
        public static final int cs3_3_s = 2130837743;
        public static final int cs3_4 = 2130837744;
        public static final int cs3_4_s = 2130837745;
        public static final int cs3_5 = 2130837746;
        public static final int cs3_5_s = 2130837747;
        public static final int cs3_6 = 2130837748;
        public static final int cs3_6_s = 2130837749;
        public static final int cs3_7 = 2130837750;
        public static final int cs3_7_s = 2130837751;
        public static final int cs3_8 = 2130837752;
        public static final int cs3_8_s = 2130837753;
        public static final int cs3_9 = 2130837754;
        public static final int cs3_9_s = 2130837755;
        public static final int cs4_1 = 2130837756;
        public static final int cs4_10 = 2130837757;
        public static final int cs4_10_s = 2130837758;
        public static final int cs4_11 = 2130837759;
        public static final int cs4_11_s = 2130837760;
        public static final int cs4_12 = 2130837761;
        public static final int cs4_12_s = 2130837762;
        public static final int cs4_13 = 2130837763;
        public static final int cs4_13_s = 2130837764;
        public static final int cs4_14 = 2130837765;
        public static final int cs4_14_s = 2130837766;
        public static final int cs4_15 = 2130837767;
        public static final int cs4_15_s = 2130837768;
        public static final int cs4_16 = 2130837769;
        public static final int cs4_16_s = 2130837770;
        public static final int cs4_1_s = 2130837771;
        public static final int cs4_2 = 2130837772;
        public static final int cs4_2_s = 2130837773;
        public static final int cs4_3 = 2130837774;
        public static final int cs4_3_s = 2130837775;
        public static final int cs4_4 = 2130837776;
        public static final int cs4_4_s = 2130837777;
        public static final int cs4_5 = 2130837778;
        public static final int cs4_5_s = 2130837779;
        public static final int cs4_6 = 2130837780;
        public static final int cs4_6_s = 2130837781;
        public static final int cs4_7 = 2130837782;
        public static final int cs4_7_s = 2130837783;
        public static final int cs4_8 = 2130837784;
        public static final int cs4_8_s = 2130837785;
        public static final int cs4_9 = 2130837786;
        public static final int cs4_9_s = 2130837787;
        public static final int hermes_bg_goto_loyal_fans = 2130837864;
        public static final int hermes_emoji_icon_back = 2130837865;
        public static final int hermes_emoji_icon_background = 2130837866;
        public static final int hermes_emoji_icon_popwindow_bg = 2130837867;
        public static final int hermes_emoji_pager_indicator_n = 2130837868;
        public static final int hermes_emoji_pager_indicator_p = 2130837869;
        public static final int hermes_emoticon_01_n = 2130837870;
        public static final int hermes_emoticon_01_p = 2130837871;
        public static final int hermes_emoticon_02_n = 2130837872;
        public static final int hermes_emoticon_02_p = 2130837873;
        public static final int hermes_emoticon_03_n = 2130837874;
        public static final int hermes_emoticon_03_p = 2130837875;
        public static final int hermes_emoticon_04_n = 2130837876;
        public static final int hermes_emoticon_04_p = 2130837877;
        public static final int im_image_send_default = 2130837929;
        public static final int zues_00a699_selector = 2130838591;
        public static final int zues_888888_selector = 2130838592;
        public static final int zues_bg_cancel_selector = 2130838593;
        public static final int zues_bg_confirm_selector = 2130838594;
        public static final int zues_bg_onebt_selector = 2130838595;
        public static final int zues_bg_red_dot_rectangle = 2130838596;
        public static final int zues_btn_gift_icon = 2130838597;
        public static final int zues_btn_photopager_extra = 2130838598;
        public static final int zues_btn_photopager_extra_n = 2130838599;
        public static final int zues_btn_photopager_extra_p = 2130838600;
        public static final int zues_d6d8dd_selector = 2130838601;
        public static final int zues_default_gift_color = 2130838602;
        public static final int zues_default_user_icon = 2130838603;
        public static final int zues_dynamics_bottom_like_normal = 2130838604;
        public static final int zues_dynamics_bottom_like_red = 2130838605;
        public static final int zues_dynamics_bottom_reply = 2130838606;
        public static final int zues_dynamics_bottom_reply_normal = 2130838607;
        public static final int zues_dynamics_bottom_reply_pressed = 2130838608;
        public static final int zues_dynamics_bottom_share = 2130838609;
        public static final int zues_dynamics_bottom_share_normal = 2130838610;
        public static final int zues_dynamics_bottom_share_pressed = 2130838611;
        public static final int zues_fab_bg_mini = 2130838612;
        public static final int zues_fab_bg_normal = 2130838613;
        public static final int zues_fresco_progress_icon = 2130838614;
        public static final int zues_icon_0 = 2130838615;
        public static final int zues_icon_1 = 2130838616;
        public static final int zues_icon_2 = 2130838617;
        public static final int zues_icon_3 = 2130838618;
        public static final int zues_icon_4 = 2130838619;
        public static final int zues_icon_5 = 2130838620;
        public static final int zues_icon_6 = 2130838621;
        public static final int zues_icon_7 = 2130838622;
        public static final int zues_icon_8 = 2130838623;
        public static final int zues_icon_9 = 2130838624;
        public static final int zues_icon_notification_close = 2130838625;
        public static final int zues_icon_notification_dialog = 2130838626;
        public static final int zues_icon_show_0 = 2130838627;
        public static final int zues_icon_show_1 = 2130838628;
        public static final int zues_icon_show_2 = 2130838629;
        public static final int zues_icon_show_3 = 2130838630;
        public static final int zues_icon_show_4 = 2130838631;
        public static final int zues_icon_show_5 = 2130838632;
        public static final int zues_icon_show_6 = 2130838633;
        public static final int zues_icon_show_7 = 2130838634;
        public static final int zues_icon_show_8 = 2130838635;
        public static final int zues_icon_show_9 = 2130838636;
        public static final int zues_icon_show_x = 2130838637;
        public static final int zues_icon_x_n = 2130838638;
        public static final int zues_item_background_selector_white = 2130838639;
        public static final int zues_lunch = 2130838640;
        public static final int zues_photo_list = 2130838641;
        public static final int zues_popwindow_circle_bg = 2130838642;
        public static final int zues_psts_tab_background = 2130838643;
        public static final int zues_psts_text_red_dot = 2130838644;
        public static final int zues_psts_text_red_dot_rect = 2130838645;
        public static final int zues_psts_tip_bg = 2130838646;
        public static final int zues_pull2refresh_01 = 2130838647;
        public static final int zues_pull2refresh_02 = 2130838648;
        public static final int zues_pull2refresh_03 = 2130838649;
        public static final int zues_pull2refresh_04 = 2130838650;
        public static final int zues_pull2refresh_animation = 2130838651;
        public static final int zues_pull2refresh_normal = 2130838652;
        public static final int zues_reduce = 2130838653;
        public static final int zues_show_gift_animation = 2130838654;
        public static final int zues_sweetalert_dialog_background = 2130838655;
        public static final int zues_sweetalert_dialog_background_input = 2130838656;
        public static final int zues_sweetalert_error_center_x = 2130838657;
        public static final int zues_sweetalert_error_circle = 2130838658;
        public static final int zues_sweetalert_gray_button_background = 2130838659;
        public static final int zues_sweetalert_kas_button_background = 2130838660;
        public static final int zues_sweetalert_red_button_background = 2130838661;
        public static final int zues_sweetalert_success_bow = 2130838662;
        public static final int zues_sweetalert_success_circle = 2130838663;
        public static final int zues_sweetalert_warning_circle = 2130838664;
        public static final int zues_sweetalert_warning_sigh = 2130838665;
        public static final int zues_sweetalert_white_button_background = 2130838666;
        public static final int zues_title_view_more_operation = 2130838667;
        public static final int zues_title_view_more_operation_normal = 2130838668;
        public static final int zues_title_view_more_operation_pressed = 2130838669;

        public drawable()
        {
        }
    }

    public static final class id
    {

        public static final int cancel_button = 2131690629;
        public static final int center = 2131689534;
        public static final int centerCrop = 2131689605;
        public static final int centerInside = 2131689606;
        public static final int confirm_button = 2131690631;
        public static final int content_text = 2131690628;
        public static final int custom_image = 2131690619;
        public static final int emoji_gridView = 2131689852;
        public static final int emoji_tabs = 2131689856;
        public static final int emoji_viewPager = 2131689855;
        public static final int error_frame = 2131690620;
        public static final int error_x = 2131690621;
        public static final int et_input = 2131690633;
        public static final int fitBottomStart = 2131689607;
        public static final int fitCenter = 2131689608;
        public static final int fitEnd = 2131689609;
        public static final int fitStart = 2131689610;
        public static final int fitXY = 2131689611;
        public static final int fl_gift = 2131690638;
        public static final int focusCrop = 2131689612;
        public static final int iv_close = 2131689820;
        public static final int iv_emoji = 2131689853;
        public static final int iv_emoji_kind_icon = 2131689847;
        public static final int iv_extra = 2131690637;
        public static final int iv_freshing = 2131690618;
        public static final int iv_gift_bg = 2131690640;
        public static final int iv_gift_icon = 2131690644;
        public static final int iv_gift_user = 2131690643;
        public static final int iv_pull_to_fresh = 2131689884;
        public static final int ll_numb = 2131690645;
        public static final int ll_tabs = 2131690636;
        public static final int load_more_description = 2131690617;
        public static final int load_more_image = 2131690616;
        public static final int loading = 2131690596;
        public static final int mask_left = 2131690624;
        public static final int mask_right = 2131690623;
        public static final int middle_btn = 2131690632;
        public static final int msg_content = 2131689488;
        public static final int none = 2131689553;
        public static final int normal = 2131689556;
        public static final int pb_loading = 2131689815;
        public static final int pic = 2131690615;
        public static final int progress_dialog = 2131690627;
        public static final int radial = 2131689627;
        public static final int rl_gift = 2131690639;
        public static final int rl_pic = 2131690611;
        public static final int success_frame = 2131690622;
        public static final int success_tick = 2131690625;
        public static final int tabs = 2131689857;
        public static final int text = 2131689506;
        public static final int text_contentLayout = 2131689882;
        public static final int title_text = 2131690512;
        public static final int tv_content = 2131689851;
        public static final int tv_emoji_desc = 2131689854;
        public static final int tv_emoji_kind_desc = 2131689849;
        public static final int tv_emoji_kind_name = 2131689848;
        public static final int tv_goto_loyal_fans = 2131689850;
        public static final int tv_gift_desc = 2131690642;
        public static final int tv_gift_user = 2131690641;
        public static final int tv_operate_01 = 2131689885;
        public static final int tv_pic_index = 2131690635;
        public static final int tv_refresh_tip = 2131689883;
        public static final int tv_text_content = 2131690646;
        public static final int v_first_fresco = 2131690614;
        public static final int v_fresco = 2131690613;
        public static final int v_hugeimage = 2131690612;
        public static final int vertial_view = 2131690630;
        public static final int vp_photoview = 2131690634;
        public static final int warning_frame = 2131690626;
        public static final int warp = 2131689625;
        public static final int weight = 2131689626;
        public static final int x = 2131689628;
        public static final int y = 2131689629;
        public static final int z = 2131689630;
        public static final int zues_fresco_gray_tag = 2131689519;
        public static final int zues_fresco_url_tag = 2131689520;
        public static final int zues_psts_tab_tag = 2131689521;
        public static final int zues_psts_tab_textview_id = 2131689522;
        public static final int zues_ptrrefresh_recyclerview = 2131689523;
        public static final int zues_swiperefresh_recyclerview = 2131689524;
        public static final int zues_viewholder_tag = 2131689525;

        public id()
        {
        }
    }

    public static final class layout
    {

        public static final int hermes_emoji_empty = 2130968653;
        public static final int hermes_emoji_icon = 2130968654;
        public static final int hermes_emoji_icon_container = 2130968655;
        public static final int hermes_emoji_icon_popwindow = 2130968656;
        public static final int hermes_emoji_menu = 2130968657;
        public static final int hermes_emoji_viewpager_container = 2130968658;
        public static final int zues_dialog_pic_operation = 2130968899;
        public static final int zues_huge_photo_view_item = 2130968900;
        public static final int zues_photo_view_item = 2130968901;
        public static final int zues_recyclerview_load_more_footer = 2130968902;
        public static final int zues_recyclerview_ptr_fresh_header = 2130968903;
        public static final int zues_sweetalert_dialog = 2130968904;
        public static final int zues_sweetalert_dialog_three_btn = 2130968905;
        public static final int zues_sweetalert_dialog_withinput = 2130968906;
        public static final int zues_sweetalert_notification_dialog = 2130968907;
        public static final int zues_view_photoview = 2130968908;
        public static final int zues_widget_gift_item = 2130968909;
        public static final int zues_widget_play_show_gift_item = 2130968910;

        public layout()
        {
        }
    }

    public static final class string
    {

        public static final int app_name = 2131296350;
        public static final int hermes_emoji_01_desc = 2131296594;
        public static final int hermes_emoji_01_title = 2131296595;
        public static final int hermes_emoji_02_desc = 2131296596;
        public static final int hermes_emoji_02_title = 2131296597;
        public static final int hermes_input_max_lenth = 2131296598;
        public static final int hermes_open_emoji = 2131296599;
        public static final int str_input_nickname = 2131297354;
        public static final int str_input_nickname1 = 2131297355;
        public static final int zues_download_pic = 2131297397;
        public static final int zues_dynamics_time_format_01 = 2131297398;
        public static final int zues_dynamics_time_format_02 = 2131297399;
        public static final int zues_dynamics_time_format_03 = 2131297400;
        public static final int zues_dynamics_time_format_04 = 2131297401;
        public static final int zues_dynamics_time_format_05 = 2131297402;
        public static final int zues_dynamics_time_format_06 = 2131297403;
        public static final int zues_dynamics_time_format_07 = 2131297404;
        public static final int zues_dynamics_time_format_08 = 2131297405;
        public static final int zues_dynamics_time_format_09 = 2131297406;
        public static final int zues_dynamics_time_format_10 = 2131297407;
        public static final int zues_dynamics_time_format_11 = 2131297408;
        public static final int zues_dynamics_time_format_12 = 2131297409;
        public static final int zues_friday = 2131297410;
        public static final int zues_launch = 2131297411;
        public static final int zues_load_more_loading = 2131297412;
        public static final int zues_monday = 2131297413;
        public static final int zues_pulldown_to_loadmore = 2131297414;
        public static final int zues_record_pull_refresh = 2131297415;
        public static final int zues_record_refreshing = 2131297416;
        public static final int zues_record_release_refresh = 2131297417;
        public static final int zues_reduce = 2131297418;
        public static final int zues_refresh = 2131297419;
        public static final int zues_release_to_load_more = 2131297420;
        public static final int zues_saturday = 2131297421;
        public static final int zues_str_bai_wan = 2131297422;
        public static final int zues_str_before_hore = 2131297423;
        public static final int zues_str_before_minute = 2131297424;
        public static final int zues_str_before_yesterday = 2131297425;
        public static final int zues_str_day = 2131297426;
        public static final int zues_str_day_ago = 2131297427;
        public static final int zues_str_download_fail = 2131297428;
        public static final int zues_str_hour_ago = 2131297429;
        public static final int zues_str_img_already_download = 2131297430;
        public static final int zues_str_just = 2131297431;
        public static final int zues_str_min_ago = 2131297432;
        public static final int zues_str_month = 2131297433;
        public static final int zues_str_qian = 2131297434;
        public static final int zues_str_qian_wan = 2131297435;
        public static final int zues_str_today = 2131297436;
        public static final int zues_str_wan = 2131297437;
        public static final int zues_str_year = 2131297438;
        public static final int zues_str_yesterday = 2131297439;
        public static final int zues_str_yi = 2131297440;
        public static final int zues_subscribe = 2131297441;
        public static final int zues_sunday = 2131297442;
        public static final int zues_thursday = 2131297443;
        public static final int zues_to_subscribe = 2131297444;
        public static final int zues_tuesday = 2131297445;
        public static final int zues_wendsday = 2131297446;

        public string()
        {
        }
    }

    public static final class style
    {

        public static final int zues_alert_dialog = 2131427908;
        public static final int zues_dialog_blue_button = 2131427909;
        public static final int zues_dialog_white_button = 2131427910;
        public static final int zues_littlebig_deepgray_normal = 2131427911;

        public style()
        {
        }
    }

    public static final class styleable
    {

        public static final int CSEmojiTextView_emoji_show_drawable;
        public static final int CSEmojiTextView_emoji_show_gif;
        public static final int CSEmojiTextView[] = {
            2130772305, 2130772306
        };
        public static final int FlowLayout[] = {
            2130772421, 2130772422, 2130772423, 2130772424
        };
        public static final int FlowLayout_horizontal_spacing = 0;
        public static final int FlowLayout_itemSpacing = 2;
        public static final int FlowLayout_lineSpacing = 3;
        public static final int FlowLayout_vertical_spacing = 1;
        public static final int GFFloatingActionButton[] = {
            2130772437, 2130772438, 2130772439, 2130772440
        };
        public static final int GFFloatingActionButton_fabColorNormal = 1;
        public static final int GFFloatingActionButton_fabColorPressed = 0;
        public static final int GFFloatingActionButton_fabIcon = 2;
        public static final int GFFloatingActionButton_fabTitle = 3;
        public static final int GenericDraweeHierarchy[] = {
            2130772441, 2130772442, 2130772443, 2130772444, 2130772445, 2130772446, 2130772447, 2130772448, 2130772449, 2130772450, 
            2130772451, 2130772452, 2130772453, 2130772454, 2130772455, 2130772456, 2130772457, 2130772458, 2130772459, 2130772460, 
            2130772461, 2130772462, 2130772463, 2130772464, 2130772465, 2130772466, 2130772467, 2130772468, 2130772469
        };
        public static final int GenericDraweeHierarchy_actualImageScaleType = 11;
        public static final int GenericDraweeHierarchy_backgroundImage = 12;
        public static final int GenericDraweeHierarchy_fadeDuration = 0;
        public static final int GenericDraweeHierarchy_failureImage = 6;
        public static final int GenericDraweeHierarchy_failureImageScaleType = 7;
        public static final int GenericDraweeHierarchy_overlayImage = 13;
        public static final int GenericDraweeHierarchy_placeholderImage = 2;
        public static final int GenericDraweeHierarchy_placeholderImageScaleType = 3;
        public static final int GenericDraweeHierarchy_pressedStateOverlayImage = 14;
        public static final int GenericDraweeHierarchy_progressBarAutoRotateInterval = 10;
        public static final int GenericDraweeHierarchy_progressBarImage = 8;
        public static final int GenericDraweeHierarchy_progressBarImageScaleType = 9;
        public static final int GenericDraweeHierarchy_retryImage = 4;
        public static final int GenericDraweeHierarchy_retryImageScaleType = 5;
        public static final int GenericDraweeHierarchy_roundAsCircle = 15;
        public static final int GenericDraweeHierarchy_roundBottomEnd = 24;
        public static final int GenericDraweeHierarchy_roundBottomLeft = 20;
        public static final int GenericDraweeHierarchy_roundBottomRight = 19;
        public static final int GenericDraweeHierarchy_roundBottomStart = 23;
        public static final int GenericDraweeHierarchy_roundTopEnd = 22;
        public static final int GenericDraweeHierarchy_roundTopLeft = 17;
        public static final int GenericDraweeHierarchy_roundTopRight = 18;
        public static final int GenericDraweeHierarchy_roundTopStart = 21;
        public static final int GenericDraweeHierarchy_roundWithOverlayColor = 25;
        public static final int GenericDraweeHierarchy_roundedCornerRadius = 16;
        public static final int GenericDraweeHierarchy_roundingBorderColor = 27;
        public static final int GenericDraweeHierarchy_roundingBorderPadding = 28;
        public static final int GenericDraweeHierarchy_roundingBorderWidth = 26;
        public static final int GenericDraweeHierarchy_viewAspectRatio = 1;
        public static final int GifTextureView[] = {
            2130772470, 2130772471
        };
        public static final int GifTextureView_gifSource = 0;
        public static final int GifTextureView_isOpaque = 1;
        public static final int GifView[] = {
            2130772472
        };
        public static final int GifView_freezesAnimation = 0;
        public static final int GiftAnimationLayout[] = {
            2130772473, 2130772474
        };
        public static final int GiftAnimationLayout_layoutCount = 0;
        public static final int GiftAnimationLayout_viewtype = 1;
        public static final int KPSwitchPanelLayout[] = {
            2130772475, 2130772476
        };
        public static final int KPSwitchPanelLayout_ignore_recommend_height = 0;
        public static final int KPSwitchPanelLayout_min_height = 1;
        public static final int PagerSlidingTabStrip[] = {
            2130772504, 2130772505, 2130772506, 2130772507, 2130772508, 2130772509, 2130772510, 2130772511, 2130772512, 2130772513, 
            2130772514, 2130772515, 2130772516, 2130772517, 2130772518, 2130772519, 2130772520, 2130772521, 2130772522, 2130772523, 
            2130772524, 2130772525, 2130772526, 2130772527, 2130772528
        };
        public static final int PagerSlidingTabStrip_apsts_draw_mode = 23;
        public static final int PagerSlidingTabStrip_apsts_layout_mode = 24;
        public static final int PagerSlidingTabStrip_center_paddingRight = 4;
        public static final int PagerSlidingTabStrip_dividerColor = 16;
        public static final int PagerSlidingTabStrip_indicatorColor = 7;
        public static final int PagerSlidingTabStrip_indicatorHeight = 6;
        public static final int PagerSlidingTabStrip_indicatorRoundCap = 8;
        public static final int PagerSlidingTabStrip_indicatorWidth = 5;
        public static final int PagerSlidingTabStrip_parentPaddingLeft = 1;
        public static final int PagerSlidingTabStrip_psts_dividerPadding = 17;
        public static final int PagerSlidingTabStrip_psts_minInterval = 18;
        public static final int PagerSlidingTabStrip_psts_tabIsWeight = 22;
        public static final int PagerSlidingTabStrip_psts_textAllCaps = 21;
        public static final int PagerSlidingTabStrip_ptabBackground = 0;
        public static final int PagerSlidingTabStrip_scrollOffset = 19;
        public static final int PagerSlidingTabStrip_shouldExpand = 20;
        public static final int PagerSlidingTabStrip_tabPaddingLeftRight = 2;
        public static final int PagerSlidingTabStrip_tabPaddingTopBottom = 3;
        public static final int PagerSlidingTabStrip_tabTextSelectColor = 12;
        public static final int PagerSlidingTabStrip_tabTextSelectSize = 13;
        public static final int PagerSlidingTabStrip_textBackground = 10;
        public static final int PagerSlidingTabStrip_textPaddingLeftRight = 9;
        public static final int PagerSlidingTabStrip_textPaddingTopBottom = 11;
        public static final int PagerSlidingTabStrip_underlineColor = 14;
        public static final int PagerSlidingTabStrip_underlineHeight = 15;
        public static final int ProgressPieView[] = {
            16842901, 16842904, 16843087, 2130772532, 2130772533, 2130772534, 2130772535, 2130772536, 2130772537, 2130772538, 
            2130772539, 2130772540, 2130772541, 2130772542, 2130772543, 2130772544, 2130772545
        };
        public static final int ProgressPieView_android_text = 2;
        public static final int ProgressPieView_android_textColor = 1;
        public static final int ProgressPieView_android_textSize = 0;
        public static final int ProgressPieView_ppvBackgroundColor = 9;
        public static final int ProgressPieView_ppvCounterclockwise = 7;
        public static final int ProgressPieView_ppvImage = 15;
        public static final int ProgressPieView_ppvInverted = 6;
        public static final int ProgressPieView_ppvMax = 4;
        public static final int ProgressPieView_ppvProgress = 3;
        public static final int ProgressPieView_ppvProgressColor = 10;
        public static final int ProgressPieView_ppvProgressFillType = 16;
        public static final int ProgressPieView_ppvShowStroke = 12;
        public static final int ProgressPieView_ppvShowText = 13;
        public static final int ProgressPieView_ppvStartAngle = 5;
        public static final int ProgressPieView_ppvStrokeColor = 11;
        public static final int ProgressPieView_ppvStrokeWidth = 8;
        public static final int ProgressPieView_ppvTypeface = 14;
        public static final int PtrRefreshRecyclerView[] = {
            2130772555, 2130772556, 2130772557, 2130772558, 2130772559
        };
        public static final int PtrRefreshRecyclerView_recyclerviewClipToPadding = 0;
        public static final int PtrRefreshRecyclerView_recyclerviewPaddingBottom = 2;
        public static final int PtrRefreshRecyclerView_recyclerviewPaddingLeft = 3;
        public static final int PtrRefreshRecyclerView_recyclerviewPaddingRight = 4;
        public static final int PtrRefreshRecyclerView_recyclerviewPaddingTop = 1;
        public static final int Rotate3dAnimation[] = {
            2130772571, 2130772572, 2130772573, 2130772574, 2130772575
        };
        public static final int Rotate3dAnimation_fromDeg = 1;
        public static final int Rotate3dAnimation_pivotX = 3;
        public static final int Rotate3dAnimation_pivotY = 4;
        public static final int Rotate3dAnimation_rollType = 0;
        public static final int Rotate3dAnimation_toDeg = 2;
        public static final int ScrollableLayout[] = {
            2130772586, 2130772587, 2130772588, 2130772589, 2130772590, 2130772591, 2130772592, 2130772593, 2130772594, 2130772595
        };
        public static final int ScrollableLayout_scrollable_autoMaxScroll = 7;
        public static final int ScrollableLayout_scrollable_autoMaxScrollViewId = 8;
        public static final int ScrollableLayout_scrollable_closeUpAnimationMillis = 5;
        public static final int ScrollableLayout_scrollable_closeUpAnimatorInterpolator = 6;
        public static final int ScrollableLayout_scrollable_considerIdleMillis = 2;
        public static final int ScrollableLayout_scrollable_defaultCloseUp = 3;
        public static final int ScrollableLayout_scrollable_friction = 4;
        public static final int ScrollableLayout_scrollable_maxScroll = 0;
        public static final int ScrollableLayout_scrollable_scrollerFlywheel = 1;
        public static final int ScrollableLayout_scrollable_scrollingHeaderId = 9;
        public static final int SimpleDraweeView[] = {
            2130772441, 2130772442, 2130772443, 2130772444, 2130772445, 2130772446, 2130772447, 2130772448, 2130772449, 2130772450, 
            2130772451, 2130772452, 2130772453, 2130772454, 2130772455, 2130772456, 2130772457, 2130772458, 2130772459, 2130772460, 
            2130772461, 2130772462, 2130772463, 2130772464, 2130772465, 2130772466, 2130772467, 2130772468, 2130772469, 2130772609, 
            2130772610
        };
        public static final int SimpleDraweeView_actualImageResource = 30;
        public static final int SimpleDraweeView_actualImageScaleType = 11;
        public static final int SimpleDraweeView_actualImageUri = 29;
        public static final int SimpleDraweeView_backgroundImage = 12;
        public static final int SimpleDraweeView_fadeDuration = 0;
        public static final int SimpleDraweeView_failureImage = 6;
        public static final int SimpleDraweeView_failureImageScaleType = 7;
        public static final int SimpleDraweeView_overlayImage = 13;
        public static final int SimpleDraweeView_placeholderImage = 2;
        public static final int SimpleDraweeView_placeholderImageScaleType = 3;
        public static final int SimpleDraweeView_pressedStateOverlayImage = 14;
        public static final int SimpleDraweeView_progressBarAutoRotateInterval = 10;
        public static final int SimpleDraweeView_progressBarImage = 8;
        public static final int SimpleDraweeView_progressBarImageScaleType = 9;
        public static final int SimpleDraweeView_retryImage = 4;
        public static final int SimpleDraweeView_retryImageScaleType = 5;
        public static final int SimpleDraweeView_roundAsCircle = 15;
        public static final int SimpleDraweeView_roundBottomEnd = 24;
        public static final int SimpleDraweeView_roundBottomLeft = 20;
        public static final int SimpleDraweeView_roundBottomRight = 19;
        public static final int SimpleDraweeView_roundBottomStart = 23;
        public static final int SimpleDraweeView_roundTopEnd = 22;
        public static final int SimpleDraweeView_roundTopLeft = 17;
        public static final int SimpleDraweeView_roundTopRight = 18;
        public static final int SimpleDraweeView_roundTopStart = 21;
        public static final int SimpleDraweeView_roundWithOverlayColor = 25;
        public static final int SimpleDraweeView_roundedCornerRadius = 16;
        public static final int SimpleDraweeView_roundingBorderColor = 27;
        public static final int SimpleDraweeView_roundingBorderPadding = 28;
        public static final int SimpleDraweeView_roundingBorderWidth = 26;
        public static final int SimpleDraweeView_viewAspectRatio = 1;
        public static final int SubsamplingScaleImageView[] = {
            2130772614, 2130772615, 2130772616, 2130772617, 2130772618, 2130772619
        };
        public static final int SubsamplingScaleImageView_assetName = 1;
        public static final int SubsamplingScaleImageView_panEnabled = 2;
        public static final int SubsamplingScaleImageView_quickScaleEnabled = 4;
        public static final int SubsamplingScaleImageView_src = 0;
        public static final int SubsamplingScaleImageView_tileBackgroundColor = 5;
        public static final int SubsamplingScaleImageView_zoomEnabled = 3;
        public static final int zues_PassWordLayoutStyle[] = {
            2130772790, 2130772791, 2130772792, 2130772793, 2130772794, 2130772795, 2130772796, 2130772797, 2130772798, 2130772799, 
            2130772800, 2130772801, 2130772802, 2130772803
        };
        public static final int zues_PassWordLayoutStyle_box_draw_type = 12;
        public static final int zues_PassWordLayoutStyle_box_input_color = 0;
        public static final int zues_PassWordLayoutStyle_box_no_input_color = 1;
        public static final int zues_PassWordLayoutStyle_draw_box_line_size = 8;
        public static final int zues_PassWordLayoutStyle_draw_txt_size = 7;
        public static final int zues_PassWordLayoutStyle_input_line_color = 2;
        public static final int zues_PassWordLayoutStyle_interval_width = 4;
        public static final int zues_PassWordLayoutStyle_is_show_input_line = 9;
        public static final int zues_PassWordLayoutStyle_item_height = 6;
        public static final int zues_PassWordLayoutStyle_item_width = 5;
        public static final int zues_PassWordLayoutStyle_pass_inputed_type = 11;
        public static final int zues_PassWordLayoutStyle_pass_leng = 13;
        public static final int zues_PassWordLayoutStyle_showInput = 10;
        public static final int zues_PassWordLayoutStyle_text_input_color = 3;

        static 
        {
            CSEmojiTextView_emoji_show_drawable = 0;
            CSEmojiTextView_emoji_show_gif = 1;
        }

        public styleable()
        {
        }
    }


    public R()
    {
    }
}
