package com.zalvono.sylib.utilities;

public final class R {
    private R() {}

    public static final class color {
        private color() {}

        public static final int avatarColor1 = 2131099720;
        public static final int avatarColor10 = 2131099721;
        public static final int avatarColor11 = 2131099722;
        public static final int avatarColor12 = 2131099723;
        public static final int avatarColor13 = 2131099724;
        public static final int avatarColor14 = 2131099725;
        public static final int avatarColor15 = 2131099726;
        public static final int avatarColor16 = 2131099727;
        public static final int avatarColor2 = 2131099728;
        public static final int avatarColor3 = 2131099729;
        public static final int avatarColor4 = 2131099730;
        public static final int avatarColor5 = 2131099731;
        public static final int avatarColor6 = 2131099732;
        public static final int avatarColor7 = 2131099733;
        public static final int avatarColor8 = 2131099734;
        public static final int avatarColor9 = 2131099735;
        public static final int avatarColorUnable = 2131099736;
    }

    public static final class string {
        private string() {}

        public static final int str_back = 2132083430;
        public static final int str_cancel = 2132083431;
        public static final int str_close = 2132083438;
        public static final int str_delete = 2132083441;
        public static final int str_no_items = 2132083472;
        public static final int str_ok = 2132083475;
        public static final int str_open_setting = 2132083477;
        public static final int str_remove = 2132083480;
        public static final int util_str_vivo_turn_on_notification = 2132083520;
    }
}
