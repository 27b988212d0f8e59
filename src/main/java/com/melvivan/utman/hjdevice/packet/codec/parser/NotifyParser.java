package com.melvivan.utman.hjdevice.packet.codec.parser;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.callback.PacketCallback;
import com.melvivan.utman.hjdevice.packet.gatt.base.CharacteristicParser;

/**
 * A notified value: its first byte goes to the strategy when the strategy takes notify values
 * (PacketCallback); otherwise it is only logged.
 */
public class NotifyParser implements CharacteristicParser {

    @Override
    public void parse(BluetoothGattCharacteristic characteristic, HJDeviceConnection connection) {
        Integer value = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        Logger.debug("NotifyParser", "notify value:%s.", value);
        if (value != null && connection.getStrategy() instanceof PacketCallback) {
            ((PacketCallback) connection.getStrategy()).onNotifyValue(value);
        }
    }

    @Override
    public String getName() {
        return "NotifyParser";
    }
}
