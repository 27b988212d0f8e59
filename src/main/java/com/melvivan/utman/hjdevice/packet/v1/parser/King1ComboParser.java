/*
 * Splits 0x9A combined frames. The whole packet first goes to a MouseParser. Five bytes from
 * offset 9 are then placed after three zero bytes in a new packet, which goes to a NewKeyParser.
 * Each instance keeps its own sub-parsers, so their previous-frame fields persist across frames.
 */
package com.melvivan.utman.hjdevice.packet.v1.parser;

import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.BytePacket;
import com.melvivan.utman.hjdevice.packet.v1.PacketHandler;

/**
 * King1 键盘+鼠标 0x9A(154)
 */
public class King1ComboParser implements PacketHandler {

    private NewKeyParser keyboardParser = new NewKeyParser();
    private MouseParser mouseParser = new MouseParser();

    @Override
    public void parse(BytePacket packet, HJDeviceConnection connection) {
        mouseParser.parse(packet, connection);

        BytePacket pkt = new BytePacket(8);
        // The three zero bytes take the header's place, so the key parser's skip lands on the
        // copied keyboard data.
        pkt.write(new byte[]{0,0,0});
        pkt.write(packet.getBytes(9, 5));
        keyboardParser.parse(pkt, connection);
    }

    @Override
    public int getCommandCode() {
        return 0x9A;
    }

    @Override
    public String getName() {
        return "King1鼠标键盘合帧";
    }
}
