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

    /**
     * Writes a 9-byte 0x81 entry (0, 1, rotated center, move speed) and a 4-byte 0x81, 1, 3, 0x81
     * entry. Each counts once, so the count is 2.
     */
    public PacketResult build() {
        BytePacket packet1 = new BytePacket(280);
        packet1.writeByte(0x81);
        packet1.writeByte(0);
        packet1.writeByte(1);
        PointBean x = ConfigData.rotatePoint(new PointBean(mouse.getCenterX(), mouse.getCenterY()));
        packet1.writeShort(x.getX());
        packet1.writeShort(x.getY());
        // The move speed is written as a short.
        packet1.writeShort(mouse.getMoveSpeed());
        result.increment();
        packet1.writeByte(0x81);//move_pos
        packet1.writeByte(1);
        packet1.writeByte(3);//middle_btn
        packet1.writeByte(0x81);
        result.increment();
        result.setBytes(packet1.copyRange(0, packet1.getLength()));
        return result;
    }
}
