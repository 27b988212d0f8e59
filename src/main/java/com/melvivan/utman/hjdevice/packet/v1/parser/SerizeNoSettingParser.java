/*
 * Handles command 0xE0 by skipping the three-byte header and logging 16 payload bytes decoded as
 * UTF-8. Nothing is stored on the connection or the device.
 */
package com.melvivan.utman.hjdevice.packet.v1.parser;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.BytePacket;
import com.melvivan.utman.hjdevice.packet.v1.PacketHandler;

import java.io.UnsupportedEncodingException;

public class SerizeNoSettingParser implements PacketHandler {

    @Override
    public void parse(BytePacket packet, HJDeviceConnection connection) {
        packet.skip(3);
        try {
            // Uses the same skip(3) then readBytes(0, 16) sequence as the serial-number reader,
            // but renders the bytes as text rather than hex.
            Logger.log("SerizeNoSettingParser","doParser: set serzieNo:" + new String(packet.readBytes(0, 16), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getName() {
        return "大厅设置序列号";
    }

    @Override
    public int getCommandCode() {
        return 0xE0;
    }
}
