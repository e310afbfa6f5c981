/*
 * Singleton implementation of the device entry point. init replaces the shared static connect with
 * a new serial connection and reports the outcome to the listener before it returns. Each open
 * method builds a fresh wrapper object, and these reach the terminal through that shared
 * connection; openPhotograph also receives the application context saved by init. destroy
 * disconnects and clears the connection, so init is needed again before further use.
 */
package cn.zenvavan.pos.sdk.impl;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.zenvavan.pos.sdk.IDeviceManager;
import cn.zenvavan.pos.sdk.LedLightManager;
import cn.zenvavan.pos.sdk.Photograph;
import cn.zenvavan.pos.sdk.Printer;
import cn.zenvavan.pos.sdk.Weipos;
import cn.zenvavan.pos.sdk.connect.Connect;
import cn.zenvavan.pos.sdk.connect.ConnectFactory;
import cn.zenvavan.pos.sdk.connect.DeviceDescription;
import cn.zenvavan.pos.sdk.inner.ZenvavanDeviceManager;
import cn.zenvavan.pos.sdk.inner.ZenvavanLedLight;
import cn.zenvavan.pos.sdk.inner.ZenvavanPhotograph;
import cn.zenvavan.pos.sdk.inner.ZenvavanPrinter;

/**
 * SDK入口：init 打开终端串口，各外设共用这个连接。
 * init 和 open* 须在有 Looper 的线程(主线程)调用。
 */
public class WeiposImpl implements Weipos {
	/** 终端的拍照程序，随终端系统安装 */
	private static final String CAMERA_PACKAGE = "com.zenvavan.camera";

	/** 与终端的串口连接，init 后可用 */
	public static Connect connect;

	/**
	 * Created eagerly when the class loads; as() always returns this same object.
	 */
	private static final WeiposImpl instance = new WeiposImpl();

	private Context context;

	public static WeiposImpl as() {
		return instance;
	}

	/**
	 * 装有终端拍照程序的设备即为POS终端
	 */
	public static boolean IsWeiposDevice(Context context) {
		// Only a missing package maps to false; any other exception from the package manager
		// propagates to the caller.
		try {
			context.getPackageManager().getPackageInfo(CAMERA_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 当前连接的设备地址
	 */
	public static String getDeviceAddr() {
		// Returns null before init and after destroy.
		return connect == null ? null : connect.deviceDescription.getConnectAddress();
	}

	/**
	 * 打开终端串口(/dev/ttyMT3，115200)，成功回调 onInitOk，否则 onError
	 */
	@Override
	public void init(Context context, OnInitListener listener) {
		// The application context is stored rather than the calling activity, so the singleton
		// does not hold on to a single screen.
		this.context = context.getApplicationContext();
		// Assigned to the static field before connecting, so getDeviceAddr sees this connection
		// even when connecting fails.
		connect = new ConnectFactory().createConnect("Serial");
		DeviceDescription deviceDescription = new DeviceDescription();
		deviceDescription.setConnectBaudRate(115200);
		deviceDescription.setConnectPath("/dev/ttyMT3");
		try {
			// Only a true return reaches onInitOk; a false return and any thrown exception both
			// end in onError, whose text may be null if the exception has no message.
			if (connect.connect(deviceDescription)) {
				listener.onInitOk();
				return;
			}
			listener.onError("连接失败");
		} catch (Exception e) {
			listener.onError(e.getMessage());
		}
	}

	@Override
	public LedLightManager openLedLightManager() {
		return new ZenvavanLedLight();
	}

	@Override
	public IDeviceManager openDeviceManager() {
		return new ZenvavanDeviceManager();
	}

	@Override
	public Printer openPrinter() {
		return new ZenvavanPrinter();
	}

	@Override
	public Photograph openPhotograph() {
		// Uses the context stored by init, so calling this before init passes null.
		return new ZenvavanPhotograph(context);
	}

	/**
	 * 断开串口
	 */
	@Override
	public void destroy() {
		// The null check makes a second destroy call a no-op.
		if (connect != null) {
			connect.disconnect();
			connect = null;
		}
	}
}
