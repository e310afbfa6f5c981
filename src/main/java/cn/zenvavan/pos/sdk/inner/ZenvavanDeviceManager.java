/*
 * Passes device-manager calls to the shared connection WeiposImpl.connect, and turns most of them
 * into asynchronous requests. Each such request copies its arguments into instance fields and
 * starts a new thread. That thread calls the matching connection method and gives the outcome to
 * the listener registered through the setters, so the listener must be set before the call. Code 3
 * always marks an exception from the connection; the other codes name the operation. DC_Consume
 * and DC_Check_Balance instead call the connection directly and block the caller.
 */
package cn.zenvavan.pos.sdk.inner;

import cn.zenvavan.pos.sdk.IDeviceManager;
import cn.zenvavan.pos.sdk.impl.WeiposImpl;
import cn.zenvavan.pos.sdk.util.CHexConver;
import cn.zenvavan.pos.sdk.util.GetTLV;
import cn.zenvavan.pos.sdk.util.TlvTag;

import java.util.ArrayList;
import java.util.List;

public class ZenvavanDeviceManager implements IDeviceManager {

	/**
	 * Shared argument fields: each request writes them on the caller's thread and its worker
	 * thread reads them when it runs.
	 */
	private int iTimeout;
	private byte[] arrayData;
	private boolean bData;
	private int iData = 0;
	private int iMinLen = 0;
	private int iMaxLen = 0;
	private int integerTag = 0;

	private OnDmCallbackListener onDmCallbackListener = null;
	private OnShowMsgListener onShowMsgListener = null;
	private OnSnListener onSnListener = null;
	private OnSnReadListener onSnReadListener = null;
	private OnGetRequestListener onGetRequestListener = null;

	private List<TlvTag> tlv = new ArrayList<TlvTag>();
	private GetTLV getTLV = new GetTLV();

	private String posVersion = "";
	private String bootVersion = "";
	private String snVersion = "";

	@Override
	public String inputAmount(int Timeout, byte[] Tip) {
		// The timeout goes into iData, not iTimeout; inputAmount's thread is the only reader of
		// that field.
		this.iData = Timeout;
		this.arrayData = Tip;

			new Thread() {
				public void run() {
					// When the connection is down the thread ends without calling any listener, so
					// the caller gets no callback.
					if (WeiposImpl.connect.isConnected()) {
						String re;
						try {
							re = WeiposImpl.connect.inputAmount(iData,arrayData);
						} catch (Exception e) {
							if (onDmCallbackListener != null) {
								onDmCallbackListener.onDeviceBack(3, e.getMessage());
							}
							return;
						}
						if (onDmCallbackListener != null) {
							// Code 0 marks an amount result; inputText reports on the same
							// listener with code 1.
							onDmCallbackListener.onDeviceBack(0, re);
						}
					}

				}
			}.start();
		// Always null; the entered amount arrives only through onDeviceBack.
		return null;
	}

	@Override
	public String inputText(int Timeout, byte[] Tip, int MinLen, int MaxLen, int iTag) {

		this.iTimeout = Timeout;
		this.arrayData = Tip;
		this.iMinLen = MinLen;
		this.iMaxLen = MaxLen;
		this.integerTag = iTag;

			new Thread() {
				public void run() {
					if (WeiposImpl.connect.isConnected()) {
						String re;
						try {
							re = WeiposImpl.connect.inputText(iTimeout, arrayData, iMinLen, iMaxLen, integerTag);
						} catch (Exception e) {
							e.printStackTrace();
							if (onDmCallbackListener != null) {
								onDmCallbackListener.onDeviceBack(3, e.getMessage());
							}
							return;
						}
						if (onDmCallbackListener != null) {
							onDmCallbackListener.onDeviceBack(1, re);
						}
					}

				}
			}.start();
		// Always an empty string; the text arrives through onDeviceBack with code 1.
		return "";
	}

	@Override
	public boolean showMessage(int Timeout, byte[] Tip, boolean NeedConfirm) {

		this.iTimeout = Timeout;
		this.arrayData = Tip;
		this.bData = NeedConfirm;

			new Thread() {
				public void run() {
					if (WeiposImpl.connect.isConnected()) {
						boolean re;
						try {
							re = WeiposImpl.connect.showMessage(iTimeout, arrayData, bData);
						} catch (Exception e) {
							// Both outcomes go to the show-message listener: onErrBack on failure,
							// onMsgBack with code 2 on success.
							if (onShowMsgListener != null) {
								onShowMsgListener.onErrBack(3, e.getMessage());
							}
							return;
						}
						if (onShowMsgListener != null) {
							onShowMsgListener.onMsgBack(2, re);
						}
					}

				}
			}.start();
		return false;
	}

	@Override
	public void setOnDeviceListener(OnDmCallbackListener cb) {
		this.onDmCallbackListener = cb;
	}

	@Override
	public void setOnShowMsgListener(OnShowMsgListener sh) {
		this.onShowMsgListener = sh;
	}

	/**
	 * Passes Tip and len to the connection's SetSn; onSnListener gets the returned bytes with code
	 * 2, or null with code 3 after an exception.
	 */
	public void SetSn(int Timeout, byte[] Tip,int len) {
		this.iTimeout = Timeout;
		this.arrayData = Tip;
		this.iMaxLen = len;

			new Thread() {
				public void run() {
					if (WeiposImpl.connect.isConnected()) {
						byte[] re;
						try {
							re = WeiposImpl.connect.SetSn(iTimeout, arrayData, iMaxLen);
						} catch (Exception e) {
							if (onSnListener != null) {
								onSnListener.onSnBack(3, null);
							}
							return;
						}
						if (onSnListener != null) {
							onSnListener.onSnBack(2, re);
						}

					}
				}
			}.start();
	}

	public void setOnSnListener(OnSnListener sn) {
		this.onSnListener = sn;
	}

	@Override
	public void GetRequestReport() {
			// Unlike the other requests, this thread does not check isConnected before calling the
			// connection.
			new Thread() {
				public void run() {
					byte[] re;
					try {
						re = WeiposImpl.connect.GetRequestReport();
					} catch (Exception e) {
						if (onGetRequestListener != null) {
							onGetRequestListener.OnGetRequest(3, null);
						}
						return;
					}
					if (onGetRequestListener != null) {
						onGetRequestListener.OnGetRequest(2, re);
					}

				}
			}.start();
	}

	@Override
	public void GetVersionAndSN() {
			new Thread() {
				public void run() {
					byte[] re;
					try {
						re = WeiposImpl.connect.GetVersionAndSN();
						// When the connection returns null, snVersion keeps its previous value
						// (empty at first), and that value is still reported with code 2.
						if(re != null){
							snVersion = CHexConver.byte2HexStr(re);
						}
					} catch (Exception e) {
						if (onSnReadListener != null) {
							onSnReadListener.onSnBack(3, null);
						}
						return;
					}
					if (onSnReadListener != null) {
						onSnReadListener.onSnBack(2, snVersion);
					}
				}
			}.start();
	}

	@Override
	public void setOnSnReadListener(OnSnReadListener sn) {
		this.onSnReadListener = sn;
	}

	@Override
	public void setOnGetRequestReportListener(OnGetRequestListener sn) {
		this.onGetRequestListener = sn;

	}
	
	@Override
	public String DC_Consume(String Amount_money){

		// Runs on the caller's thread and returns the connection's string unchanged.
		String am = WeiposImpl.connect.DC_Consume(Amount_money);
		
		return am;
	}
	
	@Override
	public String DC_Check_Balance(){
		String balance = WeiposImpl.connect.DC_Check_Balance();
		return balance;
	}
}
