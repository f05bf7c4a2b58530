package com.zalvono.sylibx.passcode;

public final class R {
  private R() {}

  public static final class array {
    public static final int entries_pref_passcode_expiration = 2130903050;

    public static final int entry_values_pref_passcode_expiration = 2130903051;

    private array() {}
  }

  public static final class attr {
    public static final int dot = 2130969036;

    public static final int passcodeToolbarBackground = 2130969621;

    public static final int passcodeToolbarElevation = 2130969622;

    public static final int passcodeToolbarNavigationTint = 2130969623;

    public static final int themedPasscodeBackgroundDrawable = 2130969932;

    public static final int themedPasscodeCircleDrawable = 2130969933;

    public static final int themedPasscodeNumberDelDrawable = 2130969934;

    public static final int themedPasscodeSettingBackgroundDrawable = 2130969935;

    public static final int themedPasscodeTextColor = 2130969936;

    public static final int themedPasscodeToolbarStyle = 2130969937;

    private attr() {}
  }

  public static final class bool {
    public static final int lib__large_screen = 2131034123;

    public static final int large_screen = 2131034122;

    private bool() {}
  }

  public static final class color {
    public static final int hint_color = 2131099904;

    public static final int passcode_circle_default = 2131100602;

    public static final int passcode_circle_pressed = 2131100603;

    public static final int passcode_circle_text_dark_selector = 2131100604;

    public static final int passcode_circle_text_light_selector = 2131100605;

    public static final int passcode_circle_text_selector = 2131100606;

    public static final int passcode_input_bg = 2131100607;

    public static final int passcode_input_bg_dark = 2131100608;

    public static final int passcode_input_bg_light = 2131100609;

    public static final int passcode_navigation_bar_bg = 2131100610;

    public static final int passcode_pref_bg = 2131100611;

    public static final int passcode_pref_bg_dark = 2131100612;

    public static final int passcode_pref_bg_light = 2131100613;

    public static final int passcode_status_bar_bg = 2131100614;

    public static final int passcode_text = 2131100615;

    public static final int passcode_text_dark = 2131100616;

    public static final int passcode_text_dark_pressed = 2131100617;

    public static final int passcode_text_light = 2131100618;

    public static final int passcode_text_light_pressed = 2131100619;

    public static final int passcode_text_pressed = 2131100620;

    public static final int passcode_theme_color = 2131100621;

    public static final int passcode_toolbar_bg = 2131100622;

    public static final int passcode_toolbar_bg_dark = 2131100623;

    public static final int passcode_toolbar_bg_light = 2131100624;

    public static final int success_color = 2131100662;

    public static final int toolbar_main_color = 2131100728;

    public static final int warning_color = 2131100745;

    private color() {}
  }

  public static final class dimen {
    public static final int dotbar_box_size = 2131165349;

    public static final int dotbar_padding = 2131165350;

    public static final int number_padding = 2131166037;

    public static final int passcode_tablet_circle_paddingBottom = 2131166038;

    public static final int passcode_tablet_circle_paddingLeft = 2131166039;

    public static final int passcode_tablet_circle_size = 2131166040;

    public static final int passcode_tablet_layoutUp_paddingBottom = 2131166041;

    public static final int passcode_text_size = 2131166042;

    public static final int passcode_toolbar_elevation = 2131166043;

    private dimen() {}
  }

  public static final class drawable {
    public static final int bt_del_number = 2131230863;

    public static final int bt_del_number_b = 2131230864;

    public static final int bt_del_number_w = 2131230865;

    public static final int circle = 2131230908;

    public static final int circle_dark = 2131230909;

    public static final int circle_dark_pressed = 2131230910;

    public static final int circle_light = 2131230911;

    public static final int circle_light_pressed = 2131230912;

    public static final int circle_pressed = 2131230913;

    public static final int dot_checked = 2131230925;

    public static final int dot_unchecked = 2131230926;

    public static final int level_dot_l = 2131231051;

    public static final int passcode_circle_dark_selector = 2131231138;

    public static final int passcode_circle_light_selector = 2131231139;

    public static final int passcode_circle_selector = 2131231140;

    public static final int passcode_icon = 2131231141;

    private drawable() {}
  }

  public static final class fraction {
    public static final int passcode_pad_button_height_percent = 2131361792;

    public static final int passcode_pad_button_height_space_percent = 2131361793;

    public static final int passcode_pad_ratio = 2131361794;

    private fraction() {}
  }

  public static final class id {
    public static final int container = 2131427526;

    public static final int delete = 2131427554;

    public static final int dotbar = 2131427580;

    public static final int guideline_icon = 2131427666;

    public static final int guideline_pad = 2131427668;

    public static final int line1 = 2131427743;

    public static final int line2 = 2131427744;

    public static final int line3 = 2131427745;

    public static final int line4 = 2131427746;

    public static final int number0 = 2131427882;

    public static final int number1 = 2131427883;

