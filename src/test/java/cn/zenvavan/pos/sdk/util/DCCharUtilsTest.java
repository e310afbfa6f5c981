/*
 * Checks DCCharUtils: hex text is parsed to bytes and printed back as uppercase hex, hex text of
 * odd length is refused, and an LRC code added to a message is accepted until the message changes.
 */
package cn.zenvavan.pos.sdk.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DCCharUtilsTest {

	@Test
	public void hexStringsRoundTripAndOddLengthIsRefused() {
		// Mixed-case input is accepted: "7f" parses like "7F".
		byte[] bytes = DCCharUtils.hexString2ByteArray("02A0FF7f");
		assertArrayEquals(new byte[] { 0x02, (byte) 0xA0, (byte) 0xFF, 0x7F }, bytes);
		assertEquals("02A0FF7F", DCCharUtils.showResult16Str(bytes));
		// Three hex digits cannot fill whole bytes, so null comes back instead of a partial array.
		assertNull(DCCharUtils.hexString2ByteArray("ABC"));
	}

	@Test
	public void lrcCheckAcceptsItsOwnCodeAndRefusesAChangedMessage() {
		String message = "A0015";
		// The message is framed by appending its own LRC code; the check is then given the whole
		// framed string.
		String framed = message + DCCharUtils.encLRCInt(message);
		assertTrue(DCCharUtils.checkOutStr_LRC(framed));
		// The code still belongs to "A0015", so changing one digit of the message must make the
		// check fail.
		assertFalse(DCCharUtils.checkOutStr_LRC("A0016" + DCCharUtils.encLRCInt(message)));
		// A single character is refused rather than causing an exception.
		assertFalse(DCCharUtils.checkOutStr_LRC("A"));
	}
}
