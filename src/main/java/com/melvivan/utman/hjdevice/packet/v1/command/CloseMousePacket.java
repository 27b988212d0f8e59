/*
 * Builds the code-166 command frame carrying a single zero payload byte, with the checksum filled
 * in last.
 */
package com.melvivan.utman.hjdevice.packet.v1.command;

import com.melvivan.utman.hjdevice.packet.v1.CommandPacket;

public class CloseMousePacket extends CommandPacket {
    public CloseMousePacket() {
        super(166, 1);
        buffer.writeByte(0);
        fillChecksum();
    }
}
