/*
 * Splits 0x9B combined frames. The whole packet first goes to a MouseParser. Nine bytes from
 * offset 9 are then placed after three zero bytes in a new packet, which goes to a KeyboardParser.
 * The sub-parsers live as long as this instance, so button and key history carries across frames.
 */
package com.melvivan.utman.hjdevice.packet.v1.parser;

import com.melvivan.utman.hjdevice.HJDeviceConnection;
import com.melvivan.utman.hjdevice.packet.BytePacket;
import com.melvivan.utman.hjdevice.packet.v1.PacketHandler;

/**
 * Kmax 鼠标+键盘合帧 0x9B(155)
 */
public class KmaxMergeParser implements PacketHandler {

    private KeyboardParser keyboardParser = new KeyboardParser();
    private MouseParser mouseParser = new MouseParser();

    @Override
    public void parse(BytePacket packet, HJDeviceConnection connection) {
        mouseParser.parse(packet, connection);

        // 12 bytes hold 3 padding bytes plus 9 copied ones, and KeyboardParser reads 8 of them
        // after skipping the 3.
        BytePacket pkt = new BytePacket(12);
        pkt.write(new byte[]{0,0,0});
        pkt.write(packet.getBytes(9, 9));
        keyboardParser.parse(pkt, connection);
    }

    @Override
    public int getCommandCode() {
        return 0x9B;
    }

    @Override
    public String getName() {
        return "Kmax Mouse & Keyboard merge";
    }
}
