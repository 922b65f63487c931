/*
 * Converts between integers and little-endian byte arrays.
 */
package com.nd.crypto;

public final class ByteConverter {
    // Reads four bytes as an unsigned value, bytes[3] being the most significant
    public static int bytesToInt(byte[] bytes) {
        int result = 0;
        int index = 0;
        while (index < 3) {
            int sum;
            // Negative bytes are lifted by 256 to their unsigned value. For example, {1, 2, 0, 0}
            // gives 2*256+1 = 513 and {-1, 0, 0, 0} gives 255. A last byte of 128 or more wraps
            // the int negative, and at least four bytes are required.
            if (bytes[3 - index] >= 0) {
                sum = bytes[3 - index] + result;
            } else {
                sum = (result + 256) + bytes[3 - index];
            }
            index++;
            result = sum * 256;
        }
        if (bytes[0] >= 0) {
            return bytes[0] + result;
        }
        return (result + 256) + bytes[0];
    }

    public static byte[] shortToBytes(short height) {
        // Low byte first: 258 (0x0102) becomes {2, 1}.
        return new byte[]{(byte) (height & 255), (byte) ((height >> 8) & 255)};
    }
}
