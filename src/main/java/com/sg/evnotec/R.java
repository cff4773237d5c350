package com.sg.evnotec;

public final class R {
    public static final class raw {
        public static final int bitrate_test = 2131296276;
    }
}
