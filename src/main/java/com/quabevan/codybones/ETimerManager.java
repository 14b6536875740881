package com.quabevan.codybones;

import java.util.Locale;

public class ETimerManager {

    /**
     * Wall-clock time in ms; saved times are compared with it.
     */
    public static long get_nowtime() {
        return System.currentTimeMillis();
    }

    /**
     * Example: 79,210,000 ms gives "22h:00m:10s". Time already past gets a leading "+": -600,000
     * ms gives "+00h:10m:00s".
     */
    public static String calcNiceTimeLeftClockStyle(long msLeft) {
        long secs = Math.abs(msLeft) / 1000;
        return String.format(Locale.US, "%s%02dh:%02dm:%02ds", msLeft < 0 ? "+" : "", secs / 3600, (secs / 60) % 60, secs % 60);
    }

}
