/*
 * Handles frames with code 0xBE, which is also the code of the pad mode command. It skips the
 * three header bytes, reads the pad mode byte and only logs it, changing no connection or device
 * state.
 */
package com.melvivan.utman.hjdevice.packet.v1.command;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.BytePacket;
import com.melvivan.utman.hjdevice.packet.v1.PacketHandler;

/**
 * 触摸板模式回复 0xBE（190）
 */
public class TouchPadSettingPacket implements PacketHandler {
    @Override
    public void parse(BytePacket packet, HJDeviceConnection connection) {
        // The mode byte comes directly after the three header bytes.
        packet.skip(3);
        int padType = packet.readByte();
        Logger.info("PadTypeParser","doParser:  pad type:" +padType);

    }

    @Override
    public int getCommandCode() {
        return 0xBE;
    }

    @Override
    public String getName() {
        return "touch pad setting";
    }
}
