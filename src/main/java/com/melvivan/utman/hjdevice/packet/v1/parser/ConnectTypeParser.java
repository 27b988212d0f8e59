/*
 * Handles the 0xDD frame by skipping the three header bytes and logging the type byte that
 * follows; nothing is stored on the connection or the device.
 */
package com.melvivan.utman.hjdevice.packet.v1.parser;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.BytePacket;
import com.melvivan.utman.hjdevice.packet.v1.PacketHandler;

/**
 *
 * 设置连接方式BLE或者HID
 * 0xDD(221)
 */
public class ConnectTypeParser implements PacketHandler {
    @Override
    public void parse( BytePacket packet, HJDeviceConnection connection) {
        packet.skip(3);
        // This value is only logged; the device's connect type is set by FirmwareInfoParser when
        // it reads a type-2 reply.
        int connectType = packet.readByte();
        Logger.info("ConnectTypeParser","doParser:  连接方式："+connectType);
    }

    @Override
    public int getCommandCode() {
        return 0xDD;
    }

    @Override
    public String getName() {
        return "设置连接方式BLE或者HID";
    }
}
