package com.melvivan.utman.hjdevice.packet.gatt.base;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.utman.hjdevice.HJDeviceConnection;

/**
 * Reads the value of one GATT characteristic (v2 devices) into the connection's device.
 */
public interface CharacteristicParser {

    void parse(BluetoothGattCharacteristic characteristic, HJDeviceConnection connection);

    String getName();
}
