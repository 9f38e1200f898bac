package com.syretix.weif.ad;

import java.util.Locale;

/** Countdown text. */
public class TimeFormatter {
    /** "HH:mm:ss" of a number of seconds, e.g. 3725 gives "01:02:05". */
    public static String format(long seconds) {
        // Hours do not wrap at 24: 90000 gives "25:00:00".
        return String.format(Locale.ENGLISH, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
