package com.haarman.supertooltips;

/**
 * <p/>
 * DO NOT MODIFY
 */
public final class R {

    private R() {
    }

    public static final class dimen {

        private dimen() {
        }

        public static int activity_horizontal_margin = 2131099729;
        public static int bg_tooltip_padding_bottom = 2131099731;
        public static int bg_tooltip_padding_left = 2131099732;
        public static int bg_tooltip_padding_right = 2131099733;
        public static int bg_tooltip_padding_top = 2131099734;
        public static int bg_tooltip_pointer_padding_bottom = 2131099735;
    }

    public static final class drawable {

        private drawable() {
        }

        public static int ic_launcher = 2131165406;
        public static int quickcontact_drop_shadow = 2131165449;
        public static int tooltip_arrow_down = 2131165469;
        public static int tooltip_arrow_up = 2131165470;
        public static int tooltip_bottom_frame = 2131165471;
        public static int tooltip_top_frame = 2131165474;
    }

    public static final class id {

        private id() {
        }

        public static int action_settings = 2131230803;
        public static int tooltip_bottomframe = 2131231387;
        public static int tooltip_contentholder = 2131231388;
        public static int tooltip_contenttv = 2131231389;
        public static int tooltip_pointer_down = 2131231390;
        public static int tooltip_pointer_up = 2131231391;
        public static int tooltip_shadow = 2131231392;
        public static int tooltip_topframe = 2131231393;
    }

    public static final class layout {

        private layout() {
        }

        public static int tooltip = 2131427487;
    }

    public static final class menu {

        private menu() {
        }

        public static int main = 2131492866;
    }

    public static final class string {

        private string() {
        }

        public static int action_settings = 2131689501;
        public static int app_name = 2131689502;
        public static int hello_world = 2131689565;
    }

    public static final class style {

        private style() {
        }

        public static int AppBaseTheme = 2131755013;
        public static int AppTheme = 2131755014;
    }
}
