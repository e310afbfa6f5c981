/*
 * Notification settings screen with three toggle buttons, each backed by a boolean in mDataPref.
 * On creation, each button's background is drawn as on or off from the stored value. Each click
 * flips the stored value and the drawable together.
 */
package com.tortavan.etaoke.activity;

import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.tortavan.etaoke.R;

public class MessageSettingActivity extends TitleBarActivity implements
		View.OnClickListener{

	/** 震动开关 */
	private Button mVibrator;

	/** 铃声开关 */
	private Button btnRingSwitch;
	
	/** 新订单弹屏*/
	private Button popScreenWitch;
	
	@Override
	public View createContentView() {
		setDefaultTitleBarTitle(R.string.setting_message);
		View view = inflate(R.layout.message_setting_activity);
		// 隐藏新订单弹屏功能
		view.findViewById(R.id.rl_pop_screen).setVisibility(View.GONE);
		popScreenWitch = (Button) view.findViewById(R.id.pop_screen_switch);
		popScreenWitch.setOnClickListener(this);
		popScreenWitch.setBackgroundResource(mDataPref.getNewOrderNotify() ? R.drawable.tog_on_normal:R.drawable.tog_off_normal);
		
		mVibrator = (Button) view.findViewById(R.id.vibrator_switch);
		mVibrator.setBackgroundResource(mDataPref.getNewOrderVibrate()?R.drawable.tog_on_normal:R.drawable.tog_off_normal);
		mVibrator.setOnClickListener(this);

		btnRingSwitch = (Button) view.findViewById(R.id.btn_ring_switch);
		btnRingSwitch.setBackgroundResource(mDataPref.getNewOrderRing()?R.drawable.tog_on_normal:R.drawable.tog_off_normal);
		btnRingSwitch.setOnClickListener(this);
		return view;
	}
	@Override
	protected void onHandleMessage(Message msg) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vibrator_switch:
			// Each case decides from the stored preference, not from the drawable, and updates
			// both. For example, a stored vibrate value of true becomes false and shows
			// tog_off_normal.
			if (mDataPref.getNewOrderVibrate()) {
				mVibrator.setBackgroundResource(R.drawable.tog_off_normal);
				mDataPref.setNewOrderVibrate(false);
			} else {
				mVibrator.setBackgroundResource(R.drawable.tog_on_normal);
				mDataPref.setNewOrderVibrate(true);
			}
			break;
		case R.id.btn_ring_switch:
			if (mDataPref.getNewOrderRing()) {
				btnRingSwitch.setBackgroundResource(R.drawable.tog_off_normal);
				mDataPref.setNewOrderRing(false);
			} else {
				btnRingSwitch.setBackgroundResource(R.drawable.tog_on_normal);
				mDataPref.setNewOrderRing(true);
			}
			break;
		case R.id.pop_screen_switch:
			if (mDataPref.getNewOrderNotify()) {
				popScreenWitch.setBackgroundResource(R.drawable.tog_off_normal);
				mDataPref.setNewOrderNotify(false);
			} else {
				popScreenWitch.setBackgroundResource(R.drawable.tog_on_normal);
				mDataPref.setNewOrderNotify(true);
			}
			break;
		}

	}
}
