/*
 * Computes the MD5 digest of a whole byte array, returning the 16-byte hash, or null when the
 * platform has no MD5.
 */
package com.nd.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Hasher {
    public static byte[] digest(byte[] bytesToDigest) {
        byte[] digestBytes;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // A null input throws NullPointerException here.
            messageDigest.update(bytesToDigest, 0, bytesToDigest.length);
            digestBytes = messageDigest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            digestBytes = null;
        }
        return digestBytes;
    }
}
