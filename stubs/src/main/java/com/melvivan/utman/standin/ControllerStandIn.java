package com.melvivan.utman.standin;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Bluetooth LE game controller, which can't be had here: a peripheral for
 * Robolectric's Bluetooth shadows. It names itself like a K3 or D3 controller, is bonded, shows in
 * BLE scans, and when the app opens a GATT connection to it, it connects, offers the services and
 * characteristics the app's device strategies use and answers their reads and writes the way the
 * app's parsers read them (hjdevice/packet). Every byte below is derived from that code.
 *
 * Two kinds, as the app tells them apart by the FF00 service:
 * - v1(): the framed protocol on FF00 (GenericStrategy/ZhiwanStrategy). Commands arrive on FF02 as
 *   67 LEN OP payload SUM; each is answered on FF01 with a frame of the same opcode: connection
 *   parameters (0xAD), serial number (0xDA), firmware version, chip id and image (0xDC), connect
 *   type (0xDD) and, last, 0xA6, whose reply marks the device connected. Keys (0x81) and sticks
 *   (0x82) are sent on FF01 by pressKeys/releaseKeys/moveSticks.
 * - v2(): no FF00; FFF0 and the 00002000-e619 service (V2D3Strategy, V2D3AltStrategy for a K3).
 *   Version (FFF5), connection parameters (FFF9), connect type (FFF6), phone type (FFF7) and
 *   serial number (FFFC) are characteristic values; touch maps are written to 2102 as
 *   {FF, len, n} and n chunks [EF, i, 16 bytes] and read back from 2102 (slot 1) or 2103 (slot 2).
 * Both kinds also offer the two firmware-update services (OadPeripheral, getOad()).
 *
 * Robolectric is a test library, so it is reached by reflection: the app's build does not depend
 * on it. Use: ControllerStandIn.v1(...).install(application), then the app connects as usual.
 */
public class ControllerStandIn {

    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final UUID SERVICE_FF00 = base16(0xFF00);
    public static final UUID CHAR_FF01 = base16(0xFF01);
    public static final UUID CHAR_FF02 = base16(0xFF02);
    public static final UUID CHAR_FF04 = base16(0xFF04);

    public static final UUID SERVICE_FFF0 = base16(0xFFF0);
    public static final UUID CHAR_FFF2 = base16(0xFFF2);
    public static final UUID CHAR_FFF3 = base16(0xFFF3);
    public static final UUID CHAR_FFF5 = base16(0xFFF5);
    public static final UUID CHAR_FFF6 = base16(0xFFF6);
    public static final UUID CHAR_FFF7 = base16(0xFFF7);
    public static final UUID CHAR_FFF9 = base16(0xFFF9);
    public static final UUID CHAR_FFFC = base16(0xFFFC);

    public static final UUID SERVICE_2000 = base2000(0x2000);
    public static final UUID CHAR_2001 = base2000(0x2001);
    public static final UUID CHAR_2102 = base2000(0x2102);
    public static final UUID CHAR_2103 = base2000(0x2103);

    /** Firmware version major.minor.patch, chip id, image (A) and image checksums. */
    public int versionMajor = 2;
    public int versionMinor = 7;
    public int versionPatch = 3;
    public int chipId = 1;
    public int checksumA = 0x1234;
    public int checksumB = 0x5678;
    /** 16 bytes; the app keeps them as unpadded hex: "101112131415161718191a1b1c1d1e1f". */
    public byte[] serial = {0x10, 0x11, 0x12, 0x13, 0x14, 0x15, 0x16, 0x17,
            0x18, 0x19, 0x1a, 0x1b, 0x1c, 0x1d, 0x1e, 0x1f};

    private final boolean v2;
    private final String name;
    private final String address;
    private boolean answering = true;
    private int connectType = -1;
    private int phoneType = 1;
    private int interval = 12, latency = 0, timeout = 100;

    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Map<UUID, List<byte[]>> writes = new HashMap<>();
    private final Map<Integer, byte[]> touchMaps = new HashMap<>();
    private ByteArrayOutputStream mapChunks;
    private int mapChunkCount;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** The firmware-update services (OadPeripheral), on both kinds. */
    private final OadPeripheral oad = new OadPeripheral(this::notify);

