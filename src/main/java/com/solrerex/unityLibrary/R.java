package com.solrerex.unityLibrary;

public final class R {
    private R() {}
    public static final class drawable {
        private drawable() {}
        public static final int noti_large_icon = 2131165352;
        public static final int noti_small_icon = 2131165353;
    }
    public static final class string {
        private string() {}
        public static final int app_name = 2131623971;
        public static final int default_android_client_id = 2131624014;
        public static final int default_web_client_id = 2131624015;
        public static final int facebook_app_id = 2131624016;
        public static final int facebook_client_token = 2131624017;
        public static final int gcm_defaultSenderId = 2131624027;
        public static final int google_api_key = 2131624028;
        public static final int google_app_id = 2131624029;
        public static final int google_crash_reporting_api_key = 2131624030;
        public static final int google_storage_bucket = 2131624031;
        public static final int project_id = 2131624045;
    }
    public static final class xml {
        private xml() {}
        public static final int network_security_config = 2131820549;
    }
}
