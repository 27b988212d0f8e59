package com.melvivan.utman.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the runtime permissions the controller search needs (location, for Bluetooth LE
 * scans) and tells the caller how the user answered.
 */
public class PermissionUtil {

    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION};

    private static PermissionUtil instance;

    public static PermissionUtil getInstance() {
        if (instance == null) {
            instance = new PermissionUtil();
        }
        return instance;
    }

    /**
     * Requests the permissions not granted yet; when all are granted already, the callback hears
     * success at once.
     */
    public void request(Activity activity, int requestCode, PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onPermissionSuccess();
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    /**
     * A permission refused for good (no rationale to show any more) is reported as a rejection;
     * other refusals as a failure.
     */
    public void handleResult(Activity activity, String[] permissions, int[] grantResults, PermissionCallback callback) {
        if (permissions.length == 0 || grantResults.length == 0) {
            callback.onPermissionFail();
            return;
        }
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    callback.onPermissionFail();
                } else {
                    callback.onPermissionReject(permissions[i]);
                }
                return;
            }
        }
        callback.onPermissionSuccess();
    }

    public interface PermissionCallback {
        void onPermissionSuccess();

        void onPermissionFail();

        void onPermissionReject(String permission);
    }
}
