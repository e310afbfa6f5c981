/*
 * Pins the helpers in StringUtils, Tools and DateUtils down by example: two-decimal prices,
 * calculator results, shortened server timestamps, calendar-day differences, a relative day label
 * and print widths where a Chinese character takes two columns.
 */
package com.tortavan.etaoke.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * The money, time and print-width rules that order screens, receipts and printing rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class FormatRulesTest {

	@Test
	public void pricesHaveTwoDecimalsRoundedHalfUpAndCalculatorResultsDropTrailingZeros() {
		assertEquals("12.50", StringUtils.formatPrice(12.5));
		// 1.005 and 2.675f both lie just under the half in binary, so expecting 1.01 and 2.68
		// rules out rounding the raw binary value.
		assertEquals("1.01", StringUtils.formatPrice(1.005));
		assertEquals("2.68", StringUtils.formatPrice(2.675f));
		assertEquals("0.00", StringUtils.formatPrice(0));
		assertEquals("12.5", StringUtils.formatCalcPrice(12.50));
		assertEquals("3", StringUtils.formatCalcPrice(1.0 + 2.0));
		// 1.1 + 2.2 is 3.3000000000000003 as a double, so the text must parse back to exactly 3.3,
		// meaning that tail is dropped.
		assertEquals(3.3, Double.parseDouble(StringUtils.formatCalcPrice(1.1 + 2.2)), 0);
	}

	@Test
	public void serverTimesAreShortenedAndDispatchTimesRoundTrip() {
		assertEquals("2024-05-06 07:08", StringUtils.formatData("2024-05-06 07:08:09"));
		assertEquals("05-06 07:08", StringUtils.formatShortData("2024-05-06 07:08:09"));
		assertEquals("", StringUtils.formatData(null));
		assertEquals("2024-05-06 07:08", StringUtils.formatData("2024-05-06 07:08"));
		assertEquals("08:30", Tools.formatShortTime("8:30"));
		assertEquals("08:30", Tools.convertShortTime("08:30:00"));
	}

	@Test
	public void daysAreCountedByCalendarDay() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date lateEvening = f.parse("2024-02-28 23:59:00");
		// Only calendar days count: from 23:59 to 00:01 two days on gives 2, although about 24
		// hours pass, since that year's leap day lies between.
		assertEquals(0, DateUtils.getIntervalDays(lateEvening, f.parse("2024-02-28 00:01:00")));
		assertEquals(2, DateUtils.getIntervalDays(lateEvening, f.parse("2024-03-01 00:01:00")));
		assertEquals(-1, DateUtils.getIntervalDays(lateEvening, f.parse("2024-02-27 23:00:00")));

		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		tomorrow.set(Calendar.HOUR_OF_DAY, 18);
		tomorrow.set(Calendar.MINUTE, 30);
		assertEquals("明天 18:30", StringUtils.getDaysBetweenTime(null, f.format(tomorrow.getTime()), false));
	}

	@Test
	public void printWidthCountsChineseAsTwoColumns() {
		// 宫 and 保 count two columns each and a and 1 one each, so 2+2+1+1 = 6; fillPrintTrim pads
		// with spaces up to 8 columns.
		assertEquals(6, Tools.printLength("宫保a1"));
		assertEquals("宫保a1  ", Tools.fillPrintTrim("宫保a1", 8));
		assertEquals(4, Tools.printWeiPosLength("宫保a"));
	}
}
