package com.melvivan.utman.ui.device;

import android.bluetooth.BluetoothDevice;

/**
 * The host of a device list (ScannerFragment, the question page) hears the user's choice here.
 */
public interface DeviceSelectListener {

    void onDeviceSelected(BluetoothDevice device, String name);

    void onNothingSelected();
}
