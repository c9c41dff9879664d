package tv.miroro.apollo;

public final class R {

    public static final class color {

        public static final int apollo_alarm_color = 2131623948;
        public static final int apollo_gift_color = 2131623949;
        public static final int apollo_grey = 2131623950;
        public static final int apollo_white = 2131623951;
    }

    public static final class drawable {

        public static final int apollo_default_gift_color = 2130837588;
    }
}
