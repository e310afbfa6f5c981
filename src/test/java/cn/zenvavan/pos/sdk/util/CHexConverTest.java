/*
 * Checks CHexConver's conversions: upper- and lowercase hex output, parsing lowercase hex back to
 * bytes, the hex of a text's characters, reading two bytes as one number, and encoding text with a
 * named or blank charset.
 */
package cn.zenvavan.pos.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CHexConverTest {

	@Test
	public void cardAndStateValuesConvertBetweenBytesAndHex() {
		byte[] pan = { 0x62, 0x22, 0x12, 0x3F };
		assertEquals("6222123F", CHexConver.byte2HexStr(pan));
		assertEquals("6222123f", CHexConver.bytesToHexString(pan));
		assertArrayEquals(pan, CHexConver.hexStr2Bytes("6222123f"));
		assertEquals("302E3031", CHexConver.str2HexStr("0.01"));
		// The first byte is the high one: 0x01 * 256 + 0x02 = 258.
		assertEquals(258, CHexConver.byteToInt2(new byte[] { 0x01, 0x02 }));
	}

	/** The card read passes a blank charset name for the PIN prompt. */
	@Test
	public void blankCharsetNameEncodesWithTheDefaultCharset() {
		assertArrayEquals("0.01".getBytes(), CHexConver.StringToByte("0.01", ""));
		// With a named charset the given encoding is used; under GBK the one character becomes two
		// bytes.
		assertArrayEquals(new byte[] { (byte) 0xBD, (byte) 0xF0 }, CHexConver.StringToByte("金", "GBK"));
	}
}
