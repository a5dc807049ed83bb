package com.fennolor.aliuploadfileservice;

public final class R {
    public static final class mipmap {
        public static final int ic_launcher=2130903040;
    }
    public static final class drawable {
        public static final int ic_launcher=2130837991;
    }
    public static final class layout {
        public static final int activity_main=2130968591;
        public static final int content_main=2130968747;
    }
    public static final class color {
        public static final int colorAccent=2131427429;
        public static final int colorPrimary=2131427430;
        public static final int colorPrimaryDark=2131427431;
    }
    public static final class array {
        public static final int bucketregion=2131361792;
    }
    public static final class id {
        public static final int bar=2131493588;
        public static final int bucketname=2131493582;
        public static final int download=2131493589;
        public static final int edit_text=2131493587;
        public static final int imageView=2131493315;
        public static final int multipart_pause=2131493592;
        public static final int multipart_upload=2131493591;
        public static final int output_info=2131493599;
        public static final int region=2131493584;
        public static final int resize=2131493595;
        public static final int resize_height=2131493594;
        public static final int resize_width=2131493593;
        public static final int select=2131493586;
        public static final int setting=2131493585;
        public static final int stsserver=2131493580;
        public static final int textView=2131493579;
        public static final int textView2=2131493581;
        public static final int textView3=2131493583;
        public static final int upload=2131493590;
        public static final int watermark=2131493598;
        public static final int watermark_size=2131493597;
        public static final int watermark_text=2131493596;
    }
    public static final class string {
        public static final int action_settings=2131230809;
        public static final int app_name=2131231110;
        public static final int appbar_scrolling_view_behavior=2131231111;
        public static final int download=2131231144;
        public static final int multipart=2131231193;
        public static final int multipart_pause=2131231194;
        public static final int multipart_upload=2131231195;
        public static final int normal=2131231197;
        public static final int object_name=2131231198;
        public static final int resize=2131231202;
        public static final int resize_height=2131231203;
        public static final int resize_width=2131231204;
        public static final int select=2131231206;
        public static final int stsserver=2131231210;
        public static final int upload=2131231305;
        public static final int watermark=2131231312;
        public static final int watermark_hint=2131231313;
        public static final int watermark_size=2131231314;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=2131165185;
        public static final int activity_vertical_margin=2131165186;
        public static final int fab_margin=2131165425;
    }
}
