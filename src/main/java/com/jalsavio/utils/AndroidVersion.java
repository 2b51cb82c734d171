package com.jalsavio.utils;

import android.os.Build;

/**
 * Checks of the Android version the app runs on.
 */
public class AndroidVersion {

    /**
     * @return true on Android 5.0 (API 21) or later.
     */
    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

}
