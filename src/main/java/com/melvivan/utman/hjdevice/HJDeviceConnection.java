/*
 * Manages one BLE connection to a device: it opens GATT, reacts to connection, discovery and data
 * callbacks, and reports state to the owning context through local broadcasts and a
 * ConnectionListener. After services are discovered, a strategy object is chosen from the device
 * type and whether service FF00 exists, and most GATT callbacks are passed on to it, after an
 * optional external callback and the OAD transport listener. Reads and writes go through a single
 * FIFO queue: only the head request is in flight, and every completion callback posts
 * processQueue, which removes the finished head and starts the next one. The strategy reports
 * input back through the onKeyEvent, onStickMotion and related methods, which become listener
 * calls.
 */
package com.melvivan.utman.hjdevice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.melvivan.base.utils.ByteArrayUtils;
import com.melvivan.base.utils.Logger;
import com.melvivan.utman.app.HjApp;
import com.melvivan.utman.firmware.FirmwareUpdateDialog.OadTransportListener;
import com.melvivan.utman.hjdevice.eventargs.KeyEventArgs;
import com.melvivan.utman.hjdevice.eventargs.KeyEventArgsBuilder;
import com.melvivan.utman.hjdevice.eventargs.MotionEventArgs;
import com.melvivan.utman.hjdevice.eventargs.MotionEventArgsBuilder;
import com.melvivan.utman.hjdevice.oad.Chip559OadImpl;
import com.melvivan.utman.hjdevice.packet.PacketBuffer;
import com.melvivan.utman.hjdevice.packet.v1.CommandPacket;
import com.melvivan.utman.hjdevice.packet.v1.PacketBase;
import com.melvivan.utman.hjdevice.packet.v1.PacketParser;
import com.melvivan.utman.hjdevice.packet.v1.PacketState;
import com.melvivan.utman.hjdevice.strategy.FullInitStrategy;
import com.melvivan.utman.hjdevice.strategy.GenericStrategy;
import com.melvivan.utman.hjdevice.strategy.HSProStrategy;
import com.melvivan.utman.hjdevice.strategy.HYpadStrategy;
import com.melvivan.utman.hjdevice.strategy.InitPacketStrategy;
import com.melvivan.utman.hjdevice.strategy.NProStrategy;
import com.melvivan.utman.hjdevice.strategy.TmaxStrategy;
import com.melvivan.utman.hjdevice.strategy.V2D3AltStrategy;
import com.melvivan.utman.hjdevice.strategy.V2D3Strategy;
import com.melvivan.utman.hjdevice.strategy.XMaxV2Strategy;
import com.melvivan.utman.hjdevice.strategy.ZhiwanStrategy;
import com.melvivan.utman.util.ToastUtils;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Acts as its own BluetoothGattCallback, so every GATT event for the connection opened in
 * connectGatt arrives here first.
 */
public class HJDeviceConnection extends BluetoothGattCallback {
    /**
     * Stays null until onServicesDiscovered succeeds, so setMode, requestConnParams, onGattReady
     * and the data callbacks depend on discovery having finished.
     */
    private NProStrategy strategy;
    /**
     * Optional extra callback, called before the strategy for most events so another component can
     * watch the same traffic.
     */
    private BluetoothGattCallback gattCallback;
    private final BluetoothDevice bluetoothDevice;
    /**
     * The head is the request in flight; it stays in the queue until processQueue removes it after
     * its completion callback.
     */
    private final Queue<GattRequest> requestQueue;
    // 阻塞请求个数
    private int blockCount = 0;

    private final Context context;
    private HJDevice device;
    /**
     * Takes the opcode of the request being sent, through sendNextRequest; while it is nonzero,
     * processQueue starts no new request, so whatever resets it to 0 unblocks the queue.
     */
    public void setBlockCount(int blockCount) {
        this.blockCount = blockCount;
    }

    private BluetoothGattCharacteristic infoCharacteristic;
    private BluetoothGattCharacteristic nameCharacteristic;
    private BluetoothGattCharacteristic statusCharacteristic;
    private BluetoothGattCharacteristic batteryCharacteristic;
 
    /**
     * Replaced by every connectGatt call, including automatic retries.
     */
    public BluetoothGatt bluetoothGatt;
    /**
     * Made with new Handler() in the constructor, so it runs on the looper of the thread that
     * built this object, and all the delayed steps here are posted to it.
     */
    private final Handler mainHandler;
    private final Handler backgroundHandler;
    private final HidProfileManager bondManager;
    private String deviceName;
    /**
     * Set to true by connect() before bonding or profile connection finishes, and set to false on
     * any disconnect path.
     */
    private boolean connected = false;
    private int infoPrimary = -1;
    private int infoSecondary = -1;
    private int statusPrimary = -1;
    private int statusSecondary = -1;
    private int sensitivityX = -1;
    private int sensitivityY = -1;
    private int sensitivityZ = -1;
    private int batteryLevel;

