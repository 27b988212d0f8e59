package com.melvivan.utman.hjdevice.packet.codec;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceConnection;

/**
 * Decodes the characteristic values a v2 device notifies or returns to a read.
 */
public abstract class PacketCodec {

    protected final HJDevice device;

    public PacketCodec(HJDevice device) {
        this.device = device;
    }

    public abstract void onNotify(BluetoothGattCharacteristic characteristic, HJDeviceConnection connection);

    public abstract void onRead(BluetoothGattCharacteristic characteristic, HJDeviceConnection connection);
}
