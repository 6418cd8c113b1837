package si.elsaza.m;

public final class R {
    public static final class array {
        public static final int ra_program_icons=0x7f070009;
        public static final int ra_program_icons_play=0x7f070007;
        public static final int ra_program_icons_stop=0x7f070008;
        public static final int ra_program_ids=0x7f070005;
        public static final int ra_program_names=0x7f070006;
        public static final int ra_program_urls=0x7f07000a;
        public static final int tv_program_icons=0x7f070003;
        public static final int tv_program_icons_play=0x7f070002;
        public static final int tv_program_ids=0x7f070000;
        public static final int tv_program_names=0x7f070001;
        public static final int tv_program_urls=0x7f070004;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f060001;
        public static final int black_light=0x7f060002;
        public static final int blue_progress=0x7f060005;
        public static final int grey_progress=0x7f060006;
        public static final int list_blue=0x7f06000b;
        public static final int list_divider_center=0x7f06000c;
        public static final int list_divider_innner=0x7f06000d;
        public static final int list_gray_dark=0x7f060009;
        public static final int list_gray_light=0x7f060008;
        public static final int list_orange=0x7f06000a;
        public static final int list_white=0x7f060007;
        public static final int transparent=0x7f060000;
        public static final int transparent_black=0x7f060004;
        public static final int transparent_full_black=0x7f060003;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int background_app=0x7f020001;
        public static final int button_pause=0x7f020002;
        public static final int button_play=0x7f020003;
        public static final int empty=0x7f020004;
        public static final int header_background=0x7f020005;
        public static final int ic_tab_news_selected=0x7f020006;
        public static final int ic_tab_news_unselected=0x7f020007;
        public static final int ic_tab_radio_selected=0x7f020008;
        public static final int ic_tab_radio_unselected=0x7f020009;
        public static final int ic_tab_tv_selected=0x7f02000a;
        public static final int ic_tab_tv_unselected=0x7f02000b;
        public static final int icon=0x7f02000c;
        public static final int icon_ra_ars_play=0x7f02000d;
        public static final int icon_ra_ars_stop=0x7f02000e;
        public static final int icon_ra_capodistria_play=0x7f02000f;
        public static final int icon_ra_capodistria_stop=0x7f020010;
        public static final int icon_ra_koper_play=0x7f020011;
        public static final int icon_ra_koper_stop=0x7f020012;
        public static final int icon_ra_maribor_play=0x7f020013;
        public static final int icon_ra_maribor_stop=0x7f020014;
        public static final int icon_ra_mmr_play=0x7f020015;
        public static final int icon_ra_mmr_stop=0x7f020016;
        public static final int icon_ra_prvi_play=0x7f020017;
        public static final int icon_ra_prvi_stop=0x7f020018;
        public static final int icon_ra_si_play=0x7f020019;
        public static final int icon_ra_si_stop=0x7f02001a;
        public static final int icon_ra_val202_play=0x7f02001b;
        public static final int icon_ra_val202_stop=0x7f02001c;
        public static final int icon_tv_koper=0x7f02001d;
        public static final int icon_tv_koper_play=0x7f02001e;
        public static final int icon_tv_maribor=0x7f02001f;
        public static final int icon_tv_maribor_play=0x7f020020;
        public static final int icon_tv_mmc=0x7f020021;
        public static final int icon_tv_mmc_play=0x7f020022;
        public static final int icon_tv_slo1=0x7f020023;
        public static final int icon_tv_slo1_play=0x7f020024;
        public static final int icon_tv_slo2=0x7f020025;
        public static final int icon_tv_slo2_play=0x7f020026;
        public static final int icon_tv_slo3=0x7f020027;
        public static final int icon_tv_slo3_play=0x7f020028;
        public static final int list_item_divider=0x7f020029;
        public static final int list_item_divider_inner=0x7f02002a;
        public static final int logo_mmc=0x7f02002b;
        public static final int prirono=0x7f02002c;
        public static final int play=0x7f02002d;
        public static final int player_details_background=0x7f02002e;
        public static final int player_icons_background=0x7f02002f;
        public static final int progress_bar=0x7f020030;
        public static final int progress_bar_video_player_style=0x7f020031;
        public static final int progress_icon=0x7f020032;
        public static final int splash=0x7f020033;
        public static final int splashload=0x7f020034;
        public static final int tab_bg_selected=0x7f020035;
        public static final int tab_bg_selector=0x7f020036;
        public static final int tab_bg_unselected=0x7f020037;
        public static final int tab_news_selector=0x7f020038;
        public static final int tab_radio_selector=0x7f020039;
        public static final int tab_text_selector=0x7f02003a;
        public static final int tab_tv_selector=0x7f02003b;
    }
    public static final class id {
        public static final int GUI=0x7f08001b;
        public static final int ViewFlipper=0x7f080012;
        public static final int button_play=0x7f08001c;
        public static final int current_no_title=0x7f080004;
        public static final int current_show=0x7f080003;
        public static final int current_time=0x7f080002;
        public static final int details_current_desc=0x7f080017;
        public static final int details_current_title=0x7f080014;
        public static final int details_program_icon=0x7f080015;
        public static final int details_time_string=0x7f080016;
        public static final int epg=0x7f08000a;
        public static final int epg_progress_icon=0x1010000;
        public static final int linearLayout1=0x7f08001f;
        public static final int linearLayout2=0x7f08001d;
        public static final int next_no_title=0x7f080008;
        public static final int next_show=0x7f080007;
        public static final int next_string=0x7f080005;
        public static final int next_time=0x7f080006;
        public static final int now_string=0x7f080001;
        public static final int play_icon=0x7f080013;
        public static final int player_epg_program_icon=0x7f08000e;
        public static final int player_program_buttons_ll=0x7f08000d;
        public static final int player_program_buttons_rl=0x7f08000b;
        public static final int programPrettyTime=0x7f080011;
        public static final int program_icon=0x7f080000;
        public static final int progressBarPlayer=0x7f080010;
        public static final int rtvprograms_details=0x1010001;
        public static final int scroll=0x7f08000c;
        public static final int seek=0x7f08001e;
        public static final int streamListView=0x7f080021;
        public static final int surface=0x7f080009;
        public static final int tabsImage=0x7f080019;
        public static final int tabsLayout=0x7f080018;
        public static final int tabsText=0x7f08001a;
        public static final int textTimer=0x7f080020;
        public static final int textVideoLength=0x7f08000f;
    }
    public static final class layout {
        public static final int header=0x7f030000;
        public static final int list_item=0x7f030001;
        public static final int main=0x7f030002;
        public static final int old_________________program_details=0x7f030003;
        public static final int player=0x7f030004;
        public static final int rtvprograms=0x7f030005;
        public static final int tabs_bg=0x7f030006;
        public static final int video=0x7f030007;
    }
    public static final class string {
        public static final int app_desc=0x7f050002;
        public static final int app_name=0x7f050001;
        public static final int cancel=0x7f05000f;
        public static final int choose_program=0x7f050003;
        public static final int epg=0x7f050009;
        public static final int hello=0x7f050000;
        public static final int image_desc=0x7f050015;
        public static final int mmc=0x7f050007;
        public static final int next_show=0x7f050010;
        public static final int no=0x7f050018;
        public static final int no_display_data=0x7f05000b;
        public static final int no_display_data_current=0x7f05000c;
        public static final int no_display_data_next=0x7f05000d;
        public static final int no_wifi_connection=0x7f050016;
        public static final int not_compatible_plugin=0x7f050004;
        public static final int now_show=0x7f050011;
        public static final int now_show_details=0x7f050012;
        public static final int ok=0x7f05000e;
        public static final int pause=0x7f05000a;
        public static final int player=0x7f050013;
        public static final int player_request=0x7f050014;
        public static final int radio1=0x7f050008;
        public static final int slo1=0x7f050005;
        public static final int slo2=0x7f050006;
        public static final int yes=0x7f050017;
    }
    public static final class xml {
        public static final int cordova=0x7f040000;
        public static final int plugins=0x7f040001;
    }
}
