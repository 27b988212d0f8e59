package com.melvivan.base.utils;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Whether the app may read which app is in front: usage access from API 21, the tasks permission
 * before it.
 */
public class PermissionUtils {

    public static boolean hasPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean hasLegacyPermission(Context context) {
        return context.checkCallingOrSelfPermission(Manifest.permission.GET_TASKS)
                == PackageManager.PERMISSION_GRANTED;
    }
}
