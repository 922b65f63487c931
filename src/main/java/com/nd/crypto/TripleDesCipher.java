/*
 * Encrypts and decrypts bytes with Triple DES in CBC mode. The key is either freshly generated or
 * supplied by the caller and zero-padded to 24 bytes. Each call creates a new Cipher and takes its
 * IV from the key, so encryption and decryption match whenever they use the same key bytes. Key
 * setup errors are printed rather than thrown, which leaves the key unset.
 */
package com.nd.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

public final class TripleDesCipher {
    private String charsetName;
    private SecretKey key;
    private SecretKeyFactory keyFactory;
    private KeySpec keySpec;
    private String transformation;

    public TripleDesCipher() {
        this.transformation = "DESede/CBC/PKCS7Padding";
        this.charsetName = "utf-8";
        try {
            this.key = KeyGenerator.getInstance("DESede").generateKey();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * DESedeKeySpec reads only the first 24 bytes, so bytes after those do not affect the key.
     */
    public TripleDesCipher(byte[] keyData) {
        this.transformation = "DESede/CBC/PKCS7Padding";
        this.charsetName = "utf-8";
        try {
            this.keyFactory = SecretKeyFactory.getInstance("DESede");
            byte[] real = padKey(keyData);
            this.keySpec = new DESedeKeySpec(real);
            this.key = this.keyFactory.generateSecret(this.keySpec);
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e2) {
            e2.printStackTrace();
        } catch (InvalidKeySpecException e3) {
            e3.printStackTrace();
        }
    }

    // Zero-pads keys shorter than 24 bytes to the 3DES key length
    private static byte[] padKey(byte[] keyData) {
        int l = keyData.length;
        byte[] key;
        // For example, a 16-byte key keeps its bytes at 0 to 15 and gets eight zero bytes at 16 to
        // 23.
        if (keyData.length < 24) {
            key = new byte[24];
            byte[] temp = new byte[(24 - l)];
            for (int i = 0; i < 24 - l; i++) {
                temp[i] = (byte) 0;
            }
            System.arraycopy(keyData, 0, key, 0, l);
            System.arraycopy(temp, 0, key, l, 24 - l);
        } else {
            key = keyData;
        }
        return key;
    }

    public final byte[] getKey() {
        // These encoded bytes can be passed to the byte[] constructor to rebuild a cipher with the
        // same key and IV.
        return this.key.getEncoded();
    }

    public final byte[] encrypt(byte[] input) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        IvParameterSpec iv = buildIv(this.key.getEncoded());
        Cipher cipher = Cipher.getInstance(this.transformation);
        // Mode 1 is Cipher.ENCRYPT_MODE.
        cipher.init(1, this.key, iv);
        return cipher.doFinal(input);
    }

    public final byte[] decrypt(byte[] input) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        IvParameterSpec iv = buildIv(this.key.getEncoded());
        Cipher cipher = Cipher.getInstance(this.transformation);
        // Mode 2 is Cipher.DECRYPT_MODE, with the same IV as encryption.
        cipher.init(2, this.key, iv);
        return cipher.doFinal(input);
    }

    // The IV is the first 8 bytes of the encoded key
    private static IvParameterSpec buildIv(byte[] keyTable) {
        // Eight bytes is the Triple DES block size, which is the IV length CBC requires.
        byte[] ivTable = new byte[8];
        System.arraycopy(keyTable, 0, ivTable, 0, 8);
        return new IvParameterSpec(ivTable);
    }
}
