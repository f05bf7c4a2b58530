package com.zalvono.sylibx.gdprhelper;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int gdprAcceptBackgroundColor = 2130969207;
        public static final int gdprAcceptTextColor = 2130969208;
        public static final int gdprAnalyticsPrefsToolbarBackground = 2130969209;
        public static final int gdprAnalyticsPrefsToolbarElevation = 2130969210;
        public static final int gdprAnalyticsPrefsToolbarNavigationIcon = 2130969211;
        public static final int gdprAnalyticsPrefsToolbarNavigationTint = 2130969212;
        public static final int gdprAnalyticsPrefsToolbarStyle = 2130969213;
        public static final int gdprContentTextAppearance = 2130969214;
        public static final int gdprDialogBackgroundColor = 2130969215;
        public static final int gdprLinkTextAppearance = 2130969216;
        public static final int gdprSkipTextColor = 2130969217;
        public static final int gdprTitleTextAppearance = 2130969218;
        public static final int gdprTvIndicatorColor = 2130969219;
    }

    public static final class bool {
        private bool() {}

        public static final int gdpr_light_status_bar = 2131034120;
        public static final int large_screen = 2131034122;
    }

    public static final class color {
        private color() {}

        public static final int colorPrimary = 2131099821;
        public static final int gdprColorBtnRipple = 2131099888;
        public static final int gdprColorSkipBtnPressed = 2131099889;
        public static final int gdprPrefsPageBgColor = 2131099890;
        public static final int gdprPrefsPageBgColorDark = 2131099891;
        public static final int gdprPrefsPageBgColorLight = 2131099892;
        public static final int gdprPrefsToolbarBg = 2131099893;
        public static final int gdprPrefsToolbarBgDark = 2131099894;
        public static final int gdprPrefsToolbarBgLight = 2131099895;
        public static final int gdprPrefsToolbarNaviTintColor = 2131099896;
        public static final int gdprPrefsToolbarNaviTintColorDark = 2131099897;
        public static final int gdprPrefsToolbarNaviTintColorLight = 2131099898;
    }

    public static final class dimen {
        private dimen() {}

        public static final int gdpr_analytics_prefs_toolbar_elevation = 2131165356;
        public static final int gdpr_button_font_size = 2131165357;
        public static final int gdpr_button_margin = 2131165358;
        public static final int gdpr_large_dialog_height = 2131165359;
        public static final int gdpr_large_dialog_width = 2131165360;
        public static final int gdpr_skip_button_font_size = 2131165361;
    }

    public static final class drawable {
        private drawable() {}

        public static final int gdpr_bt_radio_on_tv = 2131230932;
        public static final int gdpr_btn_accept_bg_radius_5dp = 2131230933;
        public static final int gdpr_skip_btn_bg = 2131230934;
        public static final int wizard_gdpr = 2131231204;
    }

    public static final class id {
        private id() {}

        public static final int barrier = 2131427447;
        public static final int btn_ok = 2131427478;
        public static final int container = 2131427526;
        public static final int description = 2131427559;
        public static final int gdpr_agree = 2131427647;
        public static final int gdpr_introview = 2131427648;
        public static final int gdpr_skip = 2131427649;
        public static final int intro_content = 2131427708;
        public static final int intro_title = 2131427717;
        public static final int toolbar = 2131428121;
    }

    public static final class layout {
        private layout() {}

        public static final int dialog_gdpr_dialog_tv = 2131624012;
        public static final int dialog_gdpr_layout = 2131624013;
        public static final int dialog_gdpr_layout_for_tv = 2131624014;
        public static final int gdpr_prefs_activity_layout = 2131624035;
    }

    public static final class string {
        private string() {}

        public static final int eula_url_china = 2132083093;
        public static final int eula_url_global = 2132083094;
        public static final int lib_gdpr_disable_effect_next_launch = 2132083137;
        public static final int lib_gdpr_eula_link = 2132083138;
        public static final int lib_gdpr_must_accept_to_use_app = 2132083139;
        public static final int lib_gdpr_privacy_link = 2132083140;
        public static final int lib_gdpr_tos_btn_accept = 2132083141;
        public static final int lib_gdpr_tos_btn_cn_udc_accept = 2132083142;
        public static final int lib_gdpr_tos_btn_not_agree_for_now = 2132083143;
        public static final int lib_gdpr_tos_btn_skip = 2132083144;
        public static final int lib_gdpr_tos_content = 2132083145;
        public static final int lib_gdpr_tos_content_cn = 2132083146;
        public static final int lib_gdpr_tos_link = 2132083147;
        public static final int lib_gdpr_tos_scroll_down_btn = 2132083148;
        public static final int lib_gdpr_tos_title = 2132083149;
        public static final int lib_gdpr_tv_tos_content = 2132083150;
        public static final int lib_gdpr_tv_tos_content_cn = 2132083151;
        public static final int lib_gdpr_udc_option_cn_desc = 2132083152;
        public static final int lib_gdpr_udc_option_desc = 2132083153;
        public static final int lib_gdpr_udc_option_title = 2132083154;
        public static final int lib_gdpr_udc_page_title = 2132083155;
        public static final int privacy_url_china = 2132083372;
        public static final int privacy_url_global = 2132083373;
        public static final int str_back = 2132083430;
        public static final int str_cancel = 2132083431;
        public static final int str_close = 2132083438;
        public static final int str_delete = 2132083441;
        public static final int str_done = 2132083443;
        public static final int str_no = 2132083471;
        public static final int str_no_items = 2132083472;
        public static final int str_ok = 2132083475;
        public static final int str_open_setting = 2132083477;
        public static final int str_remove = 2132083480;
        public static final int str_yes = 2132083489;
    }

    public static final class style {
        private style() {}

        public static final int Base_Button_GDPR_Agree = 2132148242;
        public static final int Base_GDPRPhoneTheme_DialogWhenLarge = 2132148255;
        public static final int Base_GDPRTabletTheme_DialogWhenLarge = 2132148256;
        public static final int Base_GDPRTheme_DialogWhenLarge = 2132148257;
        public static final int Base_GDPR_AnalyticsPrefs_Theme = 2132148246;
        public static final int Base_GDPR_AnalyticsPrefs_Theme_Dark = 2132148247;
        public static final int Base_GDPR_AnalyticsPrefs_Theme_Light = 2132148248;
        public static final int Base_GDPR_AnalyticsPrefs_ToolbarStyle = 2132148249;
        public static final int Base_GDPR_AnalyticsPrefs_ToolbarStyle_Dark = 2132148250;
        public static final int Base_GDPR_AnalyticsPrefs_ToolbarStyle_Light = 2132148251;
        public static final int Base_GDPR_TextAppearance_Content = 2132148252;
        public static final int Base_GDPR_TextAppearance_Link = 2132148253;
        public static final int Base_GDPR_TextAppearance_Title = 2132148254;
        public static final int Base_Theme_GDPR_AlertDialog_Udc = 2132148339;
        public static final int Base_Theme_GDPR_Dialog = 2132148340;
        public static final int Button_GDPR_Agree_Radius = 2132148545;
        public static final int Button_GDPR_Skip = 2132148546;
        public static final int GDPR_AlertDialog_ButtonStyle = 2132148552;
        public static final int GDPR_AnalyticsPrefs_Theme = 2132148553;
        public static final int GDPR_AnalyticsPrefs_Theme_Dark = 2132148554;
        public static final int GDPR_AnalyticsPrefs_Theme_Light = 2132148555;
        public static final int Internal_GDPR_AnalyticsPrefs_ToolbarNavigationButtonTheme = 2132148556;
        public static final int Internal_GDPR_AnalyticsPrefs_ToolbarStyle = 2132148557;
        public static final int Theme_GDPR_AlertDialog_Udc = 2132148964;
        public static final int Theme_GDPR_Dialog = 2132148965;
    }

    public static final class xml {
        private xml() {}

        public static final int gdpr_prefs_analytics_setting = 2132280151;
    }
}
