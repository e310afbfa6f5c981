/*
 * Device entry point: call init with a context and listener first, open the LED, device manager,
 * printer or photograph after onInitOk, and call destroy to release.
 */
package cn.zenvavan.pos.sdk;

import android.content.Context;

/**
 * POS 设备入口：初始化后打开各外设
 */
public interface Weipos {

	interface OnInitListener {
		void onInitOk();

		void onError(String message);
	}

	void init(Context context, OnInitListener listener);

	LedLightManager openLedLightManager();

	IDeviceManager openDeviceManager();

	Printer openPrinter();

	Photograph openPhotograph();

	void destroy();
}
