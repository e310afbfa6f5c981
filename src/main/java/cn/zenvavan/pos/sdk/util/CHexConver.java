/*
 * Static helpers converting between strings, bytes, hex text and integers. byte2HexStr is the
 * encoder that every hex-output method delegates to, so output is uppercase unless
 * bytesToHexString lowercases it.
 */
package cn.zenvavan.pos.sdk.util;

import java.io.UnsupportedEncodingException;

/**
 * 字节数组、十六进制字符串与整数之间的转换
 */
public class CHexConver {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 按指定字符集编码；字符集名无效(如空串)时按默认字符集编码
	 */
	public static byte[] StringToByte(String str, String charsetName) {
		try {
			return str.getBytes(charsetName);
		} catch (UnsupportedEncodingException e) {
			return str.getBytes();
		}
	}

	/**
	 * 字节数组转十六进制字符串(大写，无分隔)，如 {0x0A, 0xFF} 得 "0AFF"
	 */
	public static String byte2HexStr(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b) {
			// Masking after the shift removes sign extension: byte 0xFF is -1, -1 >> 4 is still
			// -1, and & 0x0F gives 15, which is F.
			sb.append(HEX[(x >> 4) & 0x0F]).append(HEX[x & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * 同 byte2HexStr
	 */
	public static String Bytes2ToHexStr(byte[] b) {
		return byte2HexStr(b);
	}

	/**
	 * 字节数组转十六进制字符串(小写)，null 时返回 null
	 */
	public static String bytesToHexString(byte[] b) {
		if (b == null) {
			return null;
		}
		return byte2HexStr(b).toLowerCase();
	}

	/**
	 * 十六进制字符串转字节数组，大小写均可，如 "0aFF" 得 {0x0A, 0xFF}
	 */
	public static byte[] hexStr2Bytes(String src) {
		// An odd-length input drops its last character, so "ABC" gives the single byte 0xAB; a
		// pair that is not hex throws NumberFormatException.
		byte[] ret = new byte[src.length() / 2];
		for (int i = 0; i < ret.length; i++) {
			// The parsed value is 0 to 255 and the cast wraps it, so "FF" gives 255 stored as byte
			// -1.
			ret[i] = (byte) Integer.parseInt(src.substring(i * 2, i * 2 + 2), 16);
		}
		return ret;
	}

	/**
	 * 字符串按默认编码转十六进制字符串，如 "01" 得 "3031"
	 */
	public static String str2HexStr(String str) {
		return byte2HexStr(str.getBytes());
	}

	/**
	 * 大端字节转int，如 {0x01, 0x02} 得 258
	 */
	public static int byteToInt2(byte[] b) {
		int n = 0;
		for (byte x : b) {
			// Each step shifts the total up one byte; with more than four bytes the earliest are
			// shifted out, so only the last four count, and an empty array gives 0.
			n = (n << 8) | (x & 0xff);
		}
		return n;
	}
}
