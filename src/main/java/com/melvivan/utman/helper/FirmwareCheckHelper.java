/*
 * Lets an item action go ahead only if the selected device's firmware version string is not one of
 * the listed values. If it matches, a not-supported toast is shown and the callback is never
 * called. With no device selected, the action always proceeds.
 */
package com.melvivan.utman.helper;

import android.content.Context;

import com.melvivan.utman.R;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HjDeviceManager;
import com.sdsmdg.tastytoast.TastyToast;

public class FirmwareCheckHelper implements MainGameItemHelper.ItemAction {
    private Context context;

    public FirmwareCheckHelper(Context context) {
        this.context = context;
    }

    @Override
    public void runAction(MainGameItemHelper.ItemAction.ItemActionCallback callback) {
        HJDevice device = HjDeviceManager.getInstance().getSelectedHJDevice();
        if (device != null) {
            // The string is major.minor.patch, so firmware 2, 2 with patch 2 gives "2.2.2" and is
            // blocked.
            String firmwareVersion = device.getFirmwareVersion().toString();
            if ("2.2.2".equals(firmwareVersion)
                    || "10.4.0".equals(firmwareVersion)
                    || "10.4.%s".equals(firmwareVersion)) {
                TastyToast.makeText(context, context.getResources().getString(R.string.temporary_fw_not_support), 1, 3);
            } else {
                callback.proceed(callback.getAppInfo());
            }
        } else {
            callback.proceed(callback.getAppInfo());
        }

    }
}
