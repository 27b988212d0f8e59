/*
 * Handles command 0xAD. After the three-byte header and one extra byte it reads three words
 * (interval, latency and timeout), logs them and hands them to the connection's setCalibration.
 * The reads must stay in this order because each one advances the packet.
 */
package com.melvivan.utman.hjdevice.packet.v1.parser;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.BytePacket;
import com.melvivan.utman.hjdevice.packet.v1.PacketHandler;

public class RequestConnParamParser implements PacketHandler {

    @Override
    public void parse(BytePacket packet, HJDeviceConnection connection) {
        packet.skip(3);// Data Header
        packet.skip(1);
        int interval = packet.readWord();
        int latency  = packet.readWord();
        int timeout  = packet.readWord();
        Logger.log("RequestConnParamParser", "interval: " + interval + ",latency: " + latency + ",timeout: " + timeout);
        connection.setCalibration(interval, latency, timeout);
    }

    @Override
    public int getCommandCode() {
        return 0xAD;
    }

    @Override
    public String getName() {
        return "设置BLE连接参数";
    }
}
