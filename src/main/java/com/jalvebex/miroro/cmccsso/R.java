package com.jalvebex.miroro.cmccsso;

public final class R {

	public static final class anim {
		public static final int umcsdk_anim_loading = 2131034153;
	}

	public static final class drawable {
		public static final int umc_title_view_black_back = 2130838532;
		public static final int umc_title_view_black_back_normal = 2130838533;
		public static final int umc_title_view_black_back_pressed = 2130838534;
		public static final int umcsdk_check_image = 2130838535;
		public static final int umcsdk_get_smscode_btn_bg = 2130838536;
		public static final int umcsdk_load_dot_white = 2130838537;
		public static final int umcsdk_login_btn_bg = 2130838538;
		public static final int umcsdk_login_btn_normal = 2130838539;
		public static final int umcsdk_login_btn_press = 2130838540;
		public static final int umcsdk_login_btn_unable = 2130838541;
		public static final int umcsdk_mobile_logo = 2130838542;
		public static final int umcsdk_return_bg = 2130838543;
		public static final int umcsdk_shape_input = 2130838544;
		public static final int umcsdk_sms_normal = 2130838545;
		public static final int umcsdk_sms_press = 2130838546;
		public static final int umcsdk_sms_unable = 2130838547;
		public static final int umcsdk_toast_bg = 2130838548;
		public static final int umcsdk_uncheck_image = 2130838549;
	}

}
