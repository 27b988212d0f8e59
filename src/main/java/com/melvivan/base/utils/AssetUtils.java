/*
 * Loose app helpers: a recursive copy of an asset tree onto the filesystem, hiding the system
 * bars, a locale check, and launching an app's entry activity. None of them keep state between
 * calls.
 */
package com.melvivan.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

public class AssetUtils {
    public static final String TAG = "ab";

    public static void copyAssetsDir(Context context, String assetsRootPath, String sdcardRootPath, boolean forceCopy) {
        try {
            // A non-empty listing is taken as a directory and each child is recursed into; an
            // empty listing is treated as a single file and streamed out.
            String[] assetsFiles = context.getAssets().list(assetsRootPath);
            if (assetsFiles.length > 0) {
                File file = new File(sdcardRootPath);
                // An existing destination directory is left as is unless forceCopy is set.
                // Children always recurse with false, so below the top only missing directories
                // are copied, while every file reached is overwritten.
                if (file.exists() && !forceCopy) {
                    Logger.log("not copy :" + sdcardRootPath);
                    return;
                }
                Logger.log("copy :" + sdcardRootPath);
                file.mkdirs();
                for (String assetsFileName : assetsFiles) {
                    copyAssetsDir(context, assetsRootPath + "/" + assetsFileName, sdcardRootPath + "/" + assetsFileName, false);
                }
            } else {
                try (InputStream ins = context.getAssets().open(assetsRootPath);
                     FileOutputStream fos = new FileOutputStream(new File(sdcardRootPath))) {
                    byte[] buffer = new byte[1024];
                    int r;
                    while ((r = ins.read(buffer)) != -1) {
                        fos.write(buffer, 0, r);
                    }
                    fos.flush();
                }
            }
        } catch (Exception e) {
            // Any failure is only printed; the caller gets no signal, and a partly copied tree may
            // remain.
            e.printStackTrace();
        }
    }
    
    public static void hideSystemUi(Activity mActivity) {
        // API 12 to 18 get one legacy flag value; API 19 and up get sticky immersive mode, which
        // hides the status and navigation bars; API 11 and below are left unchanged.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = mActivity.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = mActivity.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }
    
    public static boolean isNonChineseLocale() {
        // Only the language code counts, so zh_CN and zh_TW both give false and en_US gives true.
        return !"zh".equals(Locale.getDefault().getLanguage().toLowerCase().toString());
    }

    public static boolean launchApp(Context ctx, String pkg) {
        // A null package launches this app itself; false means the package has no launch intent,
        // for example when it is not installed.
        String pkgToLaunch = (pkg == null) ? ctx.getPackageName() : pkg;
        Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(pkgToLaunch);
        if (intent == null) {
            return false;
        }
        ctx.startActivity(intent);
        return true;
    }
}
