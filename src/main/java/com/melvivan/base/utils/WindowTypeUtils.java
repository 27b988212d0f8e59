/*
 * Chooses the window type for overlay views from the API level and two DeviceBrandUtils checks.
 */
package com.melvivan.base.utils;

import android.os.Build;
import android.view.WindowManager;

public class WindowTypeUtils {

    public static int getOverlayWindowType() {
        // API 19 to 24 get TYPE_PHONE or TYPE_TOAST when avoidsToastWindow is false, and API 26
        // and up get TYPE_APPLICATION_OVERLAY. API 25, levels below 19, and 19 to 24 with
        // avoidsToastWindow true all fall through to TYPE_PHONE.
        if (!DeviceBrandUtils.avoidsToastWindow() &&
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            return DeviceBrandUtils.prefersPhoneWindow() ? WindowManager.LayoutParams.TYPE_PHONE : WindowManager.LayoutParams.TYPE_TOAST;
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // It is required to use a type that requires permission.
            return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        return WindowManager.LayoutParams.TYPE_PHONE;
    }
}
