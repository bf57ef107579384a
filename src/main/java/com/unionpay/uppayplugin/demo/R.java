package com.unionpay.uppayplugin.demo;

public final class R {
    public static final class drawable {
        public static final int data=0x7f020046;
        public static final int good0=0x7f020053;
        public static final int good1=0x7f020054;
        public static final int good2=0x7f020055;
        public static final int good3=0x7f020056;
        public static final int ic_launcher_demo=0x7f020077;
        public static final int icon=0x7f02008f;
    }
    public static final class layout {
        public static final int activity_main=0x7f030003;
        public static final int entry_activity=0x7f030016;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
        public static final int hello_world=0x7f060001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050001;
        public static final int AppTheme=0x7f050002;
    }
}
