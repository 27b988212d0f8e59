/*
 * Decodes command 0x82 frames into stick positions. After a three-byte header it reads four shorts
 * in the order left X, left Y, right X, right Y, logs them and passes them to the connection's
 * onStickMotion.
 */
package com.melvivan.utman.hjdevice.packet.v1.parser;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.BytePacket;
import com.melvivan.utman.hjdevice.packet.v1.PacketHandler;

public class NewJoystickParser implements PacketHandler {

    @Override
    public void parse(BytePacket packet, HJDeviceConnection connection) {
        packet.skip(3);
        int lx = packet.readShort();
        int ly = packet.readShort();
        int rx = packet.readShort();
        // Only the right stick's Y is negated. A raw 100 reaches onStickMotion as -100, while left
        // Y passes through unchanged.
        int ry = - packet.readShort();
        Logger.log("NewJoystickParser", "(" + lx + "," + ly +")  (" + rx + "," + ry + ")");
        connection.onStickMotion(lx, ly, rx, ry);
    }

    @Override
    public String getName() {
        return "新摇杆数据帧";
    }

    @Override
    public int getCommandCode() {
        return 0x82;
    }
}
