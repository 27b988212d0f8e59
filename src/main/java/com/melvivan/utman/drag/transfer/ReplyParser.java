/*
 * Reads fixed positions from a device reply: byte 2 is the game id, 3 the sub type, 4 the status
 * and 5 the flags. Bytes 0 and 1 are not read.
 */
package com.melvivan.utman.drag.transfer;

import com.melvivan.utman.drag.transfer.packet.ReplyData;
import com.melvivan.utman.hjdevice.packet.BytePacket;

public class ReplyParser {

    private byte[] data;

    public ReplyParser(byte[] data) {
        this.data = data;
    }

    public ReplyData parse() {
        BytePacket packet = new BytePacket(data);
        ReplyData reply = new ReplyData();
        reply.setGameId(packet.readByte(2));
        reply.setSubType(packet.readByte(3));
        reply.setStatus(packet.readByte(4));
        reply.setFlags(packet.readByte(5));
        return reply;
    }

}
