package com.melvivan.utman.hjdevice.packet.v1;

import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.BytePacket;

/**
 * 数据包解析
 *
 */
public interface PacketHandler {

    /**
     * 解析命令
     */
    int getCommandCode();

    /**
     * 解析数据帧
     */
    void parse(BytePacket packet, HJDeviceConnection connection);

    /**
     * 返回解析类型描述
     */
    String getName();
}
