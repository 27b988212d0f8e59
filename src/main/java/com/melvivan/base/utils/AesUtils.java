/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding and returns the ciphertext as
 * lowercase hex, two characters per byte.
 */
package com.melvivan.base.utils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    private static final String TAG = "d";

    public static String encryptAes(String key, String iv, String aesSource) throws
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            IllegalBlockSizeException,
            NoSuchPaddingException {

        // Key and IV are the strings' bytes in the platform default charset; the key must be 16,
        // 24 or 32 bytes and the IV 16 bytes, or init throws.
        SecretKeySpec mKeySpec = new SecretKeySpec(key.getBytes(), "AES");
        Cipher mCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        IvParameterSpec ivSpec = new IvParameterSpec(iv.getBytes());
        mCipher.init(Cipher.ENCRYPT_MODE, mKeySpec, ivSpec);
        byte[] encrypted = mCipher.doFinal(aesSource.getBytes());

        // Padding keeps every byte at two digits, so a 16-byte plaintext, padded to 32 bytes,
        // gives 64 hex characters.
        String encoded = ByteArrayUtils.toHexString(encrypted, true);

        return encoded;
    }
}
