/*
 * Gets an image from the camera activity in com.zenvavan.camera and passes its bytes to a
 * listener. pickImage and takePicture differ only in the camera extra, false or true. Each one
 * deletes the old picture file, starts that activity, and spawns a polling thread that posts
 * message 1 to mHandler once this app is in the foreground again. mHandler, bound to the thread
 * that built this object, then reads the fixed file under the public Pictures directory. It calls
 * the listener with result 1 and the bytes, or with result 0 and an error text.
 */
package cn.zenvavan.pos.sdk.inner;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import cn.zenvavan.pos.sdk.Photograph;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ZenvavanPhotograph implements Photograph {
	private Context context;
	private String packageNames = "";
	private Photograph.OnResultListener listener;
	private long currentMilliseconds;

	private int versionCode = 0;
	private String versionName = "";
	private String cameraPicName;
	private String strDirection = "";
	private String strFile = "";

	/**
	 * Only message 1 is acted on; every message is then passed on to the base Handler.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int result = 1;
				String strErr = "";
				byte[] data = null;

				try {
					data = readFile(strDirection + strFile);
				} catch (IOException e) {
					e.printStackTrace();
					result = 0;
					strErr = e.getMessage();
				}

				// A failed read is reported with result 0 and null data. The listener must be set
				// before the image comes back, otherwise this call fails.
				if (data == null) {
					result = 0;
					if (TextUtils.isEmpty(strErr)) {
						strErr = "image file could not be read";
					}
				}
				listener.onResult(result, data, strErr);
			}
			super.handleMessage(msg);
		}

	};

	public ZenvavanPhotograph(Context context) {
		this.context = context;
		// The same fixed path is deleted before each request and read back once the request
		// finishes.
		strDirection = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).getAbsolutePath();
		strFile = "/weipassimg.jpeg";

		PackageInfo info = null;
		try {
			info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			versionName = info.versionName;
			versionCode = info.versionCode;
			// packageNames identifies this app for isRunningForeground; if the lookup fails it
			// stays empty and that check returns false.
			packageNames = info.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reports whether the device declares a camera feature; nothing else here checks this result
	 * before launching the camera activity.
	 */
	public boolean init() {
		return checkCameraHardware(context);
	}

	private boolean checkCameraHardware(Context context) {
		if (context
				.getPackageManager()
				.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void pickImage(boolean isCrop) {
		// The previous image file is deleted, so an image from an earlier call cannot be
		// read back.
		DeleteFile(new File(strDirection + strFile));

		currentMilliseconds = System.currentTimeMillis();

		@SuppressWarnings("static-access")
		Intent mIntent = new Intent();

		// FLAG_ACTIVITY_NEW_TASK allows the launch from a non-Activity context.
		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		mIntent.setAction(Intent.ACTION_MAIN);

		mIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// takePicture sends camera=true here; apart from that the two requests are identical.
		mIntent.putExtra("crop", isCrop);
		mIntent.putExtra("camera", false);

		ComponentName comp = new ComponentName("com.zenvavan.camera",
				"com.zenvavan.camera.MainActivity");
		mIntent.setComponent(comp);

		context.startActivity(mIntent);
		// Polls once a second with no time limit. The Handler is signalled once this package is
		// the top task again after it left it, or after the camera program wrote the picture file
		// (where the running tasks show only this package's own).
		new Thread(new Runnable() {
			public void run() {
				while (isRunningForeground(context)
						&& !new File(strDirection + strFile).exists()) {
					SystemClock.sleep(1000);
				}
				// The listener runs only once this app is back on top, however long the first loop
				// took.
				while (!isRunningForeground(context)) {
					Log.e("ZenvavanPhotograph", "isRunningForeground()");
					SystemClock.sleep(1000);
				}

				mHandler.sendEmptyMessage(1);
			}
		}).start();

	}

	@Override
	public void setResultListener(OnResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Compares the package of the top activity in the most recent running task with this app's
	 * package.
	 */
	private boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		ComponentName topComponent = am
				.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = topComponent.getPackageName();
		Log.e("ZenvavanPhotograph", "currentPackageName = "
				+ currentPackageName);
		if (!TextUtils.isEmpty(currentPackageName)
				&& currentPackageName.equals(packageNames)) {
			return true;
		}

		return false;
	}

	@Override
	public void takePicture(boolean isCrop) {

		DeleteFile(new File(strDirection + strFile));

		currentMilliseconds = System.currentTimeMillis();

		@SuppressWarnings("static-access")
		Intent mIntent = new Intent();

		mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		mIntent.setAction(Intent.ACTION_MAIN);

		mIntent.addCategory(Intent.CATEGORY_DEFAULT);

		mIntent.putExtra("crop", isCrop);
		mIntent.putExtra("camera", true);

		ComponentName comp = new ComponentName("com.zenvavan.camera",
				"com.zenvavan.camera.MainActivity");
		mIntent.setComponent(comp);

		context.startActivity(mIntent);
		new Thread(new Runnable() {
			public void run() {
				while (isRunningForeground(context)
						&& !new File(strDirection + strFile).exists()) {
					SystemClock.sleep(1000);
				}
				while (!isRunningForeground(context)) {
					Log.e("ZenvavanPhotograph", "isRunningForeground()");
					SystemClock.sleep(1000);
				}

				mHandler.sendEmptyMessage(1);
			}
		}).start();

	}

	/**
	 * Sizes the buffer with available() and fills it with a single read. Any failure while opening
	 * or reading is caught here, so the caller gets null rather than an exception, and mHandler
	 * reports that null as result 0.
	 */
	public byte[] readFile(String fileName) throws IOException { 
		byte[] buffer = null;

		File file = new File(fileName);
		Long temptime = file.lastModified();
		try {
			FileInputStream fin = new FileInputStream(file);
			int length = fin.available();
			buffer = new byte[length];
			fin.read(buffer);
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return buffer;
	}

	/**
	 * Removes a file, or removes a directory after recursing into its children; a path that does
	 * not exist is left untouched.
	 */
	private void DeleteFile(File file) {
		if (file.isFile()) {
			file.delete();
			return;
		}

		if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0) {
				file.delete();
				return;
			}
			for (File f : childFile) {

				DeleteFile(f);

			}
			file.delete();
		}
	}
}
