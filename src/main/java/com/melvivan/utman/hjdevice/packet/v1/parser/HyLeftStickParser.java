/*
 * Turns 0xFC stick frames into stick motion. Two little-endian 16-bit values for X and Y are
 * centred on 512, a dead zone around the centre is zeroed, and the result goes to onStickMotion
 * with the second pair set to 0,0.
 */
package com.melvivan.utman.hjdevice.packet.v1.parser;

import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.BytePacket;
import com.melvivan.utman.hjdevice.packet.v1.PacketHandler;

/**
 * 左摇杆
 * HY 左摇杆 0xFC(252)
 */
public class HyLeftStickParser implements PacketHandler {
    @Override
    public void parse( BytePacket packet, HJDeviceConnection connection) {

        packet.skip(3);
        // Java evaluates the arguments left to right, so the first byte read becomes the low byte.
        int x = joinBytes(packet.readByte(),packet.readByte());

        int y = joinBytes(packet.readByte(),packet.readByte());

        connection.onStickMotion(toAxisValue(x),toAxisValue(y),0,0);
    }

    /**
     * E.g. a raw 612 becomes 100 and then 25; a raw 530 becomes 18, which is under 25, so it gives
     * 0.
     */
    private int toAxisValue(int v){
        v -= 512;
        return Math.abs(v)<25?0:v/4;
    }

    /** Join two bytes into an integer (int)*/
    private int joinBytes(int low, int high){
        return ( ((low &0xFF) | 0) | ((high&0xFF) << 8) );
    }

    @Override
    public int getCommandCode() {
        return 0xFC;
    }

    @Override
    public String getName() {
        return "HY左摇杆";
    }
}
