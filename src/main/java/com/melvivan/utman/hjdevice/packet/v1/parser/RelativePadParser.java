/*
 * Decodes command 0xBD touch-pad frames into relative motion. It skips the three-byte header and
 * one more byte, then reads two signed byte deltas, flips the sign of Y and sends both to the
 * connection's onAxisEvent.
 */
package com.melvivan.utman.hjdevice.packet.v1.parser;

import com.melvivan.base.utils.Logger;
import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.BytePacket;
import com.melvivan.utman.hjdevice.packet.v1.PacketHandler;

public class RelativePadParser implements PacketHandler {

    @Override
    public void parse(BytePacket packet, HJDeviceConnection connection) {
        int index = 3;
        packet.skip(index);// Data Header
        packet.skip(1);

        // Signed deltas: 0xFB is -5.
        int dx = (byte) packet.readByte();
        // Y is negated after the signed conversion, so a raw 0x0A gives dy = -10.
        int dy = - (byte) packet.readByte();
        Logger.log("RelativePadParser", "doParser: relative pad:x" +dx+",y:"+dy);

        connection.onAxisEvent(dx, dy);
    }

    @Override
    public int getCommandCode() {
        return 0xBD;
    }

    @Override
    public String getName() {
        return "触摸板相对数据";
    }
}
