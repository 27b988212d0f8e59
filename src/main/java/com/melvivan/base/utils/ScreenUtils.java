package com.melvivan.base.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import java.util.Locale;

/**
 * The screen as key maps are filed by it: maps hold coordinates in a fixed 5760x3240 space, so a
 * map fits every screen of the same shape, and the shape is what names the screen. Also the
 * screen's size, the data folder, and the notch of the phones that have one.
 */
public class ScreenUtils {

    /**
     * The whole screen's aspect ratio as "%.2f": long side over short side in landscape (e.g.
     * "1.78" for 1920x1080), short over long otherwise.
     */
    public static String getScreenInfo(Context context, boolean landscape) {
        int[] size = getScreenSize(context, true);
        float longSide = size[0];
        float shortSide = Math.max(1, size[1]);
        return String.format(Locale.US, "%.2f", landscape ? longSide / shortSide : shortSide / longSide);
    }

    /**
     * The screen type in the map server's download paths: the same name as getScreenInfo, under
     * which shared maps are filed.
     */
    public static String getScreenType(Context context, boolean landscape) {
        return getScreenInfo(context, landscape);
    }

    /**
     * The whole screen's width and height in pixels; landscape puts the long side first.
     */
    public static int[] getScreenSize(Context context, boolean landscape) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(metrics);
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        return landscape ? new int[]{longSide, shortSide} : new int[]{shortSide, longSide};
    }

    public static int getScreenWidth(Context context, boolean landscape) {
        return getScreenSize(context, landscape)[0];
    }

    public static int getScreenHeight(Context context, boolean landscape) {
        return getScreenSize(context, landscape)[1];
    }

    /** The width in the current orientation. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The short side of the screen, which key sizes follow. */
    public static int getScreenDimension(Context context) {
        return getScreenSize(context, false)[0];
    }

    /** The folder of the app's data files: on shared storage, or in the app's own files. */
    public static String getDataRootPath(Context context, boolean internal) {
        return internal ? context.getFilesDir().getPath() + "/utman/" : ServerConfig.UTMAN_DIR;
    }

    public static boolean hasNotchInHuawei(Context context) {
        return DeviceBrandUtils.isHuawei() && hasCutout(context);
    }

    public static boolean hasNotchInXiaomi() {
        return DeviceBrandUtils.isXiaomi() && "1".equals(DeviceBrandUtils.getSystemProperty("ro.miui.notch"));
    }

    public static boolean hasNotchInOppo(Context context) {
        return DeviceBrandUtils.isOppo() && hasCutout(context);
    }

    public static boolean hasNotchInVivo(Context context) {
        return DeviceBrandUtils.isVivo() && hasCutout(context);
    }

    private static boolean hasCutout(Context context) {
        return context.getPackageManager().hasSystemFeature("android.hardware.display.cutout");
    }

    public static void useNotchInHuawei(Window window) {
        useNotch(window);
    }

    public static void useNotchInXiaomi(Window window) {
        useNotch(window);
    }

    public static void useNotchInOppo(Activity activity) {
        useNotch(activity.getWindow());
    }

    public static void useNotchInVivo(Window window) {
        useNotch(window);
    }

    /** Lays the window out under the notch too. */
    private static void useNotch(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }
}
