package com.elvodex.livewallpaper.christmassnowglobe;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class array {
        public static final int background_entries=0x7f060004;
        public static final int background_values=0x7f060005;
        public static final int snow_count_entries=0x7f060002;
        public static final int snow_size_entries=0x7f060003;
        public static final int speed_entries=0x7f060000;
        public static final int speed_values=0x7f060001;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int background_1024x1024=0x7f020000;
        public static final int background_854x854=0x7f020001;
        public static final int background_cabin_1024x1024=0x7f020002;
        public static final int background_cabin_854x854=0x7f020003;
        public static final int background_car_1024x1024=0x7f020004;
        public static final int background_car_854x854=0x7f020005;
        public static final int background_tree_1024x1024=0x7f020006;
        public static final int background_tree_854x854=0x7f020007;
        public static final int background_with_fireplace_854x854=0x7f020008;
        public static final int default_framed_image=0x7f020009;
        public static final int fireplace_frame_big_1024x1024=0x7f02000a;
        public static final int fireplace_frame_big_854x854=0x7f02000b;
        public static final int fireplace_frame_small_1024x1024=0x7f02000c;
        public static final int fireplace_frame_small_854x854=0x7f02000d;
        public static final int glare_topleft_1024x1024=0x7f02000e;
        public static final int glare_topleft_854x854=0x7f02000f;
        public static final int glare_topright_1024x1024=0x7f020010;
        public static final int glare_topright_854x854=0x7f020011;
        public static final int icon=0x7f020012;
        public static final int icon_512x512=0x7f020013;
        public static final int snowflake_1=0x7f020014;
        public static final int snowflake_2=0x7f020015;
        public static final int snowflake_3=0x7f020016;
    }
    public static final class id {
        public static final int button_select=0x7f070002;
        public static final int gallery=0x7f070001;
        public static final int image_view=0x7f070000;
    }
    public static final class layout {
        public static final int gallery_layout=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int description=0x7f050001;
    }
    public static final class styleable {
        /** 
         <declare-styleable name="GalleryTheme"> 
         <attr name="android:galleryItemBackground" /> 
         </declare-styleable>
        */
        public static final int GalleryTheme_android_galleryItemBackground=0;
        public static final int[] GalleryTheme={
            0x0101004c
        };
    }
    public static final class xml {
        public static final int weather=0x7f040000;
        public static final int weather_setting=0x7f040001;
    }
}
