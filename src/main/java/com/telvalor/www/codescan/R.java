package com.telvalor.www.codescan;

public final class R {
    public static final class anim {
        public static final int anim = 2131034124;
        public static final int cycle = 2131034126;
        public static final int fade_in = 2131034129;
        public static final int fade_out = 2131034130;
        public static final int scale = 2131034131;
        public static final int shake_x = 2131034132;
        public static final int shake_y = 2131034133;
    }

    public static final class color {
        public static final int possible_result_points = 2131623986;
        public static final int result_view = 2131623995;
        public static final int viewfinder_mask = 2131624018;
    }

    public static final class drawable {
        public static final int progressbar_mini = 2130837599;
        public static final int task_process_dialog_background = 2130837607;
    }

    public static final class id {
        public static final int about_version_code = 2131689472;
        public static final int auto_focus = 2131689477;
        public static final int decode = 2131689478;
        public static final int decode_failed = 2131689479;
        public static final int decode_succeeded = 2131689480;
        public static final int encode_failed = 2131689481;
        public static final int encode_succeeded = 2131689482;
        public static final int gridview = 2131689483;
        public static final int launch_product_query = 2131689485;
        public static final int quit = 2131689488;
        public static final int restart_preview = 2131689489;
        public static final int return_scan_result = 2131689490;
        public static final int search_book_contents_failed = 2131689491;
        public static final int search_book_contents_succeeded = 2131689492;
        public static final int split = 2131689493;
        public static final int webview = 2131689497;
    }

    public static final class raw {
        public static final int beep = 2131165184;
        public static final int realm_properties = 2131165185;
    }

    public static final class string {
        public static final int app_name = 2131230741;
        public static final int scan_text = 2131230825;
    }
}
