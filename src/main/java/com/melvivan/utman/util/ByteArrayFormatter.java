package com.melvivan.utman.util;

/**
 * Bytes as hex text for the logs, e.g. "0A FF 01" with spaces or "0AFF01" without.
 */
public class ByteArrayFormatter {

    public static String formatBytes(byte[] bytes, boolean spaced) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder out = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (spaced && i > 0) {
                out.append(' ');
            }
            out.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return out.toString();
    }
}
