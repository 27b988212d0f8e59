/*
 * Turns the raw bytes of a GATT characteristic into a hex string, stores it as the device's serial
 * number, then asks the connection for its connection parameters.
 */
package com.melvivan.utman.hjdevice.packet.characteristic;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.base.utils.ByteArrayUtils;
import com.melvivan.base.utils.Logger;
import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.gatt.base.CharacteristicParser;

public class SerialNoParser implements CharacteristicParser {

    @Override
    public void parse(BluetoothGattCharacteristic characteristic, HJDeviceConnection connection) {
        byte[] value = characteristic.getValue();
        // The serial number is the hex text of the raw bytes, not decoded characters.
        String str = ByteArrayUtils.toHexString(value, false);
        Logger.debug("SerizeNoV2Parser", "onSerizeNoRead:%s.", str);
        connection.getDevice().setSerialNumber(str);
        // Runs after the serial number is set, so each serial-number read is followed by a
        // connection-parameter request.
        connection.requestConnParams();
    }

    @Override
    public String getName() {
        return "SerizeNoV2Parser";
    }
}
