/*
 * Builds the code-221 command frame whose one payload byte is the caller's connection type, with
 * the checksum filled in last.
 */
package com.melvivan.utman.hjdevice.packet.v1.command;

import com.melvivan.utman.hjdevice.packet.v1.CommandPacket;

public class ConnectTypePacket extends CommandPacket {
    public ConnectTypePacket(int type){
        super(221,1);
        buffer.writeByte(type);
        fillChecksum();
    }
}
