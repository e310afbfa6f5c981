/*
 * Reads cards through Connect.getTrackICText against a simulated terminal. Each test loads a card,
 * runs the read, and checks both the returned map and the command codes the terminal received. The
 * WeiposImpl singleton is initialised and destroyed around each test, and the card is removed so
 * the next test starts empty.
 */
package cn.zenvavan.pos.sdk.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android_serialport_api.SimulatedTerminal;
import cn.zenvavan.pos.sdk.Weipos;
import cn.zenvavan.pos.sdk.impl.WeiposImpl;
import cn.zenvavan.pos.sdk.util.CHexConver;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectCardTest {
	private final SimulatedTerminal terminal = SimulatedTerminal.at("/dev/ttyMT3");
	private final byte[] tip = CHexConver.StringToByte("请刷磁卡或插入IC卡", "GBK");

	@Before
	public void setUp() {
		WeiposImpl.as().init(RuntimeEnvironment.getApplication(), new Weipos.OnInitListener() {
			public void onInitOk() {
			}

			public void onError(String message) {
			}
		});
	}

	@After
	public void tearDown() {
		terminal.removeCard();
		WeiposImpl.as().destroy();
	}

	@Test
	public void chipCardReadRunsTheEmvStartOnTheTerminal() {
		terminal.insert("6222020000001234=2512101");
		// Counting before the read lets after() drop commands sent during setup, leaving only
		// those from this read.
		int sent = terminal.getReceived().size();

		Map<String, String> card = WeiposImpl.connect.getTrackICText(1, 0.01f, false, 30, tip, 1000);

		assertEquals(Arrays.asList(0x11, 0x52), after(sent));
		assertEquals("02", card.get("CardType"));
		assertEquals("6222020000001234", card.get("CardNum"));
		assertEquals("6222020000001234d2512101", card.get("IcTrack1"));
		assertEquals("01", card.get("IcTrack2")); // the trade is forced online
	}

	@Test
	public void swipedCardIsReadWithItsPin() {
		terminal.swipe("6222020000001234=2512101");
		terminal.type("123456");
		int sent = terminal.getReceived().size();

		Map<String, String> card = WeiposImpl.connect.getTrackICText(1, 0.01f, false, 30, tip, 1000);

		// A swipe produces a different second command from the chip read, and the terminal's
		// display must show the amount that was passed in.
		assertEquals(Arrays.asList(0x11, 0x10), after(sent));
		assertEquals("01", card.get("CardType"));
		assertEquals("6222020000001234D2512101", card.get("Track2"));
		assertEquals(16, card.get("CardPWD").length());
		assertEquals("0.01", terminal.getDisplay());
	}

	@Test
	public void withNoCardTheReadGivesNullAndTheLinkStaysFree() {
		// With no card the read returns null. The later checks show the connection flag is back at
		// 0 and a printer query still gets its state of 3 afterwards.
		assertNull(WeiposImpl.connect.getTrackICText(1, 0.01f, false, 30, tip, 1000));
		assertEquals(0, ConnDevice.isconntent);
		assertEquals(3, WeiposImpl.as().openPrinter().getPrintState());
	}

	private List<Integer> after(int sent) {
		List<Integer> all = terminal.getReceived();
		return all.subList(sent, all.size());
	}
}
