package com.nd.payload;

import android.content.Context;

import com.nd.crypto.ByteConverter;
import com.nd.crypto.Md5Hasher;
import com.nd.crypto.TripleDesCipher;
import com.nd.sdk.config.CodecUtils;
import com.nd.sdk.config.Config;
import com.nd.sdk.config.ParamMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.json.JSONObject;

/**
 * Writes a user-centre packet for one command in the layout ConfigPacket reads. The body is the
 * parameters as a JSON object; the key is CodecUtils.getKeyBytes(), sent along so the other side
 * can open the body and seal its answer.
 */
public final class ConfigRequestBuilder {

	private final short command;
	private int sequence;

	/** The context is the sender's; the packet layout takes nothing from it. */
	public ConfigRequestBuilder(short command, Context context) {
		this.command = command;
	}

	/** The sequence field: 0 for a request, the result code when a reply is written. */
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	/** The packet for params, or null when the body cannot be sealed. */
	public byte[] build(ParamMap params) {
		try {
			JSONObject json = new JSONObject();
			if (params != null) {
				for (Object o : params.entrySet()) {
					Map.Entry e = (Map.Entry) o;
					json.put(String.valueOf(e.getKey()), e.getValue());
				}
			}
			byte[] key = CodecUtils.getKeyBytes();
			byte[] sealed = new TripleDesCipher(key).encrypt(
					CodecUtils.gzipCompress(json.toString().getBytes(Config.charset)));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(ByteConverter.shortToBytes(command));
			out.write(ByteConverter.shortToBytes((short) Config.platform));
			writeInt(out, sequence);
			out.write(ByteConverter.shortToBytes((short) key.length));
			out.write(key);
			writeInt(out, sealed.length);
			out.write(sealed);
			out.write(Md5Hasher.digest(out.toByteArray()));
			return out.toByteArray();
		} catch (Exception e) {
			android.util.Log.e("ConfigRequestBuilder", "cannot build packet " + command, e);
			return null;
		}
	}

	private static void writeInt(ByteArrayOutputStream out, int value) throws IOException {
		out.write(value & 0xff);
		out.write((value >> 8) & 0xff);
		out.write((value >> 16) & 0xff);
		out.write((value >> 24) & 0xff);
	}
}
