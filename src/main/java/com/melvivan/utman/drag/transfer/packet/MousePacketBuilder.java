/*
 * Encodes a MouseBean as two entries. The first is 0x81, 0, 1, the rotated center and the move
 * speed as a short. The second is the fixed bytes 0x81, 1, 3, 0x81. Each entry increments the
 * count, so build always reports 2.
 */
package com.melvivan.utman.drag.transfer.packet;

import com.melvivan.utman.drag.transfer.ConfigData;
import com.melvivan.utman.hjdevice.packet.BytePacket;
import com.melvivan.utman.touchservice.entity.MouseBean;
import com.melvivan.utman.touchservice.entity.PointBean;

public class MousePacketBuilder {

    private MouseBean mouse;
    private PacketResult result;

    public MousePacketBuilder(MouseBean bean) {
        this.mouse = bean;
        this.result = new PacketResult();
    }

    public PacketResult build() {
        BytePacket packet = new BytePacket(280);
        packet.writeByte(0x81);
        packet.writeByte(0);
        packet.writeByte(1);
        // The center goes through the same rotatePoint as the direction and key points.
        PointBean rotated = ConfigData.rotatePoint(new PointBean(mouse.getCenterX(), mouse.getCenterY()));
        packet.writeShort(rotated.getX());
        packet.writeShort(rotated.getY());
        packet.writeShort(mouse.getMoveSpeed());
        result.increment();
        packet.writeByte(0x81);//move_pos
        packet.writeByte(1);
        packet.writeByte(3);//middle_btn
        packet.writeByte(0x81);
        result.increment();
        result.setBytes(packet.copyRange(0, packet.getLength()));
        return result;
    }
}
