/*
 * Feeds XML replies to the netprotocol data classes and checks what their constructors parse.
 * reply wraps the given data in an envelope with a result code and the description "busy". The
 * tests cover the result state, the paging info and message items of NdMessageData, the fields and
 * entries of NdPersonalData, the coin list and index of NdSignDetailData, and -1 as the state for
 * non-XML and null input.
 */
package com.nd.netprotocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NdDataParseTest {

	/**
	 * The description is always "busy", which the second test expects to read back as errMsg.
	 */
	private static byte[] reply(String code, String data) {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><root><resultState><code>" + code
				+ "</code><description>busy</description></resultState><data>" + data + "</data></root>")
				.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	public void pagedMessageListIsRead() {
		// Page 2 of 3 must give isLast false; the second item has only autoId, so its other fields
		// stay unset.
		NdMessageData messages = new NdMessageData(reply("10000",
				"<pageInfo><pageIndex>2</pageIndex><pageNum>3</pageNum><recordNum>45</recordNum></pageInfo>"
				+ "<item><autoId>7</autoId><sendId>u1</sendId><recId>u2</recId><sendNickName>Ann</sendNickName>"
				+ "<content>hi &amp; bye</content><sendTime>1700000000000</sendTime><noReadCount>3</noReadCount>"
				+ "<isSysMessage>true</isSysMessage></item><item><autoId>8</autoId></item>"));
		assertEquals(10000, messages.resultState);
		assertEquals(2, messages.pageInfo.pageIndex);
		assertEquals(3, messages.pageInfo.pageNum);
		assertEquals(45, messages.pageInfo.recordNum);
		assertFalse(messages.pageInfo.isLast);
		assertEquals(2, messages.entryList.size());
		NdMessageData.Entry first = messages.entryList.get(0);
		assertEquals("u1", first.sendId);
		// The &amp; entity in the content is decoded to a plain "&".
		assertEquals("hi & bye", first.content);
		assertEquals(1700000000000L, first.sendTime);
		assertEquals(3, first.noReadCount);
		assertTrue(first.isSysMessage);
		assertNull(messages.entryList.get(1).content);
		// A copy (as sent through an intent) is the same message; another id is not.
		NdMessageData.Entry copy = first.clone();
		assertEquals(first, copy);
		// Changing only autoId makes equals false while equalSendMessage still matches the
		// original.
		copy.autoId = "__msg_sended";
		assertFalse(first.equals(copy));
		assertTrue(first.equalSendMessage(copy));
	}

	@Test
	public void namedListsAndStateOfTheEnvelopeAreRead() {
		// signIn 1 must read as true, "temp2" as the enum constant temp2, and iconResId defaults
		// to -1 when not given.
		NdPersonalData personal = new NdPersonalData(reply("10001",
				"<nickName>Ann</nickName><userTotalCoin>12.5</userTotalCoin><signIn>1</signIn>"
				+ "<entryList><item><meta>message</meta><noCount>4</noCount><templet>temp2</templet></item></entryList>"));
		assertEquals(10001, personal.resultState);
		assertEquals("busy", personal.errMsg);
		assertEquals(12.5f, personal.userTotalCoin, 0f);
		assertTrue(personal.signIn);
		NdPersonalData.Entry entry = personal.entryList.get(0);
		assertEquals(NdPersonalData.Entry.Templet.temp2, entry.templet);
		assertEquals(4, entry.noCount);
		assertEquals(-1, entry.iconResId);
		// Each entry keeps a reference back to the NdPersonalData that parsed it.
		assertEquals(personal, entry.parent);
		NdSignDetailData sign = new NdSignDetailData(reply("10000",
				"<coinList><item>5</item><item>10</item></coinList><index>2</index><enable>0</enable>"));
		// Coin list items are kept as strings.
		assertEquals("10", sign.getCoinList()[1]);
		assertEquals(2, sign.getIndex());
		// Unparsable text and null input both give result state -1 rather than an exception.
		assertEquals(-1, new NdResultData("not xml".getBytes(StandardCharsets.UTF_8)).resultState);
		assertEquals(-1, new NdResultData(null).resultState);
	}
}
