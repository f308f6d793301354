package com.selnelix.magstat;

public final class R {
    public static final class drawable {
        public static final int asdf=0x7f020001;
        public static final int ic_launcher=0x7f02004e;
        public static final int xyz=0x7f0200a0;
    }
    public static final class layout {
        public static final int xya=0x7f030020;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f060000;
        public static final int AppTheme=0x7f060001;
    }
}
