/*
 * Wraps one scan result as a list entry holding the device, its advertised name and signal
 * strength; entries and scan results are matched on the device's hardware address.
 */
package com.melvivan.utman.common;

import android.bluetooth.BluetoothDevice;

import no.nordicsemi.android.support.v18.scanner.ScanResult;

public class DeviceItem {
    public BluetoothDevice device;
    public String name;
    public int rssi;

    public DeviceItem(final ScanResult scanResult)
    {

        this.device = scanResult.getDevice();

        // The name comes from the scan record's advertised name, not from the device object, and
        // stays null when the result has no record.
        this.name = (scanResult.getScanRecord() != null) ? scanResult.getScanRecord().getDeviceName() : null;
        this.rssi = scanResult.getRssi();
    }

    public boolean matches(final ScanResult device) {
        return this.device.getAddress().equals(device.getDevice().getAddress());
    }

    @Override
    public boolean equals(final Object o) {
        if (o instanceof DeviceItem) {
            final DeviceItem d = (DeviceItem) o;
            return device.getAddress().equals(d.device.getAddress());
        }
        return super.equals(o);
    }
}
