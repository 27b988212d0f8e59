/*
 * Builds the header: the short 258, the byte 2, the mode, the byte 2, the game id and a fixed byte
 * block. The count is never incremented, so the header adds nothing to ConfigData's entry count.
 */
package com.melvivan.utman.drag.transfer.packet;

import com.melvivan.utman.hjdevice.packet.BytePacket;

public class HeaderPacketBuilder {
    private int mode;
    private int gameId;
    private byte[] header;
    private PacketResult result = new PacketResult();

    public HeaderPacketBuilder(int mode, int gameId) {
        this.mode = mode;
        this.gameId = gameId;
        this.header = new byte[]{100, 101, 115, 99, 114, 105, 112, 116, 105, 111, 110, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48, 48};
    }

    public PacketResult build() {
        BytePacket packet = new BytePacket(100);
        packet.writeShort(258);
        packet.writeByte(2);
        packet.writeByte(mode);
        packet.writeByte(2);
        packet.writeByte(gameId);
        packet.writeBytes(header);
        result.setBytes(packet.copyRange(0, packet.getLength()));
        return result;
    }
}
