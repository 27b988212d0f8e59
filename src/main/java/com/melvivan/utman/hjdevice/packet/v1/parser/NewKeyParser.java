/*
 * Turns command 0x81 frames into key press and release events by comparing each frame's 32-bit
 * button mask with the previous one. parse builds the mask from four payload bytes and clears the
 * bits that the device type ignores. It XORs the result with lastValue to find the changed bits,
 * maps each changed bit to a key code by device type and sends that bit's new state to the
 * connection. Finally it keeps the mask for the next frame.
 */
package com.melvivan.utman.hjdevice.packet.v1.parser;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.KeyCodeMap;
import com.melvivan.utman.hjdevice.packet.BytePacket;
import com.melvivan.utman.hjdevice.packet.v1.PacketHandler;

public class NewKeyParser implements PacketHandler {

    /**
     * Mask from the previous frame seen by this handler instance. It starts at 0, so the first
     * frame reports only the bits that are set, each as state 1.
     */
    protected int lastValue = 0;

    @Override
    public void parse(BytePacket packet, HJDeviceConnection connection) {
        int value = maskForDevice(readRawData(packet), connection);

        int mask = value ^ lastValue;

        Logger.log("NewKeyParser", String.format("RawData: %x", value));

        for (int index = 0; index < 32; index++) {
            if (((0x01 << index) & mask) == 0) continue;
            int keyEvent = toKeyCode(index, connection.getDevice().getDeviceType());
            // A -999 from translateCode means the bit has no mapped key, and it is skipped.
            if (keyEvent == -999) continue;
            connection.onKeyEvent(keyEvent, bitAt(value, index));
        }

        // Stored after masking, so bits cleared by maskForDevice never produce events.
        lastValue = value;
    }

    private int maskForDevice(int value, HJDeviceConnection connection) {
        // Device type 4 keeps bits 8-23 only; for example, 0x04010203 becomes 0x010200.
        return connection.getDevice().getDeviceType() == 4 ? (value & 0xFFFF00) : value;
    }

    /**
     * The bit index is offset by a base that depends on device type: 600 for type 2, 500 for types
     * 4 and 8, and 650 otherwise. Bit 3 on a type 2 device therefore looks up 603.
     */
    private int toKeyCode(int index, int devType) {
        switch (devType) {
            case 2:
                return KeyCodeMap.translateCode(index + 600);
            case 4:
                return KeyCodeMap.translateCode(index + 500);
            case 8:
                return KeyCodeMap.translateCode(index + 500);
            default:
                return KeyCodeMap.translateCode(index + 650);
        }
    }

    private int readRawData(BytePacket packet) {
        byte[] data = packet.readBytes(3, 4);
        // Byte 3 becomes the top byte and bytes 0-2 follow. The & masks drop the sign extension
        // that byte promotion adds, so bytes 01 02 03 04 give 0x04010203.
        int v = (data[3] << 24) & 0xFF000000
                | (data[0] << 16) & 0xFF0000
                | (data[1] << 8) & 0xFF00
                | (data[2]) & 0xFF;
        return v;
    }

    private int bitAt(int value, int index) {
        return (value & (0x01 << index)) == 0 ? 0 : 1;
    }

    @Override
    public String getName() {
        return "新按键数据帧";
    }

    @Override
    public int getCommandCode() {
        return 0x81;
    }
}
