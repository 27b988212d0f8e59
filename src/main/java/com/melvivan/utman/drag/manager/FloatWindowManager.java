/*
 * Decides whether the app may draw overlay windows, and opens a settings screen where the user can
 * grant it. checkOverlayPermission splits by API level: from KitKat up to but not including M it
 * asks DeviceBrandUtils for a ROM-level answer, from M on it goes through hasOverlayPermission,
 * and below KitKat it reports granted. requestOverlayPermission picks a brand-specific settings
 * opener on pre-M devices and then calls startPermissionIntent. That method handles two ROMs
 * itself and otherwise, on M and above, launches the system overlay-permission screen for this
 * package.
 */
package com.melvivan.utman.drag.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import com.melvivan.base.utils.DeviceBrandUtils;
import com.melvivan.base.utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Description:FloatWindow Manager
 */
public class FloatWindowManager {
    /**
     * Volatile so that a thread which sees a non-null value in getInstance's unlocked first check
     * also sees the fully built object.
     */
    private static volatile FloatWindowManager instance;//Singleton
    private boolean enabled = true;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;

    /**
     * SimpleSingleton
     */
    public static FloatWindowManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (FloatWindowManager.class) {
                if (instance == null) {
                    instance = new FloatWindowManager();
                }
            }
        }
        return instance;
    }

    // 权限适配

    public boolean checkOverlayPermission(Context ctx) {
        boolean permission = false;
        // Example: API 21 takes the ROM check, API 23 or higher takes hasOverlayPermission, and
        // API 18 falls through to the last branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            permission = DeviceBrandUtils.checkRomOverlayPermission(ctx);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = hasOverlayPermission(ctx);
        } else{
            permission = true;
        }
        return permission;
    }


    /**
     * Check Overlay Permission
     */
    private boolean hasOverlayPermission(Context cxt) {
        // Beta and Epsilon ROMs answer through the ROM check even on M and above; all other
        // devices query Settings.canDrawOverlays.
        if (DeviceBrandUtils.isBetaRom()) {
            return DeviceBrandUtils.checkRomOverlayPermission(cxt);
        } else if (DeviceBrandUtils.isEpsilonRom()) {
            return DeviceBrandUtils.checkRomOverlayPermission(cxt);
        } else {
            // Starts as true, so if the reflective lookup or call throws, the exception is logged
            // and true is still returned.
            Boolean result = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    Class clazz = Settings.class;
                    // canDrawOverlays is static, so it is invoked with a null receiver; a false
                    // result is then checked once more through the direct API call.
                    Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                    result = (Boolean) canDrawOverlays.invoke(null, cxt);
                    if (!result) {
                        result = Settings.canDrawOverlays(cxt);
                    }
                } catch (Exception e) {
                    Logger.error("FloatWindowManager", Log.getStackTraceString(e));
                }
            }
            return result;
        }
    }

    /**
     * Request for Overlay Permission
     */
    public void requestOverlayPermission(Context ctx) {
        try {
            // Brand checks run only below M, and the first matching ROM wins, so only one vendor
            // screen is opened from this chain.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (DeviceBrandUtils.isAlphaRom()) {
                    openOverlaySettingsAlpha(ctx);
                } else if (DeviceBrandUtils.isBetaRom()) {
                    openOverlaySettingsBeta(ctx);
                } else if (DeviceBrandUtils.isGammaRom()) {
                    openOverlaySettingsGamma(ctx);
                } else if (DeviceBrandUtils.isDeltaRom()) {
                    openOverlaySettingsDelta(ctx);
                } else if (DeviceBrandUtils.isEpsilonRom()) {
                    openOverlaySettingsEpsilon(ctx);
                } else if (DeviceBrandUtils.isZetaRom()) {
                    openOverlaySettingsZeta(ctx);
                } else if (DeviceBrandUtils.isEtaRom()) {
                    openOverlaySettingsEta(ctx);
                }
            }

            // Runs on every API level after the branch above. On pre-M devices that are neither
            // Beta nor Epsilon ROMs, startPermissionIntent opens nothing.
            startPermissionIntent(ctx, 0);
        } catch (Exception e) {
            // Exceptions thrown by the brand openers reach this fallback. Failures inside
            // startPermissionIntent's own try block are logged there and do not reach it.
            DeviceBrandUtils.openFallbackPermissionSettings(ctx);
        }
    }

    private void openOverlaySettingsDelta(Context ctx) {
        DeviceBrandUtils.openDeltaPermissionSettings(ctx);
    }

    private void openOverlaySettingsEta(Context ctx) {
        DeviceBrandUtils.openEtaPermissionSettings(ctx);
    }

    private void openOverlaySettingsZeta(Context ctx) {
        DeviceBrandUtils.openZetaPermissionSettings(ctx);
    }

    private void openOverlaySettingsGamma(Context ctx) {
        DeviceBrandUtils.openGammaPermissionSettings(ctx);
    }

    private void openOverlaySettingsEpsilon(Context ctx) {
        DeviceBrandUtils.openEpsilonPermissionSettings(ctx);
    }

    private void openOverlaySettingsBeta(Context ctx) {
        DeviceBrandUtils.openBetaPermissionSettings(ctx);
    }

    private void openOverlaySettingsAlpha(Context ctx) {
        DeviceBrandUtils.openAlphaPermissionSettings(ctx);
    }

    /**
     * REQUEST_CODE_OVERLAY_PERMISSION is used only when context is an Activity.
     */
    public void startPermissionIntent(Context context, int REQUEST_CODE_OVERLAY_PERMISSION) {
        if (DeviceBrandUtils.isBetaRom()) {
            openOverlaySettingsBeta(context);
        } else if (DeviceBrandUtils.isEpsilonRom()) {
            openOverlaySettingsEpsilon(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class clazz = Settings.class;
                Field field = clazz.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
                Intent intent = new Intent(field.get(null).toString());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The package: URI points the settings screen at this app's own entry rather than
                // at the full list.
                intent.setData(Uri.parse("package:" + context.getPackageName()));
                // An Activity gets the outcome in onActivityResult under the given request code.
                // Any other context uses startActivity, which needs the NEW_TASK flag set above.
                if (context instanceof Activity) {
                    ((Activity) context).startActivityForResult(intent,REQUEST_CODE_OVERLAY_PERMISSION);
                }else{
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                Logger.error("FloatWindowManager", Log.getStackTraceString(e));
            }
        }
    }
}
