/*
 * Reads the 0x97 frame listing seven key slots and rebroadcasts it as a keymap request. After four
 * skipped bytes comes an action byte, followed by seven pairs of bytes. Device type 6 resolves
 * each pair with lookupPrimaryKey and type 3 with lookupSecondaryKey; for any other type nothing
 * is broadcast.
 */
package com.melvivan.utman.hjdevice.packet.v1.parser;

import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.KeyCodeMap;
import com.melvivan.utman.hjdevice.packet.BytePacket;
import com.melvivan.utman.hjdevice.packet.v1.PacketHandler;

//0x97 读取 P0~P6 处的键位主键或组合键
public class BattlegroundKeyParser implements PacketHandler{
    @Override
    public void parse( BytePacket packet, HJDeviceConnection connection) {
        // Three header bytes and one further byte are skipped, so the next read is the action
        // byte.
        packet.skip(3);
        packet.skip(1);
        int action = packet.readByte();
            // Java evaluates arguments left to right, so the fourteen readByte calls consume the
            // pairs in slot order, with the first byte of each pair before the second.
            if(connection.getDevice().getDeviceType() == 6) {
                connection.broadcastKeymapRequest(action,
                        KeyCodeMap.lookupPrimaryKey(packet.readByte(), packet.readByte()),//主键码
                        KeyCodeMap.lookupPrimaryKey(packet.readByte(), packet.readByte()),
                        KeyCodeMap.lookupPrimaryKey(packet.readByte(), packet.readByte()),
                        KeyCodeMap.lookupPrimaryKey(packet.readByte(), packet.readByte()),
                        KeyCodeMap.lookupPrimaryKey(packet.readByte(), packet.readByte()),
                        KeyCodeMap.lookupPrimaryKey(packet.readByte(), packet.readByte()),
                        KeyCodeMap.lookupPrimaryKey(packet.readByte(), packet.readByte()));
            }
            // If the type matches neither 6 nor 3, the pair bytes are left unread and no broadcast
            // happens.
            if(connection.getDevice().getDeviceType() == 3){
                connection.broadcastKeymapRequest(action,
                        KeyCodeMap.lookupSecondaryKey(packet.readByte(), packet.readByte()),//组合键码
                        KeyCodeMap.lookupSecondaryKey(packet.readByte(), packet.readByte()),
                        KeyCodeMap.lookupSecondaryKey(packet.readByte(), packet.readByte()),
                        KeyCodeMap.lookupSecondaryKey(packet.readByte(), packet.readByte()),
                        KeyCodeMap.lookupSecondaryKey(packet.readByte(), packet.readByte()),
                        KeyCodeMap.lookupSecondaryKey(packet.readByte(), packet.readByte()),
                        KeyCodeMap.lookupSecondaryKey(packet.readByte(), packet.readByte()));
            }
    }

    @Override
    public int getCommandCode() {
        return 0x97;
    }

    @Override
    public String getName() {
        return "刺激战场键位获取帧";
    }
}
