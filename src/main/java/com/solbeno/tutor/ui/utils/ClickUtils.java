package com.solbeno.tutor.ui.utils;

import android.os.SystemClock;

public class ClickUtils {
    private static final long FAST_CLICK_WINDOW = 1000;
    private static long lastClickTime = -FAST_CLICK_WINDOW;

    // True when this tap comes within a second of the previous one.
    public static boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < FAST_CLICK_WINDOW;
        lastClickTime = now;
        return fast;
    }
}
