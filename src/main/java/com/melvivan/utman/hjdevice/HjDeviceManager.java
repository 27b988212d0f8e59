/*
 * Client-side entry point to the background device service. connect or connectService starts the
 * service, binds to it and keeps the returned AIDL interface in binder, and a ServiceListener
 * hears when that binding is made or lost. Most queries and commands then forward to binder. While
 * unbound, or when a remote call fails, they fall back to null, false, 0 or a log line, so callers
 * should wait for onServiceConnected before registering callbacks. Firmware updates and the
 * bonded-device list go through OADAndroidService and the Bluetooth adapter.
 */
package com.melvivan.utman.hjdevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.ConnectionServiceInterface;
import com.melvivan.utman.DeviceActionCallback;
import com.melvivan.utman.DeviceStateCallback;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.firmware.OADAndroidService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class HjDeviceManager {
    private static HjDeviceManager instance;
    /**
     * Null until onServiceConnected delivers the interface; every method that uses it checks for
     * null first.
     */
    private ConnectionServiceInterface binder;
    /**
     * Replaced on each connect or connectService call. The connection callbacks dereference it, so
     * it must be set before binding, which both methods do.
     */
    private ServiceListener serviceListener;

    /**
     * Creates the single shared instance on first call and returns that same object afterwards.
     */
    public static HjDeviceManager getInstance() {
        if (instance == null) {
            synchronized (HjDeviceManager.class) {
                if (instance == null) {
                    instance = new HjDeviceManager();
                }
            }
        }

        return instance;
    }

    /**
     * 服务连接回调
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 连接成功
            binder = ConnectionServiceInterface.Stub.asInterface(service);
            // asInterface can return null; in that case binder stays null and the listener is not
            // told of a connection.
            if (binder != null) {
                serviceListener.onServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The listener runs before binder is cleared, so during this callback the manager
            // still holds the old interface.
            serviceListener.onServiceDisconnected();
            if (binder != null) {
                binder = null;
            }
        }
    };

    public void connectService(Context context, Class<? extends BaseDeviceService> serviceClass) {
        // The context itself must implement ServiceListener because it is cast here. A context
        // that does not will throw ClassCastException before the service is started.
        serviceListener = (ServiceListener) context;
        Intent intent = new Intent(context, serviceClass);
        // Binding with flags 0 does not create the service, so startService must run first to have
        // it running for bindService to attach to.
        context.startService(intent);
        context.bindService(intent, connection, 0);
    }

    /**
     * 第一步：链接服务
     * @param context 上下文
     * @param listener 服务连接状态监听
     */
    public void connect(Context context, ServiceListener listener) {
        this.serviceListener = listener;
        Intent intent = new Intent();
        // Targets the service by a class-name string inside the app's package, so that string must
        // match the service class.
        intent.setComponent(new ComponentName(HjApp.getInstance().getPackageName(), "com.melvivan.utman.hjdevice.HJDeviceService"));
        context.startService(intent);
        context.bindService(intent, connection, 0);
    }

    public void disconnect(Context context) {
        if (connection != null && binder != null) {
            context.unbindService(connection);
        }
    }

    public BaseDeviceService.ServiceBinder getDeviceBinder(){
        // Returns the bound object typed as BaseDeviceService.ServiceBinder only when the
        // interface really is one. Otherwise, including while unbound, the result is null.
        if (binder instanceof BaseDeviceService.ServiceBinder){
            return (BaseDeviceService.ServiceBinder) binder;
        }
        return null;
    }

    /**
     * 启动服务并把设备传给服务端
     *
     * @param context 上下文
     * @param device 设备
     */
    public void sendDeviceToService(Context context, BluetoothDevice device) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), "com.melvivan.utman.hjdevice.HJDeviceService"));
        // Delivers the device as the "EXTRA_DEVICE" extra in a start command, which needs no
        // binding. DeviceEventReceiver reads the same key from its broadcasts.
        intent.putExtra("EXTRA_DEVICE", device);
        context.startService(intent);
    }

    public void disconnectAll() {
        if (binder != null) {
            try {
                this.binder.connect();
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }

    public boolean isDeviceConnected(BluetoothDevice device) {
        // False covers a null device, an unbound service and a failed remote call alike. Otherwise
        // the service answers for the device's address.
        if (device != null && binder != null) {
            try {
                return binder.isProfileLoaded(device.getAddress());
            } catch (RemoteException ex) {
                ex.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public void setDeviceType(HJDevice device, int type) {
        // The app-wide type is stored even when the service is unbound; only the forward to the
        // service is skipped.
        HjApp.getInstance().getAppState().setDeviceType(type);
        if (binder != null && device != null) {
            try {
                binder.setDeviceSlot(device, type);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void disconnectDevice(BluetoothDevice device) {
        if (binder != null) {
            String address = null;
            // A null device passes a null address on to the service.
            if (device != null) {
                address = device.getAddress();
                new HashMap<>();
            }

            try {
                binder.selectProfile(address);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 获取当前选中的设备
     *
     * @return 当前设备，无则为 null
     */
    public BluetoothDevice getSelectedBluetoothDevice() {
        if (binder == null) {
            return null;
        }
        try {
            // The service reports the selection as an address string, which the default adapter
            // turns back into a BluetoothDevice. A null address means nothing is selected, and the
            // method returns null.
            String address = this.binder.getCurrentProfile();
            if (address != null) {
                return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * 获取当前选中的设备
     *
     * @return 当前设备，无则为 null
     */
    public HJDevice getSelectedHJDevice() {
        Logger.i("HJDeviceManager",
                "getSelectedHJDevice, binder valid:%s.",
                binder != null);

        if (binder == null) {
            return null;
        }

        try {
            return this.binder.getCurrentDevice();
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }

        return null;
    }

    public int getConnectedDeviceCount() {
        Logger.i("HJDeviceManager",
                "getConnectedDeviceCount, binder valid:%s.",
                binder != null);

        // 0 is also returned while unbound or after a failed remote call, so it cannot be told
        // apart from having no devices.
        if (binder == null) {
            return 0;
        }

        try {
            return this.binder.getDeviceCount();
        } catch (RemoteException ex) {
            ex.printStackTrace();
        }

        return 0;
    }

    /**
     * 获取已配对的手柄设备
     *
     * @return 已配对的手柄设备列表
     */
    public List<BluetoothDevice> getBondedHjDevices() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        List<BluetoothDevice> deviceList = new ArrayList<>();
        // Without a Bluetooth adapter or a bonded set, the result is an empty list, never null.
        if (bluetoothAdapter == null
                || bluetoothAdapter.getBondedDevices() == null) {
            return deviceList;
        }
        Set<BluetoothDevice> devices =
                bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : devices) {
            // 只保留手柄设备
            if (HJDevice.isSupportedDevice(device)) {
                deviceList.add(device);
            }
        }
        return deviceList;
    }

    public void startFirmwareUpdate(Context context, String updateFile,int deviceSlot) {
        // The device to update is whichever one the service reports as selected, so nothing
        // happens while unbound or with no selection. deviceSlot passes through unchanged to
        // OADAndroidService.
        BluetoothDevice currDevice = getInstance().getSelectedBluetoothDevice();
        if (null == currDevice) {
            Logger.e("HJDeviceManager","Selected device is null!");
            return;
        }
        startOadService(context, currDevice, updateFile,deviceSlot);
    }

    private void startOadService(Context context, BluetoothDevice device, String updateFile,int deviceSlot) {
        OADAndroidService.start(context, device.getAddress(), device.getName(), updateFile,deviceSlot);
    }

    /**
     * 注册数据中转回调
     *
     * @param callback 回调
     */
    public void registerActionCallback(DeviceActionCallback callback) {
        // Registration needs a live binder. A call made before onServiceConnected is only logged
        // and nothing retries it, so callers must register again after connecting.
        if (binder != null) {
            try {
                this.binder.addDeviceActionCallback(callback);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        } else {
            Logger.d("HJDeviceManager",
                    "binder is null, cannot register action callback:%s.",
                    callback);
        }
    }

    /**
     * 注销数据中转回调
     *
     * @param callback 回调
     */
    public void unregisterActionCallback(DeviceActionCallback callback) {
        if (binder != null) {
            try {
                this.binder.removeDeviceActionCallback(callback);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        } else {
            Logger.d("HJDeviceManager",
                    "binder is null, cannot unregister action callback:%s.",
                    callback);
        }
    }

    /**
     * 注册设备状态回调
     *
     * @param callback 回调
     */
    public void registerStateCallback(DeviceStateCallback callback) {
        Logger.i("HJDeviceManager", "registerDeviceStateCallback: ");
        // As with action callbacks, a state callback offered while unbound is dropped after the
        // log line.
        if (binder != null) {
            try {
                this.binder.addServiceCallback(callback);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        } else {
            Logger.d("HJDeviceManager",
                    "binder is null, cannot register state callback:%s.",
                    callback);
        }
    }

    /**
     * 注销设备状态回调
     *
     * @param callback 回调
     */
    public void unregisterStateCallback(DeviceStateCallback callback) {
        if (binder != null) {
            try {
                this.binder.removeServiceCallback(callback);
            } catch (RemoteException ex) {
                ex.printStackTrace();
            }
        } else {
            Logger.d("HJDeviceManager",
                    "binder is null, cannot unregister state callback:%s.",
                    callback);
        }
    }

    /**
     * Implemented by callers of connect, and by the context passed to connectService, to learn
     * when the binding is made or lost.
     */
    public interface ServiceListener {
        void onServiceConnected();

        void onServiceDisconnected();
    }
}
