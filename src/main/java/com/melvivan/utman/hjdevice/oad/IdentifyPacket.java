package com.melvivan.utman.hjdevice.oad;

/**
 * Tells the device the size and version of the image about to be sent. 12 bytes, the layout of
 * the image header it is taken from: page size (u16 LE), length in 4-byte words (u16 LE), the four
 * version bytes, four zero bytes.
 */
public class IdentifyPacket {
    public static final int LENGTH = 12;

    private final byte[] bytes = new byte[LENGTH];

    public IdentifyPacket(OadImage image) {
        int pageSize = image.getPageSize();
        int words = image.getBlockCount();
        bytes[0] = (byte) pageSize;
        bytes[1] = (byte) (pageSize >> 8);
        bytes[2] = (byte) words;
        bytes[3] = (byte) (words >> 8);
        byte[] version = image.getVersionBytes();
        if (version != null) {
            System.arraycopy(version, 0, bytes, 4, Math.min(4, version.length));
        }
    }

    public byte[] getBytes() {
        return bytes;
    }
}
