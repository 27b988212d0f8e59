/*
 * Routes each characteristic value, from a notification or a read reply alike, to the parser
 * registered under its UUID. The constructor fills the map through registerParsers(), so an
 * override runs before the subclass's own constructor and cannot rely on the subclass's instance
 * fields.
 */
package com.melvivan.utman.hjdevice.packet.codec;

import android.bluetooth.BluetoothGattCharacteristic;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.gatt.base.CharacteristicParser;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Hands each value to the parser registered for its characteristic UUID; values of other
 * characteristics are ignored. Subclasses fill parsers in registerParsers(), called by the
 * constructor.
 */
public class PacketCodecD extends PacketCodec {

    /**
     * One parser per UUID: an override that calls super first and then puts the same UUID replaces
     * the parent's parser.
     */
    protected Map<UUID, CharacteristicParser> parsers = new HashMap<>();

    public PacketCodecD(HJDevice device) {
        super(device);
        registerParsers();
    }

    /**
     * With no override the map stays empty and every value is ignored.
     */
    protected void registerParsers() {
    }

    @Override
    public void onNotify(BluetoothGattCharacteristic characteristic, HJDeviceConnection connection) {
        dispatch(characteristic, connection);
    }

    @Override
    public void onRead(BluetoothGattCharacteristic characteristic, HJDeviceConnection connection) {
        dispatch(characteristic, connection);
    }

    protected void dispatch(BluetoothGattCharacteristic characteristic, HJDeviceConnection connection) {
        // A value whose UUID has no parser is dropped without a log line.
        CharacteristicParser parser = parsers.get(characteristic.getUuid());
        if (parser != null) {
            Logger.debug("PacketCodec", "parse %s by %s.", characteristic.getUuid(), parser.getName());
            parser.parse(characteristic, connection);
        }
    }
}
