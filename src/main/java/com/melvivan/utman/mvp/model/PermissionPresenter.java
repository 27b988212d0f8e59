/*
 * Keeps permission-related flags for the float window model as boolean keys in the
 * KeyMapWindowHelper settings store. Getters read these keys back with a default of false.
 * setFloatInteractive also copies its value into the app-wide foreground flag on HjApp.
 * checkFloatPermission delegates to the static isPermissionGranted, which needs no instance.
 */
package com.melvivan.utman.mvp.model;

import android.content.Context;
import android.os.Build;

import com.melvivan.base.utils.PermissionUtils;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.drag.manager.FloatWindowManager;
import com.melvivan.utman.mvp.ManagerModel;
import com.melvivan.utman.contract.FloatWindowContract;
import com.melvivan.utman.util.KeyMapWindowHelper;

/**
 * 权限管理
 */
public class PermissionPresenter extends ManagerModel implements FloatWindowContract.FloatWindowModel {

    @Override
    public FloatWindowManager getFloatManager() {
        return FloatWindowManager.getInstance();
    }

    public KeyMapWindowHelper getSettings() {
        return KeyMapWindowHelper.getInstance();
    }

    @Override
    public void setFloatVisible(boolean visible) {
        // Writes the same key that isFloatInteractive reads, so these two methods form one pair.
        getSettings().put("permission_float", visible);
    }

    @Override
    public boolean isFloatInteractive() {
        // The cast expects the stored value under this key to be a Boolean; the value is false
        // when the key is unset.
        return (Boolean) getSettings().get("permission_float", false);
    }

    /**
     * 是否允许后台读取app
     */
    @Override
    public void setFloatInteractive(boolean interactive) {
        // The value is stored first and then mirrored into HjApp; isPermissionGranted also reads
        // this key.
        getSettings().put("permission_read_app_info", interactive);
        HjApp.getInstance().setForeground(interactive);
    }

    @Override
    public boolean checkFloatPermission(Context context) {
        return isPermissionGranted(context);
    }

    /**
     * Below API 21 the legacy check decides, from 21 on usage access. In both cases a true
     * "permission_read_app_info" setting also returns true.
     */
    public static boolean isPermissionGranted(Context context) {
        // Example: on API 19 with no legacy permission but the key stored as true, the result is
        // true. Because of short-circuit evaluation, the settings store is read only when the
        // system check fails.
        return ((Build.VERSION.SDK_INT < 21) ? PermissionUtils.hasLegacyPermission(context)
                : PermissionUtils.hasPermission(context))
                || (Boolean) KeyMapWindowHelper.getInstance().get("permission_read_app_info", false);
    }
}
