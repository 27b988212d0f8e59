/*
 * Picks an icon drawable for a device from its type. For types 3 and 8, a name-prefix check
 * selects a variant within that type. A null device or an unlisted type falls back to the logo.
 */
package com.melvivan.utman.hjdevice;

import android.bluetooth.BluetoothDevice;

import com.melvivan.utman.R;

public class DeviceIcon {
    private HJDevice device;

    public DeviceIcon(BluetoothDevice device) {
        // Wrapped without a connection, so only address, name and type are filled in.
        this.device = new HJDevice(device);
    }

    public DeviceIcon(HJDevice device) {
        this.device = device;
    }

    public int getIconResource() {
        if(device == null) return R.drawable.logo;
        switch (device.getDeviceType()) {
            case 4:
                return R.drawable.dev_icon_tmax;
            case 3:
                // Within type 3, the Kmax2 prefix is tried before the D3 prefix, and kmax is the
                // fallback.
                if (DeviceNameUtils.startsWithAnyName(device.getName(), new String[]{"HJ Kmax2    "})) {
                    return R.drawable.dev_icon_kmax2;
                } else if (DeviceNameUtils.startsWithAnyName(device.getName(), new String[]{"HJ D3       "})) {
                    return R.drawable.dev_icon_d3;
                }
                return R.drawable.dev_icon_kmax;
            case 2:
                return R.drawable.dev_icon_npro;
            case 6:
                return R.drawable.dev_icon_king1;
            case 8:
                if (DeviceNameUtils.startsWithAnyName(device.getName(), new String[]{"HJ Nano     "})) {
                    return R.drawable.dev_icon_nano;
                }
                return R.drawable.dev_icon_xmax;
        }
        return R.drawable.logo;
    }
}
