/*
 * Handles command 0xDA, which carries the device serial number. After the three-byte header it
 * takes 16 bytes and converts them to a hex string with ByteArrayUtils.toHexString. It logs that
 * string and stores it on the connection's device through setSerialNumber.
 */
package com.melvivan.utman.hjdevice.packet.v1.parser;

import com.melvivan.base.utils.ByteArrayUtils;
import com.melvivan.base.utils.Logger;
import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.BytePacket;
import com.melvivan.utman.hjdevice.packet.v1.PacketHandler;

public class SerizeNoParser implements PacketHandler {

    @Override
    public void parse(BytePacket packet, HJDeviceConnection connection) {
        int index = 3;
        packet.skip(index);// Data Header
        byte[] tmp = packet.readBytes(0, 16);
        String serzieNo = ByteArrayUtils.toHexString(tmp, false);
        Logger.log("SerizeNoParser", "doParser, serzieNo:%s.", serzieNo);
        connection.getDevice().setSerialNumber(serzieNo);
    }

    @Override
    public String getName() {
        return "读取设备序列号";
    }

    @Override
    public int getCommandCode() {
        return 0xDA;
    }
}
