/*
 * Hashes a text's UTF-8 bytes with MD5 and writes the digest as lower-case hex, two characters per
 * byte. A null text is hashed as the empty string, and a failed encoding or a null digest gives
 * null.
 */
package com.nd.android.pandareaderlib.util.crypto;

import com.nd.crypto.Md5Hasher;

import java.io.UnsupportedEncodingException;

/** Request signatures and cache keys: the MD5 of a text's UTF-8 bytes, as 32 lower-case hex digits. */
public final class SignatureGenerator {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public String digest(String text) {
        byte[] bytes;
        try {
            bytes = Md5Hasher.digest((text == null ? "" : text).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return null;
        }
        if (bytes == null) {
            return null;
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The high nibble comes first, and the mask drops the sign bits the shift carries in:
            // byte 0xa5 (-91) gives "a5".
            out[i * 2] = HEX[(bytes[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[bytes[i] & 0x0F];
        }
        return new String(out);
    }
}
