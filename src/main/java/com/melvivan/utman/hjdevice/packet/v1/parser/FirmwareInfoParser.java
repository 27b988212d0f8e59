/*
 * Decodes 0xDC firmware information frames and stores the result on the connection's device. After
 * the three header bytes, a type byte selects the layout. Type 0 carries a major and a minor
 * version, which is also broadcast. Type 2 carries one byte, stored as the connect type. Type 4
 * carries an image marker followed by two checksums. The helper readers consume bytes in sequence,
 * so their call order in parse must follow the byte layout; unknown types are ignored.
 */
package com.melvivan.utman.hjdevice.packet.v1.parser;

import android.annotation.SuppressLint;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.hjdevice.DeviceVersionBean;
import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.BytePacket;
import com.melvivan.utman.hjdevice.packet.v1.FirmwareInfo;
import com.melvivan.utman.hjdevice.packet.v1.PacketHandler;

import java.util.Arrays;

/**
 * Firmware info, include version, image info, etc
 */
public class FirmwareInfoParser implements PacketHandler {
    
    @Override
    public void parse(BytePacket packet, HJDeviceConnection connection) {
        packet.skip(3);
        // info type
        int type = packet.readByte();
        switch (type){
            case 0: //version
                DeviceVersionBean dv = readVersion(packet);
                // The version is broadcast as text before it is stored on the device.
                connection.broadcastFirmwareInfo(dv.toString());
                connection.getDevice().setFirmwareVersion(dv);
                Logger.info("FirmwareInfoParser", "Firmware version: "+dv);
                break;
            case 2://获取 IC
                int ic = packet.readByte();
                Logger.info("FirmwareInfoParser","doParser: ic:"+ic);
                connection.getDevice().setConnectType(ic);
                break;
            case 4: //image info
                FirmwareInfo info = new FirmwareInfo();
                Logger.info("FirmwareInfoParser","doParser: info bytes:"+ Arrays.toString(packet.getBytes(0,packet.length())));
                // Read order matters: first the image marker byte, then checksum A, then checksum
                // B, each checksum taking four bytes.
                info.image = readImage(packet);
                info.checksumA = readChecksum(packet);
                info.checksumB = readChecksum(packet);
                Logger.info("FirmwareInfoParser","doParser: checksumA:"+info.checksumA+" ,checksumB:"+info.checksumB);
                connection.getDevice().setFirmwareInfo(info);
                break;
            default:
                break;
        }
    }

    /**
     * Each checksum arrives twice as a big-endian 16-bit value, and copies that differ give -1;
     * e.g. bytes 0x12 0x34 0x12 0x34 give 0x1234 = 4660.
     */
    private int readChecksum(BytePacket pkt){
        int cs1 = packBytes(pkt.readByte(), pkt.readByte());
        int cs2 = packBytes(pkt.readByte(), pkt.readByte());
        return cs1==cs2? cs1:-1;
    }

    /**
     * Both sides are compared as signed bytes: 0xAA means image A and 0xBB image B, while any
     * other byte is logged and yields ERROR.
     */
    private FirmwareInfo.FirmwareImage readImage(BytePacket packet){
        byte image = (byte) packet.readByte();
        if (image == (byte)0xAA) {
            return FirmwareInfo.FirmwareImage.A;
        } else if (image == (byte) 0xBB) {
            return FirmwareInfo.FirmwareImage.B;
        } else {
            Logger.error("FirmwareInfoParser","error:illegal image:"+image);
            return FirmwareInfo.FirmwareImage.ERROR;
        }
    }

    /**
     * Reads two consecutive bytes, the major value first and then the minor value.
     */
    @SuppressLint("DefaultLocale")
    private DeviceVersionBean readVersion(BytePacket packet){
        int major= packet.readByte();
        int min = packet.readByte();
        return new DeviceVersionBean(major,min);
    }

    @Override
    public int getCommandCode() {
        return 0xDC;
    }

    /**
     * Combines two bytes big-endian; for any other count it combines the first four. E.g. (0x01,
     * 0x02) gives 258.
     */
    public static int bytesToInt(byte ...bytes){
        if(bytes.length ==2){
            return (bytes[0]<<8) & 0xff00 |(bytes[1]&0xff);
        }else {
            return (bytes[0]<<24) &0xff000000|(bytes[1]<<16)&0xff0000|(bytes[2]<<8)&0xff00|bytes[3]&0xff;
        }
    }
    /**
     * Keeps the low 8 bits of each value, with the first as the high byte; e.g. 0x01 and 0xFF give
     * 0x01FF = 511.
     */
    public int packBytes(int b1, int b2){
        return (b1<<8)& 0xFF00 | (b2&0xFF);
    }

    @Override
    public String getName() {
        return "硬件信息包";
    }
}
