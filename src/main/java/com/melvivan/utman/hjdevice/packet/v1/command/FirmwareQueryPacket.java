/*
 * Builds the 0xDC command frame whose single payload byte selects what to report;
 * FirmwareInfoParser, which switches on that byte, handles frames with code 0xDC.
 */
package com.melvivan.utman.hjdevice.packet.v1.command;

import com.melvivan.utman.hjdevice.packet.v1.CommandPacket;

public class FirmwareQueryPacket extends CommandPacket {
    public FirmwareQueryPacket(int imageType) {
        super(0xDC, 1);
        buffer.writeByte(imageType);
        fillChecksum();
    }
}
