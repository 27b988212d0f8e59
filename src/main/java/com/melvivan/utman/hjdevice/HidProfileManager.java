package com.melvivan.utman.hjdevice;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import com.melvivan.base.utils.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * A helper to make standard Android API calls to control Bluetooth HID devices.
 */
public class HidProfileManager {
    /**
     * Holds the HID proxy. hidProfile is set only asynchronously by profileListener after
     * bindHidProfile. Until then, queries return -1 and connect/disconnect only log.
     */
    private static HidProfileManager instance;
    private BluetoothProfile hidProfile;

    public static HidProfileManager getInstance() {
        if (instance == null) {
            instance = new HidProfileManager();
        }
        return instance;
    }

    /**
     * Bind HID profile
     *
     * @param context A valid Context
     */
    public void bindHidProfile(Context context) {
        try {
            // The catch also covers a device with no adapter, where getDefaultAdapter returns
            // null.
            BluetoothAdapter.getDefaultAdapter().getProfileProxy(context, profileListener, getInputDeviceProfileId());
        } catch (Exception ex) {
            logError("bind getProfileProxy error: " + ex);
        }
    }

    private BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            try {
                // Proxies for other profiles are ignored. A repeated bind overwrites the stored
                // proxy.
                if (profile == getInputDeviceProfileId()) {
                    Logger.d("HidProfile connected!");
                    hidProfile = proxy;
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            // Cleared whatever the profile id is.
            hidProfile = null;
        }
    };

    /**
     * Determines whether a given BT device is connected or not.
     *
     * @param device Bluetooth device to verify connection status
     * @return true if the device is connected to this host.
     */
    public boolean isDeviceConnected(BluetoothDevice device) {

        // Uses the BluetoothProfile states plus this class's -1. Only CONNECTING (1) and CONNECTED
        // (2) count as connected.
        int connectionState = getConnectionState(device);
        Logger.d("connectionState:" + connectionState);

        //0 BluetoothProfile.STATE_DISCONNECTED
        //-1无数据
        //3 BluetoothProfile.STATE_DISCONNECTING
        return !(connectionState == 0 || connectionState == -1 || connectionState == 3);
    }

    /**
     * Returns device connection state.
     *
     * @param device Bluetooth device to verify connection status
     * @return state of the connection, one of the BluetoothProfile STATE_* constants,
     * or -1 if the profile is not bound.
     */
    public int getConnectionState(BluetoothDevice device) {
        if (hidProfile == null) {
            logError("getConnectionState mHidProfile == null");
            return -1;
        }
        return hidProfile.getConnectionState(device);

    }

    /**
     * Disconnects a Bluetooth HID device.
     *
     * @param device HID Device to disconnect
     */
    public void disconnectDevice(BluetoothDevice device) {
        if (hidProfile == null) {
            logError("disconnect mHidProfile == null");
            return;
        }
        // The device must be non-null. Its name is read before the call.
        logInfo("HidProfile disconnect: \"" + device.getName() + "\"");

        try {
            // BluetoothProfile declares no connect or disconnect, so the method is found by
            // reflection on the proxy's class. Any failure is logged only.
            hidProfile.getClass().getMethod("disconnect",
                    BluetoothDevice.class).invoke(hidProfile, device);
        } catch (Exception ex) {
            logError("disconnect error: " + ex);
        }
    }

    /**
     * Attempts to connect to a Bluetooth HID device.
     *
     * @param device HID device to connect to
     */
    public void connectDevice(BluetoothDevice device) {
        if (hidProfile == null) {
            logError("connect mHidProfile == null");
            return;
        }
        logInfo("HidProfile connect: \"" + device.getName() + "\"");

        try {
            hidProfile.getClass().getMethod("connect",
                    BluetoothDevice.class).invoke(hidProfile, device);
        } catch (Exception ex) {
            logError("connect error: " + ex);
        }
    }

    /**
     * Reflects a call to retrieve the BluetoothProfile's input device profile id.
     *
     * @return id for INPUT_DEVICE, 4 if it cannot be found
     */
    @SuppressLint("NewApi")
    public static int getInputDeviceProfileId() {
        // From API 28 the id is returned as 4 directly. Older releases read INPUT_DEVICE below.
        if (Build.VERSION.SDK_INT >= 28) {
            return 4;
        }
        for (Field field : BluetoothProfile.class.getFields()) {
            int modifiers = field.getModifiers();
            // Type is int, public, static, and final -> we are interested in this one
            if (Modifier.isStatic(modifiers) && Modifier.isPublic(modifiers) && Modifier.isFinal(modifiers)) {
                try {
                    if (field.getName().equals("INPUT_DEVICE")) {
                        return field.getInt(null);
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
        // Fallback when INPUT_DEVICE is absent or unreadable.
        return 4;
    }

    private void logError(String s) {
        Logger.e("HidProfileManager", s);
    }

    private void logInfo(String s) {
        Logger.i("HidProfileManager", s);
    }
}
