package com.melvivan.utman.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages on screen through the platform Toast.
 */
public class ToastUtils {

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void show(Context context, String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    public static void show(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void showRes(Context context, int resId, int duration) {
        show(context, resId, duration);
    }

    public static void showToast(Context context, String text) {
        show(context, text);
    }
}
