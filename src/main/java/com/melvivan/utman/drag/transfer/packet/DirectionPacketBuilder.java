package com.melvivan.utman.drag.transfer.packet;

import com.melvivan.utman.drag.transfer.ConfigData;
import com.melvivan.utman.hjdevice.KeyIndexMap;
import com.melvivan.utman.hjdevice.packet.BytePacket;
import com.melvivan.utman.touchservice.entity.DirectionBean;
import com.melvivan.utman.touchservice.entity.PointBean;

public class DirectionPacketBuilder {

    private PacketResult result;
    private DirectionBean direction;
    private KeyIndexMap converter;

    public DirectionPacketBuilder(DirectionBean bean) {
        this.direction = bean;
        this.result = new PacketResult();
        this.converter = new KeyIndexMap();
    }

    /**
     * Writes a 0x83 entry: the up, right, down and left key indexes, a 2, the rotated center, and
     * 450.
     */
    public PacketResult build() {
        BytePacket packet1 = new BytePacket(280);
        packet1.writeByte(0x83);
        packet1.writeByte(converter.getIndex(direction.getUp()));
        packet1.writeByte(converter.getIndex(direction.getRight()));
        packet1.writeByte(converter.getIndex(direction.getDown()));
        packet1.writeByte(converter.getIndex(direction.getLeft()));
        packet1.writeByte(2);
        PointBean x = ConfigData.rotatePoint(new PointBean(direction.getCenterX(), direction.getCenterY()));
        packet1.writeShort(x.getX());
        packet1.writeShort(x.getY());
        packet1.writeShort(450);
        result.increment();

        // The 3-byte 0x84 walk entry is added only when walk_on is exactly 1.
        if(direction.getWalk_on() == 1){ //check need walk key?
            packet1.writeByte(0x84);
            packet1.writeByte(57);
            packet1.writeByte(0x82);
            result.increment();
        }
        result.setBytes(packet1.copyRange(0, packet1.getLength()));
        // This increment happens whether or not walk is on, so the count is 2 without walk and 3
        // with it.
        result.increment();
        return result;
    }
}
