/*
 * Vibrates the device for one second on request, skipped while TortavanApplication.isUsingPhone()
 * is true. The system Vibrator is fetched once through the singleton's constructor and kept in a
 * static field.
 */
package com.tortavan.etaoke.manager;

import android.content.Context;
import android.os.Vibrator;

import com.tortavan.etaoke.app.TortavanApplication;

public class VibratorManager {
    private static VibratorManager sInstance;
    private static Vibrator vibrator;

    private VibratorManager(Context context) {
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    public static synchronized VibratorManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VibratorManager(context);
        }
        return sInstance;
    }

    public void vibrate() {
        if (TortavanApplication.isUsingPhone()) {
            return;
        }
        // Duration is in milliseconds.
        vibrator.vibrate(1000);
    }
}
