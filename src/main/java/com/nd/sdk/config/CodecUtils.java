/*
 * Static helpers for the request code: a key cached in Config, gzip compression and decompression
 * of byte arrays, and random letters used to pad device identifiers. The gzip helpers print
 * IOExceptions and return null instead of throwing.
 */
package com.nd.sdk.config;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.nd.crypto.TripleDesCipher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;


public final class CodecUtils {
	
	public static byte[] getKeyBytes() {
		// The key is created once and kept in Config.keyBytes, and later calls return that same
		// array.
		if (Config.keyBytes == null) {
			Config.keyBytes = (new TripleDesCipher()).getKey();
		}
		return Config.keyBytes;
	}
	
	public static byte[] gzipCompress(byte[] content) {
		try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(bos);
            // close writes the gzip trailer, so toByteArray must come after it to get a complete
            // stream.
            gzip.write(content);
            gzip.flush();
            gzip.close();
            return bos.toByteArray();
        } catch (IOException e) {
        	e.printStackTrace();
        }
        return null;
    }
	
	// Returns the code of a random lower-case letter from 'a' to 'z'.
	public static int randomLetter() {
		Random random = new Random();
		// The unsigned shift clears the sign bit, so the remainder always lies between 0 and 25.
		int c = Math.abs(random.nextInt() >>> 1) % 26 + 97;
		return c;
	}
	
	// Inserts two random letters after every second character of the IMSI.
	public static String getEncodedImsi(Context context) {
		TelephonyManager tm =
				(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String key = tm.getSubscriberId();
		// A null subscriber id gives an empty string. Otherwise 12345 becomes something like
		// 12xy34zw5: letters follow the second and fourth characters only, so an odd last
		// character gets none.
		if (key != null) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < key.length(); i++) {
				buffer.append(key.charAt(i));
				if (i % 2 == 1) {
					int c = randomLetter();
					buffer.append((char) c);
					int d = randomLetter();
					buffer.append((char) d);
				}
			}
			return buffer.toString();
		}
		return "";
	}
	
	public static byte[] gzipDecompress(byte[] content) {
		try {
            ByteArrayInputStream bis = new ByteArrayInputStream(content);
            GZIPInputStream gzip = new GZIPInputStream(bis);
            byte[] buf = new byte[1024];
            byte[] tmpbuf = new byte[0];
            byte[] resultbuf;
            int num;
            // Each chunk is appended by allocating an array of the combined length and copying
            // both parts into it; empty output gives a zero-length array.
            while ((num = gzip.read(buf)) != -1) {
                resultbuf = new byte[tmpbuf.length + num];
                System.arraycopy(tmpbuf, 0, resultbuf, 0, tmpbuf.length);
                System.arraycopy(buf, 0, resultbuf, tmpbuf.length, num);
                tmpbuf = resultbuf;
            }
            gzip.close();
            bis.close();
            return tmpbuf;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
