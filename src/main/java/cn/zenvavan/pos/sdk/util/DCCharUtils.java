/*
 * Static helpers for a terminal protocol layer that treats Java strings as byte sequences, with
 * one char per byte value from 0 to 255. They convert between strings, byte arrays and hex text,
 * append and verify one-character checksums (a 2-1 weighted decimal digit, a low-byte sum, and an
 * LRC), check for digits, report network status, and turn an integer-keyed map into concatenated
 * TLV fields through DCPackageOrder.packagingTLV. Each check method recomputes over every
 * character but the last and compares the result with that last character, so it pairs with the
 * matching encode method. No state is shared, and most checksum methods print their sums to
 * standard output.
 */
package cn.zenvavan.pos.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DCCharUtils {

	/**
	 * 日志输出
	 * */
	public static void showLog(String msg, String info) {
		// The message is used as the log tag, and nothing is logged unless DcConstant.isDebug is
		// set.
		if (DcConstant.isDebug)
			Log.d(msg, info);
	}

	/**
	 * 字符串转字符数组
	 * */
	public static char[] StringToASCIIArray(String str) {
		if (str == null) {
			// A null input gives an empty array instead of throwing.
			return new char[0];
		}
		return str.toCharArray();
	}

	/**
	 * 字符转字节数据
	 * */
	public static byte[] StringToByteArray(String str) {
		int len = str.length();
		byte bt[] = new byte[len];
		for (int i = 0; i < len; i++) {
			char ch = str.charAt(i);
			bt[i] = (byte) ch;
		}
		return bt;
	}

	/**
	 * byte 数组转字符数组
	 * 
	 * @param buf
	 *            byte数组
	 * @return 字符数组
	 */
	public static char[] ByteToCharArray(byte[] buf) {
		int length = buf.length;
		char[] retCharArray = new char[length];
		for (int i = 0; i < length; i++) {
			retCharArray[i] = byte2char(buf[i]);
		}
		return retCharArray;
	}

	/**
	 * 功能描述：把字节转换为正整数
	 * 
	 * @param ch
	 *            字节
	 * @return 返回正整数
	 */
	public static char byte2char(byte ch) {
		// Masking with 0xFF stops sign extension, so (byte)0xA5, which is -91, becomes char 0xA5
		// (165) and not 0xFFA5.
		return (char) ((char) ch & 0x00ff);
	}

	/**
	 * 16进制数字字符串转字节数组
	 * 
	 * @param pszInput
	 *            16进制数字字符串
	 * @return 字节数组，长度为奇数时返回 null
	 */
	public static byte[] hexString2ByteArray(String pszInput) {
		byte[] pszOutput = null;
		int iInputLen = pszInput.length();
		// Odd lengths return null; a non-hex pair makes parseInt throw NumberFormatException. For
		// example, "0A1F" gives {0x0A, 0x1F}.
		if (0 != (iInputLen % 2)) {
			return null;
		}
		pszOutput = new byte[iInputLen / 2];
		for (int i = 0, k = 0; i < iInputLen; i += 2, k++) {
			String strTemp = pszInput.substring(i, i + 2);
			int iCh = Integer.parseInt(strTemp, 16);
			pszOutput[k] = (byte) iCh;
		}

		return pszOutput;
	}

	/**
	 * 显示为16进制数字字符串
	 */
	public static String showResult16Str(byte[] b) {
		String rs = "";
		int bl = b.length;
		byte bt;
		String bts;
		int btsl;
		for (int i = 0; i < bl; i++) {
			bt = b[i];
			// toHexString sign-extends negative bytes, so -1 gives "ffffffff" and only the last
			// two digits are kept; a single digit gets a leading zero. The output is uppercase
			// with no separators.
			bts = Integer.toHexString(bt);
			btsl = bts.length();
			if (btsl > 2)
				bts = bts.substring(btsl - 2).toUpperCase();
			else if (btsl == 1)
				bts = "0" + bts.toUpperCase();
			else
				bts = bts.toUpperCase();
			rs += bts;
		}

		return rs;
	}

	/**
	 * 显示为 16进制数字字符串
	 */
	public static String showResult0xStr(byte[] b) {
		String rs = "";
		int bl = b.length;
		byte bt;
		String bts;
		int btsl;
		for (int i = 0; i < bl; i++) {
			bt = b[i];
			bts = Integer.toHexString(bt);
			btsl = bts.length();
			if (btsl > 2)
				bts = "0x" + bts.substring(btsl - 2);
			else if (btsl == 1)
				bts = "0x0" + bts;
			else
				bts = "0x" + bts;
			// Follows the same digit rules, but the output is lowercase, each byte gets a 0x
			// prefix, and a space follows every byte: {0x0A, -1} gives "0x0a 0xff ".
			rs += bts + " ";
		}

		return rs;
	}

	/**
	 * 整数模2求和后取10以补数
	 */
	public static String enc21Int(String str) {
		try {
			int len = str.length();
			int sum = 0;
			char c = 0;
			char[] cs = str.toCharArray();
			for (int i = 0; i < len; i++) {
				c = cs[i];
				// Weights alternate 2, 1 from the first char and multiply the char code, not the
				// digit value. For "12": 49*2 + 50*1 = 148, the check digit is (10-8)%10 = 2, and
				// the result is "122". The outer %10 turns a sum ending in 0 into digit 0 instead
				// of 10.
				sum += (i % 2 == 0 ? 2 : 1) * c;
			}
			System.out.println("enc21Int>>>sum::" + sum);
			int endi = (10 - (sum % 10)) % 10;
			return str + endi;
		} catch (Exception e) {
			// Any exception, such as a null input, yields the string "ERROR".
			return "ERROR";
		}
	}

	/**
	 * 整数模2求和后取10以补数(校验)
	 */
	public static String checkOutStr_21(String str) {
		try {
			int len = str.length();
			// The last char must be a decimal digit, or parseInt throws and "ERROR" is returned.
			// On a match, the payload is returned without the check digit.
			int endi = Integer.parseInt(str.substring(len - 1, len));
			int sum = 0;
			char c = 0;
			char[] cs = str.substring(0, len - 1).toCharArray();
			for (int i = 0; i < len - 1; i++) {
				c = cs[i];
				sum += (i % 2 == 0 ? 2 : 1) * c;
			}
			System.out.println("checkOutStr_21>>>sum::" + sum);
			return endi == (10 - (sum % 10)) % 10 ? str.substring(0, len - 1)
					: "ERROR";

		} catch (Exception e) {
			return "ERROR";
		}
	}

	/**
	 * 累加后进行十六进制编码(低一字节)
	 * 
	 * @param str
	 *            消息
	 * @return 消息 + 字节累加和的低字节
	 */
	public static String encSumInt(String str) {
		try {
			int len = str.length();
			int sum = 0;
			char[] cs = str.toCharArray();
			for (int i = 0; i < len; i++) {
				sum += cs[i];
			}

			String sum_str = Integer.toHexString(sum);
			System.out.println("sum_str::" + sum_str);
			int ssl = sum_str.length();
			// A sum below 16 is used directly; otherwise the last two hex digits are parsed back.
			// Both paths give sum mod 256, so "AB" (65+66 = 0x83) gets char 0x83 appended.
			if (ssl < 2)
				return str + (char) sum;

			String sum_str_sub = sum_str.substring(ssl - 2);
			int ci = Integer.decode("0x" + sum_str_sub);
			return str + (char) ci;
		} catch (Exception e) {
			return "ERROR";
		}
	}

	/**
	 * 累加后进行十六进制编码(低一字节)(校验)
	 */
	public static String checkOutStr_sum(String str) {
		try {
			int len = str.length();
			// Strings shorter than 3 are rejected, so the payload is at least 2 chars.
			if (len < 3)
				return "ERROR";

			String s = str.substring(0, len - 1);
			String str_sub = str.substring(len - 1, len);
			int sum = 0;
			char[] cs = s.toCharArray();
			for (int i = 0; i < len - 1; i++) {
				sum += cs[i];
			}

			String sum_str = Integer.toHexString(sum);
			System.out.println("checkOutStr_sum>>>sum_str::" + sum_str);
			int ssl = sum_str.length();
			if (ssl < 2)
				return str_sub.charAt(0) == sum ? s : "ERROR";

			String sum_str_sub = sum_str.substring(ssl - 2);
			// The trailing char must equal the low byte of the payload sum; on a match the payload
			// alone is returned.
			return str_sub.charAt(0) == Integer.decode("0x" + sum_str_sub) ? s
					: "ERROR";
		} catch (Exception e) {
			return "ERROR";
		}
	}

	/**
	 * LRC 校验编码
	 * 
	 * @param str
	 *            消息
	 * @return 得到 LRC 校验码
	 */
	public static char encLRCInt(String str) {
		int len = str.length();
		int sum = 0;
		char[] cs = str.toCharArray();
		for (int i = 0; i < len; i++) {
			sum += cs[i];
		}

		String sum_str = Integer.toHexString(sum);
		System.out.println("sum_str::" + sum_str);
		int ssl = sum_str.length();
		// Only the low byte of the sum is kept; a sum under 16 stays a single digit and decodes to
		// itself.
		if (ssl > 2)
			sum_str = sum_str.substring(ssl - 2);

		int ci = Integer.decode("0x" + sum_str);
		// This is the two's complement of the low byte, masked so that a low byte of 0 gives 0 and
		// not 0x100. For "AB", the low byte 0x83 gives 0xFF-0x83+1 = 0x7D, so the payload sum plus
		// the LRC is 0 mod 256.
		char c = (char) ((0x00ff - (char) ci) + 1);
		char ncLrc = (char) (c & 0x00ff);
		System.out.println("ncLrc::" + ncLrc + ">>>int(ncLrc)::" + (int) ncLrc);
		return ncLrc;
	}

	/**
	 * LRC 校验校验
	 * 
	 * @param str
	 *            消息
	 * @return boolean 消息是否通过校验
	 */
	public static boolean checkOutStr_LRC(String str) {
		int len = str.length();
		// Strings under 3 chars fail; the last char is expected to be what encLRCInt returns for
		// the rest, as appended by DCPackageOrder.getLRCSendOrder.
		if (len < 3)
			return false;
		String str_int = str.substring(0, len - 1);
		String str_sub = str.substring(len - 1, len);

		int sum = 0;
		char[] cs = str_int.toCharArray();
		for (int i = 0; i < len - 1; i++) {
			sum += cs[i];
		}
		String sum_str = Integer.toHexString(sum);
		System.out.println("checkOutStr_sum>>>sum_str::" + sum_str);
		int ssl = sum_str.length();
		if (ssl > 2)
			sum_str = sum_str.substring(ssl - 2);
		int ci = Integer.decode("0x" + sum_str);
		char c = (char) ((0x00ff - (char) ci) + 1);
		char ncLrc = (char) (c & 0x00ff);
		System.out.println("checkOutStr_sum>>>ncLrc::" + (int) ncLrc);
		return str_sub.charAt(0) == ncLrc ? true : false;
	}

	/**
	 * 正则校验是否为数字
	 */
	public static boolean checkNum(String pn) {
		// Each char is tested alone for any non-digit; only ASCII 0-9 pass, and an empty string
		// returns true.
		String regEx = "[^0-9]";
		Pattern p = Pattern.compile(regEx);

		char[] pns = pn.toCharArray();
		boolean isNum = true;
		for (int i = 0, pl = pns.length; i < pl; i++) {
			Matcher m = p.matcher("" + pns[i]);
			if (m.find()) {
				isNum = false;
				break;
			}
		}
		return isNum;
	}

	/**
	 * 效验电话号码是否为数字+11位
	 * 
	 * @param pNumber
	 *            长度11位数字 返回 TRUE，否则返回 FALSE
	 */
	public static boolean checkPhoneNumber(Context mContext, String pNumber) {

		// The length must be exactly 11 before the same per-char digit test as checkNum.
		if (pNumber.length() != 11) {

			return false;
		}

		String regEx = "[^0-9]";
		Pattern p = Pattern.compile(regEx);
		boolean isNum = true;

		char[] pns = pNumber.toCharArray();

		for (int i = 0, pl = pns.length; i < pl; i++) {

			Matcher m = p.matcher("" + pns[i]);

			if (m.find()) {
				isNum = false;
				break;
			}
		}
		return isNum;

	}

	public static boolean isConnect(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Returns true only if the service exists, there is an active network, it reports
			// isConnected and its state is CONNECTED; any exception is logged and gives false.
			if (connectivity != null) {

				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null && info.isConnected()) {
					if (info.getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.v("error", e.toString());
		}
		return false;
	}

	public static String map2Str(Map<Integer, String> m) {
		String msgTLV = "";

		if (m != null) {

			Set<Integer> msgSet = m.keySet();
			Integer[] sl = new Integer[msgSet.size()];
			msgSet.toArray(sl);

			int temp, slL = sl.length;

			// The keys are sorted ascending in place, so fields come out in element order whatever
			// the map's iteration order. A null map returns "".
			for (int i = 0; i < slL - 1; i++) {
				for (int j = i + 1; j < slL; j++) {
					if (sl[i] > sl[j]) {
						temp = sl[i];
						sl[i] = sl[j];
						sl[j] = temp;
					}
				}
			}

			for (int i = 0; i < slL; i++) {
				// Keys with no type code add an empty string, as packagingTLV returns "" for them.
				String msgTLVPart = DCPackageOrder.packagingTLV(sl[i],
						m.get(sl[i]));
				msgTLV += msgTLVPart;
			}

		}

		return msgTLV;
	}
	
	public static String getPhoneModel(){
		// Spaces in the model name become underscores, e.g. "Pixel 4" gives "Pixel_4".
		return Build.MODEL.replace(" ", "_");
	}
}
