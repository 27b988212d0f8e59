/*
 * Device service that names DeviceInfoActivity as the activity class for the base device service.
 */
package com.melvivan.utman.firmware;

import android.app.Activity;

import com.melvivan.utman.hjdevice.oad.BaseDeviceService;
import com.melvivan.utman.ui.activity.DeviceInfoActivity;

public class OADAndroidService extends BaseDeviceService {

    @Override
    protected Class<? extends Activity> getActivityClass() {
        return DeviceInfoActivity.class;
    }
}
