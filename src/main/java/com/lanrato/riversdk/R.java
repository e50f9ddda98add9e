package com.lanrato.riversdk;

public final class R {
    private R() {}

    public static final class color {
        public static final int btn_function_text_color = 2131099701;
        public static final int btn_icon_tint_color = 2131099702;
        public static final int colorAccent = 2131099709;
        public static final int colorPrimary = 2131099710;
        public static final int colorPrimaryDark = 2131099711;
        public static final int demo_gray_color = 2131099740;
        public static final int demo_orange_color = 2131099741;
        public static final int demo_theme_color = 2131099742;
        public static final int text_color = 2131099947;
        public static final int text_color_pressed = 2131099948;

        private color() {}
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165262;
        public static final int activity_vertical_margin = 2131165263;
        public static final int params_text_width = 2131165966;

        private dimen() {}
    }

    public static final class drawable {
        public static final int back = 2131230815;
        public static final int bg_login = 2131230816;
        public static final int bg_main = 2131230817;
        public static final int bg_setting = 2131230818;
        public static final int biaoqin = 2131230819;
        public static final int blue_stroke_rect_bg = 2131230820;
        public static final int btn_connect_service_bg = 2131230825;
        public static final int btn_function_long_bg = 2131230826;
        public static final int btn_function_long_normal_bg = 2131230827;
        public static final int btn_function_long_pressed_bg = 2131230828;
        public static final int btn_function_square_bg = 2131230829;
        public static final int btn_function_square_normal_bg = 2131230830;
        public static final int btn_function_square_pressed_bg = 2131230831;
        public static final int btn_login_bg = 2131230832;
        public static final int btn_login_normal_bg = 2131230833;
        public static final int btn_login_pressed_bg = 2131230834;
        public static final int exit = 2131230887;
        public static final int icon_event = 2131231068;
        public static final int icon_exit = 2131231069;
        public static final int icon_faq = 2131231070;
        public static final int icon_game = 2131231071;
        public static final int icon_games37 = 2131231072;
        public static final int icon_goods = 2131231073;
        public static final int icon_google_play = 2131231074;
        public static final int icon_language = 2131231075;
        public static final int icon_link = 2131231076;
        public static final int icon_login = 2131231077;
        public static final int icon_logout = 2131231078;
        public static final int icon_purchase = 2131231079;
        public static final int icon_setting = 2131231080;
        public static final int icon_share = 2131231081;
        public static final int icon_share_normal = 2131231082;
        public static final int icon_switch = 2131231083;
        public static final int icon_switch_large = 2131231084;
        public static final int icon_user_center = 2131231085;
        public static final int logo_games37 = 2131231088;
        public static final int orange_stroke_rect_bg = 2131231113;
        public static final int pic_shurukuang = 2131231114;
        public static final int pic_shurukuangditu = 2131231115;
        public static final int radio_checked_bg = 2131231166;
        public static final int radio_share_type_selector = 2131231167;
        public static final int radio_unchecked_bg = 2131231168;
        public static final int sendbtn = 2131231170;
        public static final int sendbtn1 = 2131231171;

        private drawable() {}
    }

    public static final class id {
        public static final int btn_add_server = 2131296336;
        public static final int btn_auto_login = 2131296339;
        public static final int btn_billing = 2131296340;
        public static final int btn_cancel = 2131296341;
        public static final int btn_confirm = 2131296344;
        public static final int btn_connect_service = 2131296345;
        public static final int btn_faq = 2131296349;
        public static final int btn_get_sku_detail = 2131296350;
        public static final int btn_login = 2131296351;
        public static final int btn_open_link = 2131296353;
        public static final int btn_setting = 2131296358;
        public static final int btn_share = 2131296359;
        public static final int btn_switch_aacount = 2131296364;
        public static final int btn_switch_account = 2131296365;
        public static final int btn_track_event = 2131296367;
        public static final int btn_user_center = 2131296368;
        public static final int editText = 2131296421;
        public static final int edt_award_id = 2131296423;
        public static final int edt_event_name = 2131296424;
        public static final int edt_event_type = 2131296425;
        public static final int edt_event_value = 2131296426;
        public static final int edt_product_id = 2131296427;
        public static final int edt_role_id = 2131296428;
        public static final int edt_role_level = 2131296429;
        public static final int edt_role_name = 2131296430;
        public static final int edt_server_id = 2131296431;
        public static final int edt_share_img = 2131296432;
        public static final int edt_share_link = 2131296433;
        public static final int edt_share_title = 2131296434;
        public static final int fragment_container = 2131296459;
        public static final int iv_logo = 2131296519;
        public static final int ll_award_id = 2131296551;
        public static final int ll_share_image = 2131296568;
        public static final int ll_share_link = 2131296569;
        public static final int ll_share_title = 2131296570;
        public static final int rb_share_image = 2131296618;
        public static final int rb_share_image_with_award = 2131296619;
        public static final int rb_share_link = 2131296620;
        public static final int rg_share_type = 2131296625;
        public static final int send = 2131296669;
        public static final int spinner_socialtype = 2131296683;
        public static final int tv_account = 2131296735;
        public static final int tv_package_name = 2131296763;
        public static final int tv_riversdk = 2131296775;

        private id() {}
    }

    public static final class layout {
        public static final int layout_keyboard = 2131492958;
        public static final int river_activity_splash = 2131493014;
        public static final int river_demo_game_layout = 2131493015;
        public static final int river_demo_login_layout = 2131493016;
        public static final int river_demo_main_activity = 2131493017;
        public static final int river_demo_setting_layout = 2131493018;

        private layout() {}
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131558404;
        public static final int ic_launcher_background = 2131558405;
        public static final int ic_launcher_foreground = 2131558406;
        public static final int ic_launcher_round = 2131558407;

        private mipmap() {}
    }

    public static final class string {
        public static final int app_name = 2131689543;

        private string() {}
    }

    public static final class style {
        public static final int RiverSDKDemo_Landscape_BtnStyle = 2131755235;
        public static final int RiverSDKDemo_LongBtnStyle = 2131755236;
        public static final int RiverSDKDemo_SettingEditTextStyle = 2131755237;
        public static final int WelcomeStyle = 2131755413;

        private style() {}
    }

    public static final class xml {
        public static final int network_security_config = 2131886085;
        public static final int provider_paths = 2131886086;

        private xml() {}
    }
}
