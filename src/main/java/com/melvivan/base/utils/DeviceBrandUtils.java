package com.melvivan.base.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * Phone brand and ROM checks, and the ROMs' own permission screens.
 */
public class DeviceBrandUtils {

    private static final String TAG = "DeviceBrandUtils";

    public static final int BRAND_OTHER = 0;
    public static final int BRAND_XIAOMI = 1;
    public static final int BRAND_HUAWEI = 2;
    public static final int BRAND_VIVO = 3;
    public static final int BRAND_OPPO = 4;
    public static final int BRAND_SAMSUNG = 5;

    private static boolean brandIs(String name) {
        return name.equals(lower(Build.MANUFACTURER)) || name.equals(lower(Build.BRAND));
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }

    /**
     * A system property, or "" when it is not set or can't be read.
     */
    public static String getSystemProperty(String key) {
        try {
            Class<?> props = Class.forName("android.os.SystemProperties");
            Method get = props.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            Logger.w(TAG, "getSystemProperty " + key, e);
            return "";
        }
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isXiaomi() {
        return brandIs("xiaomi") || brandIs("redmi");
    }

    public static boolean isHuawei() {
        return brandIs("huawei") || brandIs("honor");
    }

    public static boolean isVivo() {
        return brandIs("vivo");
    }

    public static boolean isOppo() {
        return brandIs("oppo");
    }

    public static boolean isSamsung() {
        return brandIs("samsung");
    }

    public static int getBrandCode() {
        if (isXiaomi()) return BRAND_XIAOMI;
        if (isHuawei()) return BRAND_HUAWEI;
        if (isVivo()) return BRAND_VIVO;
        if (isOppo()) return BRAND_OPPO;
        if (isSamsung()) return BRAND_SAMSUNG;
        return BRAND_OTHER;
    }

    /** The brands whose phones take the firmware through the in-app update dialog. */
    public static boolean isTargetBrand() {
        return isVivo() || isOppo();
    }

    /** Phones whose firmware write always goes through the in-app update dialog. */
    public static boolean isSpecialDevice() {
        return isTargetBrand();
    }

    /** MIUI has a separate "USB debugging (security settings)" switch for injected input. */
    public static boolean hasAdbSecuritySetting() {
        return isMiui();
    }

    /** ROMs that block overlay windows of the toast type. */
    public static boolean avoidsToastWindow() {
        return isMiui() || isVivo() || isOppo();
    }

    public static boolean prefersPhoneWindow() {
        return isHuawei();
    }

    /** ROMs where the overlay permission is asked for from an activity of the app. */
    public static boolean requiresPermissionActivity() {
        return isMiui() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * The overlay permission as the AppOps service reports it (operation 24, SYSTEM_ALERT_WINDOW).
     */
    public static boolean checkRomOverlayPermission(Context ctx) {
        try {
            Object appOps = ctx.getSystemService(Context.APP_OPS_SERVICE);
            Method check = appOps.getClass().getMethod("checkOp", int.class, int.class, String.class);
            int mode = (Integer) check.invoke(appOps, 24, android.os.Process.myUid(), ctx.getPackageName());
            return mode == 0;
        } catch (Exception e) {
            Logger.w(TAG, "checkRomOverlayPermission", e);
            return false;
        }
    }

    // Vendor ROMs with their own overlay-permission screens. The code names them only by letter,
    // so none of them can be recognised: every phone takes the platform's overlay settings.
    public static boolean isAlphaRom() { return false; }
    public static boolean isBetaRom() { return false; }
    public static boolean isGammaRom() { return false; }
    public static boolean isDeltaRom() { return false; }
    public static boolean isEpsilonRom() { return false; }
    public static boolean isZetaRom() { return false; }
    public static boolean isEtaRom() { return false; }

    public static void openAlphaPermissionSettings(Context ctx) { openFallbackPermissionSettings(ctx); }
    public static void openBetaPermissionSettings(Context ctx) { openFallbackPermissionSettings(ctx); }
    public static void openGammaPermissionSettings(Context ctx) { openFallbackPermissionSettings(ctx); }
    public static void openDeltaPermissionSettings(Context ctx) { openFallbackPermissionSettings(ctx); }
    public static void openEpsilonPermissionSettings(Context ctx) { openFallbackPermissionSettings(ctx); }
    public static void openZetaPermissionSettings(Context ctx) { openFallbackPermissionSettings(ctx); }
    public static void openEtaPermissionSettings(Context ctx) { openFallbackPermissionSettings(ctx); }

    /**
     * The app's own page in the system settings.
     */
    public static void openFallbackPermissionSettings(Context ctx) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + ctx.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }
}
