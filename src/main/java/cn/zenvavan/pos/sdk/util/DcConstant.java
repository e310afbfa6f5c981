/*
 * Holds shared constants and a few mutable static fields for the POS SDK: APDU header and
 * status-word bytes held as char, order codes, integer result and state codes, timing values,
 * preference key strings and device model lists. Every member is static, so nothing needs an
 * instance. Fields without final act as process-wide state that any code can read and overwrite.
 */
package cn.zenvavan.pos.sdk.util;

public class DcConstant {
	/**
	 * The two tag values occupy different single bits, so OR-ing them gives 0xC0 and each flag can
	 * still be tested with a mask.
	 */
	public static final char TAG_DEAL_PSW = 0x40;
	public static final char TAG_DEAL_MAC = 0x80;
	/**
	 * Each APDU constant carries its own hex value in its suffix, so several share one value (the
	 * P1, P2, SW2 and ORDER_ID zero constants are all 0), and a comparison cannot tell which
	 * constant a value came from.
	 */
	public static final char APDU_CLA_00 = 0x00;
	public static final char APDU_CLA_80 = 0x80;
	public static final char APDU_INS_84 = 0x84;
	public static final char APDU_INS_F8 = 0xf8;
	public static final char APDU_INS_FA = 0xfa;
	/**
	 * Char is an unsigned 16-bit type, so values from 0x80 to 0xFF fit with or without the cast. A
	 * signed Java byte with the same bits, such as (byte) 0xa4 which is -92, only equals these
	 * after masking with 0xFF.
	 */
	public static final char APDU_INS_A4 = (char) 0xa4;
	public static final char APDU_INS_B0 = (char) 0xb0;
	public static final char APDU_INS_B2 = (char) 0xb2;
	public static final char APDU_INS_DC = (char) 0xdc;
	public static final char APDU_INS_F2 = (char) 0xf2;
	public static final char APDU_INS_1A = 0x1a;
	public static final char APDU_INS_20 = 0x20;

	public static final char APDU_P1_13 = 0x13;
	public static final char APDU_P1_00 = 0x00;
	public static final char APDU_P1_01 = 0x01;
	public static final char APDU_P1_04 = 0x04;
	public static final char APDU_P1_07 = 0x07;
	public static final char APDU_P1_14 = 0x14;
	public static final char APDU_P1_15 = 0x15;
	public static final char APDU_P1_16 = 0x16;
	public static final char APDU_P1_17 = 0x17;
	public static final char APDU_P1_81 = (char) 0x81;
	public static final char APDU_P1_82 = (char) 0x82;
	public static final char APDU_P1_20 = 0x20;
	public static final char APDU_P1_02 = 0x02;

	public static final char APDU_P2_24 = 0x24;
	public static final char APDU_P2_00 = 0x00;
	public static final char APDU_P2_01 = 0x01;
	public static final char APDU_P2_02 = 0x02;

	public static final char APDU_DATA_20 = 0x20;
	public static final char APDU_DATA_21 = 0x21;

	public static final char APDU_SW1_90 = (char) 0x90;
	public static final char APDU_SW1_63 = (char) 0x63;
	public static final char APDU_SW1_67 = (char) 0x67;
	public static final char APDU_SW1_69 = 0x69;
	public static final char APDU_SW1_6A = 0x6A;
	public static final char APDU_SW1_62 = 0x62;
	public static final char APDU_SW1_65 = 0x65;
	public static final char APDU_SW1_93 = (char) 0x93;
	public static final char APDU_SW1_94 = (char) 0x94;
	public static final char APDU_SW1_6D = 0x6D;
	public static final char APDU_SW1_6E = 0x6E;
	public static final char APDU_SW1_6F = 0x6F;

	public static final char APDU_SW2_03 = 0x03;
	public static final char APDU_SW2_00 = 0x00;
	public static final char APDU_SW2_81 = (char) 0x81;
	public static final char APDU_SW2_82 = (char) 0x82;
	public static final char APDU_SW2_83 = (char) 0x83;
	public static final char APDU_SW2_86 = (char) 0x86;
	public static final char APDU_SW2_87 = (char) 0x87;
	public static final char APDU_SW2_85 = (char) 0x85;
	
	// 部分交易类型
	public static final char ORDER_ATR = 0x102;
	public static final char ORDER_INFO = 0x104;
	public static final char ORDER_APDU = 0x105;
	
	public static final char ORDER_ID_10 = 0x10;
	public static final char ORDER_SYSTEM_TYPE_A = 0x40;
	public static final char ORDER_SYSTEM_TYPE_I = 0x41;
	/**
	 * Values such as 0x1003 and 0x101 exceed one byte, so narrowing them to byte keeps only the
	 * low eight bits.
	 */
	public static final char ORDER_PPS = 0x1003;
	public static final char ORDER_CONNECT = 0x101;
	public static final char ORDER_DISCONNECT = 0x106;
	
