package com.melvivan.utman;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.eventargs.KeyEventArgs;
import com.melvivan.utman.hjdevice.eventargs.MotionEventArgs;

/**
 * Input from a connected controller, passed on by the connection service to every registered
 * callback: keys, sticks, the touch pad (absolute position and touch down/up) and the mouse.
 */
public interface DeviceActionCallback extends IInterface {

    void onKey(HJDevice device, KeyEventArgs args) throws RemoteException;

    void onMotion(HJDevice device, MotionEventArgs args) throws RemoteException;

    void onAbsPad(HJDevice device, float x, float y) throws RemoteException;

    void onMouse(HJDevice device, int x, int y) throws RemoteException;

    void onMousez(HJDevice device, int z) throws RemoteException;

    void onPadActionChange(HJDevice device, int action) throws RemoteException;

    abstract class Stub extends Binder implements DeviceActionCallback {
        private static final String DESCRIPTOR = "com.melvivan.utman.DeviceActionCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
