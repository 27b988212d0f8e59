package com.melvivan.utman.hjdevice.packet.codec;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.utman.hjdevice.BleUuids;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.characteristic.ConnParamV2Parser;
import com.melvivan.utman.hjdevice.packet.characteristic.SerialNoParser;
import com.melvivan.utman.hjdevice.packet.characteristic.VersionCodeParser;

/**
 * The v2 (FFF0) values every model has: version and image (FFF5), connection parameters (FFF9)
 * and serial number (FFFC).
 */
public class V2PacketCodec extends PacketCodecD {

    public V2PacketCodec(HJDevice device) {
        super(device);
    }

    @Override
    protected void registerParsers() {
        parsers.put(BleUuids.CHAR_FFF5_UUID, new VersionCodeParser());
        parsers.put(BleUuids.CHAR_FFF9_UUID, new ConnParamV2Parser());
        parsers.put(BleUuids.CHAR_FFFC_UUID, new SerialNoParser());
    }

    /**
     * The serial number is the last value the v2 initialisation reads: once it is in, the device
     * is marked connected, as the 0xA6 reply does for v1 devices.
     */
    @Override
    public void onRead(BluetoothGattCharacteristic characteristic, HJDeviceConnection connection) {
        super.onRead(characteristic, connection);
        if (BleUuids.CHAR_FFFC_UUID.equals(characteristic.getUuid()) && !connection.isConnected()) {
            connection.connect();
        }
    }
}
