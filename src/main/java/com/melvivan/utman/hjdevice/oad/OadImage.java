/*
 * Holds a whole firmware image in memory and serves it in 16-byte blocks. A non-zero bootLoader
 * replaces the stream's available() size with fixed values: 45056 bytes, page size 8192,
 * blockCount size / 4 = 11264, and fixed version bytes. Otherwise the image header supplies the
 * page size at offset 4, blockCount at offset 6 and four version bytes at offset 8.
 */
package com.melvivan.utman.hjdevice.oad;

import java.io.IOException;
import java.io.InputStream;

import com.melvivan.utman.hjdevice.packet.BytePacket;

public class OadImage {
    public static final int BLOCK_SIZE = 16;
    short pageSize;
    int blockCount;
    byte [] versionBytes;
    protected int size;
    protected BytePacket buffer;

    public OadImage(InputStream is, int bootLoader) throws IOException {
        size = is.available();
        if(bootLoader != 0)
        {
            size = 45056;
            pageSize = 8192;
            blockCount = size / 4;
            versionBytes = new byte[] {0x41,0x41,0x41,0x41};
            buffer = new BytePacket(size);
            buffer.readFrom(is);
        }
        else {
            buffer = new BytePacket(size);                      //读出所有数据(非BootLoader)
            buffer.readFrom(is);
            pageSize = buffer.getShort(4);
            blockCount = buffer.getUnsignedShort(6);
            versionBytes = buffer.getBytes(8, 4);
        }
    }

    public int getSize() {
        return size;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getBlockCount() {
        return blockCount;
    }

    public byte[] getVersionBytes() {
        return versionBytes;
    }


    /**
     * Writes blockId as the index, then image bytes blockId*16 through blockId*16+15; block 3, for
     * example, takes offsets 48 to 63.
     */
    public void fillBlock(BytePacket packet, int blockId) {
        packet.writeIndex(blockId);
        //初始化content
        packet.write(buffer.getBytes(blockId*BLOCK_SIZE, BLOCK_SIZE));
    }
}
