/*
 * Pairs one builder's encoded bytes with the number of entries it reports; ConfigData adds these
 * counts into its single count byte.
 */
package com.melvivan.utman.drag.transfer.packet;

public class PacketResult {
    private byte[] bytes;
    private int count = 0; //计数

    public int getCount() {
        return count;
    }

    public void increment() {
        this.count++;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}
