/*
 * Handles the 0x98 key-setting frame by skipping three header bytes and one further byte, then
 * passing the next byte to broadcastKeymapSet.
 */
package com.melvivan.utman.hjdevice.packet.v1.parser;

import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.BytePacket;
import com.melvivan.utman.hjdevice.packet.v1.PacketHandler;

//0x98 键位设置回复
public class PubgKeysParser implements PacketHandler{
    @Override
    public void parse(BytePacket packet, HJDeviceConnection connection) {
        // This skip pattern matches BattlegroundKeyParser, so the byte read next sits at the same
        // offset as that frame's action byte.
        packet.skip(3);
        packet.skip(1);
        //广播发送消息
        connection.broadcastKeymapSet(packet.readByte());
    }

    @Override
    public int getCommandCode() {
        return 0x98;
    }

    @Override
    public String getName() {
        return "PUBG cjzc keys setting back";
    }
}
