/*
 * Handles the 0xA6 frame, whose code matches CloseMousePacket. It skips the header, logs, and then
 * calls connect on the connection.
 */
package com.melvivan.utman.hjdevice.packet.v1.parser;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.BytePacket;
import com.melvivan.utman.hjdevice.packet.v1.PacketHandler;

/**
 *
 * 关闭鼠标000数据 0xA6（166）
 */
public class MouseCloseParser implements PacketHandler {
    @Override
    public void parse( BytePacket packet, HJDeviceConnection connection) {
        packet.skip(3);
        Logger.info("Close0Parser","doParser: 关闭鼠标000数据");

        connection.connect();
    }

    @Override
    public int getCommandCode() {
        return 0xA6;
    }

    @Override
    public String getName() {
        return "关闭鼠标000的数据";
    }
}
