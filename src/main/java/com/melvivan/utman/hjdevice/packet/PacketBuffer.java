package com.melvivan.utman.hjdevice.packet;

import java.util.Arrays;

/**
 * Collects notification bytes until PacketParser finds whole frames in them. readPacket and
 * readBytes take bytes off the front. byteAt gives the signed byte, and 0 past the end, so an
 * empty buffer reads as no frame.
 */
public class PacketBuffer {

    private byte[] data;
    private int count;

    public PacketBuffer(int capacity) {
        data = new byte[capacity];
    }

    public synchronized void append(byte[] bytes) {
        if (bytes == null)
            return;
        if (count + bytes.length > data.length)
            data = Arrays.copyOf(data, Math.max(data.length * 2, count + bytes.length));
        System.arraycopy(bytes, 0, data, count, bytes.length);
        count += bytes.length;
    }

    public synchronized byte byteAt(int index) {
        if (index >= count)
            return 0;
        return data[index];
    }

    public synchronized int size() {
        return count;
    }

    public synchronized void clear() {
        count = 0;
    }

    public synchronized byte[] readBytes(int length) {
        length = Math.min(length, count);
        byte[] bytes = Arrays.copyOf(data, length);
        System.arraycopy(data, length, data, 0, count - length);
        count -= length;
        return bytes;
    }

    public BytePacket readPacket(int length) {
        return new BytePacket(readBytes(length));
    }
}
