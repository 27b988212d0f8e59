/*
 * Turns in-process device-state broadcasts into calls on a DeviceStateListener. A caller builds an
 * instance with create, calls register to subscribe through LocalBroadcastManager, and later calls
 * unregister on that same instance. Between those calls, onReceive reads the device from the
 * "EXTRA_DEVICE" extra and routes each broadcast by its action string.
 */
package com.melvivan.utman.hjdevice;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.melvivan.base.utils.Logger;

/**
 * 设备状态广播接收器
 * 1、接收设备状态变化；
 * 2、基于 {@link LocalBroadcastManager} 注册与注销
 */
public class DeviceEventReceiver extends BroadcastReceiver {
    private static final String TAG = "HJDeviceEventReceiver";
    /**
     * Receives every dispatched event; it is set once in the constructor and never replaced.
     */
    private DeviceStateListener listener;

    DeviceEventReceiver(DeviceStateListener listener){
        this.listener = listener;
    }

    /**
     * Only broadcasts sent through LocalBroadcastManager in this process reach this receiver. The
     * custom actions must therefore be published that way and spelled exactly as here, trailing
     * underscore included.
     */
    public void register(Context context){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction("ACTION_DEVICE_CONNECTING_");
        intentFilter.addAction("ACTION_DEVICE_CONNECTED_");
        intentFilter.addAction("ACTION_DEVICE_DISCONNECTED_");
        intentFilter.addAction("ACTION_DEVICE_REMOTE_DISCONNECTED_");
        LocalBroadcastManager.getInstance(context).registerReceiver(this, intentFilter);
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra("EXTRA_DEVICE");
        String action = intent.getAction();
        // An intent with no action is dropped before logging or dispatch.
        if (TextUtils.isEmpty(action)){
            return;
        }

        Logger.i(TAG,"state change:%s; dev:%s.",
                action,device.getAddress());

        switch (action) {
            // ACL connection events are subscribed to and logged but trigger no listener call.
            case BluetoothDevice.ACTION_ACL_CONNECTED:
                break;
            case "ACTION_DEVICE_CONNECTING_":
                listener.onDeviceConnecting(device);
                break;
            case "ACTION_DEVICE_CONNECTED_":
                listener.onDeviceConnected(device);
                break;
            case "ACTION_DEVICE_DISCONNECTED_":
                listener.onDeviceDisconnect(device);
                break;
                // 连接成功后另一个端断开连接
            case "ACTION_DEVICE_REMOTE_DISCONNECTED_":
                // Local and remote disconnects end in the same callback, so the listener cannot
                // tell them apart.
                listener.onDeviceDisconnect(device);
                break;
        }
    }

    /**
     * The constructor is package-private, so code outside this package obtains instances through
     * this factory.
     */
    public static DeviceEventReceiver create(DeviceStateListener listener) {
        return new DeviceEventReceiver(listener);
    }

    public interface DeviceStateListener {
        /**
         * 设备连接中...
         * @param device 设备
         */
        void onDeviceConnecting(BluetoothDevice device);

        /**
         * 设备成功连接
         * @param device 设备
         */
        void onDeviceConnected(BluetoothDevice device);

        /**
         * 设备断开连接
         * @param device 设备
         */
        void onDeviceDisconnect(BluetoothDevice device);
    }
}
