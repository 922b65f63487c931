package com.nd.payload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nd.sdk.config.ParamMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigPacketTest {

	private static byte[] sessionPacket(int sequence) {
		ConfigRequestBuilder builder = new ConfigRequestBuilder((short) 51, RuntimeEnvironment.getApplication());
		builder.setSequence(sequence);
		ParamMap params = new ParamMap();
		params.putNonNull("SessionId", "s-42");
		params.putNonNull("IMEI", null);
		return builder.build(params);
	}

	@Test
	public void replyWrittenByTheBuilderIsReadBack() {
		byte[] data = sessionPacket(0);
		assertNotNull(data);
		ConfigPacket packet = new ConfigPacket(data);
		assertTrue(packet.isValid());
		assertEquals(51, packet.getCommand());
		assertEquals(0, packet.getSequence());
		assertEquals("s-42", packet.getJsonValue("SessionId"));
		assertEquals("", packet.getJsonValue("IMEI"));
		assertNull(packet.getJsonValue("Missing"));
		assertEquals(7, new ConfigPacket(sessionPacket(7)).getSequence());
	}

	@Test
	public void damagedOrShortPacketIsInvalid() {
		byte[] data = sessionPacket(0);
		data[data.length / 2] ^= 0x5a;
		assertFalse(new ConfigPacket(data).isValid());
		assertFalse(new ConfigPacket(new byte[] {1, 2, 3}).isValid());
		assertFalse(new ConfigPacket(null).isValid());
	}
}
