package vr.gvr.platform.unity;

public final class R {
    public static final class style {
        public static final int common_button_done = 2131230720;
        public static final int common_text_put_on_goggles = 2131230721;
        public static final int GvrDialogTheme = 2131230722;
        public static final int UiButton = 2131230723;
        public static final int UnityThemeSelector = 2131230724;
    }

    public static final class string {
        public static final int back_button_content_description = 2131099649;
        public static final int cancel_button = 2131099650;
        public static final int dialog_message_no_cardboard = 2131099651;
        public static final int dialog_message_setup = 2131099652;
        public static final int dialog_title = 2131099653;
        public static final int dialog_title_warning = 2131099654;
        public static final int dialog_vr_core_not_enabled = 2131099655;
        public static final int dialog_vr_core_not_installed = 2131099656;
        public static final int go_to_playstore_button = 2131099657;
        public static final int go_to_vr_listeners_settings_button = 2131099658;
        public static final int gvr_vr_mode_component = 2131099659;
        public static final int no_browser_text = 2131099660;
        public static final int place_your_phone_into_cardboard = 2131099661;
        public static final int place_your_viewer_into_viewer_format = 2131099662;
        public static final int settings_button_content_description = 2131099663;
        public static final int setup_button = 2131099664;
        public static final int switch_viewer_action = 2131099665;
        public static final int switch_viewer_prompt = 2131099666;
        public static final int app_name = 2131099648;

    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903040;
        public static final int ic_launcher_round = 2130903041;
    }

    public static final class layout {
        public static final int back_button = 2130968576;
        public static final int common_ui = 2130968577;
        public static final int transition_view = 2130968578;
        public static final int ui_layer = 2130968580;
        public static final int ui_layer_with_portrait_support = 2130968581;
        public static final int transitiontest = 2130968579;
    }

    public static final class id {
        public static final int back_button = 2131296259;
        public static final int button = 2131296267;
        public static final int divider = 2131296265;
        public static final int transition_bottom_frame = 2131296263;
        public static final int transition_frame = 2131296258;
        public static final int transition_icon = 2131296261;
        public static final int transition_question_text = 2131296264;
        public static final int transition_switch_action = 2131296266;
        public static final int transition_text = 2131296262;
        public static final int transition_top_frame = 2131296260;
        public static final int ui_alignment_marker = 2131296269;
        public static final int ui_back_button = 2131296268;
        public static final int ui_settings_icon = 2131296270;
        public static final int gvr_view = 2131296257;
        public static final int ui_layout = 2131296256;

    }

    public static final class drawable {
        public static final int rippleable = 2130837513;
        public static final int transition = 2130837514;
        public static final int app_banner = 2130837504;
        public static final int app_icon = 2130837505;
        public static final int generic = 2130837506;
        public static final int ic_settings_48dp = 2130837507;
        public static final int galvotra_noti_icon = 2130837508;
        public static final int quantum_ic_arrow_back_white_24 = 2130837509;
        public static final int quantum_ic_arrow_downward_white_24 = 2130837510;
        public static final int quantum_ic_arrow_upward_white_24 = 2130837511;
        public static final int quantum_ic_settings_white_24 = 2130837512;

    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165184;
        public static final int activity_vertical_margin = 2131165185;
        public static final int alignment_marker_margin = 2131165186;
        public static final int alignment_marker_thickness = 2131165187;
        public static final int transition_bottom_bar_height = 2131165188;
    }

    public static final class color {
        public static final int alignment_marker_color = 2131034115;
        public static final int colorAccent = 2131034112;
        public static final int colorPrimary = 2131034113;
        public static final int colorPrimaryDark = 2131034114;
        public static final int white_transparent = 2131034116;
    }

    public static final class attr {
    }
}
