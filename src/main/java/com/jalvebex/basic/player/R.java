package com.jalvebex.basic.player;

public final class R
{
    public static final class attr
    {
        public static final int view_style = 2130772584;
    }

    public static final class color
    {
        public static final int apollo_alarm_color = 2131623948;
        public static final int apollo_gift_color = 2131623949;
        public static final int apollo_grey = 2131623950;
        public static final int apollo_white = 2131623951;
        public static final int player_main_color = 2131624290;
        public static final int player_white = 2131624291;
        
    }

    public static final class drawable
    {
        public static final int apollo_default_gift_color = 2130837588;
        public static final int play_ic_white_back_normal = 2130838366;
        public static final int player_bg_video_list_video_progress = 2130838451;
        public static final int player_ic_video_play_again = 2130838452;
        public static final int player_pause_selector_home_video = 2130838453;
        public static final int player_play_icon_home_video_n = 2130838454;
        public static final int player_play_icon_home_video_p = 2130838455;
        public static final int player_play_loading_home_video = 2130838456;
        public static final int player_play_restart_home_video = 2130838457;
        public static final int player_play_selector_home_video = 2130838458;
        public static final int player_video_cover_circle = 2130838459;
        public static final int player_video_cover_circle_home = 2130838460;        
    }

    public static final class id
    {
        public static final int back = 2131690491;
        public static final int bottom_progressbar = 2131690488;
        public static final int circleView = 2131690492;
        public static final int emptyView = 2131689918;
        public static final int current = 2131690484;
        public static final int custom_full_id = 2131689479;
        public static final int custom_small_id = 2131689480;
        public static final int dylist = 2131689633;
        public static final int fl_video_bar = 2131690480;
        public static final int fullscreen = 2131690487;
        public static final int homelist = 2131689634;
        public static final int layout_bottom = 2131690483;
        public static final int layout_top = 2131690490;
        public static final int list = 2131689635;
        public static final int progress = 2131690485;
        public static final int publish = 2131689636;
        public static final int start = 2131689530;
        public static final int surface_container = 2131690481;
        public static final int thumb = 2131690482;
        public static final int title = 2131689511;
        public static final int total = 2131690486;
        public static final int tv_play_again = 2131690489;
    }

    public static final class layout
    {
        public static final int player_cover_video_view = 2130968866;
    }

    public static final class string
    {
    	public static final int app_name = 2131296350;
    	public static final int player_again = 2131297251;
    }

    public static final class style
    {
        public static final int player_video_list_video_progress = 2131427896;
    }

    public static final class styleable
    {
        public static final int SampleCoverVideo_view_style;
        public static final int[] SampleCoverVideo;

        static
        {
            SampleCoverVideo_view_style = 0;
            SampleCoverVideo = (new int[] { 
                        2130772584 
                    });
        }
    }


}