    /**
     * Set only after execute has started the head request; processQueue checks it to decide
     * whether the head is finished and can be removed.
     */
    private boolean requestInFlight = false;
    /**
     * While true, processQueue neither removes nor sends, so the queue keeps its state until it is
     * false again.
     */
    private boolean paused = false;
    /**
     * One shared Runnable, so each scheduleQueue post runs processQueue once on the main handler.
     */
    private Runnable queueProcessor = new Runnable() {
        @Override
        public void run() {
            processQueue();
        }
    };
    private PacketBuffer readQueue = new PacketBuffer(1000);
    private PacketBuffer writeQueue = new PacketBuffer(1000);
    private PacketParser packetBuffer = new PacketParser();
    private PacketBase packetProtocol;

    private OadTransportListener updateListener;
    /**
     * Set from setMode, or from the first byte of any completed FFF6 write, so the last of the two
     * wins.
     */
    private int mode;
    /**
     * Taken from the Context in the constructor; the Context must implement ConnectionListener.
     */
    private ConnectionListener listener;

    public NProStrategy getStrategy() {
        return strategy;
    }

    public boolean isConnected() {
        return connected;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Stores the three values in this connection and in the HJDevice object, so later readers see
     * the same calibration.
     */
    public void setCalibration(int x, int y, int z) {
        sensitivityX = x;
        sensitivityY = y;
        sensitivityZ = z;
        device.setParam1(x);
        device.setParam2(y);
        device.setParam3(z);
    }

    /**
     * Paths that fail and succeed both forward to gattCallback first; on failure the connection is
     * torn down and, for some status codes, retried.
     */
    @Override
    public final void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
        if (gattCallback != null)
            gattCallback.onConnectionStateChange(gatt, status, newState);
        if (status != BluetoothGatt.GATT_SUCCESS){
            Logger.info("HJDeviceConnection", "onConnectionStateChange, status:0x%x; addr:%s; listener:%s.", status, gatt.getDevice().getAddress(), updateListener);
            if (updateListener != null)
                updateListener.onDisconnected(gatt.getDevice().getAddress(), status);
            // Status 19 is handled apart: the bond is removed, and the GATT is closed only after
            // one second, following a forced cache refresh.
            if (status == 19) {
                removeBond();
                connected = false;
                if (this.listener != null)
                    this.listener.onDeviceDisconnected(bluetoothDevice, newState);
                mainHandler.postDelayed(() -> handleRemoteDisconnect(gatt, newState), 1000);
            }else {
                // Any other failure status closes the GATT at once, so this BluetoothGatt object
                // can't be reused after this point.
                broadcastEvent("ACTION_DEVICE_DISCONNECTED_", newState);
                connected = false;
                if (this.listener != null)
                    this.listener.onDeviceDisconnected(bluetoothDevice, newState);
                gatt.close();
            }
            // These two codes reach here after the else branch has already closed the GATT, so
            // retryConnect opens a new one 500 ms later.
            if (status == 0x22 || status == 0x28) {
                mainHandler.postDelayed(() -> retryConnect(status), 500);
            }
            return;
        }
       Logger.info("HJDeviceConnection", "onConnectionStateChange, new state:%d; status:%d.", newState, status);
        // Only connected and disconnected are handled; any other state on a success status does
        // nothing beyond the log and forwarding.
        switch (newState) {
            case BluetoothProfile.STATE_CONNECTED:
                if (updateListener != null)
                    updateListener.onCommandAck(gatt.getDevice().getAddress(), status);
                // 0.清除读写操作队列
                synchronized (this) {
                    // Locked on the same monitor as enqueue and processQueue, so requests left
                    // from an earlier session are dropped without a race.
                    requestQueue.clear();
                }
                // 1.发出设备连接状态广播
                broadcastEvent("ACTION_DEVICE_CONNECTING_", newState);
                // 2.发出设备连接状态回调
                if (this.listener== null){
                    Logger.error("HJDeviceConnection","Listener is null");
                }else {
                    this.listener.onDeviceConnecting2(bluetoothDevice, newState);
                }
                // 3.发现服务
                if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE){
                    // An unbonded device waits 1500 ms and then 400 ms more in
                    // scheduleServiceDiscovery, 1900 ms in all, before discovery; a bonded one
                    // waits 1000 ms.
                    mainHandler.postDelayed(() -> scheduleServiceDiscovery(), 1500);
                }else {
                    mainHandler.postDelayed(() -> discoverServices(), 1000);
                }
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                if (updateListener != null)
                    updateListener.onDisconnected(gatt.getDevice().getAddress(), status);
                connected = false;
                this.listener.onDeviceDisconnected(bluetoothDevice, newState);
                broadcastEvent("ACTION_DEVICE_DISCONNECTED_", newState);
                gatt.close();
                break;
        }
    }

    /**
     * Runs one second after a status-19 failure; refresh is forced, whatever the bond state,
     * before the GATT is closed and the remote-disconnect broadcast is sent.
     */
    private void handleRemoteDisconnect(final BluetoothGatt gatt, final int newState) {
        refreshCache(gatt, true);
        gatt.close();
        broadcastEvent("ACTION_DEVICE_REMOTE_DISCONNECTED_", newState);
    }
    /**
     * Shows a toast only when firmware debug is on, then reconnects through connectGatt, which
     * also builds a new HJDevice, so per-device state held there starts over.
     */
    private void retryConnect(int status){
        if(HjApp.getInstance().isFirmwareDebug()){
            ToastUtils.show(context, "错误码：" + status + "；重新连接设备中");
        }
        Logger.error("HJDeviceConnection", "gatt自动重连中，错误码：%d", status);
        connectGatt(bluetoothDevice);
    }

    /**
     * Adds a second delay on top of the one already posted by onConnectionStateChange.
     */
    private void scheduleServiceDiscovery() {
        mainHandler.postDelayed(() -> discoverServices(), 400);
    }

    /**
     * The discoverServices call sits inside the log arguments; it starts discovery on the current
     * bluetoothGatt and logs whether it started, with the thread id.
     */
    private void discoverServices() {
        Logger.info("HJDeviceConnection", "discover services, started:%b(%s)(%d).", bluetoothGatt.discoverServices(), bluetoothGatt, Thread.currentThread().getId());
    }

    // Picks the device strategy by device type; noFF00 selects the v2 variant
    private void selectStrategy(boolean noFF00){
        // Types 4, 8, 6 and 3 pick between two strategies on noFF00; types 7 and 5 ignore it, and
        // unknown types get the base NProStrategy.
        if (device.getDeviceType() == 4) {
            if (noFF00) {
                Logger.info("HJDeviceConnection", "tmax v2 strategy");
                strategy = new InitPacketStrategy(this);
            }else {
                Logger.info("HJDeviceConnection", "tmax strategy");
                strategy = new TmaxStrategy(this);
            }
        }
        else if (device.getDeviceType() == 7) {
            // Every type-7 device is given firmware version 2.3 here, whatever it reports.
            device.setFirmwareVersion(new DeviceVersionBean(2, 3));
            strategy = new HSProStrategy(this);
        }
        else if(device.getDeviceType() == 5) {
            strategy = new HYpadStrategy(this);
            // This is the only place packetProtocol is assigned, so getPacketProtocol returns null
            // for every other device type.
            packetProtocol = new PacketState();
        }
        else if(device.getDeviceType() == 8) {
            if (noFF00) {
                Logger.info("HJDeviceConnection", "xmax v2 strategy");
                strategy = new XMaxV2Strategy(this);
            }else {
                Logger.info("HJDeviceConnection", "xmax strategy");
                strategy = new FullInitStrategy(this);
            }
        }
        else if (device.getDeviceType() == 6) {
            if (noFF00) {
                Logger.info("HJDeviceConnection", "king v2 strategy");
                strategy = new V2D3AltStrategy(this);
            }else {
                Logger.info("HJDeviceConnection", "king strategy");
                strategy = new ZhiwanStrategy(this);
            }
        }
        else if (device.getDeviceType() == 3) {
            if (noFF00) {
                Logger.info("HJDeviceConnection", "kmax v2 strategy");
                strategy = new V2D3Strategy(this);
            }else {
                Logger.info("HJDeviceConnection", "kmax strategy");
                strategy = new GenericStrategy(this);
            }
        }
        else{
            strategy = new NProStrategy(this);
        }
    }

    /**
     * Disconnects the profile first, then calls BluetoothDevice.removeBond through reflection, as
     * it isn't in the public API; any reflection failure is only logged.
     */
    private void removeBond() {
        unpairIfBonded();
        try {
            // Passing a null Class array asks for the overload with no parameters.
            Method m = bluetoothDevice.getClass()
                    .getMethod("removeBond", (Class[]) null);
            m.setAccessible(true);
            m.invoke(bluetoothDevice, (Object[]) null);
        } catch (Exception e) {
            Logger.error("HJDeviceConnection", e.getMessage());
        }
    }

    /**
     * Does nothing unless bondManager reports the device connected; the bond is left as it is.
     */
    public void unpairIfBonded() {
        if (bondManager.isDeviceConnected(bluetoothDevice))
            bondManager.disconnectDevice(bluetoothDevice);
    }

    /**
     * Local broadcasts stay inside this app's process.
     */
    public void broadcastTouchMapRead(int no, byte[] params) {
        Intent intent = new Intent("ACTION_TOUCH_MAP_READ_");
        intent.putExtra("EXTRA_NO_", no);
        intent.putExtra("EXTRA_PARAMS_", params);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * EXTRA_DATA carries the new connection state from the callback, not the status code.
     */
    public void broadcastEvent(final String event, final int newState) {
        final Intent intent = new Intent(event);
        intent.putExtra("EXTRA_DATA", newState);
        intent.putExtra("EXTRA_DEVICE", bluetoothDevice);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void broadcastFirmwareInfo(String info) {
        final Intent intent = new Intent("ACTION_DEVICE_FIRMWAREINFO_");
        intent.putExtra("ACTION_DEVICE_FIRMWAREINFO_VERSION", info);
        intent.putExtra("EXTRA_DEVICE", bluetoothDevice);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Posted 50 ms after connect(); strategy must already be set by service discovery when it
     * runs.
     */
    private void onGattReady() {
        strategy.enableSpeedReaderNotify(bluetoothGatt);
    }

    /**
     * Marks the connection up and broadcasts at once, then starts bonding for an unbonded device
     * and, 1.5 s later, the profile connection.
     */
    public void connect() {
        final BluetoothDevice bluetoothDevice = this.bluetoothDevice;
        mainHandler.postDelayed(() -> onGattReady(), 50);
        connected = true;
        broadcastConnected();
        if (bluetoothDevice.getBondState() == BluetoothDevice.BOND_NONE){
            bluetoothDevice.createBond();
        }
        // The profile check is made now, not when the delayed task runs, so a profile that
        // connects within the 1.5 s still gets connectDevice called.
        if(!bondManager.isDeviceConnected(bluetoothDevice)) {
            mainHandler.postDelayed(() -> connectHidProfile(), 1500);
        }
    }

    private void connectHidProfile() {
        Logger.info("HJDeviceConnection","Connect HID Profile");
        bondManager.connectDevice(bluetoothDevice);
    }

    public void broadcastConnected() {
        final Intent intent = new Intent("ACTION_DEVICE_CONNECTED_");
        intent.putExtra("EXTRA_DEVICE", bluetoothDevice);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Construction starts the GATT connection at once, so callbacks can arrive as soon as this
     * returns.
     */
    public HJDeviceConnection(final Context context, final BluetoothDevice bluetoothDevice) {
        this.context = context;
        // Both handlers use the calling thread's looper, so the constructor must run on a thread
        // that has one, normally the main thread.
        this.mainHandler = new Handler();
        this.backgroundHandler = new Handler();
        this.bluetoothDevice= bluetoothDevice;
        this.requestQueue = new LinkedList<>();
        deviceName = bluetoothDevice.getName();
        this.bondManager = HidProfileManager.getInstance();
            // Throws ClassCastException if the Context does not implement ConnectionListener.
            this.listener = (ConnectionListener)context;
            this.connectGatt(this.bluetoothDevice);
    }

    /**
     * EXTRA_DEVICE_ADDRESS is put twice; the second put replaces the device type, so receivers get
     * the address.
     */
    public void broadcastKeymapSet(int address) {
        final Intent intent = new Intent("ACTION_CJZC_KEYMAP_SET_");
        intent.putExtra("EXTRA_DEVICE_ADDRESS", device.getDeviceType());
        intent.putExtra("EXTRA_CJZC_KEYMAP_NO", address);
        intent.putExtra("EXTRA_DEVICE_ADDRESS", device.getAddress());
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public void broadcastKeymapRequest(int no, final int id, final int k1,final int k2, final int k3, final int k4, final int k5,final int k6){
        Logger.info("HJDeviceConnection","keymap:%d,%d,%d,%d,%d,%d,%d,%d",no, id, k1,k2,k3,k4,k5,k6);
        final Intent intent = new Intent("ACTION_CJZC_KEYMAP_REQUEST_");
        intent.putExtra("EXTRA_DEVICE_ADDRESS", device.getDeviceType());
        // This put replaces the device type stored just above, so EXTRA_DEVICE_ADDRESS carries the
        // address.
        intent.putExtra("EXTRA_DEVICE_ADDRESS", device.getAddress());
        intent.putExtra("EXTRA_CJZC_KEYMAP_NO", no);
        intent.putExtra("EXTRA_CJZC_KEYMAP_KEY1", id);
        intent.putExtra("EXTRA_CJZC_KEYMAP_KEY2", k1);
        intent.putExtra("EXTRA_CJZC_KEYMAP_KEY3", k2);
        intent.putExtra("EXTRA_CJZC_KEYMAP_KEY4", k3);
        intent.putExtra("EXTRA_CJZC_KEYMAP_KEY5", k4);
        intent.putExtra("EXTRA_CJZC_KEYMAP_KEY6", k5);
        intent.putExtra("EXTRA_CJZC_KEYMAP_KEY7", k6);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    /**
     * A failed discovery returns before a strategy is chosen, so strategy stays null until a later
     * discovery succeeds.
     */
    @Override
    public final void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
        Logger.info("HJDeviceConnection", "onServicesDiscovered: status:" + status);
        if (status != BluetoothGatt.GATT_SUCCESS) {
            Logger.warn("HJDeviceConnection", "service discovery error:%d. ",status );
            return;
        }
        // The battery characteristic is cached only if the standard battery service is present;
        // otherwise the battery branches never match.
        final BluetoothGattService batteryService = gatt.getService(BleUuids.BATTERY_SERVICE_UUID);
        if (batteryService != null)
            batteryCharacteristic = batteryService.getCharacteristic(BleUuids.BATTERY_LEVEL_UUID);

        // True is passed when service FF00 is absent, which selects the v2 strategy for the types
        // that have one.
        selectStrategy(gatt.getService(BleUuids.SERVICE_FF00_UUID) == null);
        Logger.info("HJDeviceConnection", "jdoe, onServiceDiscovered, uuid:%s; service:%s.", Chip559OadImpl.SERVICE_UUID, gatt.getService(Chip559OadImpl.SERVICE_UUID));
        strategy.onServicesDiscovered(gatt, status);
    }

    /**
     * The packet opcode is passed as the request's controlType, so a packet with a nonzero opcode
     * holds the queue until blockCount is reset.
     */
    public void writePacket(final BluetoothGattCharacteristic chara, final CommandPacket packet, final int writeType) {
        enqueueTypedCharacteristicRequest(RequestType.WRITE_CHARACTERISTIC, chara, packet.toBytes(), writeType, packet.getOpcode());
    }

    public void writeCharacteristic(final BluetoothGattCharacteristic chara, final byte[] raw, final int writeType) {
        enqueueCharacteristicRequest(RequestType.WRITE_CHARACTERISTIC, chara, raw, writeType);
    }

    public void readCharacteristic(final BluetoothGattCharacteristic chara, final byte[] data) {
        enqueueCharacteristicRequest(RequestType.READ_CHARACTERISTIC, chara, data, 0);
    }

    /**
     * A battery notification is broadcast as a UINT8 at offset 0, in the range 0 to 255, but the
     * batteryLevel field is not updated here; then the update listener, gattCallback and strategy
     * see the value in that order.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        Logger.info("HJDeviceConnection", "onCharacteristicChanged:<%s>", ByteArrayUtils.toArrayString(characteristic.getValue(), true));
        super.onCharacteristicChanged(gatt,characteristic);
        // 如果是电量数据
        if (characteristic.equals(batteryCharacteristic)) {

            final int batteryLevel = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0);
            final Intent intent = new Intent("BATTERY_LEVEL_NOTIFICATION_");
            intent.putExtra("EXTRA_DEVICE", bluetoothDevice);
            intent.putExtra("EXTRA_DATA", batteryLevel);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }

        if (updateListener != null)
            updateListener.onDataReceived(characteristic.getUuid().toString(), characteristic.getValue(), 0);

        if (gattCallback != null)
            gattCallback.onCharacteristicChanged(gatt, characteristic);
        strategy.onCharacteristicChanged(gatt, characteristic);
    }
    public void scheduleQueue() {
        mainHandler.postDelayed(queueProcessor, 50);
    }

    /**
     * At most one of the local parsers runs, chosen by which cached characteristic matched; the
     * strategy then sees every read, and scheduleQueue advances the queue.
     */
    @Override
    public final void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, final int status) {
        Logger.info("HJDeviceConnection", "onCharacteristicRead: " + characteristic.getUuid() + " value:" + toHexString(characteristic.getValue()) + " status:" + status);
        super.onCharacteristicRead(gatt,characteristic,status);
        if (gattCallback != null)
            gattCallback.onCharacteristicRead(gatt, characteristic, status);
        
        // Name and status are null-checked before equals; the info branch has no null check of its
        // own.
        if (nameCharacteristic != null && characteristic.equals(nameCharacteristic))
            readDeviceName();
        else if (characteristic.equals(infoCharacteristic))
            readInfoCharacteristic();
        else if (statusCharacteristic != null && characteristic.equals(statusCharacteristic))
            readStatusCharacteristic();
        else if (batteryCharacteristic != null && characteristic.equals(batteryCharacteristic))
            readBatteryLevel();
        strategy.onCharacteristicRead(gatt, characteristic, status);
        // Needed because a read request stays at the queue head until this posted processQueue
        // removes it.
        scheduleQueue();
    }

    /**
     * Every write completion, success or failure, is passed to gattCallback, the update listener
     * and the strategy, and then advances the queue.
     */
    @Override
    public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if(status == BluetoothGatt.GATT_SUCCESS)
            Logger.info("HJDeviceConnection", "onCharacteristicWrite: " + characteristic.getUuid()+ " value:" + ByteArrayUtils.toArrayString(characteristic.getValue(), true) + " status:" + status);
        else
            Logger.error("HJDeviceConnection", "onCharacteristicWrite: " + characteristic.getUuid()+ " value:" + ByteArrayUtils.toArrayString(characteristic.getValue(), true) + " status:" + status);
        // For FFF6 the first written byte becomes mode, as a signed byte, so 0x81 is stored as
        // -127 and an empty value as 0.
        if(characteristic.getUuid().compareTo(BleUuids.CHAR_FFF6_UUID) == 0){
            byte[] v = characteristic.getValue();
            mode = (v.length > 0) ? v[0] : 0;
        }
        if (gattCallback != null)
            gattCallback.onCharacteristicWrite(gatt,characteristic,status);
        // onGattError is called for every write, with the status, including GATT_SUCCESS.
        if (updateListener != null)
            updateListener.onGattError(characteristic, status);
        strategy.onCharacteristicWrite(gatt, characteristic, status);
        scheduleQueue();
    }

    /**
     * Descriptor completions advance the queue too, which is what moves past the notification
     * writes queued by setNotification.
     */
    @Override
    public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt,descriptor,status);
        if (gattCallback != null)
            gattCallback.onDescriptorWrite(gatt,descriptor,status);
        scheduleQueue();
    }

    @Override
    public final void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt,descriptor,status);
        if (gattCallback != null)
            gattCallback.onDescriptorRead(gatt,descriptor,status);
        scheduleQueue();
    }

    /**
     * Builds a new HJDevice and opens GATT with autoConnect false, so a device out of range fails
     * instead of waiting.
     */
    private void connectGatt(BluetoothDevice device) {
        this.device = new HJDevice(device, this);
        this.bluetoothGatt = device.connectGatt(this.context, false, this);
    }
    public BluetoothGatt getGatt() {
        return bluetoothGatt;
    }

    public void setUpdateListener(OadTransportListener updateListener) {
        this.updateListener = updateListener;
    }

    public void setGattCallback(BluetoothGattCallback callback) {
        this.gattCallback = callback;
    }

    /**
     * Only asks the stack to disconnect; the teardown and close happen later in
     * onConnectionStateChange.
     */
    public final void disconnect() {
        if (bluetoothGatt != null)
            bluetoothGatt.disconnect();
    }

    /**
     * Calls the BluetoothGatt refresh method through reflection, as it isn't in the public API,
     * when forced or when the device has no bond; exceptions are only logged.
     */
    protected void refreshCache(final BluetoothGatt gatt, boolean force) {
        if (force || gatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                final Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    final boolean success = (boolean) refresh.invoke(gatt);
                    Logger.info("HJDeviceConnection", "refresh device cache:%b.", success);
                }
            } catch (Exception e) {
                Logger.info("HJDeviceConnection", "An exception occurred while refreshing device", e);
            }
        }
    }

    /**
     * Reads the cached local value, which changes only when a queued descriptor write executes;
     * ENABLE_NOTIFICATION_VALUE starts with 0x01.
     */
    private boolean isNotificationEnabled(final BluetoothGattDescriptor descriptor) {
        final byte[] value = descriptor.getValue();
        return value != null && value[0] == 0x01;
    }

    /**
     * Reads the cached characteristic value as an unsigned byte at offset 0, updated only from
     * onCharacteristicRead.
     */
    private final void readBatteryLevel() {
        if(batteryCharacteristic != null)
            batteryLevel = batteryCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0);
    }

    /**
     * A write is queued only when the cached state differs, but that state changes only when the
     * write runs, so two quick enable calls can both queue a write.
     */
    public final void setNotification(final BluetoothGattCharacteristic characteristic, final boolean enabled) {
        if(characteristic != null){
            final BluetoothGattDescriptor d = characteristic.getDescriptor(BleUuids.CUSTOM_UUID_1);
            if(enabled) {
                if(!isNotificationEnabled(d)){
                    byte[] temp = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
                    enqueueDescriptorWrite(RequestType.WRITE_DESCRIPTOR, d, temp);
                }
            }
            else {
                if(isNotificationEnabled(d)){
                    byte[] temp = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
                    enqueueDescriptorWrite(RequestType.WRITE_DESCRIPTOR, d, temp);
                }
            }
        }
    }

    /**
     * With no strategy yet, the request is treated as a reason to disconnect instead of being
     * queued.
     */
    public void setMode(int mode) {
        if(strategy == null){
            disconnect();
            return;
        }
        // mode is stored before the device answers; a later FFF6 write completion may overwrite
        // it.
        strategy.requestConnectType(mode);
        this.mode = mode;
    }

    public int getMode(){
        return mode;
    }

    public void requestConnParams() {
        strategy.requestConnParams();
    }

    /**
     * Returns and caches the name as a string from offset 0, or returns null, without touching
     * deviceName, when there is no name characteristic.
     */
    final String readDeviceName() {
        if (nameCharacteristic != null)
            return deviceName = nameCharacteristic.getStringValue(0);
        return null;
    }

    /**
     * Needs at least three bytes: a little-endian UINT16 at 0 and a UINT8 at 2, so 34 12 05 gives
     * infoPrimary 4660 and infoSecondary 5.
     */
    private final void readInfoCharacteristic() {
        if (infoCharacteristic != null) {
            infoPrimary = infoCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
            infoSecondary = infoCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 2);
        }
    }

    /**
     * Parses four little-endian UINT16 values at offsets 0, 2, 4 and 6, so it needs eight bytes;
     * sensitivityX is left unchanged here and is set only by setCalibration.
     */
    private void readStatusCharacteristic() {
        if (statusCharacteristic != null) {
            statusPrimary = statusCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
            statusSecondary = statusCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 2);
            sensitivityY = statusCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 4);
            sensitivityZ = statusCharacteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 6);
        }
    }

    /**
     * Implemented by the Context given to the constructor; all input events and connection changes
     * reach the app through it.
     */
    public interface ConnectionListener {
        void onDeviceConnecting2(BluetoothDevice device, int status);

        void onPointerMoved(HJDevice device, float xLast, float yLast);

        void onButtonPressed(HJDevice device, int keyCode);

        void onAxisChanged(HJDevice device, int AxisCode, int direction);

        void onKeyArgs(HJDevice device, KeyEventArgs e);

        void onMotionArgs(HJDevice device, MotionEventArgs e);

        void onDeviceDisconnected(BluetoothDevice device, int status);

        void onTriggerChanged(HJDevice device, int type);
    }

    /**
     * Builds the event through the builder's shared instance and hands it to the listener at once;
     * listener must be non-null.
     */
    public void onKeyEvent(final int keyCode, final int action) {
        listener.onKeyArgs(device, KeyEventArgsBuilder
                .getInstance()
                .build(keyCode, action));
        Logger.info("HJDeviceConnection", "onKey: code:"+keyCode+" action:"+action);
    }

    /**
     * Static, so every connection shares these last-reported values; they start at 0, so a stick
     * at rest is not reported at first.
     */
    private static int lastStick1X;
    private static int lastStick1Y;
    private static int lastStick2X;
    private static int lastStick2Y;

    /**
     * Dead-zones each stick, then reports it only when its value differs from the last one
     * reported; with raw (15,-10) a stick becomes (0,0) and, if (0,0) was last sent, nothing is
     * sent.
     */
    public void onStickMotion(final int axis1X, final int axis1Y, final int axis2X, final int axis2Y) {
        final int x1 = applyDeadZoneX(axis1X, axis1Y);
        final int y1 = applyDeadZoneY(axis1X, axis1Y);
        final int x2 = applyDeadZoneX(axis2X, axis2Y);
        final int y2 = applyDeadZoneY(axis2X, axis2Y);

        // The last values are updated only after a report, so values that are equal are filtered
        // out while they stay the same.
        if (lastStick1X != x1 || lastStick1Y != y1) {
            listener.onMotionArgs(device, buildMotionArgs(1, x1, y1));
            
            lastStick1X = x1;
            lastStick1Y = y1;
        }

        if (lastStick2X != x2 || lastStick2Y != y2) {
            listener.onMotionArgs(device, buildMotionArgs(2, x2, y2));
            
            lastStick2X = x2;
            lastStick2Y = y2;
        }
    }

    /**
     * Stick number 1 or 2 tells the listener which stick moved.
     */
    private MotionEventArgs buildMotionArgs(int stickNumber, int x, int y) {
        return MotionEventArgsBuilder
                .getInstance()
                .build(stickNumber, x, y);
    }

    /**
     * Deltas are passed through without change or filtering.
     */
    public void onPointerMove(final float xDelta, final float yDelta) {
        listener.onPointerMoved(device, xDelta, yDelta);
    }

    public void onTriggerEvent(final int data) {
        listener.onTriggerChanged(device, data);
    }

    public void onAxisEvent(final int axis, final int data) {
        listener.onAxisChanged(device, axis, data);

    }

    public void onDeviceEvent(final int deviceEvenType) {
        listener.onButtonPressed(device, deviceEvenType);
    }

    // Values inside the dead zone (both axes below 20) are reported as 0
    private int applyDeadZoneX(int x, int y) {
        // The dead zone is square: a value becomes 0 only when both |x| and |y| are below 20, so
        // (15,30) is sent unchanged as 15 for x.
        return Math.abs(x) < 20 && Math.abs(y) < 20 ? 0 : x;
    }
    private int applyDeadZoneY(int x, int y) {
        return Math.abs(x) < 20 && Math.abs(y) < 20 ? 0 : y;
    }

    /**
     * Descriptor requests always have controlType 0, so they never hold the queue.
     */
    private void enqueueDescriptorWrite(final RequestType type, final BluetoothGattDescriptor descriptor, final byte[] data) {
        enqueue(new GattRequest(type, descriptor, data));
    }
 
    /**
     * A null characteristic is dropped without queuing or logging.
     */
    private void enqueueCharacteristicRequest(final RequestType type, final BluetoothGattCharacteristic chara, final byte data[], final int writeType) {
        if (chara != null)
            enqueue(new GattRequest(type, chara, data, writeType));
    }

    private void enqueueTypedCharacteristicRequest(final RequestType type, final BluetoothGattCharacteristic chara, final byte data[], final int writeType, int controlType) {
        if(chara != null)
            enqueue(new GattRequest(type, chara, data, writeType, controlType));
    }

    /**
     * Sends at once only when this request makes the queue one long, that is, the queue was empty;
     * otherwise it waits for processQueue after the current head completes.
     */
    private synchronized void enqueue(final GattRequest request) {
        requestQueue.add(request);
        if (requestQueue.size() == 1)
            sendNextRequest();
    }

    /**
     * Runs with the lock held by its callers; the head is left in place and requestInFlight marks
     * it for removal when it completes.
     */
    private void sendNextRequest() {
        final GattRequest request = requestQueue.peek();
        // A nonzero controlType stops processQueue from sending anything after this request
        // completes until blockCount is set back to 0.
        setBlockCount(request.controlType);
        request.execute(bluetoothGatt);
        requestInFlight = true;
    }

    /**
     * Runs 50 ms after each completion callback: removes the finished head, then starts the next
     * one if the queue is idle and not paused.
     */
    private synchronized void processQueue() {
        if(requestQueue.isEmpty())
            return;
        // Without requestInFlight the head has not started yet, so it must not be removed; this
        // guards against a stray scheduleQueue post.
        if (requestInFlight && !paused) {
            requestQueue.remove();
            requestInFlight = false;
        }
        // If blockCount is nonzero, the remaining requests wait, and a later enqueue won't start
        // them either, because the queue is then not empty.
        if (!requestQueue.isEmpty() && isIdle() && !paused)
            sendNextRequest();
    }
    private boolean isIdle() {
        return blockCount == 0;
    }

    /**
     * Each byte is written as two lowercase hex digits followed by a colon, so {0x0A, 0xFF} gives
     * "0a:ff:".
     */
    private String toHexString(byte[] data) {
        if(data == null)
            return "";
        StringBuilder builder = new StringBuilder();
        for(int i=0;i<data.length;++i){
            if(((int)data[i] & 0xFF) < 0x10)
                builder.append("0");
            builder.append(Integer.toHexString((int)data[i] & 0xFF));
            builder.append(":");
        }
        return builder.toString();
    }


    private enum RequestType {READ_CHARACTERISTIC, READ_DESCRIPTOR, WRITE_CHARACTERISTIC, WRITE_DESCRIPTOR}

    /**
     * One queued GATT operation; the value is copied into the characteristic or descriptor only
     * when the request runs, so requests for the same characteristic don't overwrite each other
     * while waiting.
     */
    private final class GattRequest {
        final RequestType type;
        BluetoothGattCharacteristic characteristic;
        BluetoothGattDescriptor descriptor;
        byte[] value;
        int writeType;
        /**
         * Stays 0 unless the request came from writePacket, where it holds the packet opcode.
         */
        int controlType = 0;

        GattRequest(final RequestType type, final BluetoothGattCharacteristic chara, final byte data[], final int writeType) {
            this.type = type;
            this.characteristic = chara;
            this.value = data;
            this.writeType = writeType;
        }
        GattRequest(final RequestType type, final BluetoothGattCharacteristic chara, final byte data[], final int writeType, final int controlType) {
            this(type, chara, data, writeType);
            this.controlType = controlType;
        }
        /**
         * Used for descriptor writes; writeType has no meaning for descriptors and is set to 0.
         */
        GattRequest(final RequestType type, final BluetoothGattDescriptor descriptor, final byte[] data) {
            this.type = type;
            this.descriptor = descriptor;
            this.value = data;
            this.writeType = 0;
        }

        /**
         * Only the start of the operation happens here. Completion arrives in the matching
         * callback, which calls scheduleQueue to advance the queue; a start that fails calls it here.
         */
        void execute(final BluetoothGatt gatt) {
            boolean started = false;
            try {
                switch (type) {
                    case READ_CHARACTERISTIC:
                        started = gatt.readCharacteristic(characteristic);
                        if (!started)
                            Logger.error("HJDeviceConnection", "read failed:Characteristic is not valid: " + characteristic.getUuid().toString());
                        break;
                    case READ_DESCRIPTOR:
                        started = gatt.readDescriptor(descriptor);
                        if (!started)
                            Logger.error("HJDeviceConnection", "readDescriptor failed:Descriptor is not valid");
                        break;
                    case WRITE_CHARACTERISTIC:
                        // The characteristic object is shared, so its value and write type are set
                        // just before the write call.
                        characteristic.setValue(value);
                        characteristic.setWriteType(writeType);
                        started = gatt.writeCharacteristic(characteristic);
                        break;
                    case WRITE_DESCRIPTOR:
                        descriptor.setValue(value);
                        started = gatt.writeDescriptor(descriptor);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Logger.error("HJDeviceConnection", "Request start ERROR!");
            }
            // On a failed start, blockCount is cleared and a queue pass is posted; requestInFlight
            // is set right after execute returns, so that pass removes the failed request and
            // moves on.
            if (!started) {
                setBlockCount(0);
                scheduleQueue();
            }
        }
    }

    public HJDevice getDevice() {
        return   device;
    }

    /**
     * Null unless the device type was 5 when the strategy was chosen.
     */
    public PacketBase getPacketProtocol() {
        return packetProtocol;
    }
}
