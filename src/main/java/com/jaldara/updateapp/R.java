package com.jaldara.updateapp;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296258;
        public static final int activity_vertical_margin = 2131296259;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837580;
    }

    public static final class id {
        public static final int button1 = 2131623988;
    }

    public static final class layout {
        public static final int activity_main = 2130968579;
    }

    public static final class string {
        public static final int action_settings = 2131230917;
        public static final int app_name = 2131230919;
        public static final int hello_world = 2131230813;
    }
}
