/*
 * Checks two pieces of the serial frame code without a device. One is the checksum ConnDevice.LRC
 * gives for a fixed request frame. The other is GetTLV's parsing of the tag-length-value items in
 * a reply body, including its rejection of lengths that run past the data.
 */
package cn.zenvavan.pos.sdk.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cn.zenvavan.pos.sdk.util.GetTLV;
import cn.zenvavan.pos.sdk.util.TlvTag;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnDeviceFrameTest {

	/** getPrintState and getDeviceParams send fixed frames whose checksums are written in. */
	@Test
	public void lrcIsTheXorOfTheFrameFromStxThroughEtx() {
		byte[] printState = { 0x02, 0x00, 0x02, 0x00, 0x13, 0x00, 0x05, (byte) 0xFF, 0x00, 0x00, 0x01, 0x31, 0x00, 0x0A,
				0x00, 0x00, 0x00, 0x01, (byte) 0xFF, 0x00, 0x01, 0x00, 0x01, 0x15, 0x03 };
		assertEquals((byte) 0x3B, ConnDevice.LRC(printState));
		// Changing one byte from 0x15 to 0x01 alters an XOR by 0x15 ^ 0x01 = 0x14, so 0x3B becomes
		// 0x2F; that byte therefore lies inside the checksummed range.
		printState[23] = 0x01;
		assertEquals((byte) 0x2F, ConnDevice.LRC(printState));
	}

	@Test
	public void replyTlvsAreReadFromTheBodyAndBadLengthsAreRefused() throws Exception {
		byte[] reply = { 0x02, 0x00, 0x02, 0x00, 0x16, 0x00, 0x05, (byte) 0xFF, 0x00, 0x00, 0x01, 0x31, 0x00, 0x0D,
				(byte) 0xBF, 0x15, 0x00, 0x02, 0x00, 0x01, (byte) 0xBF, 0x07, 0x00, 0x03, 'S', 'N', '7', 0x03, 0x00 };

		List<TlvTag> tlv = new GetTLV().getTLV(reply);
		assertEquals(2, tlv.size());
		assertArrayEquals(new byte[] { (byte) 0xBF, 0x15 }, tlv.get(0).getTag());
		assertArrayEquals(new byte[] { 0x00, 0x01 }, tlv.get(0).getValue());
		assertArrayEquals(new byte[] { 'S', 'N', '7' }, tlv.get(1).getValue());

		reply[23] = 0x05; // an item longer than the body
		refused(reply);
		reply[13] = 0x20; // a body longer than the frame
		refused(reply);
		refused(new byte[] { 0x02, 0x00, 0x02, 0x00 });
	}

	/**
	 * fail() throws an AssertionError, which is not an Exception, so a parse that succeeds still
	 * fails the test instead of being caught here.
	 */
	private static void refused(byte[] frame) {
		try {
			new GetTLV().getTLV(frame);
			fail();
		} catch (Exception expected) {
		}
	}
}
