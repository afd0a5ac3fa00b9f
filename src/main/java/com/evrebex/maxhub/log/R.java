package com.evrebex.maxhub.log;

public final class R {
    private R() {
    }

    /**
     * 返回响应Resource文件中对应的int类型变量的id
     */
    public static final class color {
        public static final int color_black = 2131099709;

        public static final int color_white = 2131099711;

        private color() {
        }
    }

    /**
     * 返回响应Resource文件中对应的int类型变量的id
     */
    public static final class string {
        public static final int default_content = 2131624027;
        public static final int default_title = 2131624028;
        public static final int button_apply = 2131623991;
        public static final int button_back = 2131623992;
        public static final int button_cancel = 2131623993;
        public static final int button_delete = 2131623994;
        public static final int button_ok = 2131623995;
        public static final int button_save = 2131623996;
        public static final int dial_num_0 = 2131624068;
        public static final int dial_num_1 = 2131624069;
        public static final int dial_num_2 = 2131624070;
        public static final int dial_num_3 = 2131624071;
        public static final int dial_num_4 = 2131624072;
        public static final int dial_num_5 = 2131624073;
        public static final int dial_num_6 = 2131624074;
        public static final int dial_num_7 = 2131624075;
        public static final int dial_num_8 = 2131624076;
        public static final int dial_num_9 = 2131624077;
        public static final int dial_num_del = 2131624078;
        public static final int download_fail = 2131624087;
        public static final int error_application_crash = 2131624088;
        public static final int loading = 2131624131;
        public static final int password_dialog_detail_title = 2131624165;
        public static final int password_dialog_hint = 2131624166;
        public static final int password_dialog_title = 2131624167;
        public static final int password_error = 2131624168;
        public static final int password_error_tips = 2131624169;
        public static final int qrcode_create_info = 2131624179;
        public static final int qrcode_error_info = 2131624180;
        public static final int qrcode_error_retry = 2131624181;
        public static final int qrcode_info_share = 2131624182;
        public static final int qrcode_lock = 2131624183;
        public static final int qrcode_network_unavailable = 2131624184;
        public static final int qrcode_pwd_hint = 2131624185;
        public static final int qrcode_pwd_info_title = 2131624186;
        public static final int qrcode_unlock = 2131624187;
        public static final int software_downloading = 2131624222;
        public static final int software_installing = 2131624223;
        public static final int software_update = 2131624224;
        public static final int system_update = 2131624252;
        public static final int unknown_app_name = 2131624259;
        public static final int update_info = 2131624260;
        public static final int upload_file_note = 2131624261;
        public static final int upload_file_title = 2131624262;

        private string() {
        }
    }
}
