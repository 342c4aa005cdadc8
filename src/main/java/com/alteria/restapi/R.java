package com.alteria.restapi;

/**
 * <p/>
 * DO NOT MODIFY
 */
public final class R {

    private R() {
    }

    public static final class drawable {

        private drawable() {
        }

        public static int ic_action_search = 2131165404;
        public static int ic_launcher = 2131165406;
    }

    public static final class string {

        private string() {
        }

        public static int app_name = 2131689502;
    }
}
