/*
 * Builds the 0xDA query frame; its payload length is zero, so only the checksum is filled.
 */
package com.melvivan.utman.hjdevice.packet.v1.command;

import com.melvivan.utman.hjdevice.packet.v1.CommandPacket;

public class StatusQueryPacket extends CommandPacket {
    public StatusQueryPacket() {
        super(0xDA, 0);
        fillChecksum();
    }
}
