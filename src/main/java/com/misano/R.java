package com.misano;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int bucketregion=0x7f0a0000;
    }
    public static final class color {
        public static final int colorAccent=0x7f0b0065;
        public static final int colorPrimary=0x7f0b0066;
        public static final int colorPrimaryDark=0x7f0b0067;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070001;
        public static final int activity_vertical_margin=0x7f070002;
        public static final int fab_margin=0x7f0700f1;
    }
    public static final class drawable {
        public static final int default_image=0x7f0201cf;
        public static final int ic_launcher=0x7f0201e7;
        public static final int icon_default_image=0x7f0201ea;
    }
    public static final class id {
        public static final int bar=0x7f0c02d4;
        public static final int bucketname=0x7f0c02ce;
        public static final int download=0x7f0c02d5;
        public static final int edit_text=0x7f0c02d3;
        public static final int head_portrait=0x7f0c004b;
        public static final int imageView=0x7f0c01c3;
        public static final int multipart_pause=0x7f0c02d8;
        public static final int multipart_upload=0x7f0c02d7;
        public static final int output_info=0x7f0c02df;
        public static final int region=0x7f0c02d0;
        public static final int resize=0x7f0c02db;
        public static final int resize_height=0x7f0c02da;
        public static final int resize_width=0x7f0c02d9;
        public static final int select=0x7f0c02d2;
        public static final int setting=0x7f0c02d1;
        public static final int stsserver=0x7f0c02cc;
        public static final int textView=0x7f0c02cb;
        public static final int textView2=0x7f0c02cd;
        public static final int textView3=0x7f0c02cf;
        public static final int upload=0x7f0c02d6;
        public static final int watermark=0x7f0c02de;
        public static final int watermark_size=0x7f0c02dd;
        public static final int watermark_text=0x7f0c02dc;
    }
    public static final class layout {
        public static final int activity_main=0x7f04000f;
        public static final int content_main=0x7f0400ab;
        public static final int layout=0x7f0400c2;
    }
    public static final class mipmap {
        public static final int ic_launcher=0x7f030000;
    }
    public static final class string {
        public static final int action_settings=0x7f080059;
        public static final int app_name=0x7f080186;
        public static final int appbar_scrolling_view_behavior=0x7f080187;
        public static final int download=0x7f0801a8;
        public static final int hello_world=0x7f0801b4;
        public static final int multipart=0x7f0801d9;
        public static final int multipart_pause=0x7f0801da;
        public static final int multipart_upload=0x7f0801db;
        public static final int normal=0x7f0801dd;
        public static final int object_name=0x7f0801de;
        public static final int resize=0x7f0801e2;
        public static final int resize_height=0x7f0801e3;
        public static final int resize_width=0x7f0801e4;
        public static final int select=0x7f0801e6;
        public static final int stsserver=0x7f0801ea;
        public static final int upload=0x7f080249;
        public static final int watermark=0x7f080250;
        public static final int watermark_hint=0x7f080251;
        public static final int watermark_size=0x7f080252;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f09000c;
    }
}
