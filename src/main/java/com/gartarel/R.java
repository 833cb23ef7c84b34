package com.gartarel;

public final class R {
    private R() {}
    public static final class string {
        private string() {}

        public static int app_name = 2131361793;
        public static int how_to_get_cookies = 2131361861;
        public static int cookies_instructions = 2131361815;
        public static int cookies_placeholder = 2131361817;
        public static int clear = 2131361808;
        public static int cookie_description = 2131361812;
        public static int cookies_label = 2131361816;
        public static int valid = 2131361908;
        public static int cancel = 2131361806;
        public static int change = 2131361807;
        public static int logged_in_as = 2131361866;
        public static int validating = 2131361910;
        public static int invalid = 2131361864;
        public static int error = 2131361858;
        public static int url_placeholder = 2131361907;
        public static int validate = 2131361909;
        public static int loading = 2131361865;
        public static int share = 2131361884;
        public static int open = 2131361873;
        public static int x_video_downloader = 2131361912;
        public static int twitter_url = 2131361906;
        public static int please_enter_url = 2131361874;
        public static int get_video_info = 2131361860;
        public static int video_thumbnail = 2131361911;
        public static int duration = 2131361857;
        public static int select_quality = 2131361882;
        public static int quality_high = 2131361875;
        public static int quality_medium = 2131361877;
        public static int quality_low = 2131361876;
        public static int download_video = 2131361854;
        public static int downloading = 2131361855;
        public static int download_completed = 2131361852;
        public static int download_failed = 2131361853;
        public static int share_video = 2131361885;
        public static int save = 2131361880;
        public static int cookie_settings_title = 2131361814;
        public static int cookie_settings = 2131361813;
        public static int no_video_found = 2131361869;
        public static int author = 2131361794;
    }

    public static final class style {
        private style() {}

        public static int Theme_GartaRel = 2131427336;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_foreground = 2131034121;
        public static int ic_launcher_background = 2131034120;
        public static int ic_launcher = 2131034119;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher_round = 2131296257;
        public static int ic_launcher = 2131296256;
    }

    public static final class xml {
        private xml() {}

        public static int backup_rules = 2131558400;
        public static int file_paths = 2131558402;
        public static int data_extraction_rules = 2131558401;
    }
}
