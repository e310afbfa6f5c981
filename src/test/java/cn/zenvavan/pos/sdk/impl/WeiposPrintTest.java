/*
 * Checks that text printed through the Printer from WeiposImpl ends up on the SimulatedTerminal
 * paper for "/dev/ttyMT3". It also checks that with the paper out, nothing is printed and an error
 * event arrives instead. Each test inits WeiposImpl first, then opens the printer and sets its
 * event listener, then prints. The event comes from another thread, so a CountDownLatch makes the
 * test wait for it. The paper text is read before printing, so the assert compares only what this
 * print adds.
 */
package cn.zenvavan.pos.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android_serialport_api.SimulatedTerminal;
import cn.zenvavan.pos.sdk.IPrint;
import cn.zenvavan.pos.sdk.Printer;
import cn.zenvavan.pos.sdk.Weipos;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeiposPrintTest {

	@After
	public void tearDown() {
		// Undoes this test's init, so the next test's init is not affected by it.
		WeiposImpl.as().destroy();
	}

	@Test
	public void receiptPrintedThroughWeiposReachesTheTerminalPrinter() throws Exception {
		final boolean[] ready = { false };
		WeiposImpl.as().init(RuntimeEnvironment.getApplication(), new Weipos.OnInitListener() {
			public void onInitOk() {
				ready[0] = true;
			}

			public void onError(String message) {
			}
		});
		// The flag is read right after init returns, so this test needs onInitOk to have been
		// called before init returned.
		assertTrue(ready[0]);
		Printer printer = WeiposImpl.as().openPrinter();
		// Starts at -1, so a listener that never ran cannot pass for event type 3.
		final int[] event = { -1 };
		final CountDownLatch done = new CountDownLatch(1);
		printer.setOnEventListener(new IPrint.OnEventListener() {
			public void onEvent(int actionType, String errMsg) {
				event[0] = actionType;
				done.countDown();
			}
		});
		String paperBefore = SimulatedTerminal.at("/dev/ttyMT3").getPaper();

		// State 3 is reported while paper is present; the no-paper test expects 1 instead.
		assertEquals(3, printer.getPrintState());
		printer.printText("桌号 8\n宫保鸡丁 x1  28.00\n", Printer.FontFamily.SONG, Printer.FontSize.MEDIUM,
				Printer.FontStyle.NORMAL, IPrint.Gravity.LEFT);

		// Fails if no event arrives within 10 seconds.
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(3, event[0]);
		// The paper must equal what it was before plus exactly the printed text, newlines
		// included.
		assertEquals(paperBefore + "桌号 8\n宫保鸡丁 x1  28.00\n", SimulatedTerminal.at("/dev/ttyMT3").getPaper());
	}

	@Test
	public void withoutPaperTheStateIsOneAndPrintingReportsNoPaper() throws Exception {
		WeiposImpl.as().init(RuntimeEnvironment.getApplication(), new Weipos.OnInitListener() {
			public void onInitOk() {
			}

			public void onError(String message) {
			}
		});
		SimulatedTerminal terminal = SimulatedTerminal.at("/dev/ttyMT3");
		// Paper is set out before openPrinter, so the printer sees no paper from the start.
		terminal.setPaperOut(true);
		try {
			Printer printer = WeiposImpl.as().openPrinter();
			final String[] event = new String[1];
			final CountDownLatch done = new CountDownLatch(1);
			printer.setOnEventListener(new IPrint.OnEventListener() {
				public void onEvent(int actionType, String errMsg) {
					// Code and message are joined with a space, so a single assert checks both.
					event[0] = actionType + " " + errMsg;
					done.countDown();
				}
			});
			String paperBefore = terminal.getPaper();

			assertEquals(1, printer.getPrintState());
			printer.printText("合计 28.00\n", Printer.FontFamily.SONG, Printer.FontSize.MEDIUM, Printer.FontStyle.NORMAL,
					IPrint.Gravity.LEFT);

			assertTrue(done.await(10, TimeUnit.SECONDS));
			assertEquals("1 打印机缺纸", event[0]);
			// The paper is unchanged: nothing was printed.
			assertEquals(paperBefore, terminal.getPaper());
		} finally {
			// Runs even when an assert fails, so a later test does not start with the paper out.
			terminal.setPaperOut(false);
		}
	}
}
