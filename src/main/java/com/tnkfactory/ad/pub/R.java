package com.tnkfactory.ad.pub;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int placement_id = 0x7f0401ff;

        private attr() {
        }
    }

    public static final class color {
        public static final int colorAccent = 0x7f060030;
        public static final int colorPrimary = 0x7f060031;
        public static final int colorPrimaryDark = 0x7f060032;

        private color() {
        }
    }

    public static final class drawable {
        public static final int btn_pause = 0x7f080075;
        public static final int btn_play = 0x7f080076;
        public static final int btn_video_play = 0x7f08007b;
        public static final int btn_video_volume = 0x7f08007c;
        public static final int btn_vol_off = 0x7f08007d;
        public static final int btn_vol_on = 0x7f08007e;

        private drawable() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f100030;

        private string() {
        }
    }

    public static final class styleable {
        public static final int AdView_placement_id = 0x00000000;
        public static final int[] AdView = {0x7f0401ff};

        private styleable() {
        }
    }
}
