package com.melvivan.utman.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.melvivan.utman.db.HjDbManager;
import com.melvivan.utman.db.entity.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The apps installed on the phone, as the game list keeps them.
 */
public class AppInfoUtils {

    /**
     * The apps the user installed (no system apps, not this app). Each starts hidden (deleted):
     * an app shows in the game list once the server's white list names it or the user adds it.
     * Icons come from the installed package (no URL).
     */
    public static List<AppInfo> getUserApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<AppInfo> apps = new ArrayList<>();
        for (PackageInfo pkg : pm.getInstalledPackages(0)) {
            ApplicationInfo app = pkg.applicationInfo;
            if (app == null || (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || pkg.packageName.equals(context.getPackageName())) {
                continue;
            }
            AppInfo info = new AppInfo();
            info.setPkgName(pkg.packageName);
            info.setAppLabel(String.valueOf(app.loadLabel(pm)));
            info.setIconUrl("");
            info.setDelete(true);
            apps.add(info);
        }
        return apps;
    }

    public static Drawable getAppIcon(Context context, String pkgName) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationIcon(pkgName);
    }

    /**
     * Hides the app from the game list, and keeps that in the database.
     */
    public static void markDeleted(AppInfo info) {
        info.setDelete(true);
        HjDbManager.get().db().appInfoDao().addApp(info);
    }

    /**
     * Shows the app in the game list, and keeps that in the database.
     */
    public static void unmarkDeleted(AppInfo info) {
        info.setDelete(false);
        HjDbManager.get().db().appInfoDao().addApp(info);
    }
}
