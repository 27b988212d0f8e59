/*
 * Encodes a DirectionBean as one 0x83 entry: four key indices (up, right, down, left), the byte 2,
 * the rotated center and the short 450. When walk_on is 1 it appends a walk entry. The returned
 * count covers these entries plus one more.
 */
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

    public PacketResult build() {
        BytePacket packet = new BytePacket(280);
        packet.writeByte(0x83);
        // Direction values are mapped through KeyIndexMap before they are written, not written
        // raw.
        packet.writeByte(converter.getIndex(direction.getUp()));
        packet.writeByte(converter.getIndex(direction.getRight()));
        packet.writeByte(converter.getIndex(direction.getDown()));
        packet.writeByte(converter.getIndex(direction.getLeft()));
        packet.writeByte(2);
        PointBean rotated = ConfigData.rotatePoint(new PointBean(direction.getCenterX(), direction.getCenterY()));
        packet.writeShort(rotated.getX());
        packet.writeShort(rotated.getY());
        packet.writeShort(450);
        result.increment();

        // Only walk_on equal to 1 adds the three bytes 0x84, 57 and 0x82.
        if(direction.getWalk_on() == 1){ //check need walk key?
            packet.writeByte(0x84);
            packet.writeByte(57);
            packet.writeByte(0x82);
            result.increment();
        }
        result.setBytes(packet.copyRange(0, packet.getLength()));
        // This last increment makes the count 2 without walk and 3 with it.
        result.increment();
        return result;
    }
}
