/*
 * Adds no methods to DeviceActionCallback. SimpleCallback pairs it with the binder Stub and gives
 * all six event methods empty bodies, so an unhandled event is simply dropped.
 */
package com.melvivan.utman;

import com.melvivan.utman.hjdevice.HJDevice;
import com.melvivan.utman.hjdevice.eventargs.KeyEventArgs;
import com.melvivan.utman.hjdevice.eventargs.MotionEventArgs;

/**
 * A DeviceActionCallback for use inside the app; SimpleCallback lets a listener override only
 * the events it wants.
 */
public interface HJDeviceCallback extends DeviceActionCallback {

    /**
     * Each override leaves out throws RemoteException, so code calling through a SimpleCallback
     * reference does not have to catch it.
     */
    abstract class SimpleCallback extends DeviceActionCallback.Stub implements HJDeviceCallback {
        @Override
        public void onKey(HJDevice device, KeyEventArgs args) {
        }

        @Override
        public void onMotion(HJDevice device, MotionEventArgs args) {
        }

        @Override
        public void onAbsPad(HJDevice device, float x, float y) {
        }

        @Override
        public void onMouse(HJDevice device, int x, int y) {
        }

        @Override
        public void onMousez(HJDevice device, int z) {
        }

        @Override
        public void onPadActionChange(HJDevice device, int action) {
        }
    }
}
