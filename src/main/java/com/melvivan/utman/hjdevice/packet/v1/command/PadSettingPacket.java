/*
 * Builds the 0xBE touch-pad mode command; the enum turns the chosen mode into the single payload
 * byte written before the checksum.
 */
package com.melvivan.utman.hjdevice.packet.v1.command;

import com.melvivan.utman.hjdevice.packet.v1.CommandPacket;

/**
 * 触摸板模式设置指令 0xBE（190）
 */
public class PadSettingPacket extends CommandPacket{
    public enum PadMode{
        /* 1-绝对值模式 Absolute;
        2-相对值模式 Relative; */
        Absolute(1),Relative(2);
        int value;
        PadMode(int value){
            this.value = value;
        }
    }
    public PadSettingPacket(PadMode mode){
        super(0xbe,1);
        // Only PadMode constants can be passed, so the payload byte is always 1 or 2.
        buffer.writeByte(mode.value);
        fillChecksum();
    }
}
