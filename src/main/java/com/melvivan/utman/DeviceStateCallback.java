/*
 * Declares the two connection events a device service reports, each carrying the Bluetooth device
 * and an Intent. Stub is a binder base that stores itself under a fixed descriptor.
 * DeviceConnectionListener narrows Stub so that app code can implement the events directly.
 */
package com.melvivan.utman;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Connection state of the controllers, told by the connection service.
 */
public interface DeviceStateCallback extends IInterface {

    void onDeviceConnected(BluetoothDevice device, Intent intent) throws RemoteException;

    void onDeviceDisconnected(BluetoothDevice device, Intent intent) throws RemoteException;

    abstract class Stub extends Binder implements DeviceStateCallback {
        /**
         * attachInterface in the constructor registers this object under this string, so a
         * queryLocalInterface call with the same string on this binder returns it.
         */
        private static final String DESCRIPTOR = "com.melvivan.utman.DeviceStateCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * Base for listeners registered with HjDeviceManager.registerStateCallback.
     */
    abstract class DeviceConnectionListener extends Stub {
        /**
         * Redeclaring both methods as abstract without throws RemoteException means listeners
         * implement them without the checked exception, and callers holding this type need not
         * catch it.
         */
        @Override
        public abstract void onDeviceConnected(BluetoothDevice device, Intent intent);

        @Override
        public abstract void onDeviceDisconnected(BluetoothDevice device, Intent intent);
    }
}
