package com.melvivan.utman;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.melvivan.utman.hjdevice.HJDevice;

/**
 * Binder interface of the device connection service (HJDeviceService), in the shape AIDL gives.
 * The service runs in the app's own process, so asInterface hands back the service's local
 * binder object.
 */
public interface ConnectionServiceInterface extends IInterface {

    /** Disconnects and releases every connected device. */
    void connect() throws RemoteException;

    int getDeviceCount() throws RemoteException;

    boolean isProfileLoaded(String address) throws RemoteException;

    boolean isProfileActive(String address) throws RemoteException;

    void selectProfile(String address) throws RemoteException;

    String getCurrentProfile() throws RemoteException;

    HJDevice getCurrentDevice() throws RemoteException;

    void setDeviceSlot(HJDevice device, int slot) throws RemoteException;

    int registerDevice(HJDevice device) throws RemoteException;

    void addDeviceActionCallback(DeviceActionCallback callback) throws RemoteException;

    void removeDeviceActionCallback(DeviceActionCallback callback) throws RemoteException;

    void addServiceCallback(DeviceStateCallback callback) throws RemoteException;

    void removeServiceCallback(DeviceStateCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements ConnectionServiceInterface {
        private static final String DESCRIPTOR = "com.melvivan.utman.ConnectionServiceInterface";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object behind the binder, or null for a binder of another process.
         */
        public static ConnectionServiceInterface asInterface(IBinder obj) {
            if (obj == null)
                return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ConnectionServiceInterface)
                return (ConnectionServiceInterface) local;
            return null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
