package com.chinaums.opensdk.net;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int loading_dialog_gray = 2131165466;

        public static int loading_img = 2131165467;

        public static int shape_progressbar_background = 2131165486;

        public static int toast_bg = 2131165503;
    }

    public static final class layout {

        private layout() {
        }

        public static int opennet_dialog_progressbar = 2131427430;
        public static int opennet_dialog_toast = 2131427431;
    }


    public static final class dimen {

        private dimen() {
        }

        public static int loadingDialog_padding = 2131099766;
    }

    public static final class id {
        private id() {
        }

        public static int opennet_loadRootView = 2131231008;
        public static int opennet_msg = 2131231009;
        public static int opennet_progress_bar = 2131231010;
        public static int opennet_toast_msg = 2131231011;
    }

    public static final class string {

        private string() {
        }

        public static int app_name = 2131689526;
        public static int user_invalid = 2131689924;
    }

    public static final class style {

        private style() {
        }

        public static int umsOpenNetDefaultLoadingDialogGrayBGStyle = 2131755397;
    }
}
