/*
 * Builds an outgoing command frame: a 0x67 header byte, a total-length byte and a command byte,
 * followed by payload bytes and a trailing one-byte checksum added later.
 */
package com.melvivan.utman.hjdevice.packet.v1;

import com.melvivan.utman.hjdevice.packet.BytePacket;

public class CommandPacket {

    protected BytePacket buffer;

    protected int length;

    public CommandPacket(int command, int length) {

        // The frame length is payload plus four, so a 2-byte payload gives a frame, and a LEN
        // byte, of 6.
        this.length = length + 3 + 1;   //0x67 LEN OP + checksum

        buffer = new BytePacket(this.length);

        buffer.appendByte(0x67);
        buffer.appendByte(this.length);
        buffer.appendByte(command);
    }

    public int getCommand() {
        return buffer.byteAt(2);
    }

    /**
     * @return Generate this command packet to byte []
     */
    public byte[] toBytes() {
        return buffer.slice(0, buffer.size());
    }

    /**
     * Adds every byte written so far into a wrapping byte and appends the result, so it must be
     * called last, after all payload bytes.
     */
    public void fillChecksum() {
        byte tempByte = 0x0;
        for (int i = 0; i < buffer.size(); i++)
            tempByte += buffer.byteAt(i);
        buffer.appendByte(tempByte);
    }

    public int getOpcode() {
        return getCommand();
    }
}
