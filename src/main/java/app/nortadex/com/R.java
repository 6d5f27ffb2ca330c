package app.nortadex.com;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static int colorAccent = 2131034161;
        public static int colorBackground = 2131034162;
        public static int colorPrimary = 2131034163;
        public static int colorPrimaryDark = 2131034164;
        public static int ic_launcher_background = 2131034203;
    }

    public static final class drawable {
        private drawable() {}

        public static int ic_launcher_background = 2131165316;
        public static int ic_launcher_foreground = 2131165317;
        public static int ic_notification = 2131165318;
        public static int ic_splash = 2131165320;
    }

    public static final class id {
        private id() {}

        public static int splash = 2131230910;
        public static int swipeRefreshLayout = 2131230920;
        public static int webView = 2131230955;
    }

    public static final class layout {
        private layout() {}

        public static int activity_webview = 2131427356;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131492864;
        public static int ic_launcher_foreground = 2131492865;
        public static int ic_launcher_round = 2131492866;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131623964;
        public static int appsflyer_app_id = 2131623965;
        public static int default_web_client_id = 2131624007;
        public static int facebook_app_id = 2131624008;
        public static int fb_login_protocol_scheme = 2131624009;
        public static int gcm_defaultSenderId = 2131624011;
        public static int google_api_key = 2131624012;
        public static int google_app_id = 2131624013;
        public static int google_crash_reporting_api_key = 2131624014;
        public static int google_storage_bucket = 2131624015;
        public static int notification = 2131624021;
        public static int notification_description = 2131624022;
        public static int project_id = 2131624028;
        public static int website_domain = 2131624031;
        public static int website_url = 2131624032;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131689477;
        public static int generalnotitle = 2131689855;
    }
}
