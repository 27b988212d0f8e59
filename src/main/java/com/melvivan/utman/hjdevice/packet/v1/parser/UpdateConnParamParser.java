/*
 * Handles command 0xAE by reading three words (interval, latency and timeout) directly after the
 * three-byte header and only logging them. Unlike the 0xAD handler, it skips no extra byte and
 * passes nothing to the connection.
 */
package com.melvivan.utman.hjdevice.packet.v1.parser;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.BytePacket;
import com.melvivan.utman.hjdevice.packet.v1.PacketHandler;

public class UpdateConnParamParser implements PacketHandler {

    @Override
    public void parse(BytePacket packet, HJDeviceConnection connection) {
        packet.skip(3);// Data Header
        int interval = packet.readWord();
        int latency = packet.readWord();
        int timeout = packet.readWord();
        Logger.log("UpdateConnParamParser", "interval: " + interval + ",latency: " + latency + ",timeout: " + timeout);
    }

    @Override
    public String getName() {
        return "获取当前BLE连接参数";
    }

    @Override
    public int getCommandCode() {
        return 0xAE;
    }
}
