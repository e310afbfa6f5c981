/*
 * Base for the app's activities. It owns one Handler on the main looper that passes every message
 * to the subclass's onHandleMessage, so protocol replies and delayed tasks posted from any thread
 * run on the UI thread. It records the UI thread id in onCreate and adds helpers for resources,
 * inflation, dp and px conversion, dialogs that are skipped while the activity finishes, and
 * starting activities for a result.
 */
package com.tortavan.etaoke.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 所有 Activity 的基类: 默认 Handler(消息交给 onHandleMessage)、资源和尺寸换算等常用方法
 */
public abstract class BaseActivity extends Activity {

    /**
     * Lets anonymous inner classes refer to the activity without writing the outer-class this.
     */
    protected BaseActivity mContext = this;

    private int mUIThreadId;

    /**
     * Bound to the main looper rather than the creating thread, and created with the instance, so
     * it is usable before onCreate and always delivers on the UI thread.
     */
    private final Handler mDefaultHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            onHandleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Process.myTid gives the id of the thread running onCreate, which is the UI thread.
        mUIThreadId = Process.myTid();
    }

    /**
     * 处理默认 Handler 收到的消息
     */
    protected abstract void onHandleMessage(Message msg);

    public Handler getDefaultHandler() {
        return mDefaultHandler;
    }

    public void sendMessage(int what) {
        mDefaultHandler.sendEmptyMessage(what);
    }

    public void post(Runnable r) {
        mDefaultHandler.post(r);
    }

    public void postDelayed(Runnable r, long delayMillis) {
        mDefaultHandler.postDelayed(r, delayMillis);
    }

    public int getUIThreadId() {
        return mUIThreadId;
    }

    public int getResColor(int colorRes) {
        return getResources().getColor(colorRes);
    }

    public int getDimensionPixel(int dimenRes) {
        return getResources().getDimensionPixelSize(dimenRes);
    }

    public View inflate(int layoutRes) {
        // With a null parent the root element's layout attributes are not turned into layout
        // params, so the caller must supply them when attaching.
        return LayoutInflater.from(this).inflate(layoutRes, null);
    }

    public int dip2px(int dp) {
        return dip2px(this, dp);
    }

    public int px2dip(float px) {
        return px2dip(this, px);
    }

    public static int dip2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.
        return (int) (dp * scale + 0.5f);
    }

    public static int px2dip(Context context, float px) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // 5px at density 1.5 is about 3.33, plus 0.5 is 3.83, which truncates to 3.
        return (int) (px / scale + 0.5f);
    }

    public void showDialogSafe(int id) {
        // Skipped while the activity finishes, when its window may no longer accept a dialog.
        if (!isFinishing()) {
            showDialog(id);
        }
    }

    public void dismissDialogSafe(Dialog dialog) {
        // A null dialog, a hidden one or a finishing activity all make this a no-op.
        if (dialog != null && dialog.isShowing() && !isFinishing()) {
            dialog.dismiss();
        }
    }

    public void launchActivityForResult(Class<? extends Activity> cls, Bundle extras, int requestCode) {
        Intent intent = new Intent(this, cls);
        // Null extras start the activity with no extras rather than failing.
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivityForResult(intent, requestCode);
    }
}