    public static final int number2 = 2131427884;

    public static final int number3 = 2131427885;

    public static final int number4 = 2131427886;

    public static final int number5 = 2131427887;

    public static final int number6 = 2131427888;

    public static final int number7 = 2131427889;

    public static final int number8 = 2131427890;

    public static final int number9 = 2131427891;

    public static final int passcode_layout_up = 2131427929;

    public static final int select_dialog_listview = 2131428006;

    public static final int space1 = 2131428035;

    public static final int space2 = 2131428036;

    public static final int space3 = 2131428037;

    public static final int space4 = 2131428038;

    public static final int textView_description = 2131428096;

    public static final int toolbar = 2131428121;

    private id() {}
  }

  public static final class layout {
    public static final int activity_container = 2131623972;

    public static final int activity_passcode = 2131623983;

    public static final int select_dialog = 2131624140;

    private layout() {}
  }

  public static final class mipmap {
    public static final int app_icon = 2131820544;

    private mipmap() {}
  }

  public static final class string {
    public static final int app_name = 2132082781;

    public static final int passcode_allow_biometrics_unlock_message = 2132083332;

    public static final int passcode_allow_biometrics_unlock_title = 2132083333;

    public static final int passcode_biometric_unlock = 2132083334;

    public static final int passcode_change_passcode = 2132083335;

    public static final int passcode_check_passcode = 2132083336;

    public static final int passcode_close_passcode = 2132083337;

    public static final int passcode_configure_passcode = 2132083338;

    public static final int passcode_confirm_passcode = 2132083339;

    public static final int passcode_dont_allow = 2132083340;

    public static final int passcode_enable = 2132083341;

    public static final int passcode_enter_new_passcode = 2132083342;

    public static final int passcode_enter_old_passcode = 2132083343;

    public static final int passcode_open_passcode = 2132083344;

    public static final int passcode_open_passcode_summary = 2132083345;

    public static final int passcode_passcode = 2132083346;

    public static final int passcode_passcode_expiration = 2132083347;

    public static final int passcode_passcode_expiration_10min = 2132083348;

    public static final int passcode_passcode_expiration_1min = 2132083349;

    public static final int passcode_passcode_expiration_2min = 2132083350;

    public static final int passcode_passcode_expiration_30min = 2132083351;

    public static final int passcode_passcode_expiration_5min = 2132083352;

    public static final int passcode_passcode_expiration_always = 2132083353;

    public static final int passcode_passcode_not_match = 2132083354;

    public static final int passcode_passcode_wrong = 2132083355;

    public static final int passcode_require_passcode = 2132083356;

    public static final int passcode_require_passcode_summary = 2132083357;

    public static final int passcode_toast_passcode_set = 2132083358;

    public static final int passcode_toast_passcode_updated = 2132083359;

    public static final int passcode_use_biometric_to_unlock = 2132083360;

    public static final int passcode_use_password = 2132083361;

    private string() {}
  }

  public static final class style {
    public static final int Base_Passcode_PromoteBiometricUnlockDialogTheme = 2132148261;

    public static final int Base_Passcode_PromoteBiometricUnlockDialogTheme_Dark = 2132148262;

    public static final int Base_Passcode_PromoteBiometricUnlockDialogTheme_Light = 2132148263;

    public static final int Base_Passcode_Theme = 2132148264;

    public static final int Base_Passcode_ToolbarStyle = 2132148265;

    public static final int Base_Passcode_ToolbarStyle_Dark = 2132148266;

    public static final int Base_Passcode_ToolbarStyle_Light = 2132148267;

    public static final int Base_PasscodePreference_Theme = 2132148268;

    public static final int Internal_Passcode_ToolbarNavigationButtonTheme = 2132148558;

    public static final int Internal_Passcode_ToolbarStyle = 2132148559;

    public static final int Passcode_PromoteBiometricUnlockDialogTheme = 2132148592;

    public static final int Passcode_PromoteBiometricUnlockDialogTheme_Dark = 2132148593;

    public static final int Passcode_PromoteBiometricUnlockDialogTheme_Light = 2132148594;

    public static final int Passcode_Theme = 2132148595;

    public static final int Passcode_Theme_Dark = 2132148596;

    public static final int Passcode_Theme_Light = 2132148597;

    public static final int Passcode_ToolbarStyle = 2132148598;

    public static final int Passcode_ToolbarStyle_Dark = 2132148599;

    public static final int Passcode_ToolbarStyle_Light = 2132148600;

    public static final int PasscodePreference_Theme = 2132148601;

    public static final int PasscodePreference_Theme_Dark = 2132148602;

    public static final int PasscodePreference_Theme_Light = 2132148603;

    private style() {}
  }

  public static final class styleable {
    public static final int DotBar_dot = 0;

    public static final int[] DotBar = { 2130969036 };

    private styleable() {}
  }

  public static final class xml {
    public static final int preference_configure_passcode = 2132280155;

    private xml() {}
  }
}
