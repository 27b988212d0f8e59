/*
 * Reads three unsigned 16-bit values from a GATT characteristic, at byte offsets 4, 6 and 16, and
 * stores them on the connection's device as its first, second and third parameters.
 */
package com.melvivan.utman.hjdevice.packet.characteristic;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.gatt.base.CharacteristicParser;

/**
 * 连接间隔，延迟，超时
 *
 */
public class ConnParamV2Parser implements CharacteristicParser {
    @Override
    public void parse(BluetoothGattCharacteristic characteristic, HJDeviceConnection connection) {
        int interval = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 4);
        int latency = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 6);
        // The read at offset 16 needs a value of at least 18 bytes, and bytes 8 to 15 are never
        // read.
        int timeout = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 16);

        connection.getDevice().setParam1(interval);
        connection.getDevice().setParam2(latency);
        connection.getDevice().setParam3(timeout);

    }

    @Override
    public String getName() {
        return "ConnprmV2Parser";
    }
}
