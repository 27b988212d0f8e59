/*
 * A concrete service that inherits all of its behaviour from BaseDeviceService.
 */
package com.melvivan.utman.hjdevice;

public class HJDeviceService extends BaseDeviceService {
    private static String TAG3 = "HJDeviceService";
    private boolean started = false;
}
