/*
 * Formats byte arrays for logs, either as a bracketed, comma-separated list in decimal or hex over
 * the whole array or a slice, or as one unbroken hex string.
 */
package com.melvivan.base.utils;

import java.util.Locale;

/**
 * 请使用统一的方法打印日志字节数组
 */

public class ByteArrayUtils {

    /**
     * 默认返回的数组的格式（[a, b, c]）的字符串
     *
     * @param hex true 表示转化为16进制
     */
    public static String toArrayString(byte[] a, boolean hex) {
        // A null array yields the text null rather than an exception.
        if (a == null) {
            return "null";
        }
        return toArrayString(a, 0, a.length, hex);
    }

    /**
     * 取出字节数组中的某一段数据,输出为数组的格式（[a, b, c]）的字符串
     *
     * @param fromIndex 取出的数组的开始索引（包含），从零开始
     * @param length    取出的字节个数
     * @param hex       true 表示转化为16进制
     * @return like   a=[1, 2, 3], go fromIndex =0,length =2, return [1, 2]
     */
    public static String toArrayString(byte[] a, int fromIndex, int length, boolean hex) {
        if (a == null) {
            return "null";
        }

        // Inclusive last index: fromIndex 2 with length 3 gives toIndex 4.
        int toIndex = fromIndex + length - 1;

        // A bad slice returns [] instead of throwing; for a 4-byte array, fromIndex 2 with length
        // 3 needs index 4 and fails here.
        if (fromIndex < 0 || length < 1 || toIndex + 1 > a.length) {
            return "[]";
        }

        StringBuilder b = new StringBuilder();
        b.append('[');
        if (hex) {
            for (int i = fromIndex; i <= toIndex; i++) {
                // Hex is unpadded and unsigned, so 10 prints as a and -1 prints as ff.
                b.append(String.format(Locale.getDefault(), "%x", a[i]));
                if (i == toIndex) {
                    return b.append(']').toString();
                }
                b.append(", ");
            }
        } else {
            for (int i = fromIndex; i <= toIndex; i++) {
                b.append(a[i]);
                if (i == toIndex) {
                    return b.append(']').toString();
                }
                b.append(", ");
            }
        }
        return String.format(Locale.getDefault(), "Absolutely impossible result(%d,%d),a.length=%d.", fromIndex, length, a.length);
    }

    /**
     * 转化字节数组为16进制字符串
     *
     * @param paddedLength 单个字节不足二位的要不要用0补齐为二位，true表示补齐
     * @return 转化的16进制字符串
     */
    public static String toHexString(byte[] bytes, boolean paddedLength) {
        // Unlike toArrayString, null input returns null, not the text null.
        if (bytes == null)
            return null;
        StringBuilder sb = new StringBuilder();
        // Padding matters for reading the result back: bytes 1 and -1 give 01ff padded but 1ff
        // unpadded. An empty array gives an empty string.
        final String format = paddedLength ? "%02x" : "%x";
        for (byte b : bytes) {
            sb.append(String.format(Locale.getDefault(), format, b));
        }
        return sb.toString();
    }
}
