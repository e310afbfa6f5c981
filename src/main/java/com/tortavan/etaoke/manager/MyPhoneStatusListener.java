/*
 * Mirrors telephony call state into TortavanApplication's phone-in-use flag: idle clears it, and
 * ringing, off-hook or any other state sets it. Each state is logged before the base listener is
 * called.
 */
package com.tortavan.etaoke.manager;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.tortavan.etaoke.app.TortavanApplication;
import com.sina.weibo.sdk.utils.LogUtil;

public class MyPhoneStatusListener extends PhoneStateListener {

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		// Idle is the only state that clears the flag; every other value, including ones not
		// listed here, leaves it true.
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:// 待机状态
			LogUtil.i("MyPhoneStatusListener", "--->CALL_STATE_IDLE false");
			TortavanApplication.setUsingPhone(false);
			break;
		case TelephonyManager.CALL_STATE_RINGING:// 响铃。
			LogUtil.i("MyPhoneStatusListener", "--->CALL_STATE_RINGING true");
			TortavanApplication.setUsingPhone(true);
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:// 接听状态
			LogUtil.i("MyPhoneStatusListener", "--->CALL_STATE_OFFHOOK true");
			TortavanApplication.setUsingPhone(true);
		default:
			LogUtil.i("MyPhoneStatusListener", "--->default true");
			TortavanApplication.setUsingPhone(true);
		}
		super.onCallStateChanged(state, incomingNumber);
	}
}
