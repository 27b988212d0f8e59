/*
 * Implements LegacyOadClient over the one BluetoothGatt given at construction. Every
 * characteristic write goes through writeCharacteristic, which retries on the calling thread with
 * a sleep after each refused attempt. The notification descriptor write uses the same loop.
 * writeNoResponse also needs the transferring flag, which completeInit sets and stopTransfer
 * clears. The flag is volatile, so a stop called from another thread is seen by the writing
 * thread. With a null gatt, the service list is empty and every write reports failure.
 */
package com.melvivan.utman.firmware;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.hjdevice.BleUuids;

import java.util.Collections;
import java.util.List;

/**
 * Writes the TI OAD transfer of {@link FirmwareUpdateDialog} straight to the GATT of the live
 * connection. The answers of the device come back through the connection's update listener, not
 * here, so a write that finds the link busy is tried again a few times after a short pause.
 * Block writes are sent only between {@link #completeInit()} and {@link #stopTransfer()}.
 */
public class GattOadClient implements LegacyOadClient {
    private static final String TAG = "GattOadClient";
    /**
     * Example: a link that refuses all five attempts costs five pauses of 20 ms, about 100 ms,
     * before the write is given up, since the loop also pauses after the last attempt.
     */
    private static final int WRITE_ATTEMPTS = 5;
    private static final long BUSY_PAUSE_MS = 20;

    private final BluetoothGatt gatt;
    private volatile boolean transferring;

    public GattOadClient(Context context, BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    @Override
    public List<BluetoothGattService> getSupportedGattServices() {
        return gatt != null ? gatt.getServices() : Collections.<BluetoothGattService>emptyList();
    }

    @Override
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (gatt == null || characteristic == null) {
            return;
        }
        // This only routes notifications on the phone side. The device itself is switched through
        // the descriptor write below, with the standard enable or disable value.
        gatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor cccd = characteristic.getDescriptor(BleUuids.CUSTOM_UUID_1);
        if (cccd == null) {
            Logger.w(TAG, "no cccd on %s.", characteristic.getUuid());
            return;
        }
        cccd.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // If all attempts are refused, the failure is only logged. The caller gets no result.
        for (int i = 0; i < WRITE_ATTEMPTS; i++) {
            if (gatt.writeDescriptor(cccd)) {
                return;
            }
            pause();
        }
        Logger.w(TAG, "cccd write on %s failed.", characteristic.getUuid());
    }

    @Override
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (gatt == null || characteristic == null) {
            return false;
        }
        for (int i = 0; i < WRITE_ATTEMPTS; i++) {
            // False from the platform call means the request was not queued, for example while an
            // earlier GATT operation is still pending.
            if (gatt.writeCharacteristic(characteristic)) {
                return true;
            }
            pause();
        }
        Logger.w(TAG, "write on %s failed.", characteristic.getUuid());
        return false;
    }

    @Override
    public int writeByte(BluetoothGattCharacteristic characteristic, byte value) {
        if (gatt == null || characteristic == null) {
            return -1;
        }
        // The characteristic's value is replaced by the single byte before the write.
        characteristic.setValue(new byte[]{value});
        return writeCharacteristic(characteristic) ? 0 : 1;
    }

    @Override
    public boolean writeNoResponse(BluetoothGattCharacteristic characteristic) {
        // A null gatt is caught inside writeCharacteristic, which then returns false.
        if (!transferring || characteristic == null) {
            return false;
        }
        // The write type stays set on the characteristic object, so later writes of the same
        // object through writeCharacteristic also go without response.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        return writeCharacteristic(characteristic);
    }

    @Override
    public void completeInit() {
        transferring = true;
    }

    public void stopTransfer() {
        transferring = false;
    }

    private static void pause() {
        try {
            Thread.sleep(BUSY_PAUSE_MS);
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and the loop still goes on to its next attempt.
            Thread.currentThread().interrupt();
        }
    }
}
