package com.example.jesus.lib;

public final class R {

    public static final class attr {
        public static final int end_angle = 0x7f0100c7;
        public static final int init_position = 0x7f0100c9;
        public static final int max = 0x7f0100c4;
        public static final int pointer_color = 0x7f0100cc;
        public static final int pointer_halo_color = 0x7f0100cd;
        public static final int pointer_size = 0x7f0100c3;
        public static final int show_text = 0x7f0100c5;
        public static final int start_angle = 0x7f0100c6;
        public static final int text_color = 0x7f0100ce;
        public static final int text_size = 0x7f0100c8;
        public static final int wheel_active_color = 0x7f0100ca;
        public static final int wheel_size = 0x7f0100c2;
        public static final int wheel_unactive_color = 0x7f0100cb;
    }

    public static final class string {
        public static final int app_name = 0x7f070047;
    }

    public static final class styleable {
        public static final int[] HoloCircleSeekBar = {
                0x7f0100c2, 0x7f0100c3, 0x7f0100c4, 0x7f0100c5,
                0x7f0100c6, 0x7f0100c7, 0x7f0100c8, 0x7f0100c9,
                0x7f0100ca, 0x7f0100cb, 0x7f0100cc, 0x7f0100cd,
                0x7f0100ce
        };
        public static final int HoloCircleSeekBar_end_angle = 5;
        public static final int HoloCircleSeekBar_init_position = 7;
        public static final int HoloCircleSeekBar_max = 2;
        public static final int HoloCircleSeekBar_pointer_color = 10;
        public static final int HoloCircleSeekBar_pointer_halo_color = 11;
        public static final int HoloCircleSeekBar_pointer_size = 1;
        public static final int HoloCircleSeekBar_show_text = 3;
        public static final int HoloCircleSeekBar_start_angle = 4;
        public static final int HoloCircleSeekBar_text_color = 12;
        public static final int HoloCircleSeekBar_text_size = 6;
        public static final int HoloCircleSeekBar_wheel_active_color = 8;
        public static final int HoloCircleSeekBar_wheel_size = 0;
        public static final int HoloCircleSeekBar_wheel_unactive_color = 9;
    }
}
