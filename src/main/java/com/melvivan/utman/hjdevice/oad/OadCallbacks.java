package com.melvivan.utman.hjdevice.oad;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;

/**
 * GATT callbacks of an update process.
 */
public interface OadCallbacks {

    /**
     * Receives the GATT events of the device being updated. A change to the disconnected state is
     * turned into {@link #onDisconnected()}.
     */
    abstract class BaseGattCallback extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                onDisconnected();
            }
        }

        /**
         * The link to the device is gone; waits in progress must end.
         */
        public abstract void onDisconnected();
    }
}
