/*
 * Drives the red LED by writing brightness text to its sysfs file, and makes it blink with a
 * Handler that reposts one Runnable on itself. Each run flips between writing 255 and 0 (named
 * GREEN here, which only turns red off) and reschedules after interval milliseconds. It keeps
 * doing this until stopLedlightTwinkle removes it and turns the LED off. The Handler binds to the
 * constructing thread's Looper, so the object must be built on such a thread, and the blinking
 * runs there.
 */
package cn.zenvavan.pos.sdk.inner;

import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import cn.zenvavan.pos.sdk.LedLightManager;

import java.io.FileOutputStream;

public class ZenvavanLedLight implements LedLightManager {
	private static final String TAG = "ZenvavanLedLight";
	/**
	 * Static, so a period passed to one instance changes the blink rate of every instance.
	 */
	private static int interval = 500;

	private String TAG_WAKELOCK = "ZenvavanLedLight";
	private PowerManager.WakeLock mWakeLock;
	private PowerManager pManager;

	private final int RED = 0;
	private final int GREEN = 1;
	private String RED_LED_DEV = "/sys/class/leds/red/brightness";
	private final byte[] LIGHT_ON = { '2', '5', '5' };
	private final byte[] LIGHT_OFF = { '0' };

	private boolean mLedRed = false;

	private int color = RED;
	private boolean bRunning = false;
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		public void run() {
			// If mLedRed is false at the first run, red is written again right after start lit it,
			// so the first lit phase lasts two intervals (1000 ms at the default 500).
			if (!mLedRed) {
				Log.d(TAG, "thread is running with led on");
				setledlightcolor(RED);
				mLedRed = !mLedRed ? true : false;
				handler.postDelayed(this, interval);
			} else {
				Log.d(TAG, "thread is running with led off");
				setledlightcolor(GREEN);
				mLedRed = !mLedRed ? true : false;
				handler.postDelayed(this, interval);
			}
		}
	};

	public ZenvavanLedLight() {

	}

	@Override
	public void setLedlightState(int colorType, boolean isTurnOn) {
	}

	@Override
	// period大于0时作为状态切换间隔(毫秒)，否则沿用当前间隔
	public void startLedlightTwinkle(int period) {
		if (bRunning) {
			Log.d(TAG, "thread is already running");
		} else {
			Log.d(TAG, "startLedlightTwinkle with " + period);
			setledlightcolor(color);
			bRunning = true;
			if (period > 0) {
				interval = period;
			}
			handler.postDelayed(runnable, interval);
		}

	}

	@Override
	public void stopLedlightTwinkle() {
		Log.d(TAG, "stopLedlightTwinkle");
		bRunning = false;
		handler.removeCallbacks(runnable);
		setledlightcolor(GREEN);
	}

	private void setledlightcolor(int color) {
		Log.d(TAG, "set:" + color);
		try {
			boolean red = false;
			switch (color) {
			case RED:
				red = true;
				break;
			case GREEN:
				red = false;
				break;
			default:
				break;
			}
			// A new stream is opened for each write; a missing or unwritable file is only logged.
			FileOutputStream fRed = new FileOutputStream(RED_LED_DEV);
			fRed.write(red?LIGHT_ON : LIGHT_OFF);
			fRed.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

}
