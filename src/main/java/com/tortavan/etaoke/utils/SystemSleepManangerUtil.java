/*
 * Keeps the screen on and bright through one wake lock made in the constructor: disableSystemSleep
 * acquires it, reenableSystemSleep releases it, and both swallow exceptions.
 */
package com.tortavan.etaoke.utils;

import android.content.Context;
import android.os.PowerManager;

public class SystemSleepManangerUtil {

	private PowerManager.WakeLock mWakeLock;
	private PowerManager pm;

	public SystemSleepManangerUtil(Context context) {
		pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm
				.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE,
						"SYSTEM_SLEEP");
		// Not reference counted, so one release undoes any number of acquire calls.
		mWakeLock.setReferenceCounted(false);
	}

	public void disableSystemSleep(Context context) {
		if (mWakeLock == null) {
			pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm
					.newWakeLock(
							PowerManager.SCREEN_BRIGHT_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE,
							"SYSTEM_SLEEP");
			mWakeLock.setReferenceCounted(false);
		}
		try {
			mWakeLock.acquire(); 
		} catch (Exception e) {

		}
	}

	public void reenableSystemSleep() {
		if (mWakeLock != null) {
			try {
				mWakeLock.release();
			} catch (Exception e) {
			}
		}
	}
}
