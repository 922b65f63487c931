package com.nd.payload;

import android.util.Log;

import com.nd.crypto.ByteConverter;
import com.nd.crypto.Md5Hasher;
import com.nd.crypto.TripleDesCipher;
import com.nd.sdk.config.CodecUtils;
import com.nd.sdk.config.Config;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One user-centre packet, as ConfigRequestBuilder writes it (both directions use it). All numbers
 * are little-endian, as ByteConverter reads them:
 * <pre>
 * short  command      (16 account list, 51 session)
 * short  platform     (Config.platform)
 * int    sequence     (0 in a request; the result code in a reply, 0 meaning success)
 * short  key length, then the 3DES key (CodecUtils.getKeyBytes() of the sender)
 * int    body length, then the body: 3DES(key) over gzip over a JSON object in Config.charset
 * 16     MD5 of all bytes before it
 * </pre>
 * isValid() is false when the lengths, the MD5, the decryption or the JSON do not hold.
 */
public final class ConfigPacket {

	private static final String TAG = "ConfigPacket";

	static final int DIGEST_LENGTH = 16;

	private short command;
	private short platform;
	private int sequence;
	private JSONObject body;
	private boolean valid;

	public ConfigPacket(byte[] data) {
		try {
			parse(data);
			valid = true;
		} catch (Exception e) {
			Log.w(TAG, "invalid packet", e);
			valid = false;
		}
	}

	private void parse(byte[] data) throws Exception {
		if (data == null || data.length < 10 + DIGEST_LENGTH) {
			throw new IllegalArgumentException("packet too short");
		}
		int end = data.length - DIGEST_LENGTH;
		byte[] digest = Md5Hasher.digest(Arrays.copyOfRange(data, 0, end));
		if (!Arrays.equals(digest, Arrays.copyOfRange(data, end, data.length))) {
			throw new IllegalArgumentException("digest mismatch");
		}
		int pos = 0;
		command = readShort(data, pos);
		pos += 2;
		platform = readShort(data, pos);
		pos += 2;
		sequence = readInt(data, pos);
		pos += 4;
		int keyLength = readShort(data, pos) & 0xffff;
		pos += 2;
		if (pos + keyLength + 4 > end) {
			throw new IllegalArgumentException("bad key length");
		}
		byte[] key = Arrays.copyOfRange(data, pos, pos + keyLength);
		pos += keyLength;
		int bodyLength = readInt(data, pos);
		pos += 4;
		if (bodyLength < 0 || pos + bodyLength != end) {
			throw new IllegalArgumentException("bad body length");
		}
		byte[] sealed = Arrays.copyOfRange(data, pos, end);
		byte[] plain = CodecUtils.gzipDecompress(new TripleDesCipher(key).decrypt(sealed));
		if (plain == null) {
			throw new IllegalArgumentException("bad body");
		}
		body = new JSONObject(new String(plain, Config.charset));
	}

	static short readShort(byte[] b, int pos) {
		return (short) ((b[pos] & 0xff) | ((b[pos + 1] & 0xff) << 8));
	}

	static int readInt(byte[] b, int pos) {
		return ByteConverter.bytesToInt(Arrays.copyOfRange(b, pos, pos + 4));
	}

	public boolean isValid() {
		return valid;
	}

	public short getCommand() {
		return command;
	}

	public short getPlatform() {
		return platform;
	}

	/** In a reply, the result code (0 = success). */
	public int getSequence() {
		return sequence;
	}

	/** The named body value as text, or null when the body lacks it. */
	public String getJsonValue(String name) {
		if (body == null || !body.has(name) || body.isNull(name)) {
			return null;
		}
		try {
			return String.valueOf(body.get(name));
		} catch (JSONException e) {
			return null;
		}
	}
}
