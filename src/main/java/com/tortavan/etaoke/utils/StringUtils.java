/*
 * Turns server values into display text and checks user input. Money goes through BigDecimal with
 * half-up rounding. Server time strings are parsed with a minute-precision pattern and
 * reformatted, and the raw text is returned when parsing fails. Relative day labels depend on
 * DateUtils.getIntervalDays. The other helpers mask digits, name payment methods and validate
 * phone and password formats.
 */
package com.tortavan.etaoke.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.tortavan.etaoke.model.ReceiptOrder;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串处理：金额、日期文本、校验
 */
public final class StringUtils {

	/** 服务器日期时间格式（解析时其后的秒可有可无） */
	private static final String SERVER_PATTERN = "yyyy-MM-dd HH:mm";

	private StringUtils() {
	}

	/**
	 * 金额：保留两位小数（四舍五入），不带货币符号
	 */
	public static String formatPrice(double price) {
		// BigDecimal.valueOf goes through Double.toString, so 2.675 rounds to 2.68 rather than the
		// 2.67 its exact binary value would give.
		return BigDecimal.valueOf(price).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	public static String formatPrice(float price) {
		// Float.toString gives the shortest decimal form, so 0.1f is treated as 0.1 and shows as
		// 0.10.
		return new BigDecimal(Float.toString(price)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}

	/**
	 * 计算器结果：至多两位小数，去掉末尾的 0，可作为下一个操作数再解析
	 */
	public static String formatCalcPrice(double price) {
		// Example: 12.50 strips to 12.5 and 3.00 strips to 3. toPlainString keeps 100 from being
		// printed as 1E+2.
		BigDecimal value = BigDecimal.valueOf(price).setScale(2, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
		// A zero result returns "0" directly, whatever scale the stripping leaves it with.
		if (value.signum() == 0) {
			return "0";
		}
		return value.toPlainString();
	}

	/**
	 * 订单时间 "yyyy-MM-dd HH:mm:ss" → "yyyy-MM-dd HH:mm"
	 */
	public static String formatData(String date) {
		return formatTimeData(SERVER_PATTERN, "yyyy-MM-dd HH:mm", date);
	}

	/**
	 * 列表用短时间 "yyyy-MM-dd HH:mm:ss" → "MM-dd HH:mm"
	 */
	public static String formatShortData(String date) {
		return formatTimeData(SERVER_PATTERN, "MM-dd HH:mm", date);
	}

	/**
	 * 配送记录时间 "yyyy-MM-dd HH:mm:ss" → "MM-dd HH:mm"
	 */
	public static String formatStringDate(String date) {
		return formatTimeData(SERVER_PATTERN, "MM-dd HH:mm", date);
	}

	/**
	 * 按 fromPattern 解析 date 再按 toPattern 输出；解析不了的原样返回，空串返回 ""
	 */
	public static String formatTimeData(String fromPattern, String toPattern, String date) {
		if (TextUtils.isEmpty(date)) {
			return "";
		}
		try {
			// parse reads only as much text as the pattern needs, so a trailing seconds part is
			// ignored rather than causing a failure.
			Date d = new SimpleDateFormat(fromPattern).parse(date.trim());
			return new SimpleDateFormat(toPattern).format(d);
		} catch (ParseException e) {
			// Text that cannot be parsed is returned unchanged, so the screen shows the raw server
			// string.
			return date;
		}
	}

	/**
	 * 时间相对今天的说法：今天/明天/后天/昨天，其余为日期，后接 "HH:mm"。
	 * fullDate 为 true 时远日期带年份
	 */
	public static String getDaysBetweenTime(Activity activity, String time, boolean fullDate) {
		if (TextUtils.isEmpty(time)) {
			return "";
		}
		Date date;
		try {
			date = new SimpleDateFormat(SERVER_PATTERN).parse(time.trim());
		} catch (ParseException e) {
			return time;
		}
		// Days are counted by calendar date from now to the given time, so 00:05 tomorrow counts
		// as 1 even when it is only minutes away.
		long days = DateUtils.getIntervalDays(new Date(), date);
		String hm = new SimpleDateFormat("HH:mm").format(date);
		if (days == 0) {
			return "今天 " + hm;
		} else if (days == 1) {
			return "明天 " + hm;
		} else if (days == 2) {
			return "后天 " + hm;
		} else if (days == -1) {
			return "昨天 " + hm;
		}
		// Dates three or more days ahead, or two or more days back, fall through to a plain date.
		return new SimpleDateFormat(fullDate ? "yyyy-MM-dd HH:mm" : "MM-dd HH:mm").format(date);
	}

	/**
	 * 姓 + 称呼（sex 0 先生，其它女士），如 "张三" → "张先生"
	 */
	public static String composeName(String name, int sex) {
		String title = sex == 0 ? "先生" : "女士";
		if (TextUtils.isEmpty(name)) {
			return title;
		}
		// Only the first character of the trimmed name is kept, so the name must contain at least
		// one non-space character.
		return name.trim().substring(0, 1) + title;
	}

	/**
	 * 把最后一串数字换成同样多的 *（门牌号不外露）
	 */
	public static String replaceLastNum(String str) {
		// The lookahead fixes the match on the last run of digits: in "Room 12 Unit 305B", only
		// 305 becomes ***.
		Matcher m = Pattern.compile("\\d+(?=\\D*$)").matcher(str);
		if (!m.find()) {
			return str;
		}
		StringBuilder stars = new StringBuilder();
		for (int i = m.start(); i < m.end(); i++) {
			stars.append('*');
		}
		return str.substring(0, m.start()) + stars + str.substring(m.end());
	}

	/**
	 * 支付方式名
	 */
	public static String getOrderPayType(int payMethod) {
		// Any code not listed, including 0 and negative values, maps to 其他.
		switch (payMethod) {
			case 1:
				return "现金";
			case 7:
				return "刷卡";
			case 9:
				return "百付宝";
			case 10:
				return "微信";
			case 12:
				return "支付宝";
			case 18:
				return "360";
			default:
				return "其他";
		}
	}

	/**
	 * 付款人：有用户名用用户名，否则 "未知××用户"
	 */
	public static String getPayUser(ReceiptOrder order) {
		if (!TextUtils.isEmpty(order.getUser_name())) {
			return order.getUser_name();
		}
		// Example: pay method 10 with no user name gives 未知微信用户.
		return "未知" + getOrderPayType(order.getPay_method()) + "用户";
	}

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNumber(String str) {
		// An empty string fails. There is no length limit, so digit strings too large for an int
		// still pass.
		return str != null && str.matches("\\d+");
	}

	/**
	 * 解析不了时为 0
	 */
	public static int parseInt(String str) {
		try {
			// Catching Exception covers null input, where trim throws, as well as non-numeric or
			// out-of-range text; all of these give 0.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 11 位手机号
	 */
	public static boolean validatePhone(String phone) {
		// The number must be exactly 11 digits, starting with 1 and then a digit from 3 to 9.
		// matches requires the whole string, so spaces or a +86 prefix make it fail.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/**
	 * 密码只能由字母、数字和下划线组成（长度由调用方检查）
	 */
	public static boolean validatePwd(String pwd) {
		// An empty password fails because + requires at least one character.
		return pwd != null && pwd.matches("[A-Za-z0-9_]+");
	}
}