    private ControllerStandIn(boolean v2, String name, String address) {
        this.v2 = v2;
        this.name = name;
        this.address = address;
        if (v2) {
            addService(SERVICE_FFF0,
                    characteristic(CHAR_FFF2, BluetoothGattCharacteristic.PROPERTY_NOTIFY, true),
                    characteristic(CHAR_FFF3, BluetoothGattCharacteristic.PROPERTY_NOTIFY, true),
                    characteristic(CHAR_FFF5, BluetoothGattCharacteristic.PROPERTY_READ, false),
                    characteristic(CHAR_FFF6, BluetoothGattCharacteristic.PROPERTY_WRITE, false),
                    characteristic(CHAR_FFF7, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, false),
                    characteristic(CHAR_FFF9, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, false),
                    characteristic(CHAR_FFFC, BluetoothGattCharacteristic.PROPERTY_READ, false));
            List<BluetoothGattCharacteristic> list = new ArrayList<>();
            list.add(characteristic(CHAR_2001, BluetoothGattCharacteristic.PROPERTY_WRITE, false));
            for (int i = 0x2002; i <= 0x2006; i++)
                list.add(characteristic(base2000(i), BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, false));
            list.add(characteristic(CHAR_2102, BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE, false));
            list.add(characteristic(CHAR_2103, BluetoothGattCharacteristic.PROPERTY_READ, false));
            addService(SERVICE_2000, list.toArray(new BluetoothGattCharacteristic[0]));
        } else {
            addService(SERVICE_FF00,
                    characteristic(CHAR_FF01, BluetoothGattCharacteristic.PROPERTY_NOTIFY, true),
                    characteristic(CHAR_FF02, BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, false),
                    characteristic(CHAR_FF04, BluetoothGattCharacteristic.PROPERTY_NOTIFY, true));
        }
        addService(OadPeripheral.SERVICE_CHIP559, OadPeripheral.chip559Characteristics());
        addService(OadPeripheral.SERVICE_TI, OadPeripheral.tiCharacteristics());
    }

    /** A controller speaking the framed v1 protocol (keys and sticks), e.g. v1("HJ K3 Stand-in", "C0:4B:33:00:00:01"). */
    public static ControllerStandIn v1(String name, String address) {
        return new ControllerStandIn(false, name, address);
    }

    /** A v2 controller (touch maps), e.g. v2("HJ D3 Stand-in", "C0:4B:D3:00:00:02"). */
    public static ControllerStandIn v2(String name, String address) {
        return new ControllerStandIn(true, name, address);
    }

    /**
     * Makes the controller exist for the app: Bluetooth on, the permissions the shadows check
     * granted, the device named, bonded and listed as bonded, and its GATT connections taken over.
     */
    public BluetoothDevice install(Application application) {
        try {
            call(shadow(application), "grantPermissions", new Class[]{String[].class},
                    (Object) new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION});
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            Object shadowAdapter = shadow(adapter);
            call(shadowAdapter, "setEnabled", new Class[]{boolean.class}, true);
            device = adapter.getRemoteDevice(address);
            Object shadowDevice = shadow(device);
            call(shadowDevice, "setName", new Class[]{String.class}, name);
            call(shadowDevice, "setBondState", new Class[]{int.class}, BluetoothDevice.BOND_BONDED);
            Set<BluetoothDevice> bonded = new LinkedHashSet<>(adapter.getBondedDevices());
            bonded.add(device);
            call(shadowAdapter, "setBondedDevices", new Class[]{Set.class}, bonded);
            Class<?> interceptor = Class.forName("org.robolectric.shadows.ShadowBluetoothDevice$BluetoothGattConnectionInterceptor");
            Object hook = Proxy.newProxyInstance(interceptor.getClassLoader(), new Class[]{interceptor},
                    (proxy, method, args) -> {
                        if (method.getName().equals("onNewGattConnection")) {
                            onNewGattConnection((BluetoothGatt) args[0]);
                            return null;
                        }
                        if (method.getName().equals("equals")) return proxy == args[0];
                        if (method.getName().equals("hashCode")) return System.identityHashCode(proxy);
                        return "ControllerStandIn interceptor";
                    });
            call(shadowDevice, "setGattConnectionInterceptor", new Class[]{interceptor}, hook);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Robolectric's Bluetooth shadows are needed", e);
        }
        return device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** The firmware-update side: the image the app wrote, the chip559 version it reads. */
    public OadPeripheral getOad() {
        return oad;
    }

