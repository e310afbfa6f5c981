/*
 * Copies the file at mUrl into mDestPath on the calling thread, which must not be the main thread
 * because the I/O blocks. Each progress change and the final outcome are posted through mHandler
 * to the main thread, where the dialog lives. The dialog is dismissed after an IOException as
 * well, but the installer screen opens only when the copy finished without one.
 */
package com.tortavan.etaoke.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tortavan.etaoke.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包到 destPath，进度显示在 progress 上，完成后打开安装界面
 */
public class DownloadTask implements Runnable {

	private final Context mContext;
	private final String mUrl;
	private final String mDestPath;
	private final ProgressDialog mProgress;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public DownloadTask(Context ctx, String url, String destPath, ProgressDialog progress) {
		mContext = ctx;
		mUrl = url;
		mDestPath = destPath;
		mProgress = progress;
	}

	@Override
	public void run() {
		boolean ok = false;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			// getContentLength returns -1 when the size is unknown, so the maximum is set only for
			// a positive length; otherwise the dialog keeps its own maximum.
			final int total = conn.getContentLength();
			if (total > 0) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mProgress.setMax(total);
					}
				});
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(mDestPath);
			try {
				byte[] buffer = new byte[8192];
				int len;
				int done = 0;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					// Copied into a final local so each posted Runnable sees the total for its own
					// chunk. Each read adds at most 8192 bytes, so a 20000-byte file takes at
					// least three posts.
					final int progress = done;
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mProgress.setProgress(progress);
						}
					});
				}
			} finally {
				in.close();
				out.close();
			}
			ok = true;
		} catch (IOException e) {
			LogUtils.e(e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		final boolean success = ok;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mProgress.dismiss();
				if (success) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(new File(mDestPath)),
							"application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
				}
			}
		});
	}
}
