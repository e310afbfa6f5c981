/*
 * Drives bank transactions through the SDK's Connect against a local BankGateway, then checks both
 * the parsed result and the raw request the gateway received. Each test queues card input on a
 * simulated serial terminal, calls one Connect method synchronously, and then reads
 * connect.balanceResult and gateway.requests(). setUp points HttpPostUtil.ADD_URL at the gateway
 * and tearDown restores it, so during a test the SDK posts to the gateway.
 */
package cn.zenvavan.pos.sdk.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android_serialport_api.SimulatedTerminal;
import cn.zenvavan.pos.sdk.Weipos;
import cn.zenvavan.pos.sdk.impl.WeiposImpl;
import cn.zenvavan.pos.sdk.util.CHexConver;
import cn.zenvavan.pos.sdk.util.CharUtils;
import cn.zenvavan.pos.sdk.util.DCCharUtils;
import cn.zenvavan.pos.sdk.util.HttpPostUtil;

import gateway.BankGateway;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConnectBankTradeTest {
	private final SimulatedTerminal terminal = SimulatedTerminal.at("/dev/ttyMT3");
	/**
	 * Captured when the test object is built so tearDown can put the static URL back; without it,
	 * later tests would keep posting to a gateway that has been stopped.
	 */
	private final String originalAddUrl = HttpPostUtil.ADD_URL;
	private BankGateway gateway;

	@Before
	public void setUp() throws Exception {
		gateway = new BankGateway(0);
		HttpPostUtil.ADD_URL = gateway.url();
		WeiposImpl.as().init(RuntimeEnvironment.getApplication(), new Weipos.OnInitListener() {
			public void onInitOk() {
			}

			public void onError(String message) {
			}
		});
	}

	@After
	public void tearDown() {
		// The card, the SDK and the URL are all reset before the gateway stops, so the next test
		// starts from an empty terminal and its own init.
		terminal.removeCard();
		WeiposImpl.as().destroy();
		HttpPostUtil.ADD_URL = originalAddUrl;
		gateway.stop();
	}

	/** The enquiry returns once the gateway has answered, however long that takes. */
	@Test
	public void balanceEnquiryGoesFromTheCardToTheGatewayAndIsDeclined() throws Exception {
		// The card and the typed digits are queued on the terminal before the blocking call that
		// consumes them.
		terminal.swipe("6222020000001234=2512101");
		terminal.type("123456");
		Connect connect = WeiposImpl.connect;

		String balance = connect.DC_Check_Balance();

		assertEquals("91", connect.balanceResult.getResponseCode());
		assertEquals(connect.balanceResult.getAccountBalance(), balance);
		assertEquals(CharUtils.errCode2Str("91"), connect.balanceResult.getErrorMsg());
		String request = gateway.requests().get(0);
		assertTrue(request, request.contains("<transaction type='BalanceEnquiry.APReq'>"));
		// The request must carry the account number encoded through StringToByteArray and then
		// showResult16Str, not the plain digits.
		assertTrue(request, request.contains("<accountNumber1>"
				+ DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray("6222020000001234")) + "</accountNumber1>"));
	}

	/** The merchant and terminal come from the terminal's device parameters; returns as above. */
	@Test
	public void consumeGoesWithTheTerminalsMerchantToTheGatewayAndIsDeclined() throws Exception {
		terminal.swipe("6222020000001234=2512101");
		terminal.type("123456");
		Connect connect = WeiposImpl.connect;

		String serial = connect.DC_Consume("0.01");

		assertEquals("51", connect.balanceResult.getResponseCode());
		assertEquals(connect.balanceResult.getTransSerialNumber(), serial);
		String request = gateway.requests().get(0);
		assertTrue(request, request.contains("<transaction type=\"PurchaseAdvice.APReq\">"));
		// The merchant name has to appear as the hex of its GBK bytes inside a name attribute.
		assertTrue(request, request.contains(" name=\"" + CHexConver.byte2HexStr("演示商户".getBytes("GBK")) + "\""));
	}

	/** The amount given reaches the gateway in fen. */
	@Test
	public void consumeSendsTheGivenAmount() throws Exception {
		terminal.swipe("6222020000001234=2512101");
		terminal.type("123456");
		Connect connect = WeiposImpl.connect;

		connect.DC_Consume("12.34");

		String request = gateway.requests().get(0);
		// 12.34 is expected as 1234 fen, left-padded to twelve digits as 000000001234. Its bytes
		// are turned into hex, then go through the same byte-array and showResult16Str encoding
		// used for the account number.
		String fen = CHexConver.byte2HexStr("000000001234".getBytes());
		assertTrue(request, request.contains(">" + DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(fen)) + "</transAmount>"));
	}
}
