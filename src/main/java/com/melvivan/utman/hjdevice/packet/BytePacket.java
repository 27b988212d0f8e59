package com.melvivan.utman.hjdevice.packet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * A byte buffer with a write cursor (its size) and a read cursor. Multi-byte values are
 * little-endian. readByte() is unsigned; readShort() is signed and readWord() unsigned.
 * getBytes/readBytes take offsets from the read cursor; only readBytes moves it. Index
 * arguments of byteAt, readByte(int), getShort and getUnsignedShort count from the start.
 */
public class BytePacket {

    private byte[] data;
    private int writeIndex;
    private int readIndex;

    public BytePacket(int capacity) {
        data = new byte[capacity];
    }

    /**
     * Wraps the given bytes, all of them readable.
     */
    public BytePacket(byte[] bytes) {
        data = bytes;
        writeIndex = bytes.length;
    }

    public void writeByte(int value) {
        data[writeIndex++] = (byte) value;
    }

    public void appendByte(int value) {
        writeByte(value);
    }

    public void writeShort(int value) {
        writeByte(value);
        writeByte(value >> 8);
    }

    /**
     * A block index: 16 bits, little-endian.
     */
    public void writeIndex(int index) {
        writeShort(index);
    }

    public void writeBytes(byte[] bytes) {
        System.arraycopy(bytes, 0, data, writeIndex, bytes.length);
        writeIndex += bytes.length;
    }

    public void write(byte[] bytes) {
        writeBytes(bytes);
    }

    /**
     * Fills the free space from the stream, until it is full or the stream ends.
     */
    public void readFrom(InputStream is) throws IOException {
        int n;
        while (writeIndex < data.length && (n = is.read(data, writeIndex, data.length - writeIndex)) > 0) {
            writeIndex += n;
        }
    }

    /**
     * Empties the packet: both cursors go back to 0.
     */
    public void reset() {
        writeIndex = 0;
        readIndex = 0;
    }

    public void skip(int count) {
        readIndex += count;
    }

    public int readByte() {
        return data[readIndex++] & 0xFF;
    }

    public int readByte(int index) {
        return data[index] & 0xFF;
    }

    public int readShort() {
        return (short) readWord();
    }

    public int readWord() {
        int low = readByte();
        return low | readByte() << 8;
    }

    public int readInt() {
        int low = readWord();
        return low | readWord() << 16;
    }

    public byte[] readBytes(int offset, int length) {
        byte[] bytes = getBytes(offset, length);
        readIndex += offset + length;
        return bytes;
    }

    /**
     * Bytes past the written end read as 0.
     */
    public byte[] getBytes(int offset, int length) {
        byte[] bytes = new byte[length];
        int from = readIndex + offset;
        int count = Math.max(0, Math.min(length, writeIndex - from));
        System.arraycopy(data, from, bytes, 0, count);
        return bytes;
    }

    public short getShort(int index) {
        return (short) getUnsignedShort(index);
    }

    public int getUnsignedShort(int index) {
        return (data[index] & 0xFF) | (data[index + 1] & 0xFF) << 8;
    }

    public byte byteAt(int index) {
        return data[index];
    }

    public byte[] slice(int from, int to) {
        return Arrays.copyOfRange(data, from, to);
    }

    public byte[] copyRange(int from, int to) {
        return slice(from, to);
    }

    /**
     * Bytes written.
     */
    public int size() {
        return writeIndex;
    }

    public int getLength() {
        return writeIndex;
    }

    /**
     * Bytes written and not read yet.
     */
    public int length() {
        return writeIndex - readIndex;
    }
}
