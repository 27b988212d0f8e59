/*
 * Turns 0xFD mouse frames into axis motion. After the three header bytes, two signed bytes give X
 * and then Y; each is multiplied by 4 and passed to onAxisEvent with Y first.
 */
package com.melvivan.utman.hjdevice.packet.v1.parser;

import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.BytePacket;
import com.melvivan.utman.hjdevice.packet.v1.PacketHandler;

/**
 * HY 鼠标 0xFD(253)
 */
public class Hy01MouseParser implements PacketHandler {
    @Override
    public void parse( BytePacket packet, HJDeviceConnection connection) {
        packet.skip(3);
        // The byte cast makes values above 127 negative, e.g. 0xFE becomes -2 and is sent as -8.
        byte x = (byte) packet.readByte();
        byte y = (byte) packet.readByte();
        connection.onAxisEvent(y*4,x*4);
    }

    @Override
    public int getCommandCode() {
        return 0xFD;
    }

    @Override
    public String getName() {
        return "HY01 Mouse";
    }
}
