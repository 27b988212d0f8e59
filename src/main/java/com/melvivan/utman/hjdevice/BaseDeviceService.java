/*
 * Keeps one HJDeviceConnection per Bluetooth controller in the connections map and the
 * connectedDevices list, and serves them to bound clients. Devices come in through onStartCommand
 * or an input-profile connected broadcast. Listener events are relayed to every
 * DeviceActionCallback, and connection changes go to every DeviceStateCallback. Both collections
 * are guarded by the binder's monitor, which its synchronized methods and the synchronized(binder)
 * blocks share. A shutdown broadcast from another process makes this one disconnect everything and
 * stop accepting connections.
 */
package com.melvivan.utman.hjdevice;

import android.app.ActivityManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.ConnectionServiceInterface;
import com.melvivan.utman.DeviceActionCallback;
import com.melvivan.utman.DeviceStateCallback;
import com.melvivan.utman.R;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.hjdevice.eventargs.KeyEventArgs;
import com.melvivan.utman.hjdevice.eventargs.MotionEventArgs;
import com.melvivan.utman.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseDeviceService extends Service implements HJDeviceConnection.ConnectionListener {
    private static final String TAG = "a";
    /**
     * Static, so every instance in the process shares it. While false, connected broadcasts start
     * no connections. notifyStartConnect sets it true; a shutdown broadcast carrying another
     * process's name sets it false.
     */
    public static boolean connectionActive = true;

    /**
     * Keyed by BluetoothDevice, whose equality is by address, so a device rebuilt from its address
     * finds the same entry.
     */
    protected Map<BluetoothDevice, HJDeviceConnection> connections;
    protected ArrayList<BluetoothDevice> connectedDevices;
    /**
     * Set to the first device reported connected while nothing is selected, or by selectProfile.
     * It stays set after that device disconnects, and getCurrentDevice then returns null.
     */
    private BluetoothDevice selectedDevice;
    /**
     * Tied to the looper of the thread that creates the service; delayed connection work runs
     * there.
     */
    private final Handler handler = new Handler();

    protected ConnectionReceiver receiver;
    /**
     * Clients of input events. RemoteCallbackList drops a client whose process dies, and
     * beginBroadcast takes a snapshot of the current clients.
     */
    private RemoteCallbackList<DeviceActionCallback> keyCallbacks = new RemoteCallbackList<>();
    private RemoteCallbackList<DeviceStateCallback> connectionCallbacks = new RemoteCallbackList<>();
    /**
     * Matches this pid among the running app processes and returns the process name. Returns null
     * when nothing matches or the lookup throws.
     */
    private static String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        try {
            ActivityManager mActivityManager = (ActivityManager) HjApp.getInstance()
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                    .getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Turns connecting back on here and sends this process's name under the "pid" extra.
     * ConnectionReceiver in a process with a different name then disconnects all its devices.
     */
    public static void notifyStartConnect(Context context) {
        connectionActive = true;
        Logger.i(TAG, "notifyStartConnect: enable zhiwan connect");
        Intent intent = new Intent("com.handjoylib.controller.controllerservice.shutdown");
        intent.putExtra("pid", getCurrentProcessName());
        context.sendBroadcast(intent);
    }
    @Override
    public void onDeviceConnecting2(BluetoothDevice device,int paracount) {
        Logger.i(TAG, "onDeviceConnected:%s", device.getAddress());


    }

    @Override
    public void onDeviceDisconnected(BluetoothDevice device, int paracount) {
        // Same monitor as ServiceBinder's synchronized methods, so a client walking
        // connectedDevices never sees it change mid-loop.
        synchronized (binder) {
            if(connections.containsKey(device)){
                connections.remove(device);
            }
            if(connectedDevices.contains(device)){
                Logger.i(TAG, "onDeviceDisconnected: remove");
                connectedDevices.remove(device);
            }
        }

        // Clients are called after the lock is released, even if the device had no entry.
        broadcastConnectionState(device,false);
    }

    /**
     * Calls onDeviceConnected or onDeviceDisconnected on each state client, passing an empty
     * Intent. beginBroadcast and finishBroadcast must pair. A RemoteException is printed and the
     * remaining clients are still called. Does nothing before onCreate has made connections.
     */
    private void broadcastConnectionState(BluetoothDevice device,boolean isConnected){
        if(connections!=null){
            int N=connectionCallbacks.beginBroadcast();
            Logger.i(TAG, "broadcastConnSt, callback count:%d.",N);
            Intent i=new Intent();
            for(int k=0;k<N;k++){
                DeviceStateCallback call=connectionCallbacks.getBroadcastItem(k);
                try{
                    if(call!=null){
                        Logger.i(TAG, "broadcastConnSt, connected = %b", isConnected);
                        if(isConnected)call.onDeviceConnected(device, i);
                        else call.onDeviceDisconnected(device, i);
               }} catch(RemoteException e){e.printStackTrace();
                }
            }
            connectionCallbacks.finishBroadcast();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built before the receivers are registered, because their callbacks read these
        // collections.
        connections = new HashMap<>();
        connectedDevices = new ArrayList<>();
        Logger.i(TAG, "onCreate called on Base service");
        registerStateReceiver();
        initDeviceEventReceiver();
    }
    protected void registerStateReceiver() {
        receiver = new ConnectionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction("com.handjoylib.controller.controllerservice.shutdown");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(receiver, filter);
    }

    protected DeviceEventReceiver deviceEventReceiver;
    protected void initDeviceEventReceiver() {
        // Only the connected event acts here: it selects the device if none is selected, then
        // tells state clients. Disconnects reach clients through onDeviceDisconnected instead.
        deviceEventReceiver = DeviceEventReceiver.create(new DeviceEventReceiver.DeviceStateListener() {
            @Override
            public void onDeviceConnecting(BluetoothDevice device) {
            }

            @Override
            public void onDeviceConnected(BluetoothDevice device) {
                Logger.i(TAG, "HjDevEvetnReceiver, onDeviceConnected:%s.", device.getAddress());
                if(selectedDevice==null) {
                    selectedDevice = device;
                }
                broadcastConnectionState(device,true);
            }

            @Override
            public void onDeviceDisconnect(BluetoothDevice device) {
            }
        });
        deviceEventReceiver.register(this);
    }

    /**
     * The synchronized event methods lock the service itself, not the binder, so broadcasts from
     * them never overlap on keyCallbacks. A client that throws RemoteException is skipped.
     */
    @Override
    public synchronized void onKeyArgs(HJDevice device, KeyEventArgs args) {
        Logger.i(TAG, device + " onKey: " + args);
        int N = keyCallbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                keyCallbacks.getBroadcastItem(i).onKey(device, args);
            } catch (RemoteException ignored) {}
        }
        keyCallbacks.finishBroadcast();
    }

    @Override
    public synchronized void onMotionArgs(HJDevice device, MotionEventArgs mea) {
        int N = keyCallbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                keyCallbacks.getBroadcastItem(i).onMotion(device, mea);
            } catch (RemoteException ignored) {}
        }
        keyCallbacks.finishBroadcast();
    }

    @Override
    public synchronized void onPointerMoved(HJDevice device, float x, float y) {
        Logger.i(TAG, device + " onAbsPad: (" + x + "," + y + ") ");
        int N = keyCallbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                keyCallbacks.getBroadcastItem(i).onAbsPad(device, x, y);
            } catch (RemoteException ignored) {}
        }
        keyCallbacks.finishBroadcast();
    }

    @Override
    public synchronized void onAxisChanged(HJDevice device, int xi, int yi) {
        int N = keyCallbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                keyCallbacks.getBroadcastItem(i).onMouse(device, xi, yi);
            } catch (RemoteException ignored) {}
        }
        keyCallbacks.finishBroadcast();
    }

    @Override
    public synchronized void onButtonPressed(HJDevice device, int zi) {
        Logger.i(TAG, device + " onMouse: z(" + zi  + ") ");
        int N = keyCallbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                keyCallbacks.getBroadcastItem(i).onMousez(device, zi);
            } catch (RemoteException ignored) {}
        }
        keyCallbacks.finishBroadcast();
    }

    @Override
    public void onTriggerChanged(HJDevice device, int type) {
        int N = keyCallbacks.beginBroadcast();
        for (int i = 0; i < N; i++) {
            try {
                keyCallbacks.getBroadcastItem(i).onPadActionChange(device, type);
            } catch (RemoteException ignored) {}
        }
        keyCallbacks.finishBroadcast();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            BluetoothDevice dev = intent.getParcelableExtra("EXTRA_DEVICE");
            Logger.i(TAG, "onStartCommand, device:%s.", dev != null ? dev.getAddress() : "null");
            if (dev != null && !isDeviceConnected(dev)) {
                connectDevice(dev);
            }
        }
        return START_NOT_STICKY;
    }
    /**
     * True only when a listed device has the same address and also has a map entry.
     */
    private boolean isDeviceConnected(BluetoothDevice dev) {
        synchronized (binder) {
            for (BluetoothDevice bleDev : connectedDevices) {
                if (dev.getAddress().equals(bleDev.getAddress())) {
                    if(connections.containsKey(bleDev)) return true;
                }
            }
            return false;
        }
    }
    /**
     * Devices failing DeviceNameUtils.isK3OrD3Device get a toast and are refused. Other devices
     * are added on the handler: at once, or 1000 ms later when isUnknownName holds. The runnable
     * checks both collections again under the lock, because onStartCommand and the receiver can
     * both queue the same device before either runs.
     */
    private void connectDevice(BluetoothDevice dev) {
        if (!DeviceNameUtils.isK3OrD3Device(dev)){
            ToastUtils.show(this,getString(R.string.conqaty_utman_no_support_device));
            return;
        }
        long delaytime = 0;
        if(DeviceNameUtils.isUnknownName(dev.getName())){
            delaytime=1000;
        }
        Logger.i(TAG,"connectDevice: delaytime:"+delaytime);

        handler.postDelayed(new Runnable(){
            public void run() {
                synchronized (binder) {
                    if(!connections.containsKey(dev)) {
                        // This entry is what isDeviceConnected, findConnection and the binder
                        // queries look up.
                        connections.put(dev, new HJDeviceConnection(BaseDeviceService.this, dev));
                        Logger.i(TAG,"connectDevice:startConnect");
                    }
                    if(!connectedDevices.contains(dev)) {
                        connectedDevices.add(dev);
                    }
                }
            }
        }, delaytime);
    }


    @Override
    public void onDestroy() {
        // Receivers go first so that no broadcast lands during teardown. Pending delayed connects
        // are then dropped, and binder.connect() disconnects and clears every device.
        unregisterReceiver(receiver);
        if (deviceEventReceiver != null) deviceEventReceiver.unregister(this);
        handler.removeCallbacksAndMessages(null);
        binder.connect();
        super.onDestroy();
        Logger.v(TAG, "onDestroy called on Base service");
    }

    private class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context,  Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) return;
            switch (action) {
                case "android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED": {
                    // 2 is BluetoothProfile.STATE_CONNECTED. A missing extra reads as 0 and never
                    // connects.
                    int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);
                    BluetoothDevice device
                            = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Logger.i(TAG, "device state change, state:%d; dev:%s; conn active:%s.",
                            state, device.getAddress(), connectionActive);

                    if(state==2) {
                        // Connects only if the device has no entry yet and connecting is enabled
                        // in this process.
                        if(connections.get(device)==null) {
                            if (connectionActive) {
                                connectDevice(device);
                            }else {
                                Logger.w(TAG, "onReceive: connection not activate");
                            }
                        }
                    }
                    break;
                }
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int adaState=intent.getIntExtra(
                            BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                    // A missing extra counts as off, and off disconnects and clears every device.
                    if (adaState == BluetoothAdapter.STATE_OFF) {
                        binder.connect();
                    }
                    break;
                case "com.handjoylib.controller.controllerservice.shutdown":
                    String receivePid = intent.getStringExtra("pid");
                    String curPid = getCurrentProcessName();
                    Logger.e(TAG,"onreceive:--receive pid:"+receivePid+"   --curPid:"+curPid);
                    // TextUtils.equals is null-safe. A broadcast from this same process is
                    // ignored, and so is one where both names are null.
                    if (!TextUtils.equals(receivePid, curPid)) {
                        binder.connect();
                        Logger.i(TAG, "onReceive: disconnectFromAllDevices");
                        connectionActive = false;
                    }
                    break;
            }
        }
    }

    /**
     * These two methods are final. Subclasses react to binding through the onRebound and onUnbound
     * hooks instead.
     */
    @Override
    public final void onRebind(Intent intent) {
        bound = true;
        onRebound();
    }

    @Override
    public final boolean onUnbind(Intent intent) {
        bound = false;
        onUnbound();
        return true;   // ensures onRebind() is called when a client re-binds.
    }

    // override these if you want something to happen as clients bind & unbind:
    protected void onRebound() {
    }

    protected void onUnbound() {
    }

    // Interface for clients that bind
    protected boolean bound = false;
    /**
     * A field initializer, so the binder exists before onCreate and can act as the lock from the
     * first callback. onBind hands every client this same instance.
     */
    private final ServiceBinder binder = new ServiceBinder();

    @Override public IBinder onBind(Intent intent){return binder;}

    public class ServiceBinder extends ConnectionServiceInterface.Stub {
        /**
         * Returns the connection of the first listed device with a matching address, or null.
         */
        public synchronized HJDeviceConnection findConnection(HJDevice device) {
            for (BluetoothDevice d : connectedDevices) {
                if (d.getAddress().equals(device.getAddress())) {
                    return connections.get(d);
                }
            }
            return null;
        }


        // Disconnects and releases every connected device.
        @Override
        public synchronized void connect() {
            Logger.i(TAG, "disconnectFromAllDevices count = "+connectedDevices.size());
            // Each connection is disconnected before both collections are cleared, so the devices
            // can be connected again. An empty list leaves the map untouched.
            if(connectedDevices.size()>0){
                for(int i=0;i<connectedDevices.size();i++){
                    HJDeviceConnection connection=connections.get(connectedDevices.get(i));
                    if(connection!=null){
                        Logger.i(TAG, "disconnectFromAllDevices: disconnect \"" + connection.getDevice().getName()+"\"");
                        connection.disconnect();
                    }
                }
                connectedDevices.clear();
                Logger.i(TAG, "disconnectFromAllDevices: release");
                connections.clear();
            }
        }

        @Override
        public synchronized int getDeviceCount() {
            Logger.i(TAG, "getConnectedDeviceCount: " + connectedDevices.size());
            return connectedDevices.size();
        }

        @Override
        public synchronized boolean isProfileLoaded(String address) {
            for(BluetoothDevice d : connectedDevices){
                if(d.getAddress().equals(address)){
                    HJDeviceConnection c=connections.get(d);
                    if(c!=null) return c.isConnected();
                }
            }
            return false;
        }

        @Override
        public synchronized boolean isProfileActive(String address) {
            for (BluetoothDevice d : connectedDevices) {
                if(d.getAddress().equals(address)){
                    HJDeviceConnection c=connections.get(d);
                    if(c!=null) return true;
                }
            }
            return false;
        }

        @Override
        public synchronized void selectProfile(String address) {
            if(address==null){
                selectedDevice=null;
                return;
            }
            for(BluetoothDevice d : connectedDevices){
                if(d.getAddress().equals(address)){
                    selectedDevice=d;
                    return;
                }
            }
        }

        @Override
        public String getCurrentProfile() {

            return selectedDevice!=null?selectedDevice.getAddress():null;
        }

        @Override
        public synchronized HJDevice getCurrentDevice() {
            // HashMap accepts a null key, so with nothing selected this returns null instead of
            // throwing.
            HJDeviceConnection hjDevice = connections.get(selectedDevice);
            Logger.i(TAG, "getSelectedDevice, dev:%s; hjDev:%s.",
                    selectedDevice == null ? "no dev" : selectedDevice.getAddress(),
                    hjDevice == null ? "no connection" : hjDevice.getDevice());
            Logger.i(TAG, "getSelectedDevice: device count:" + connectedDevices.size());
            if(hjDevice == null) return null;
            return hjDevice.getDevice();
        }

        @Override
        public synchronized void setDeviceSlot(HJDevice device,int slot) {
            // getRemoteDevice builds a device that equals the map key because equality is by
            // address. An unknown device changes nothing.
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice dev = adapter.getRemoteDevice(device.getAddress());
            HJDeviceConnection hjDevice = connections.get(dev);

            if(hjDevice!=null) {
                Logger.i(TAG, "setConnectType:%d.",slot);
                hjDevice.setMode(slot);
            }

        }

        @Override
        public synchronized int registerDevice(HJDevice device) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice dev = adapter.getRemoteDevice(device.getAddress());
            HJDeviceConnection hjDevice = connections.get(dev);
            if (hjDevice!=null) {

                int mode = hjDevice.getMode();
                return mode;
            }else {
                return 1;
            }
        }


        @Override
        public void addDeviceActionCallback(DeviceActionCallback requestCallback){
            if(requestCallback!=null) keyCallbacks.register(requestCallback);
        }

        @Override
        public void removeDeviceActionCallback(DeviceActionCallback requestCallback){
            if(requestCallback!=null) keyCallbacks.unregister(requestCallback);
        }

        @Override
        public void addServiceCallback(DeviceStateCallback requestCallback){
            if(requestCallback!=null) connectionCallbacks.register(requestCallback);
        }

        @Override
        public void removeServiceCallback(DeviceStateCallback requestCallback){
            if(requestCallback!=null) connectionCallbacks.unregister(requestCallback);
        }

    }
}
