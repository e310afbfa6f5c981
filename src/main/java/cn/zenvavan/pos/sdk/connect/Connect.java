/*
 * Bridges the app to a card-reader device held in the static connDevice: most ConnectApi calls go
 * straight to it, with exceptions printed and turned into null, false or a status code, while
 * opening, closing and checking the link are left to subclasses through connectDevice,
 * disconnectDevice and isConnectDevice. DeviceCommandThread offers an asynchronous route in which
 * doWhat and the parameter fields pick a device call whose outcome goes to the registered
 * ConnectCallback with a status code. DC_Consume and DC_Check_Balance each run a whole
 * transaction: read the card, have the device process a tagged byte buffer, copy the returned
 * fields into numbered encMap entries, post them through HttpPostUtil on a worker thread, and poll
 * until the shared balanceResult is set. The Handler receives the worker's outcome messages on the
 * thread that built the instance.
 */
package cn.zenvavan.pos.sdk.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import cn.zenvavan.pos.sdk.util.Blue;
import cn.zenvavan.pos.sdk.util.BtMenuItem;
import cn.zenvavan.pos.sdk.util.CHexConver;
import cn.zenvavan.pos.sdk.util.CheckBalanceResult;
import cn.zenvavan.pos.sdk.util.HttpPostUtil;
import cn.zenvavan.pos.sdk.util.retDef_getDeviceParams;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class Connect implements ConnectApi{

    /** 被动模式 **/
	public static int MODE_PASSIVE = 0;
	/** 主动模式 **/
	public static int MODE_ACTIVE = 1;
	/** 通信模式 默认是被动模式 **/
	public static int MODE_CURRENT = MODE_PASSIVE;

    /** 当前已运行的线程是否要退出 **/
    public static boolean exitThread = false;
    /**
     * Replaced by connect just before connectDevice runs, so subclasses read the target device
     * from this field.
     */
    public DeviceDescription deviceDescription = new DeviceDescription();
    /**
     * Action codes for doWhat; DeviceCommandThread switches on them, and ACTION_NONE or any
     * unknown value does nothing.
     */
    protected static final int ACTION_NONE = 0;
    protected static final int ACTION_CONNECT = 1;
	protected static final int ACTION_DISCONNECT = 2;
	protected static final int ACTION_INPUTAMOUNT = 3;
	protected static final int ACTION_ET_IC_TRACKDATA = 4;
	protected static final int ACTION_SHOW_MESSAGE = 5;
	protected static final int ACTION_GET_SIGN = 6;
	protected static final int ACTION_GET_PRINT = 7;
	protected static final int ACTION_PROCESS_DATASECURITY = 8;
	protected static final int ACTION_GET_CARDNUM = 9;
	protected static final int ACTION_PRINT = 10;

	/**
	 * 设备。
	 */
	protected static ConnDevice connDevice;


	/**
	 * Read when DeviceCommandThread.run starts, so it must be set before sendToWorkThread launches
	 * the thread.
	 */
	protected int doWhat = ACTION_NONE;
	public String commPath = "";

	public int iBaud = 115200;

    static public Context mcontext;

    /**
     * Only one callback is held: registering replaces the previous one, and every report is
     * skipped while it is null.
     */
    private ConnectCallback iCallback;
    //为了异步动作（回调方式）
    private int iTimeout;
	/**
	 * These parameter fields are read by DeviceCommandThread as they stand when it runs, so they
	 * need setting together with doWhat before the thread starts.
	 */
	private int iCardType;
	private long lRespondTime;
	private byte[] bTip;
	private boolean bNeedConfirm;
	private int iDataType;
	private byte[] iData;
	private byte[] SecData;
	private int SecMode;
	private static Context context;

	/**
	 * Static, so it is shared across instances; DC_Consume fills it from the device and takes the
	 * terminal time, merchant code and name, and terminal ID from it.
	 */
	private static retDef_getDeviceParams DeviceParams;
	byte[] terminalTimeBytes;

	String SUPPLIER_CODE;            //商户号
	String SUPPLIER_NAME;           //商户名称(中文)
	int randomIndent;               //订单号
	String INDENT_NUMBER;
	String TERMINAL_CODE;           //终端号
	String TRADE_MONEY;             //交易金额（分）
	String TRADE_MONEY_TYPE = "156";              //交易币种
	/**
	 * Written by the HTTP worker thread and polled by the calling thread in both transaction
	 * methods; null means no answer yet, so each method resets it before starting its worker.
	 */
	CheckBalanceResult balanceResult = null;
	String guan = "";
	boolean awaitingResult = true;
	/**
	 * Field number to value map sent to HttpPostUtil; each transaction rebuilds it, and its worker
	 * thread reads it.
	 */
	private Map<Integer,String> encMap ;
	private String type;
	private Map<String, String> trackText;
	private List<BtMenuItem> munuList;

    public static Blue blue;

	 /**
	  * Built with the no-argument constructor, so it is bound to the looper of the thread that
	  * constructs this object, which must have one; the worker threads' messages are handled
	  * there.
	  */
	 Handler handler = new Handler(){
		    @Override
			public void handleMessage(Message msg){
		        // Code 0 comes from a successful purchase and 1 from a successful balance check;
		        // code 2, sent for a failed balance check, matches no case and is ignored.
		        switch(msg.what){
			        case 0:
						guan = (String)msg.obj ;
						awaitingResult = false;
						Log.e("INFO", "交易成功guan流水号"+guan);
                        break;
					case 1:
						// Reads the shared field rather than msg.obj, which holds the same result
						// object.
						Log.e("INFO", "余额查询成功--"+balanceResult.getAccountBalance());
						break;
		        }
		    }
		};
    /**
     * Formats times as 14 digits, year through second; DC_Check_Balance sends this string to the
     * device, and 14 is the 0x0E written just before it.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
	private int key_Type;


	/**
	 * 注册回调方法
	 * @param callback
	 */
	@Override
	public void registCallback(ConnectCallback callback) {
		iCallback = callback;
	}
	@Override
	public void unRegistCallback(ConnectCallback callback) {
		// Clears whatever callback is registered; the argument is not compared.
		iCallback = null;
	}

    /**
     * 连接设备
     */
	@Override
	public boolean connect(DeviceDescription iDevice)
			throws InvalidParameterException, SecurityException, IOException {
		// The check is on the stored description; when it passes, the new one is stored first
		// because connectDevice takes no argument and reads the field.
		if (deviceDescription == null) {
			return false;
		} else {
			deviceDescription = iDevice;
			boolean re = connectDevice();
			return re;
		}
	}

	/**
	 * 关闭设备
	 */
	@Override
	public boolean disconnect() {
			boolean re = disconnectDevice();
			return re;
	}

	@Override
	public boolean isConnected() {
		return isConnectDevice();
	}

	/**
	 * Does nothing, so MODE_CURRENT keeps its passive default unless it is set directly.
	 */
	@Override
	public void setMod(int mode) {
	}


	/**
	 * Returns null here, as do the other empty overrides in this class; they make no device call.
	 */
	@Override
	public BtMenuItem startAMenuList(int Timeout, List<BtMenuItem> listi2) {
		return null;
	}

	@Override
	public void cancelCurrentCommand() {
	}

	@Override
	public Map<String, String> getTrackICText(int cardType, int Timeout,
			byte[] Tip, long respondTime) {
		return null;
	}

	@Override
	public Map<String, String> getTrackICText(int cardType, int Timeout,
			byte[] Tip, long respondTime, int version) {
		return null;
	}

	@Override
	public Map<String, String> getTrackICText(int cardType, float amount,
                                              boolean inputByUser, int Timeout, byte[] Tip, long respondTime) {
		// Unlike the two overloads above, this one reaches the device; any exception, including
		// one from a null device, is printed and null returned.
		Map<String, String> re =null;
		try {
			re = connDevice.getTrackICText(cardType, amount,inputByUser, Timeout,Tip,respondTime);
		}catch (Exception e){
			e.printStackTrace();
		}
		return re;
	}

	@Override
	public String getCardNumber(int Timeout, byte[] Tip) {

		return null;
	}

	@Override
	public int printText(int DataType, byte[] Data) {
		int re;
			try {
				// A thrown exception maps to 4; otherwise the device's own value is returned.
				re = connDevice.printText(DataType, Data);
			}catch (Exception e){
				e.printStackTrace();
				re = 4;
			}
			return re;
	}

    @Override
    public int getPrintState() throws Exception{
        // The only pass-through call here without a catch, so device errors and a null device
        // reach the caller.
        return  connDevice.getPrintState();
    }

	@Override
	public byte[] processDataSecurityBase(int SecureMode, byte[] SrcData) {
		return null;
	}

	@Override
	public Map<String, String> processDataSecurity(int SecureMode, byte[] SrcData) {
		return null;
	}

	@Override
	public byte[] processDataSecurity(int keyType, int SecureMode, byte[] SrcData) {
		return null;
	}

	@Override
	public String inputAmount(int Timeout, byte[] Tip) {
		String re = null;
		try {
			re = connDevice.inputAmount(Timeout, Tip);
		}catch (Exception e){
			e.printStackTrace();
		}
		return re;
	}

	@Override
	public String inputText(int Timeout, byte[] Tip, int MinLen, int MaxLen, int Biaoshi) {
		String re = null;
		try {
			re = connDevice.inputText(Timeout, Tip, MinLen, MaxLen, Biaoshi);
		}catch (Exception e){
			e.printStackTrace();
		}
		return re;
	}

	@Override
	public String getCipherText(int Timeout, byte[] Tip) {
		return null;
	}

	@Override
	public byte[] GetSign() {
		return null;
	}
	@Override
	public boolean showMessage(int Timeout, byte[] Tip, boolean NeedConfirm) {
		boolean re = false;
		try {
			// False comes back both when the device returns false and when the call throws.
			re = connDevice.showMessageDerive(Timeout, Tip, NeedConfirm);
		}catch (Exception e){
			e.printStackTrace();
		}
		return re;
	}

	protected abstract boolean connectDevice()
			throws InvalidParameterException, SecurityException, IOException;

	protected abstract boolean disconnectDevice();

	protected abstract boolean isConnectDevice();

	/**
	 * 线程工作
	 */
	private void sendToWorkThread() {
		// Each call starts a new thread that acts on doWhat and the parameter fields as they stand
		// when run() reads them; results come back only through the callback.
		DeviceCommandThread mThread = new DeviceCommandThread();
		new Thread(mThread).start();
	}

	/**
	 * Runs one device action and reports through handleReceiver(result, code): 0 when the call
	 * returns normally, 2 for a failed connect, 4 for a failed disconnect, and 5 with the
	 * exception message when a device call throws.
	 */
	class DeviceCommandThread implements Runnable {

		@Override
		public void run() {
			switch (doWhat) {
			case ACTION_NONE:
				break;
			case ACTION_CONNECT:
				try {
					// Connect errors go through DisplayError, with a fixed text for each exception
					// type, rather than through sendException.
					boolean re = connectDevice();
					if (iCallback != null) {
						if(re) {
							iCallback.handleReceiver((boolean) re, 0);
						}else {
							iCallback.handleReceiver("连接失败", 2);
						}
					}
				} catch (InvalidParameterException e) {
					DisplayError("请检查通信设置.");
					e.printStackTrace();
				} catch (SecurityException e) {
					DisplayError("未获取串口读写权限.");
					e.printStackTrace();
				} catch (IOException e) {
					DisplayError("由于未知原因，通信端口无法打开.");
					e.printStackTrace();
				}
				break;
			case ACTION_DISCONNECT:
				// Disconnect reports true with code 0 or false with code 4.
				boolean re = disconnectDevice();
				if (re) {
					if (iCallback != null) {
						iCallback.handleReceiver((boolean) re, 0);
					}
				} else {
					if (iCallback != null) {
						iCallback.handleReceiver((boolean) re, 4);
					}
				}
				break;
			case ACTION_INPUTAMOUNT:

				// With no device, this action sends nothing to the callback; the track, message
				// and card-number actions behave the same way.
				if (connDevice != null) {
					String re5 = null;
					int iRe = 0;
					if (connDevice != null) {
						try {
							re5 = connDevice.inputAmount(iTimeout, bTip);
						} catch (Exception e) {
							iRe = sendException(e);
							// break leaves the switch, so after sendException the normal callback
							// is skipped and the caller gets only the error report with code 5.
							break;
						}
					}
					if (iCallback != null) {
						iCallback.handleReceiver(re5, iRe);
					}
				}
				break;
			case ACTION_ET_IC_TRACKDATA:
				Map<String, String> re2 = null;
				int iRe1 = 0;
				if (connDevice != null) {
					try {
						re2 = connDevice.getTrackICText(iCardType, iTimeout,bNeedConfirm, iRe1, bTip, lRespondTime);
					} catch (Exception e) {
						iRe1 = sendException(e);
						break;
					}
					if (iCallback != null) {
						iCallback.handleReceiver(re2, iRe1);
					}
				}
				break;
			case ACTION_SHOW_MESSAGE:
				boolean re3 = false;
				int iRe2 = 0;
				if (connDevice != null) {
					try {
						re3 = connDevice.showMessageDerive(iTimeout, bTip,
								bNeedConfirm);
					} catch (Exception e) {
						iRe2 = sendException(e);
						break;
					}
					if (iCallback != null) {
						iCallback.handleReceiver(re3, iRe2);
					}
				}
				break;
			case ACTION_GET_SIGN:
				byte[] re4 = null;
				int iRe4 = 0;
				if (connDevice != null) {
					try {
						re4 = (byte[]) connDevice.GetSign();
					} catch (Exception e) {
						iRe4 = sendException(e);
						break;
					}
				}
				// This call sits outside the device check, so with no device the callback still
				// gets a null signature and code 0; the print-state, data-security and print
				// actions do the same.
				if (iCallback != null) {
					iCallback.handleReceiver(re4, iRe4);
				}
				break;
			case ACTION_GET_PRINT:
				int re7 = 0;
				int iRe3 = 0;
				if (connDevice != null) {
					try {
						re7 = connDevice.getPrintState();
					} catch (Exception e) {
						iRe3 = sendException(e);
						break;
					}
				}
				if (iCallback != null) {
					iCallback.handleReceiver(re7, iRe3);
				}
				break;
			case ACTION_PROCESS_DATASECURITY:
				// Starts as an empty map, so a missing device reports an empty map rather than
				// null.
				Map<String, String> re5 = new HashMap<String, String>();
				int iRe5 = 0;
				if (connDevice != null) {
					try {
						re5 = connDevice.processDataSecurity(SecMode, SecData);
					} catch (Exception e) {
						iRe5 = sendException(e);
						break;
					}
				}
				if (iCallback != null) {
					iCallback.handleReceiver(re5, iRe5);
				}
				break;
			case ACTION_GET_CARDNUM:
				String re6 = null;
				int iRe6 = 0;
				if (connDevice != null) {
					try {
						re6 = connDevice.getCardNumber(iTimeout, bTip);
					} catch (Exception e) {
						iRe6 = sendException(e);
						e.printStackTrace();
						break;
					}
					if (iCallback != null) {
						iCallback.handleReceiver(re6, iRe6);
					}
				}
				break;
			case ACTION_PRINT:

				int re8 = 0;
				int iRe8 = 0;
				if (connDevice != null) {
					try {
						re8 = connDevice.printText(iDataType, iData);
					} catch (Exception e) {
						iRe8 = sendException(e);
						break;
					}
				}
				if (iCallback != null) {
					iCallback.handleReceiver(re8, iRe8);
				}
				break;
			default:
				break;
			}
		}

		/**
		 * Prints the trace, reports the exception message with code 5, and returns 5 for the
		 * caller's status variable.
		 */
		private int sendException(Exception e) {
			e.printStackTrace();
			int iRe = 5;
			if (iCallback != null) {
				iCallback.handleReceiver(e.getMessage(), iRe);
			}
			return iRe;
		}
	}

	@Override
	public byte[] sendOtaCmd(int Timeout, byte[] data, int len) {
		byte[] re = null;
		try {
			// The OTA, serial-number and report calls below all pass straight to the device and
			// return null when the call throws or the device is missing.
			re = connDevice.sendOtaCmd(Timeout, data, len);
		}catch (Exception e){
			e.printStackTrace();
		}
		return re;
	}

	@Override
	public byte[] SetSn(int Timeout, byte[] data, int len) {
		byte[] re =null;
		try {
			re = connDevice.SetSn(Timeout,data,len);
		}catch (Exception e){
			e.printStackTrace();
		}
		return re;
	}

	@Override
	public byte[] GetVersionAndSN() {
		byte[] re = null;
		try {
			re = connDevice.GetVersionAndSN();
		}catch (Exception e){
			e.printStackTrace();
		}
		return re;
	}

	@Override
    public byte[] GetRequestReport() {
        byte[] re = null;
        try {
            re = connDevice.GetRequestReport();
        }catch (Exception e){
            e.printStackTrace();
        }
        return re;
    }

	@Override
	public byte[] sendOtaData(int Timeout, byte[] data, int len) {
		byte[] re = null;
		try {
			re = connDevice.sendOtaData(Timeout,data,len);
		}catch (Exception e){
			e.printStackTrace();;
		}
		return re;
	}

	/**
	 * Uses code 5, as sendException does, so both error routes reach the callback with the same
	 * code.
	 */
	public void DisplayError(String error_security) {
		int iRe = 5;
		if (iCallback != null) {
			iCallback.handleReceiver(error_security, iRe);
		}
	}

	/**
	 * 普通消费
	 *
	 * @param Amount_money
	 */
	@Override
	public String DC_Consume(final String Amount_money) {
		// Any exception along the way, from parsing the amount to reading the HTTP result, ends in
		// null.
		try {

			// The float is used only for the card read; the amount sent is recomputed below from
			// the same string as a double.
			float aa = Float.parseFloat(Amount_money);
			byte[] tip = CHexConver.StringToByte("请刷磁卡或插入IC卡","GBK");
			trackText = new HashMap<String,String>();
			try {
				// Passes card type 1, no user input, timeout 30 and respond time 1000 with the
				// prompt; a failed read returns null at once.
				trackText = connDevice.getTrackICText(1,aa,false, 30,tip,1000);
			}catch (Exception e){
				e.printStackTrace();
				return null;
			}

			// When no track data comes back, the method returns null.
			if (trackText != null){
				type = trackText.get("CardType");
				String Card = trackText.get("CardNum");
			}else {
				return null;
			}
			DeviceParams = connDevice.getDeviceParams();

			Date currentTime = new Date();
			String currentDateStr = sdf.format(currentTime);
			terminalTimeBytes = CHexConver.StringToByte(DeviceParams.getTerminalTime(), "GBK");
			SUPPLIER_CODE = DeviceParams.getMerchantCode();
			SUPPLIER_NAME = DeviceParams.getMerchantName();
			TERMINAL_CODE = DeviceParams.getTerminalID();
			// Math.random() * 89999999 + 10000000, rounded, gives 10000000 to 99999999, so the
			// order number always has 8 digits, matching the length byte 8 written for it.
			randomIndent = (int) Math.round(Math.random() * (99999999 - 10000000) + 10000000);
			INDENT_NUMBER = randomIndent + "";
			// Amount in cents, zero-padded to 12 digits: "12.34" gives 1234 and then
			// "000000001234", matching the length byte 12 written for it.
			TRADE_MONEY = String.format(Locale.US, "%012d", Math.round(Double.parseDouble(Amount_money) * 100));
			TRADE_MONEY_TYPE = "156";
			byte[] BYSUPPLIER;
			byte[] BYTERMINAL;
			byte[] BYINDENT_NUMBER;
			byte[] BYTRADE_MONEY;
			byte[] BYTRADE_MONEY_TYPE;
			BYSUPPLIER = SUPPLIER_CODE.getBytes();
			BYTERMINAL = TERMINAL_CODE.getBytes();
			BYINDENT_NUMBER = INDENT_NUMBER.getBytes();
			BYTRADE_MONEY = TRADE_MONEY.getBytes();
			BYTRADE_MONEY_TYPE = TRADE_MONEY_TYPE.getBytes();

			// The fixed bytes add up to 20: 2 before the terminal time, 8 after it, and 2 ahead of
			// each of the five fields that follow. Card type "02" appends 4 more, hence 24. For
			// example, with a 14-byte time, 16-byte merchant code, 8-byte terminal, 8-byte order
			// number, 12-byte amount and 3-byte currency, that is 61 + 20 = 81 bytes, or 85 for
			// "02".
			byte[] BySrcData = null;
			// Only card types "01" and "02" get a buffer; a missing type makes equals throw, and
			// any other type makes the first write throw, so the outer catch returns null either
			// way.
			if (type.equals("01")) {
				BySrcData = new byte[terminalTimeBytes.length + BYSUPPLIER.length + BYTERMINAL.length + BYINDENT_NUMBER.length + BYTRADE_MONEY.length + BYTRADE_MONEY_TYPE.length + 20];
			}else if(type.equals("02")){
				BySrcData = new byte[terminalTimeBytes.length + BYSUPPLIER.length + BYTERMINAL.length + BYINDENT_NUMBER.length + BYTRADE_MONEY.length + BYTRADE_MONEY_TYPE.length + 24];

			}
			// The buffer opens with 0x81 and 0x0E, followed by the terminal time from the device.
			BySrcData[0] = (byte) 0x81;
			BySrcData[1] = (byte) 0x0E;
			for (int i = 0; i < terminalTimeBytes.length; i++) {
				BySrcData[i + 2] = terminalTimeBytes[i];
			}
			// Four two-byte entries follow, each with zero as its second byte and no data after
			// it.
			BySrcData[terminalTimeBytes.length + 2] = (byte) 0xCB;
			BySrcData[terminalTimeBytes.length + 3] = (byte) 0x00;
			BySrcData[terminalTimeBytes.length + 4] = (byte) 0x4C;
			BySrcData[terminalTimeBytes.length + 5] = (byte) 0;
			BySrcData[terminalTimeBytes.length + 6] = (byte) 0xD0;
			BySrcData[terminalTimeBytes.length + 7] = (byte) 0;
			BySrcData[terminalTimeBytes.length + 8] = (byte) 0x92;
			BySrcData[terminalTimeBytes.length + 9] = (byte) 0;
			// From here each field is a tag byte, a length byte and the field bytes; the
			// merchant-code length comes from the data, while terminal, order number, amount and
			// currency use the fixed lengths 8, 8, 12 and 3.
			BySrcData[terminalTimeBytes.length + 10] = (byte) 0xC2;
			BySrcData[terminalTimeBytes.length + 11] = (byte) BYSUPPLIER.length;
			for (int i = 0; i < BYSUPPLIER.length; i++) {
				BySrcData[terminalTimeBytes.length + i + 12] = BYSUPPLIER[i];
			}
			BySrcData[terminalTimeBytes.length + BYSUPPLIER.length + 12] = (byte) 0xC3;
			BySrcData[terminalTimeBytes.length + BYSUPPLIER.length + 13] = (byte) 8;
			for (int i = 0; i < BYTERMINAL.length; i++) {
				BySrcData[terminalTimeBytes.length + i + BYSUPPLIER.length + 14] = BYTERMINAL[i];
			}
			BySrcData[terminalTimeBytes.length + BYSUPPLIER.length + BYTERMINAL.length + 14] = (byte) 0xC4;
			BySrcData[terminalTimeBytes.length + BYSUPPLIER.length + BYTERMINAL.length + 15] = (byte) 8;
			for (int i = 0; i < BYINDENT_NUMBER.length; i++) {
				BySrcData[terminalTimeBytes.length + i + BYSUPPLIER.length + BYTERMINAL.length + 16] = BYINDENT_NUMBER[i];
			}
			BySrcData[terminalTimeBytes.length + BYSUPPLIER.length + BYTERMINAL.length + BYINDENT_NUMBER.length + 16] = (byte) 0xC6;
			BySrcData[terminalTimeBytes.length + BYSUPPLIER.length + BYTERMINAL.length + BYINDENT_NUMBER.length + 17] = (byte) 12;
			for (int i = 0; i < BYTRADE_MONEY.length; i++) {
				BySrcData[terminalTimeBytes.length + i + BYSUPPLIER.length + BYTERMINAL.length + BYINDENT_NUMBER.length + 18] = BYTRADE_MONEY[i];
			}
			BySrcData[terminalTimeBytes.length + BYSUPPLIER.length + BYTERMINAL.length + BYINDENT_NUMBER.length + BYTRADE_MONEY.length + 18] = (byte) 0xC7;
			BySrcData[terminalTimeBytes.length + BYSUPPLIER.length + BYTERMINAL.length + BYINDENT_NUMBER.length + BYTRADE_MONEY.length + 19] = (byte) 3;
			for (int i = 0; i < BYTRADE_MONEY_TYPE.length; i++) {
				BySrcData[terminalTimeBytes.length + i + BYSUPPLIER.length + BYTERMINAL.length + BYINDENT_NUMBER.length + BYTRADE_MONEY.length + 20] = BYTRADE_MONEY_TYPE[i];
			}
			// Card type "02" appends two more zero-length entries, which fill the 4 extra bytes in
			// its allocation.
			if (type.equals("02")){
				BySrcData[terminalTimeBytes.length + BYSUPPLIER.length + BYTERMINAL.length + BYINDENT_NUMBER.length + BYTRADE_MONEY.length + BYTRADE_MONEY_TYPE.length + 20] = (byte) 0x96;
				BySrcData[terminalTimeBytes.length + BYSUPPLIER.length + BYTERMINAL.length + BYINDENT_NUMBER.length + BYTRADE_MONEY.length + BYTRADE_MONEY_TYPE.length + 21] = (byte) 0x00;
				BySrcData[terminalTimeBytes.length + BYSUPPLIER.length + BYTERMINAL.length + BYINDENT_NUMBER.length + BYTRADE_MONEY.length + BYTRADE_MONEY_TYPE.length + 22] = (byte) 0x97;
				BySrcData[terminalTimeBytes.length + BYSUPPLIER.length + BYTERMINAL.length + BYINDENT_NUMBER.length + BYTRADE_MONEY.length + BYTRADE_MONEY_TYPE.length + 23] = (byte) 0x00;
			}

			Map<String, String> etICTrackInfo = new HashMap<String, String>();
			// Mode 6 has the device process the buffer and return named fields; they are copied
			// below under numeric keys, a name the map lacks stores null, and a null map throws
			// into the outer catch.
			etICTrackInfo = connDevice.processDataSecurity(6, BySrcData);

			encMap = new HashMap<>();
			encMap.put(5, etICTrackInfo.get("SUPPLIER_CODE"));
			// Merchant name and currency code go in as plain values, not from the device's output.
			encMap.put(6, SUPPLIER_NAME);
			encMap.put(7, "156");
			encMap.put(8, etICTrackInfo.get("TERMINAL_CODE"));
			encMap.put(9, etICTrackInfo.get("INDENT_NUMBER"));
			encMap.put(11, etICTrackInfo.get("TYPE_TRADE_MONEY"));
			encMap.put(12, etICTrackInfo.get("TRADE_MONEY_TYPE"));
			encMap.put(4, etICTrackInfo.get("submitTime"));
			encMap.put(16, etICTrackInfo.get("accountNumber1"));
			encMap.put(17, etICTrackInfo.get("pin"));
			encMap.put(25, etICTrackInfo.get("track2Data"));
			// Only card type "02" adds fields 39 and 251.
			if (type.equals("02")){
				encMap.put(39, etICTrackInfo.get("CardNumber"));
				encMap.put(251, etICTrackInfo.get("DCData"));
			}
			encMap.put(28, etICTrackInfo.get("cardSerialNumber"));
			encMap.put(36, etICTrackInfo.get("KeyData"));
			encMap.put(255, etICTrackInfo.get("mac"));
			// Reset so the polling loop below waits for this request's answer rather than an
			// earlier one.
			balanceResult = null;
			Thread worker = new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg1 = handler.obtainMessage();
					// Runs the HTTP post off the calling thread; a "00" response code sends
					// message 0 with the serial number to the handler, and other codes are only
					// logged.
					balanceResult = HttpPostUtil.resolveSpendTrade(encMap);
					Log.e("INFO", balanceResult.getResponseCode());
					if ("00".equals(balanceResult.getResponseCode())) {
						Log.e("INFO", "交易成功--交易流水号" + balanceResult.getTransSerialNumber());
						msg1.what = 0;
						msg1.obj = balanceResult.getTransSerialNumber();
						handler.sendMessage(msg1);
					}else {
						Log.e("INFO", "交易失败");
					}
				}
			});
			worker.start();
			// Polls every 2000 ms for as long as the worker runs, which the request's own timeouts
			// bound. If the worker ended without a result, the dereference below throws and the
			// method returns null from the catch.
			while (balanceResult == null && worker.isAlive()){
				SystemClock.sleep(2000);
			}
			// The serial number is returned whatever the response code was.
			return balanceResult.getTransSerialNumber();
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * 余额查询
	 */
	@Override
	public String DC_Check_Balance() {
		try {
			// A fixed 0.01 goes to the card read; the balance buffer built below carries no
			// amount.
			float aa = (float) 0.01;
			byte[] tip = CHexConver.StringToByte("请刷磁卡或插入IC卡","GBK");
			trackText = new HashMap<String,String>();
			// Unlike DC_Consume, a failed read does not return at once: trackText stays the empty
			// map, CardType1 stays null, the equals call below throws, and the outer catch returns
			// null.
			try {
				trackText = connDevice.getTrackICText(1,aa,false, 30,tip,1000);
			}catch (Exception e){
				e.printStackTrace();
			}
			String CardType1 = null;
			if (trackText != null){
				CardType1 = trackText.get("CardType");
			}
			Date d = new Date();
			// The time comes from this phone's clock, not from the device parameters DC_Consume
			// uses.
			String currentDateStr = sdf.format(d);
			Log.i("INFO", "currentDateStr---" + currentDateStr);
			byte[] System_time = currentDateStr.getBytes();
			byte[] BySrcData = null;
			// Type "01" needs 24 bytes for a 14-byte time: header 2, time 14 and four zero-length
			// entries of 2 each; type "02" adds two more entries for 28.
			if(CardType1.equals("01")){
				BySrcData = new byte[10+System_time.length];
				BySrcData[0] = (byte) 0x81;
				BySrcData[1] = (byte) 0x0E;
				for (int i = 0; i < System_time.length; i++) {
					BySrcData[i + 2] = System_time[i];
				}
				BySrcData[2 + System_time.length] = (byte) 0xCB;
				BySrcData[3 + System_time.length] = (byte) 0;
				BySrcData[4 + System_time.length] = (byte) 0x4C;
				BySrcData[5 + System_time.length] = (byte) 0;
				BySrcData[6 + System_time.length] = (byte) 0xD0;
				BySrcData[7 + System_time.length] = (byte) 0;
				BySrcData[8 + System_time.length] = (byte) 0x92;
				BySrcData[9 + System_time.length] = (byte) 0x00;
			}else if (CardType1.equals("02")){
				BySrcData = new byte[14+System_time.length];
				BySrcData[0] = (byte) 0x81;
				BySrcData[1] = (byte) 0x0E;
				for (int i = 0; i < System_time.length; i++) {
					BySrcData[i + 2] = System_time[i];
				}
				BySrcData[2 + System_time.length] = (byte) 0xCB;
				BySrcData[3 + System_time.length] = (byte) 0;
				BySrcData[4 + System_time.length] = (byte) 0x4C;
				BySrcData[5 + System_time.length] = (byte) 0;
				BySrcData[6 + System_time.length] = (byte) 0xD0;
				BySrcData[7 + System_time.length] = (byte) 0;
				BySrcData[8 + System_time.length] = (byte) 0x92;
				BySrcData[9 + System_time.length] = (byte) 0;
				BySrcData[10 + System_time.length] = (byte) 0x96;
				BySrcData[11 + System_time.length] = (byte) 0;
				BySrcData[12 + System_time.length] = (byte) 0x97;
				BySrcData[13 + System_time.length] = (byte) 0x00;
			}
			trackText = new HashMap<String, String>();
			trackText = connDevice.processDataSecurity(6, BySrcData);
			encMap = new HashMap<>();
			// Only card and security fields are sent; the merchant, terminal, order and amount
			// fields of a purchase are left out.
			encMap.put(4, trackText.get("submitTime"));
			encMap.put(16, trackText.get("accountNumber1"));
			encMap.put(17, trackText.get("pin"));
			encMap.put(25, trackText.get("track2Data"));
			encMap.put(28, trackText.get("cardSerialNumber"));
			encMap.put(36, trackText.get("KeyData"));
			encMap.put(255, trackText.get("mac"));
			if (CardType1.equals("02")){
				encMap.put(39, trackText.get("CardNumber"));
				encMap.put(251, trackText.get("DCData"));
			}
			balanceResult = null;
			Thread worker = new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg1 = handler.obtainMessage();
					// A "00" code sends message 1 with the result; any other code sends message 2
					// with the code and error text, which the handler ignores.
					balanceResult = HttpPostUtil.resolveCheckBalance(encMap);
					if ("00".equals(balanceResult.getResponseCode())) {
						msg1.what = 1;
						msg1.obj = balanceResult;
					} else {
						msg1.what = 2;
						msg1.obj = new String[]{balanceResult.getResponseCode(),balanceResult.getErrorMsg()};
					}
					handler.sendMessage(msg1);
				}
			});
			worker.start();
			// Waits as DC_Consume does. If the worker ended without a result, the
			// getAccountBalance call throws and null is returned.
			while (balanceResult == null && worker.isAlive()){
				SystemClock.sleep(2000);
			}
			// The balance is returned whatever the response code was.
			return balanceResult.getAccountBalance();
		}catch (Exception ex){
			ex.printStackTrace();
		}
		return null;
	}
}
