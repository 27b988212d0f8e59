/*
 * Builds the fixed command frames sent by Chip559OadImpl and recognises the device's replies by
 * the command byte at index 2. Each frame is built once per builder, and every getter returns that
 * same array.
 */
package com.melvivan.utman.hjdevice.oad;

import com.melvivan.base.utils.ByteArrayUtils;
import com.melvivan.base.utils.Logger;

public class OadPacketBuilder {
    private static final String TAG = "b";

    private byte[] iapEnterPacket = buildPacket((byte)0x0a, null);
    private byte[] iapBlockPacket = buildPacket((byte)0x0b, null);
    private byte[] versionRequestPacket = buildPacket((byte)0x01, null);
    private byte[] iapEndPacket = buildPacket((byte)0x08, null);
    private byte[] iapExitPacket = buildPacket((byte)0x07, null);

    //对串口数据按照固定的格式(data后加上校验码)进行包装
    private byte[] buildPacket(byte cmd, byte[] data) {
        // A frame is 0x85, a length byte (frame size minus 3), the command, any data, and a
        // checksum equal to the byte sum of everything before it. For 0x0a with no data,
        // 0x85+0x01+0x0a = 0x90, which gives {0x85, 0x01, 0x0a, 0x90}.
        byte dataLen = 0;
        if (null != data) {
            dataLen = (byte) data.length;
        }
        byte[] packet = new byte[dataLen + 4];
        packet[0] = (byte) 0x85;
        packet[1] = (byte) (packet.length - 3);
        packet[2] = cmd;
        if(dataLen > 0) {
            System.arraycopy(data, 0, packet, 3, data.length);
        }

        for (byte i = 0; i < (packet.length - 1); i++) {
            packet[packet.length - 1] += packet[i];
        }

        return packet;
    }

    public byte[] getIapEnterPacket() {
        return iapEnterPacket;
    }
    public byte[] getVersionRequestPacket() {
        return versionRequestPacket;
    }
    public byte[] getIapBlockPacket() {
        return iapBlockPacket;
    }
    public byte[] getIapEndPacket() {
        return iapEndPacket;
    }
    public byte[] getIapExitPacket() {
        return iapExitPacket;
    }

    public static boolean isIapLoader(byte[] data) {
        Logger.i(TAG, "isIapLoader:%s.", ByteArrayUtils.toArrayString(data, true));
        // Matches a reply that echoes the enter command 0x0a and has 0x03 in the next byte.
        return (data.length >= 4) && (data[2] == 0x0a && data[3] == 0x03);
    }
    public static boolean isBlockPacket(byte[] data) {
        return (data.length >= 3) && (data[2] == 0x0b);
    }

    //版本号的长度，最终应该是返回2个byte
    public static boolean isVersionResponse(byte[] data) {
        return (data.length == 6) && (data[2] == 0x01);
    }
}
