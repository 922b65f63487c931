package com.nd.android.pandareaderlib.util;

import android.util.Base64;

import com.nd.crypto.TripleDesCipher;

/**
 * Encrypts a password for the user centre: Triple DES (com.nd.crypto.TripleDesCipher) under the
 * given key, then Base64 without line breaks.
 */
public final class Encryptor {
	private static final Encryptor instance = new Encryptor();

	private Encryptor() {
	}

	public static Encryptor getInstance() {
		return instance;
	}

	/**
	 * Throws IllegalStateException when the cipher is not available.
	 */
	public String encrypt(String key, String text) {
		try {
			byte[] data = new TripleDesCipher(key.getBytes("utf-8")).encrypt(text.getBytes("utf-8"));
			return Base64.encodeToString(data, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
