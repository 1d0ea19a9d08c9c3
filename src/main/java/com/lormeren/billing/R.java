package com.lormeren.billing;

public final class R {

    private R() {
    }

    public static final class layout {
        public static final int activity_exception_info = 2131492893;

        private layout() {
        }
    }

    public static final class id {
        public static final int exception_text_view = 2131296468;


        private id() {
        }
    }
}
