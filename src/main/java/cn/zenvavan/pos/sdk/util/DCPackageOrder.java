/*
 * Builds terminal protocol messages as strings of one-byte chars. These include APDU-style headers
 * (CLA INS P1 P2, then Lc and data), a framed command with a two-byte big-endian length and a
 * trailing LRC from DCCharUtils.encLRCInt, TLV fields, a PIN block, and a space-separated PAA text
 * field. A TLV type byte joins a 6-bit code from element2Type with flag bits in its top two bits.
 * type2Element reverses that mapping by masking off the flags, and DCCharUtils.map2Str calls
 * packagingTLV once per map entry.
 */
package cn.zenvavan.pos.sdk.util;

/**
 * 终端协议报文构造
 * 
 */
public class DCPackageOrder {

	private static final String TAG = "PackageOrder";


	/**
	 * 构造导向指令报文
	 * 
	 * @param CLA
	 *            类别字节
	 * @param INS
	 *            指令字节
	 * @param P1
	 *            指令字节
	 * @param P2
	 *            指令字节
	 * @param Lc
	 *            后接数据的字节数目
	 * @param data
	 *            发送的数据
	 * @return 发送的报文数据字符串
	 */
	public static String getSendOrder(char CLA, char INS, char P1, char P2,
			int Lc, String data) {
		String rs = "";
		// When Lc is 0 the length byte and data are left out; otherwise Lc is written as one char
		// and data is appended without being checked against Lc.
		if (Lc == 0) // 无附加数据
			rs = "" + CLA + INS + P1 + P2;
		else
			// 有附加数据
			rs = "" + CLA + INS + P1 + P2 + (char) Lc + data;

		return rs;
	}

	/**
	 * 获取发送指令（附加 LRC 校验码）
	 */
	public static String getLRCSendOrder(char order_type, char order_state,
			int order_leng, String apduStr) {
		// Splits the length into high and low bytes: 300 gives ol1 = 1 and ol2 = 300-256 = 44.
		char ol1 = (char) (order_leng >> 8);
		char ol2 = (char) (order_leng - (ol1 << 8));
		String rs = "" + order_type + order_state + ol1 + ol2 + apduStr;
		// The LRC covers type, state, both length bytes and the APDU, and goes last, so
		// DCCharUtils.checkOutStr_LRC can verify the whole frame.
		char cLrc = DCCharUtils.encLRCInt(rs);
		DCCharUtils.showLog(TAG, "cLrc::" + cLrc + ">>>(int) cLrc::"
				+ (int) cLrc);
		String rss = rs + cLrc;

		return rss;
	}

	/**
	 * 获取 APDU 指令(明文)
	 */
	public static String getAPDUSendOrder(char CLA, char INS, char P1, char P2,
			int Lc, String data) {
		String rs = "";
		// Unlike getSendOrder, the Lc byte is always written, even when it is 0.
		rs = "" + CLA + INS + P1 + P2 + (char) Lc + data;

		return rs;
	}

	/**
	 * 封包 TLV
	 * 
	 * @param element
	 *            元素代码
	 * @param nValue
	 *            值
	 * @return 类型 + 长度 + 值，未知元素返回空串
	 */
	public static String packagingTLV(int element, String nValue) {
		char nType = element2Type(element);
		// The 0xFF00 sentinel from element2Type is outside the byte range, so unknown elements
		// give "" and add nothing to map2Str output.
		if (nType == 0xFF00) {
			return "";
		}
		// 类型高两位标记
		switch (element) {
		case 4:
			nType += 0x80;
			break;
		case 5:
			nType += 0xC0;
			break;
		case 8:
			nType += 0xC0;
			break;
		case 9:
			nType += 0xC0;
			break;
		case 10:
			nType += 0x80;
			break;
		case 11:
			nType += 0xC0;
			break;
		case 12:
			nType += 0xC0;
			break;
		case 13:
			nType += 0xC0;
			break;
		case 14:
			nType += 0xC0;
			break;
		case 15:
			nType += 0xC0;
			break;
		case 16:
			nType += 0xC0;
			break;
		case 17:
			nType += 0x40;
			break;
		case 19:
			nType += 0x80;
			break;
		case 20:
			nType += 0x80;
			break;
		case 24:
			nType += 0x80;
			break;
		case 25:
			nType += 0xC0;
			break;
		case 26:
			nType += 0xC0;
			break;
		case 28:
			nType += 0x80;
			break;
		case 33:
			nType += 0xC0;
			break;
		case 34:
			nType += 0xC0;
			break;
		case 39:
			nType += 0x80;
			break;
		case 251:
			nType += 0x80;
			break;
		case 252:
			nType += 0x80;
			break;
		default:
			break;
		}
		String s = "";
		int nLength = nValue.length();
		// The field is the type char, then one char holding the value length, then the value
		// itself.
		s = "" + nType + (char) nLength + nValue;

		return s;
	}

