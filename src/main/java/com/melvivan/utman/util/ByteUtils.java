/*
 * Formats bytes as space-separated two-digit lowercase hex text, and reads little-endian 16-bit
 * and 32-bit integers from a byte array at a given offset.
 */
package com.melvivan.utman.util;

public class ByteUtils {

    public static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder("");
        if (b != null && b.length > 0)// 把字节写入到sb
        {// 循环读取字节
            for (int i = 0; i < b.length; i++) {// 将字节转化为十六进制的字符串
                // Masking with 0xFF turns negative bytes into unsigned values, so -1 gives "ff"
                // and 10 gives "a", which is then padded to "0a"; every byte, the last included,
                // is followed by a space.
                String s = Integer.toHexString(b[i] & 0xFF);
                if (s.length() < 2) {
                    sb.append(0);
                }
                sb.append(s).append(" ");
            }

            return sb.toString();
        }

        return null;
    }

    // read little-endian u16 from pMsg byte array
    public static int readUnsignedShortLE(final byte[] pMsg, final int startAt) {
        return (pMsg[startAt + 1] << 8 & 0xFF00)
                | (0x00FF & (pMsg[startAt + 0]));
    }

    public static int readIntLE(final byte[] pMsg, final int startAt) {
        return (0x000000FF & pMsg[startAt + 0]) |
                (0x000000FF & pMsg[startAt + 1]) << 8 |
                (0x000000FF & pMsg[startAt + 2]) << 16 |
                (0x000000FF & pMsg[startAt + 3]) << 24;
    }
}