    /** false: the controller takes GATT connections but never answers (no connection event). */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /**
     * Shows the controller to every running BLE scan: its name and the FF00 service in the
     * advertisement, as the scanner screens filter on them.
     */
    public void advertise() {
        try {
            Object shadowScanner = shadow(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
            @SuppressWarnings("unchecked")
            Set<ScanCallback> callbacks = (Set<ScanCallback>) call(shadowScanner, "getScanCallbacks", new Class[0]);
            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -50,
                    SystemClock.elapsedRealtimeNanos());
            for (ScanCallback callback : new ArrayList<>(callbacks))
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Keys held down, as the 0x81 bitmap: bit i is key 650 + i of a K3/D3. */
    public void pressKeys(int bitmap) {
        // NewKeyParser reads the 4 payload bytes p0..p3 as p3<<24 | p0<<16 | p1<<8 | p2
        notifyV1(frame(0x81, bitmap >> 16, bitmap >> 8, bitmap, bitmap >>> 24));
    }

    public void releaseKeys() {
        pressKeys(0);
    }

    /** Stick positions (0x82): four little-endian int16; the app negates the right Y. */
    public void moveSticks(int lx, int ly, int rx, int ry) {
        notifyV1(frame(0x82, lx, lx >> 8, ly, ly >> 8, rx, rx >> 8, ry, ry >> 8));
    }

    /** Every value the app wrote to the characteristic, oldest first. */
    public List<byte[]> getWrites(UUID characteristic) {
        List<byte[]> list = writes.get(characteristic);
        return list == null ? Collections.<byte[]>emptyList() : list;
    }

    /** The touch map last written for a slot (its ConfigData bytes), or null. */
    public byte[] getTouchMap(int slot) {
        return touchMaps.get(slot);
    }

    public int getConnectType() {
        return connectType;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
        if (v2) characteristics.get(CHAR_FFF7).setValue(new byte[]{(byte) phoneType});
    }

    // ---- GATT ----

    private void onNewGattConnection(BluetoothGatt gatt) throws ReflectiveOperationException {
        this.gatt = gatt;
        Object shadowGatt = shadow(gatt);
        app = (BluetoothGattCallback) call(shadowGatt, "getGattCallback", new Class[0]);
        call(shadowGatt, "setGattCallback", new Class[]{BluetoothGattCallback.class}, new Peripheral());
        for (BluetoothGattService service : services)
            call(shadowGatt, "addDiscoverableService", new Class[]{BluetoothGattService.class}, service);
        for (BluetoothGattCharacteristic c : characteristics.values()) {
            BluetoothGattDescriptor cccd = c.getDescriptor(CCCD);
            if (cccd != null) cccd.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        refreshValues();
        if (answering)
            main.post(gatt::connect);  // the shadow reports STATE_CONNECTED to the callback
    }

    /** Sits between the shadow GATT and the app: each callback goes on to the app, then the controller reacts. */
    private class Peripheral extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicRead(g, c, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = c.getValue() == null ? new byte[0] : c.getValue().clone();
            synchronized (writes) {
                List<byte[]> list = writes.get(c.getUuid());
                if (list == null) writes.put(c.getUuid(), list = new ArrayList<>());
                list.add(value);
            }
            onWrite(c.getUuid(), value);
            // the write callback comes first; a v1 reply follows as a notification (see notifyV1)
            app.onCharacteristicWrite(g, c, status);
            oad.flush();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorRead(g, d, status);
        }
    }

    private void onWrite(UUID uuid, byte[] value) {
        if (oad.onWrite(uuid, value)) {
            return;
        }
        if (CHAR_FF02.equals(uuid) && value.length >= 4) {
            onCommand(value[2] & 0xFF, Arrays.copyOfRange(value, 3, value.length - 1));
        } else if (CHAR_FFF6.equals(uuid) && value.length > 0) {
            connectType = value[0];
        } else if (CHAR_FFF7.equals(uuid) && value.length > 0) {
            phoneType = value[0];
        } else if (CHAR_FFF9.equals(uuid) && value.length >= 8) {
            // {min interval, max interval, latency, timeout}, u16 little-endian
            interval = u16(value, 0);
            latency = u16(value, 4);
            timeout = u16(value, 6);
        } else if (CHAR_2102.equals(uuid) && value.length > 0) {
            onMapChunk(value);
        }
        refreshValues();
    }

    /** v1 command on FF02: answered on FF01 with a frame the app's parser for that opcode reads. */
    private void onCommand(int op, byte[] payload) {
        switch (op) {
            case 0xAD: // connection parameters (RequestConnParamParser: 1 byte, then 3 words)
                interval = u16(payload, 0);
                latency = u16(payload, 4);
                timeout = u16(payload, 6);
                replyV1(frame(0xAD, 0, interval, interval >> 8, latency, latency >> 8, timeout, timeout >> 8));
                break;
            case 0xDA: { // serial number (SerizeNoParser: 16 bytes)
                int[] bytes = new int[16];
                for (int i = 0; i < 16; i++) bytes[i] = serial[i];
                replyV1(frame(0xDA, bytes));
                break;
            }
            case 0xDC: // firmware information (FirmwareInfoParser, by type)
                switch (payload[0]) {
                    case 0:
                        replyV1(frame(0xDC, 0, versionMajor, versionMinor));
                        break;
                    case 2:
                        replyV1(frame(0xDC, 2, chipId));
                        break;
                    case 4: // image A, then each checksum twice, big-endian
                        replyV1(frame(0xDC, 4, 0xAA, checksumA >> 8, checksumA, checksumA >> 8, checksumA,
                                checksumB >> 8, checksumB, checksumB >> 8, checksumB));
                        break;
                }
                break;
            case 0xDD: // connect type (ConnectTypeParser: 1 byte)
                connectType = payload[0];
                replyV1(frame(0xDD, connectType));
                break;
            case 0xA6: // "close mouse 000": the last step; MouseCloseParser then connects
                replyV1(frame(0xA6));
                break;
        }
    }

    private void onMapChunk(byte[] value) {
        if ((value[0] & 0xFF) == 0xFF && value.length >= 3) {
            // header {FF, n*16, n}
            mapChunks = new ByteArrayOutputStream();
            mapChunkCount = value[2] & 0xFF;
        } else if ((value[0] & 0xFF) == 0xEF && mapChunks != null) {
            // chunk [EF, index, 16 bytes]
            mapChunks.write(value, 2, value.length - 2);
            if ((value[1] & 0xFF) == mapChunkCount - 1) {
                byte[] data = mapChunks.toByteArray();
                // ConfigData: 38 header bytes, count, u16 data length, data
                int length = data.length >= 41 ? Math.min(data.length, 41 + u16(data, 39)) : data.length;
                data = Arrays.copyOf(data, length);
                int slot = data.length > 3 && data[3] == 1 ? 1 : 2;
                touchMaps.put(slot, data);
                mapChunks = null;
            }
        }
    }

    /** Characteristic values the app reads. */
    private void refreshValues() {
        if (!v2) return;
        // VersionCodeParser: [_, _, minor, major, image 0x41 (A), hwId, _, _, patch LE]
        characteristics.get(CHAR_FFF5).setValue(new byte[]{0, 0, (byte) versionMinor, (byte) versionMajor,
                0x41, (byte) chipId, 0, 0, (byte) versionPatch, (byte) (versionPatch >> 8)});
        // ConnParamV2Parser: u16 LE interval at 4, latency at 6, timeout at 16
        byte[] params = new byte[18];
        params[4] = (byte) interval;
        params[5] = (byte) (interval >> 8);
        params[6] = (byte) latency;
        params[7] = (byte) (latency >> 8);
        params[16] = (byte) timeout;
        params[17] = (byte) (timeout >> 8);
        characteristics.get(CHAR_FFF9).setValue(params);
        characteristics.get(CHAR_FFF7).setValue(new byte[]{(byte) phoneType});
        characteristics.get(CHAR_FFFC).setValue(serial.clone());
        // ReplyParser reads a slot as [_, _, gameId, subType, status, flags]
        characteristics.get(CHAR_2102).setValue(slotRecord(1));
        characteristics.get(CHAR_2103).setValue(slotRecord(2));
    }

    /** [2, slot, gameId, 2, status 0, flags 0]: the game id is the one in the map's header (byte 5). */
    private byte[] slotRecord(int slot) {
        byte[] map = touchMaps.get(slot);
        int gameId = map != null && map.length > 5 ? map[5] : 0;
        return new byte[]{2, (byte) slot, (byte) gameId, 2, 0, 0};
    }

    private void replyV1(byte[] frame) {
        // as a real controller, the reply comes a little after the write's own callback
        main.postDelayed(() -> notifyV1(frame), 10);
    }

    private void notifyV1(byte[] frame) {
        notify(CHAR_FF01, frame);
    }

    /** Sends a notification, when the app has enabled them on the characteristic. */
    public void notify(UUID uuid, byte[] value) {
        BluetoothGattCharacteristic c = characteristics.get(uuid);
        BluetoothGattDescriptor cccd = c == null ? null : c.getDescriptor(CCCD);
        if (gatt == null || cccd == null || !Arrays.equals(cccd.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE))
            return;
        c.setValue(value);
        app.onCharacteristicChanged(gatt, c);
    }

    /** 67 LEN OP payload SUM: LEN counts every byte, SUM is the low byte of the sum before it. */
    static byte[] frame(int op, int... payload) {
        byte[] f = new byte[payload.length + 4];
        f[0] = 0x67;
        f[1] = (byte) f.length;
        f[2] = (byte) op;
        for (int i = 0; i < payload.length; i++) f[3 + i] = (byte) payload[i];
        int sum = 0;
        for (int i = 0; i < f.length - 1; i++) sum += f[i];
        f[f.length - 1] = (byte) sum;
        return f;
    }

    private byte[] advertisement() {
        byte[] n = name.getBytes();
        byte[] adv = new byte[3 + 4 + 2 + n.length];
        adv[0] = 2; adv[1] = 0x01; adv[2] = 0x06;                  // flags
        adv[3] = 3; adv[4] = 0x03; adv[5] = 0x00; adv[6] = (byte) 0xFF; // 16-bit service FF00
        adv[7] = (byte) (n.length + 1); adv[8] = 0x09;               // complete local name
        System.arraycopy(n, 0, adv, 9, n.length);
        return adv;
    }

    private void addService(UUID uuid, BluetoothGattCharacteristic... list) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (BluetoothGattCharacteristic c : list) {
            service.addCharacteristic(c);
            characteristics.put(c.getUuid(), c);
        }
        services.add(service);
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties, boolean notifies) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if (notifies)
            c.addDescriptor(new BluetoothGattDescriptor(CCCD,
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }

    private static int u16(byte[] b, int i) {
        return b.length > i + 1 ? (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8 : 0;
    }

    private static UUID base16(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }

    private static UUID base2000(int id) {
        return UUID.fromString(String.format("0000%04x-e619-419b-bc43-821e71a409b8", id));
    }

    private static Object shadow(Object instance) throws ReflectiveOperationException {
        return Class.forName("org.robolectric.shadow.api.Shadow").getMethod("extract", Object.class).invoke(null, instance);
    }

    private static Object call(Object target, String method, Class<?>[] types, Object... args) throws ReflectiveOperationException {
        Method m = target.getClass().getMethod(method, types);
        return m.invoke(target, args);
    }
}