	/**
	 * 元素信息转类型代码 转换失败返回 65280 0xFF00
	 * */
	private static char element2Type(int element) {
		int i;

		switch (element) {
		case 4:
			i = 1;
			break;
		case 5:
			i = 2;
			break;
		case 8:
			i = 3;
			break;
		case 9:
			i = 4;
			break;
		case 10:
			i = 5;
			break;
		case 11:
			i = 6;
			break;
		case 12:
			i = 7;
			break;
		case 13:
			i = 8;
			break;
		case 14:
			i = 9;
			break;
		case 15:
			i = 10;
			break;
		case 16:
			i = 11;
			break;
		case 17:
			i = 12;
			break;
		case 19:
			i = 13;
			break;
		case 20:
			i = 14;
			break;
		case 24:
			i = 15;
			break;
		case 25:
			i = 16;
			break;
		case 26:
			i = 17;
			break;
		case 28:
			i = 18;
			break;
		case 33:
			i = 19;
			break;
		case 34:
			i = 20;
			break;
		case 39:
			i = 22;
			break;
		case 251:
			i = 23;
			break;
		case 252:
			i = 24;
			break;
		case 255:
			i = 25;
			break;
		default:
			i = 0xFF00;
			break;
		}

		return (char) i;
	}

	/**
	 * 类型转元素代码 未添加的返回 0
	 * */
	public static int type2Element(char type) {
		int i;
		// Removes the flag bits before matching, so flagged and unflagged types map alike; unknown
		// codes give 0.
		type &= 0x003F; // 去掉高两位
		switch (type) {
		case 0x01:
			i = 4;
			break;
		case 0x02:
			i = 5;
			break;
		case 0x03:
			i = 8;
			break;
		case 0x04:
			i = 9;
			break;
		case 0x05:
			i = 10;
			break;
		case 0x06:
			i = 11;
			break;
		case 0x07:
			i = 12;
			break;
		case 0x08:
			i = 13;
			break;
		case 0x09:
			i = 14;
			break;
		case 0x0A:
			i = 15;
			break;
		case 0x0B:
			i = 16;
			break;
		case 0x0C:
			i = 17;
			break;
		case 0x0D:
			i = 19;
			break;
		case 0x0E:
			i = 20;
			break;
		case 0x0F:
			i = 24;
			break;
		case 0x10:
			i = 25;
			break;
		case 0x11:
			i = 26;
			break;
		case 0x12:
			i = 28;
			break;
		case 0x13:
			i = 33;
			break;
		case 0x14:
			i = 34;
			break;
		case 0x15:
			i = 36;
			break;
		case 0x16:
			i = 39;
			break;
		case 0x17:
			i = 251;
			break;
		case 0x18:
			i = 252;
			break;
		case 0x19:
			i = 255;
			break;
		default:
			i = 0;
			break;
		}

		return i;
	}

	/**
	 * 获取银行密码
	 * 
	 * @param pin
	 *            密码
	 */
	public static String getPinBlock(String pin) {

		// Only the first six characters of pin are read, as three hex pairs into bytes 1 to 3, and
		// the rest stay 0xFF: "123456" gives 06 12 34 56 FF FF FF FF. A shorter pin throws
		// StringIndexOutOfBoundsException and non-hex text throws NumberFormatException.
		char[] pinCh = { 0x06, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff };
		for (int i = 0; i < 6; i += 2) {
			int i1 = Integer.valueOf(pin.substring(i, i + 2), 16);
			pinCh[(i / 2) + 1] = (char) i1;
		}

		byte[] pinBytes = new byte[8];
		for (int i = 0; i < 8; i++)
			pinBytes[i] = (byte) (pinCh[i] & 0xFF);

		// ByteToCharArray maps each byte to a char from 0 to 255, so 0xFF stays char 0xFF.
		String rs = new String(DCCharUtils.ByteToCharArray(pinBytes));
		return rs;
	}

	/**
	 * 封包 PAA，类型与长度左补零至三位，以空格分隔
	 */
	public static String packagingPAA(String nType, String nLength,
			String nValue) {
		nType = nType.trim();
		String s = "";

		int tLength = nType.length();
		// The type is trimmed and must be 1 to 3 chars, and the length is not trimmed; errors come
		// back as strings, not exceptions. For example, ("5", "12", "abc") gives "005 012 abc".
		if (tLength == 0 || tLength > 3) {
			s = "nType Error";
			return s;
		}
		if (tLength == 1) {
			nType = "00" + nType;
		} else if (tLength == 2) {
			nType = "0" + nType;
		}

		int lLength = nLength.length();
		if (lLength == 0 || lLength > 3) {
			s = "lLength Error";
			return s;
		}
		if (lLength == 1) {
			nLength = "00" + nLength;
		} else if (lLength == 2) {
			nLength = "0" + nLength;
		}

		s = nType + " " + nLength + " " + nValue;

		return s;
	}
}
