/*
 * Reads the first byte of a GATT characteristic as unsigned and stores it, reduced to 0 or 1, as
 * the phone type on the connection's strategy.
 */
package com.melvivan.utman.hjdevice.packet.characteristic;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.gatt.base.CharacteristicParser;
import com.melvivan.utman.hjdevice.strategy.V2D3Strategy;

/**
 * 应用于手机类型读取操作
 *
 */
public class PhoneTypeParser implements CharacteristicParser {

    @Override
    public void parse(BluetoothGattCharacteristic characteristic, HJDeviceConnection connection) {
        // Any nonzero byte becomes 1, so both 2 and 255 store 1, and the cast requires the
        // strategy to be a V2D3Strategy.
        int phoneType = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        ((V2D3Strategy) connection.getStrategy()).setPhoneType(phoneType != 0 ? 1 : 0);
    }

    @Override
    public String getName() {
        return "手机类型";
    }
}
