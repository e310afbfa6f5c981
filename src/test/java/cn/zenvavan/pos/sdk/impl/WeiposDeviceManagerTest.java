/*
 * Drives IDeviceManager against a simulated terminal. Each call is answered asynchronously through
 * a listener, so the tests store the callback values in an array and wait up to 10 seconds on a
 * CountDownLatch before asserting. The manager comes from the freshly initialised WeiposImpl
 * singleton, which tearDown destroys again.
 */
package cn.zenvavan.pos.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android_serialport_api.SimulatedTerminal;
import cn.zenvavan.pos.sdk.IDeviceManager;
import cn.zenvavan.pos.sdk.Weipos;
import cn.zenvavan.pos.sdk.connect.ConnDevice;
import cn.zenvavan.pos.sdk.util.CHexConver;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeiposDeviceManagerTest {
	private final SimulatedTerminal terminal = SimulatedTerminal.at("/dev/ttyMT3");
	private IDeviceManager deviceManager;

	@Before
	public void setUp() {
		WeiposImpl.as().init(RuntimeEnvironment.getApplication(), new Weipos.OnInitListener() {
			public void onInitOk() {
			}

			public void onError(String message) {
			}
		});
		deviceManager = WeiposImpl.as().openDeviceManager();
	}

	@After
	public void tearDown() {
		WeiposImpl.as().destroy();
	}

	@Test
	public void serialNumberIsReadFromTheTerminal() throws Exception {
		// A one-element array lets the anonymous listener hand its result back, since it can
		// capture only final locals.
		final String[] back = new String[1];
		final CountDownLatch done = new CountDownLatch(1);
		deviceManager.setOnSnReadListener(new IDeviceManager.OnSnReadListener() {
			public void onSnBack(int code, String sn) {
				back[0] = code + " " + sn;
				done.countDown();
			}
		});

		deviceManager.GetVersionAndSN();

		assertTrue(done.await(10, TimeUnit.SECONDS));
		// The callback must report code 2 followed by the terminal's serial number in hex.
		assertTrue(back[0], back[0].startsWith("2 "));
		assertTrue(back[0], back[0].endsWith(CHexConver.byte2HexStr(terminal.getSerialNumber().getBytes())));
	}

	@Test
	public void messageIsShownAndAmountIsTakenOnTheTerminal() throws Exception {
		final String[] back = new String[2];
		final CountDownLatch shown = new CountDownLatch(1);
		final CountDownLatch entered = new CountDownLatch(1);
		deviceManager.setOnShowMsgListener(new IDeviceManager.OnShowMsgListener() {
			public void onMsgBack(int type, boolean bl) {
				back[0] = type + " " + bl;
				shown.countDown();
			}

			public void onErrBack(int keyCode, String errStr) {
			}
		});
		deviceManager.setOnDeviceListener(new IDeviceManager.OnDmCallbackListener() {
			public void onDeviceBack(int type, String message) {
				back[1] = type + " " + message;
				entered.countDown();
			}
		});

		// The message call and its callback must complete, with the text on the display, before
		// the amount request is made.
		deviceManager.showMessage(10, CHexConver.StringToByte("请输入金额", "GBK"), false);
		assertTrue(shown.await(10, TimeUnit.SECONDS));
		assertEquals("2 true", back[0]);
		assertEquals("请输入金额", terminal.getDisplay());

		// Keys are queued before inputAmount so the terminal has them when the amount prompt
		// arrives; 12.34 comes back as 000000001234, twelve digits in fen, after type 0.
		terminal.type("12.34");
		deviceManager.inputAmount(30, CHexConver.StringToByte("金额", "GBK"));
		assertTrue(entered.await(10, TimeUnit.SECONDS));
		assertEquals("0 000000001234", back[1]);
	}

	@Test
	public void messageWithoutTimeoutIsShownAndTheLinkStaysFree() throws Exception {
		final boolean[] back = new boolean[1];
		final CountDownLatch shown = new CountDownLatch(1);
		deviceManager.setOnShowMsgListener(new IDeviceManager.OnShowMsgListener() {
			public void onMsgBack(int type, boolean bl) {
				back[0] = bl;
				shown.countDown();
			}

			public void onErrBack(int keyCode, String errStr) {
			}
		});

		// A timeout of 0 still gets its callback and its display, and must leave
		// ConnDevice.isconntent at 0 afterwards.
		deviceManager.showMessage(0, CHexConver.StringToByte("请稍候", "GBK"), false);
		assertTrue(shown.await(10, TimeUnit.SECONDS));
		assertTrue(back[0]);
		assertEquals("请稍候", terminal.getDisplay());
		assertEquals(0, ConnDevice.isconntent);
	}
}
