/*
 * Reads a signed 16-bit remaining-space count from the start of a GATT characteristic, logs it,
 * and hands it to the connection's strategy, which must implement PacketCallback.
 */
package com.melvivan.utman.hjdevice.packet.characteristic;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.callback.PacketCallback;
import com.melvivan.utman.hjdevice.packet.gatt.base.CharacteristicParser;

public class RemainSpaceParser implements CharacteristicParser {

    @Override
    public void parse(BluetoothGattCharacteristic characteristic, HJDeviceConnection connection) {
        // The read is signed and little-endian, so bytes 0x00 0x04 give 1024, while 0xFF 0xFF give
        // -1.
        int space = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_SINT16, 0);
        Logger.info("space length:" + space);

        ((PacketCallback) connection.getStrategy()).setRemainSpace(space);
    }

    @Override
    public String getName() {
        return "剩余空间读取";
    }

}
