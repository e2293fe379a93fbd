package net.zallevik.core.analytics;

public final class R {

    public static final class attr {
        public static final int buttonSize = 2130772320;
        public static final int circleCrop = 2130772267;
        public static final int colorScheme = 2130772321;
        public static final int imageAspectRatio = 2130772266;
        public static final int imageAspectRatioAdjust = 2130772265;
        public static final int scopeUris = 2130772322;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131624052;
        public static final int common_google_signin_btn_text_dark_default = 2131623957;
        public static final int common_google_signin_btn_text_dark_disabled = 2131623958;
        public static final int common_google_signin_btn_text_dark_focused = 2131623959;
        public static final int common_google_signin_btn_text_dark_pressed = 2131623960;
        public static final int common_google_signin_btn_text_light = 2131624053;
        public static final int common_google_signin_btn_text_light_default = 2131623961;
        public static final int common_google_signin_btn_text_light_disabled = 2131623962;
        public static final int common_google_signin_btn_text_light_focused = 2131623963;
        public static final int common_google_signin_btn_text_light_pressed = 2131623964;
        public static final int zallevik_new_device_notification_color = 2131623987;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837598;
        public static final int common_google_signin_btn_icon_dark = 2130837599;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837600;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837601;
        public static final int common_google_signin_btn_icon_light = 2130837604;
        public static final int common_google_signin_btn_icon_light_focused = 2130837605;
        public static final int common_google_signin_btn_icon_light_normal = 2130837606;
        public static final int common_google_signin_btn_text_dark = 2130837608;
        public static final int common_google_signin_btn_text_dark_focused = 2130837609;
        public static final int common_google_signin_btn_text_dark_normal = 2130837610;
        public static final int common_google_signin_btn_text_light = 2130837613;
        public static final int common_google_signin_btn_text_light_focused = 2130837614;
        public static final int common_google_signin_btn_text_light_normal = 2130837615;
        public static final int ic_zallevik_new_device_default = 2130837635;
    }

    public static final class id {
        public static final int adjust_height = 2131755209;
        public static final int adjust_width = 2131755210;
        public static final int auto = 2131755188;
        public static final int dark = 2131755219;
        public static final int icon_only = 2131755216;
        public static final int light = 2131755220;
        public static final int none = 2131755031;
        public static final int standard = 2131755217;
        public static final int wide = 2131755218;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131558424;
    }

    public static final class string {
        public static final int common_google_play_services_enable_button = 2131296275;
        public static final int common_google_play_services_enable_text = 2131296276;
        public static final int common_google_play_services_enable_title = 2131296277;
        public static final int common_google_play_services_install_button = 2131296278;
        public static final int common_google_play_services_install_title = 2131296280;
        public static final int common_google_play_services_notification_ticker = 2131296281;
        public static final int common_google_play_services_unknown_issue = 2131296282;
        public static final int common_google_play_services_unsupported_text = 2131296283;
        public static final int common_google_play_services_update_button = 2131296284;
        public static final int common_google_play_services_update_text = 2131296285;
        public static final int common_google_play_services_update_title = 2131296286;
        public static final int common_google_play_services_updating_text = 2131296287;
        public static final int common_google_play_services_wear_update_text = 2131296288;
        public static final int common_open_on_phone = 2131296289;
        public static final int common_signin_button_text = 2131296290;
        public static final int common_signin_button_text_long = 2131296291;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = {2130772265, 2130772266, 2130772267};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int[] SignInButton = {2130772320, 2130772321, 2130772322};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
