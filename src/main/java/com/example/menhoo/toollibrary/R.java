package com.example.menhoo.toollibrary;

public final class R {
    public static final class string {
        public static final int app_name=2131230742;
    }
    public static final class layout {
        public static final int act_sample=2130968602;
    }
    public static final class id {
        public static final int webView=2131689625;
    }
    public static final class drawable {
        public static final int folder=2130837772;
        public static final int gif=2130837773;
        public static final int png=2130837956;
        public static final int zip=2130838009;

        public static final int android=2130837579;
        public static final int html=2130837777;
        public static final int jpg=2130837830;
        public static final int mp3=2130837944;
        public static final int pdf=2130837948;
        public static final int ppt=2130837958;
        public static final int psd=2130837959;
        public static final int rar=2130837960;
        public static final int txt=2130837992;
        public static final int unknown=2130837993;
        public static final int video=2130837994;
        public static final int wiki=2130838005;
        public static final int word=2130838006;
        public static final int xls=2130838007;
        public static final int xml=2130838008;
    }

}
