package com.melvivan.utman.standin;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Part of the controller stand-in ({@link ControllerStandIn}): its two firmware-update services,
 * answering as the app's update code expects (every byte below is derived from that code).
 * <p>
 * Chip559 service F000FFD0 (hjdevice.oad.Chip559OadImpl): commands {@code 85 01 cmd SUM} on FFD1
 * or FFD2. 01 asks for the version, answered on FFD2 with {@code 85 03 01 major minor SUM}; 0A
 * enters the loader ({@code 85 02 0A 03 SUM}); 0B starts block mode ({@code 85 01 0B SUM}); then a
 * 12-byte identify packet (page size, length in words, version) is answered with the first block
 * index, each 18-byte block {@code [index LE, 16 bytes]} with the next index, the last one with
 * nothing; 07 (exit) three times ends the update.
 * <p>
 * TI service F000FFC0 (firmware.FirmwareUpdateDialog): a byte 0 or 1 written to FFC1 is answered
 * on FFC1 with the header of the image in the device (version, length in words, uid); a 12-byte
 * header written to FFC1 starts the transfer: FFC2 asks for block 0, and each 18-byte block written
 * to FFC2 is answered with the next index until the last.
 * <p>
 * The image received either way is kept for {@link #getImage()}. Answers go out as notifications
 * after the write's own callback: the chip559 ones at once (its updater waits for them on its own
 * thread), the TI ones on the main looper (the dialog writes the next block from the answer).
 */
public class OadPeripheral {
    public static final UUID SERVICE_CHIP559 = UUID.fromString("f000ffd0-0451-4000-b000-000000000000");
    public static final UUID CHAR_FFD1 = UUID.fromString("f000ffd1-0451-4000-b000-000000000000");
    public static final UUID CHAR_FFD2 = UUID.fromString("f000ffd2-0451-4000-b000-000000000000");
    public static final UUID SERVICE_TI = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
    public static final UUID CHAR_FFC1 = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
    public static final UUID CHAR_FFC2 = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");

    /** Version of the chip559 firmware, answered to command 01. */
    public int compatMajor = 1;
    public int compatMinor = 0;

    interface Notifier {
        void notify(UUID characteristic, byte[] value);
    }

    private final Notifier notifier;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<Object[]> pending = new ArrayList<>();

    private boolean inLoader;
    private int blockCount = -1;
    private ByteArrayOutputStream received = new ByteArrayOutputStream();
    private int exits;

    OadPeripheral(Notifier notifier) {
        this.notifier = notifier;
    }

    static BluetoothGattCharacteristic[] chip559Characteristics() {
        return new BluetoothGattCharacteristic[]{characteristic(CHAR_FFD1), characteristic(CHAR_FFD2)};
    }

    static BluetoothGattCharacteristic[] tiCharacteristics() {
        return new BluetoothGattCharacteristic[]{characteristic(CHAR_FFC1), characteristic(CHAR_FFC2)};
    }

    /** The image bytes received by the last update, in block order. */
    public synchronized byte[] getImage() {
        return received.toByteArray();
    }

    /** How many exit commands (07) the app sent since the last update started. */
    public synchronized int getExitCount() {
        return exits;
    }

    /** Handles a write to one of the update characteristics; false for any other. */
    synchronized boolean onWrite(UUID uuid, byte[] value) {
        if (CHAR_FFD1.equals(uuid) || CHAR_FFD2.equals(uuid)) {
            onChip559Write(value);
            return true;
        }
        if (CHAR_FFC1.equals(uuid) || CHAR_FFC2.equals(uuid)) {
            onTiWrite(CHAR_FFC1.equals(uuid), value);
            return true;
        }
        return false;
    }

    private void onChip559Write(byte[] value) {
        if (value.length == 4 && (value[0] & 0xFF) == 0x85) {
            switch (value[2]) {
                case 0x01:
                    answer(CHAR_FFD2, packet(0x01, compatMajor, compatMinor));
                    break;
                case 0x0A:
                    inLoader = true;
                    answer(CHAR_FFD2, packet(0x0A, 0x03));
                    break;
                case 0x0B:
                    if (inLoader) {
                        answer(CHAR_FFD2, packet(0x0B));
                    }
                    break;
                case 0x08:
                    inLoader = false;
                    break;
                case 0x07:
                    exits++;
                    inLoader = false;
                    break;
            }
        } else if (value.length == 12) {
            startImage(u16(value, 2) * 4 / 16);
            answer(CHAR_FFD2, index(0));
        } else if (value.length == 18) {
            onBlock(CHAR_FFD2, value);
        }
    }

    private void onTiWrite(boolean identify, byte[] value) {
        if (identify && value.length == 1) {
            // the image now in the device: version 0x0002 (image A), 0x1000 words, uid "EEEE"
            answer(CHAR_FFC1, new byte[]{0x02, 0x00, 0x00, 0x10, 0x45, 0x45, 0x45, 0x45});
        } else if (identify && value.length == 12) {
            startImage(u16(value, 2) / 4);
            answer(CHAR_FFC2, index(0));
        } else if (!identify && value.length == 18) {
            onBlock(CHAR_FFC2, value);
        }
    }

    private void startImage(int blocks) {
        blockCount = blocks;
        received = new ByteArrayOutputStream();
        exits = 0;
    }

    private void onBlock(UUID characteristic, byte[] value) {
        int index = u16(value, 0);
        if (blockCount < 0 || index != received.size() / 16) {
            // not the block asked for: ask again for the one expected
            answer(characteristic, index(received.size() / 16));
            return;
        }
        received.write(value, 2, 16);
        if (index + 1 < blockCount) {
            answer(characteristic, index(index + 1));
        }
    }

    private void answer(UUID characteristic, byte[] value) {
        pending.add(new Object[]{characteristic, value});
    }

    /** Sends the answers to the last write; called after the app had the write's callback. */
    void flush() {
        List<Object[]> answers;
        synchronized (this) {
            answers = new ArrayList<>(pending);
            pending.clear();
        }
        for (Object[] a : answers) {
            UUID characteristic = (UUID) a[0];
            byte[] value = (byte[]) a[1];
            if (CHAR_FFD1.equals(characteristic) || CHAR_FFD2.equals(characteristic)) {
                notifier.notify(characteristic, value);
            } else {
                main.post(() -> notifier.notify(characteristic, value));
            }
        }
    }

    /** 85 LEN cmd payload SUM, LEN counting cmd, payload and SUM. */
    private static byte[] packet(int cmd, int... payload) {
        byte[] p = new byte[payload.length + 4];
        p[0] = (byte) 0x85;
        p[1] = (byte) (p.length - 3);
        p[2] = (byte) cmd;
        for (int i = 0; i < payload.length; i++) p[3 + i] = (byte) payload[i];
        int sum = 0;
        for (int i = 0; i < p.length - 1; i++) sum += p[i];
        p[p.length - 1] = (byte) sum;
        return p;
    }

    private static byte[] index(int i) {
        return new byte[]{(byte) i, (byte) (i >> 8)};
    }

    private static int u16(byte[] b, int i) {
        return (b[i] & 0xFF) | (b[i + 1] & 0xFF) << 8;
    }

    private static BluetoothGattCharacteristic characteristic(UUID uuid) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.addDescriptor(new BluetoothGattDescriptor(ControllerStandIn.CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        return c;
    }
}
