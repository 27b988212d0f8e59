package com.melvivan.base.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Locale;

/**
 * The screen as key maps are filed by it: maps hold coordinates in a fixed 5760x3240 space, so a
 * map fits every screen of the same shape, and the shape is what names the screen.
 */
public class ScreenUtils {

    /**
     * The whole screen's aspect ratio as "%.2f": long side over short side in landscape (e.g.
     * "1.78" for 1920x1080), short over long otherwise.
     */
    public static String getScreenInfo(Context context, boolean landscape) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);
        float longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        float shortSide = Math.max(1, Math.min(metrics.widthPixels, metrics.heightPixels));
        return String.format(Locale.US, "%.2f", landscape ? longSide / shortSide : shortSide / longSide);
    }

    /**
     * The screen type in the map server's download paths: the same name as getScreenInfo, under
     * which shared maps are filed.
     */
    public static String getScreenType(Context context, boolean landscape) {
        return getScreenInfo(context, landscape);
    }
}
