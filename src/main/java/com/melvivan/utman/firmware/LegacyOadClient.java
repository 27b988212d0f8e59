package com.melvivan.utman.firmware;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * The GATT operations the OAD procedures of {@link FirmwareUpdateDialog} use. The old procedure
 * (procedure 1) had a client of its own; the new one uses {@link GattOadClient}.
 */
public interface LegacyOadClient {

    List<BluetoothGattService> getSupportedGattServices();

    void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled);

    boolean writeCharacteristic(BluetoothGattCharacteristic characteristic);

    /**
     * Writes one byte: 0 when the write was sent, 1 when the link stayed busy, -1 when there is
     * nothing to write to.
     */
    int writeByte(BluetoothGattCharacteristic characteristic, byte value);

    /**
     * Writes the characteristic's value without waiting for the device; false when it was not sent.
     */
    boolean writeNoResponse(BluetoothGattCharacteristic characteristic);

    /**
     * The set-up writes are done; block writes may follow.
     */
    void completeInit();
}
