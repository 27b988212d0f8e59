/*
 * Builds the 0xAD command whose payload is five 16-bit values in a fixed order: touch X, touch Y,
 * max X, max Y, then delay.
 */
package com.melvivan.utman.hjdevice.packet.v1.command;

import com.melvivan.utman.hjdevice.packet.v1.CommandPacket;

/**
 * 下发数值设置 0xAD（173）
 */
public class ValueSetPacket extends CommandPacket {
    public ValueSetPacket(int touchX, int touchY, int maxX,
                          int maxY,int delay) {
        // The length of 10 must match the five writeShort calls, which write two bytes each.
        super(0xAD, 10);
        buffer.writeShort(touchX);
        buffer.writeShort(touchY);
        buffer.writeShort(maxX);
        buffer.writeShort(maxY);
        buffer.writeShort(delay);
        fillChecksum();
    }

}