	public static final char ORDER_ID_00 = 0x00;
	public static final char ORDER_ID_01 = 0x01;
	public static final char ORDER_ID_02 = 0x02;
	public static final char ORDER_ID_03 = 0x03;
	public static final char ORDER_ID_04 = 0x04;

	// SSC命令的返回
	public static final int SCIF_IO_OK = 0; // io成功完成
	public static final int SCIF_IO_ILLEAGAL_CMD = 1; // 非法命令
	public static final int SCIF_IO_TIMEOUT = 2; // 超时
	public static final int SCIF_IO_ERROR = 3; // 通讯错误
	public static final int SCIF_IO_BUSY = 4; // 系统忙
	public static final int SCIF_ILLEAGAL_STATUS = 5; // 非法状态
	public static final int SCIF_SSC_ERROR = 6; // SSC错误

	/**
	 * Not final, so this value is shared state that any caller can reassign at run time.
	 */
	public static int MESSAGE_SSC = 0; // SSC

	/**
	 * Each list starts and ends with a comma, so every entry is bounded by commas on both sides.
	 */
	public static final String rValue0Str = ",GT-N7000,SCH-I699,GT-S5831i,HUAWEI G700-T00,HTC T329t,Lenovo K860i,ZTE N5,8720,Lenovo S898t,K-Touch U86,8150D,HTC 606w,GT-I9308,SCH-N719,SM-N9008V,";
	public static final String rValue1Str = ",HUAWEI D2-2010,ZTE U950,HUAWEI A199,HUAWEI P6-U06,";
	/**
	 * Holds the same value as APDU_INS_DC, but as an int.
	 */
	public static final int START_CHAR = 0xdc;
	/**
	 * The 1008 to 1014 state codes are all distinct and do not overlap the 8880 to 8902 range
	 * below.
	 */
	public static final int STATE_FAIL = 1009;
	public static final int STATE_SUCCESS = 1008;
	public static final int STATE_RESEND = 1011;
	public static final int STATE_TIME_OUT = 1010;
	public static final int STATE_ERROR = 1014;
	public static final int STATE_NO_PAIR = 1013;
	public static final int STATE_HEADSET_ERROR = 1012;
	
	/**
	 * The SUCCESS and FAIL codes for one operation sit on adjacent values, with success on the
	 * even one, e.g. 8880 and 8881.
	 */
	public static final int STATE_RX_PAIR_SUCCESS = 8880;
	public static final int STATE_RX_PAIR_FAIL = 8881;
	public static final int STATE_RX_GETCARDNUM_SUCCESS = 8882;
	public static final int STATE_RX_GETCARDNUM_FAIL = 8883;
	public static final int STATE_RX_ENCTRADEMSG_SUCCESS = 8888;
	public static final int STATE_RX_ENCTRADEMSG_FAIL = 8889;
	public static final int STATE_RX_DECTRADERESULT_SUCCESS = 8890;
	public static final int STATE_RX_DECTRADERESULT_FAIL = 8891;
	public static final int STATE_RX_APDURESPONSE_FAIL = 8900;
	public static final int STATE_RX_APDURESPONSESTR = 8901;
	public static final int STATE_RX_GETPOSINFO_SUCCESS = 8894;
	public static final int STATE_RX_GETPOSINFO_FAIL = 8895;
	
	public static final int STATE_RX_POSNOTINIT = 8902;

	public static final int TOTime = 15000;
	public static final int RECORDETIME = 76;
	public static final int RESENDTIME = 1000;// 重传时长
	public static final int RESENDTIMENOPAIR = 400;// 重传时长
	public static final int SLOTCARDRESENDTIME = 800;
	public static boolean isDebug = true;
	public static boolean isWriterLog = false;
	/**
	 * Only this key is final. The three below can be reassigned, which changes the key seen by any
	 * later reader.
	 */
	public static final String PRE_POSSERIAL = "PRE_POSSERIAL";
	public static String PRE_POSNAME = "PRE_POSNAME";
	public static String PRE_POSSOFTVERSION = "PRE_POSSOFTVERSION";
	public static String PRE_POSHARDVERSION = "PRE_POSHARDVERSION";
	/**
	 * RESEND_CURRENTTIMT and isSendFinish are mutable statics, so a single value is shared by
	 * every sender in the process.
	 */
	public static long RESEND_CURRENTTIMT = 0;// 记录最后发送的时间
	public static boolean isSendFinish = false;// 记录最后发送完成

	public static final int PARTPAKAGELEN = 100;
	public static final int LOSEWORDTIME = 200;

	public static boolean PosIsNotInit = false;

	public static final int HIJACKNOINSSERT = 0;
	public static final int HIJACKINSSERT = 1;
	public static final int HIJACKINSSERTUNUSABLE = 2;

	/**
	 * These are not final even though they name fixed byte values, so reassigning one changes it
	 * for every reader.
	 */
	public static char PosInitStateFF = (char) 0xff;
	public static char PosInitState00 = (char) 0x00;
	public static char PosInitState01 = (char) 0x01;
	public static final String AUDIOSTATEPREFERENCES = "com.dynamicode.cswiperapi.audiopreferences";

}
