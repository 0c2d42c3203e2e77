package com.customer.feedback.sdk;

public final class R {

    public static final class style {
        public static final int progressbarCircle = 2131952759;
        public static final int activity_background = 2131952755;
        public static final int Feedback_alert_dialog = 2131951959;
        public static final int Feedback_dialog = 2131951960;
        public static final int Feedback_notify_title = 2131951962;
        public static final int Feedback_notify_content = 2131951961;

        private style() {
        }
    }

    public static final class id {
        public static final int dialog_separator = 2131361993;
        public static final int error_rl = 2131362010;
        public static final int iv_back = 2131362074;
        public static final int iv_no_network = 2131362076;
        public static final int tv_content = 2131362459;
        public static final int tv_error_header = 2131362461;
        public static final int tv_hint = 2131362462;
        public static final int tv_negative = 2131362468;
        public static final int tv_positive = 2131362469;
        public static final int tv_title = 2131362472;
        public static final int tv_loading = 2131362464;
        public static final int feedback_title = 2131362018;
        public static final int pb_loading = 2131362188;
        public static final int rl_loading = 2131362293;
        public static final int containerview = 2131361925;
        public static final int container = 2131361924;
        public static final int rl_bg = 2131362291;

        private id() {
        }
    }

    public static final class drawable {
        public static final int fb_light_no_network = 2131231779;
        public static final int fb_dialog_bg_light = 2131231776;
        public static final int fb_op_loading = 2131231784;
        public static final int fb_rm_loading = 2131231788;
        public static final int fb_loading = 2131231780;
        public static final int fb_loading_dark = 2131231781;
        public static final int fb_anim = 2131231774;
        public static final int fb_anim_dark = 2131231775;
        public static final int fb_dialog_bg_night = 2131231777;
        public static final int fb_light_ic_back = 2131231778;
        public static final int fb_night_ic_back = 2131231782;
        public static final int fb_night_no_network = 2131231783;
        public static final int fb_op_loading_anim = 2131231785;
        public static final int fb_op_loading_anim_dark = 2131231786;
        public static final int fb_op_loading_dark = 2131231787;
        public static final int fb_rm_loading_anim = 2131231789;
        public static final int fb_rm_loading_anim_dark = 2131231790;
        public static final int fb_rm_loading_dark = 2131231791;

        private drawable() {
        }
    }

    public static final class color {
        public static final int loading_dialog_text = 2131100529;
        public static final int feedback_green = 2131100482;
        public static final int feedback_dialog_bg_night = 2131100479;
        public static final int feedback_dialog_separator_line_light = 2131100480;
        public static final int feedback_dialog_separator_line_night = 2131100481;
        public static final int feedback_light_hint_color = 2131100483;
        public static final int feedback_night_bg_color = 2131100484;
        public static final int feedback_night_hint_color = 2131100485;
        public static final int loading_dialog_text_night = 2131100530;

        private color() {
        }
    }

    public static final class string {
        public static final int app_name = 2131886119;
        public static final int no_network_connect_str = 2131886393;
        public static final int fb_start_loading = 2131886296;
        public static final int feedback_app_name = 2131886297;
        public static final int color_runtime_sslverify_msg = 2131886141;
        public static final int caesura_sign = 2131886129;
        public static final int color_runtime_read_external_storage = 2131886137;
        public static final int color_runtime_read_phone_state = 2131886138;
        public static final int color_runtime_sslverify_cancel = 2131886139;
        public static final int color_runtime_sslverify_continue = 2131886140;
        public static final int color_runtime_sslverify_title = 2131886142;
        public static final int color_runtime_warning_dialog_cancel = 2131886143;
        public static final int color_runtime_warning_dialog_disc = 2131886144;
        public static final int color_runtime_warning_dialog_ok = 2131886145;
        public static final int color_runtime_warning_dialog_title = 2131886146;
        public static final int mobile_and_wlan_network_not_connect_str = 2131886351;
        public static final int user_network_remind_info = 2131886580;

        private string() {
        }
    }

    public static final class layout {
        public static final int feedback_error_view = 2131558530;
        public static final int feedback_activity = 2131558528;
        public static final int feedback_loading_view = 2131558531;
        public static final int feedback_alert_dialog = 2131558529;
        public static final int feedback_title = 2131558532;

        private layout() {
        }
    }

    private R() {
    }
}
