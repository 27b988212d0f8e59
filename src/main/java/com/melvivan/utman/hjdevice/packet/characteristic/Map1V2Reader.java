/*
 * Logs the raw bytes of a GATT characteristic, then passes the whole array undecoded to the
 * connection as touch map number 1.
 */
package com.melvivan.utman.hjdevice.packet.characteristic;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.gatt.base.CharacteristicParser;
import com.melvivan.base.utils.ByteArrayUtils;

public class Map1V2Reader implements CharacteristicParser {

    @Override
    public void parse(BluetoothGattCharacteristic characteristic, HJDeviceConnection connection) {
        byte[] map = characteristic.getValue();
        Logger.debug("Map1V2Reader", "map:" + ByteArrayUtils.toArrayString(map, false));
        // The index 1 tells the connection which map these bytes fill; Map2V2Reader takes the same
        // path with 2.
        connection.broadcastTouchMapRead(1, map);
    }

    @Override
    public String getName() {
        return "Map1参数";
    }
}
