/*
 * Base activity for the app, giving every screen shared setup and UI helpers. onCreate registers
 * the activity with the screen manager stack, loads preferences and prepares the image loader.
 * setContentView wraps each content view in a FrameLayout so that showCover and hideCover can lay
 * a full-size view over it. Dialogs are built by id in onCreateDialog and shown through
 * showDialogSafe, which hops to the UI thread when needed. A static id-to-dialog map is filled
 * when a dialog is shown and emptied in onDismiss. Centered and top toasts and a single progress
 * dialog follow the same posting rule, and onDestroy dismisses the progress dialog.
 */
package com.tortavan.etaoke.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.app.TortavanApplication;
import com.tortavan.etaoke.manager.PrinterManager;
import com.tortavan.etaoke.manager.ScreenManager;
import com.tortavan.etaoke.serialize.DataPref;
import com.tortavan.etaoke.utils.LogUtils;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.widget.EtaokeDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

/**
 * activity基类
 *
 */
public abstract class TortavanBaseActivity extends BaseActivity implements DialogInterface.OnDismissListener {

    /**
     * An intent aimed at MainActivity, built once in onCreate for subclasses to reuse.
     */
    protected Intent intentToMain;

    /**
     * 自定义的Dialog id
     */
    public static final int DIALOG_NO_CONNECTIVITY = 0;

    /**
     * onCreateDialog here builds only ids 0 to 2; for any other id it returns null, and
     * showDialogSafe then shows nothing.
     */
    public static final int DIALOG_EXIT = 1;

    public static final int DIALOG_PROCESSING = 2;

    public static final int DIALOG_SERVICE_ERROR = 3;

    public static final int DIALOG_APK_NOT_FOUND = 4;

    public static final int DIALOG_SHARE = 5;

    public static final int DIALOG_COMMON_CONFIRM = 6;

    public static final int DIALOG_APP_INCOMPATIBLE = 7;

    public static final int DIALOG_DIFFERENT_SIGNATURE = 8;

    public static final int DIALOG_NO_SDCARD = 9;

    public static final int DIALOG_ABNORMAL_FILE_MAY_CAUSE_INSTALL_FAIL = 10;

    public static final int DIALOG_AUTO_INSTALL_TIPS = 11;

    /**
     * Equal to the highest id above.
     */
    public static final int DIALOG_LAST_ID = 11;

    public static final String DIALOG_TITLE = "TITLE";

    public static final String DIALOG_MSG = "MSG";

    public static final String DIALOG_POSITIVE_TEXT = "OK_TXT";

    public static final String DIALOG_POSITIVE_LISTENER = "OK_LISTENER";

    public static final String DIALOG_NEGATIVE_TEXT = "CANCEL_TXT";

    public static final String DIALOG_NEGATIVE_LISTENER = "CANCEL_LISTENER";

    private static boolean sShowingConnectionDialog = false;

    public ScreenManager mScreenManager;

    public TortavanApplication getEtaokeApplication() {
        return (TortavanApplication) getApplication();
    }

    /**
     * Shared by all activities because it is static. showDialogSafe puts a dialog under its id
     * just before showing it, and onDismiss removes it. A second dialog shown under the same id
     * replaces the earlier entry.
     */
    private static SparseArray<DialogInterface> sShowingDialogs = new SparseArray<DialogInterface>();

    private View mCoverView;

    private FrameLayout mFrameLayout;

    private boolean mShowingCoverView = false;

    protected DataPref mDataPref;

    protected boolean isReminderUploadOrNetwork = true;

    // UIL
    protected DisplayImageOptions mOptions;

    protected ImageLoadingListener mImageLoaderListener;

    protected ImageLoader mImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity is pushed onto the screen manager's stack, which exitApp later uses to
        // close activities.
        super.onCreate(savedInstanceState);
        MobclickAgent.updateOnlineConfig(this);
        mScreenManager = ScreenManager.getInstance();
        mScreenManager.pushActivity(this);
        mDataPref = DataPref.getInstance(this);
        intentToMain = new Intent(this, MainActivity.class);
        // UIL
        mImageLoader = ImageLoader.getInstance();
        mOptions = TortavanApplication.getDefaultImageLoaderOptions();
        mImageLoaderListener = TortavanApplication.getDefaultAnimateFirstListener();
        LogUtils.e(getClass().getSimpleName());
    }

    @Override
    public void setContentView(View view) {
        // The frame is created on the first call only. Each later call adds another full-size
        // child to the same frame rather than replacing the earlier one. showCover and hideCover
        // use mFrameLayout, so they need this method to have run first.
        if (mFrameLayout == null) {
            mFrameLayout = new FrameLayout(this);
        }
        mFrameLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        super.setContentView(mFrameLayout);
    }

    /**
     * 显示一个罩在当前 Activity 上的 View，传入 null 时移除当前的罩
     *
     * @param view
     */
    public void showCover(View view) {
        // Passing null removes the current cover, or does nothing to the layout if there is none.
        if (view == null) {
            mFrameLayout.removeView(mCoverView);
            mCoverView = null;
            mShowingCoverView = false;
        } else {
            // The old cover goes first so that no more than one cover stays in the frame. The new
            // view is taken off any previous parent, because Android throws an exception when a
            // view that already has a parent is added again. It is added last, so it is drawn
            // above the content.
            mFrameLayout.removeView(mCoverView);
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            mFrameLayout.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mCoverView = view;
            mShowingCoverView = true;
        }
    }

    public void hideCover() {
        // The cover is removed only if it is still a child of the frame. The flag is cleared in
        // every case, even when there was no cover.
        if (mCoverView != null) {
            final int childCount = mFrameLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View view = mFrameLayout.getChildAt(i);
                if (view.equals(mCoverView)) {
                    mFrameLayout.removeView(mCoverView);
                    mCoverView = null;
                    break;
                }
            }
        }
        mShowingCoverView = false;
    }

    public boolean isShowingCover() {
        return mShowingCoverView;
    }

    @Override
    public void showDialogSafe(final int id) {
        showDialogSafe(id, (Bundle) null);
    }

    public void showDialogSafe(final int id, final Bundle args) {
        // When already on the UI thread, the dialog is created and shown at once; otherwise the
        // same work is posted. A null result from onCreateDialog, as with an id it doesn't build,
        // means nothing is shown.
        if (Process.myTid() == getUIThreadId()) {
            Dialog dialog = onCreateDialog(id, args);
            if (dialog != null) {
                showDialogSafe(id, dialog);
            }
        } else {
            post(new Runnable() {

                @Override
                public void run() {
                    Dialog dialog = onCreateDialog(id, args);
                    if (dialog != null) {
                        showDialogSafe(id, dialog);
                    }
                }
            });
        }
    }

    public void showDialogSafe(final int id, final Dialog dialog) {
        if (dialog != null) {
            // The search key dismisses the dialog and is passed to the activity's onKeyUp as if
            // the dialog had not been there. The key is consumed either way, so the dialog never
            // handles it itself.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean consume = false;
                    // 搜索键：关闭对话框并交给 Activity 处理
                    if (KeyEvent.KEYCODE_SEARCH == keyCode) {
                        if (dialog instanceof Dialog) {
                            dismissDialogSafe((Dialog) dialog);
                            onKeyUp(keyCode, event);
                        }
                        consume = true;
                    }
                    return consume;
                }
            });
            // With the activity as dismiss listener, onDismiss removes the dialog from
            // sShowingDialogs.
            dialog.setOnDismissListener(this);
        }

        if (Process.myTid() == getUIThreadId()) {
            // A finishing activity neither records nor shows the dialog. The dialog is recorded
            // before show() so the map already holds it when it appears.
            if (dialog != null && !isFinishing()) {
                sShowingDialogs.put(id, dialog);
                dialog.show();
            }
        } else {
            post(new Runnable() {

                @Override
                public void run() {
                    if (dialog != null && !isFinishing()) {
                        sShowingDialogs.put(id, dialog);
                        dialog.show();
                    }
                }
            });
        }

    }

    @Override
    public Dialog onCreateDialog(int id) {
        return onCreateDialog(id, null);
    }

    @Override
    public Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog = null;
        EtaokeDialog.Builder builder = null;

        switch (id) {
            case DIALOG_NO_CONNECTIVITY:
                builder = new EtaokeDialog.Builder(this);
                builder.setTitleVisible(false);
                builder.setTextContent(R.string.dlg_msg_no_connectivity);
                builder.setPositiveButtonText(R.string.dlg_to_net_setting);
                builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent();
                            // On SDK versions above 13 the general settings screen opens; on older
                            // ones, wireless settings. If starting the activity fails, the error
                            // is logged and the dialog stays as it is.
                            if (Build.VERSION.SDK_INT > 13) {
                                intent.setAction(Settings.ACTION_SETTINGS);
                            } else {
                                intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);
                            }
                            startActivity(intent);
                        } catch (Exception e) {
                            LogUtils.e(e);
                        }
                    }
                });

                builder.setNegativeButtonText(R.string.cancel);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Finds this dialog's entry by value and removes it under its id.
                        for (int i = 0; i < sShowingDialogs.size(); i++) {
                            Object obj = sShowingDialogs.valueAt(i);
                            if (obj instanceof Dialog && obj.equals(dialog)) {
                                int id = sShowingDialogs.keyAt(i);
                                sShowingDialogs.remove(id);
                            }
                        }
                    }
                });

                dialog = builder.create();
                break;
            case DIALOG_EXIT:
                builder = new EtaokeDialog.Builder(this);
                builder.setTitleVisible(false);
                builder.setTextContent(R.string.dlg_msg_exit);
                // Only a positive action is set, and it runs exitApp.
                builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitApp();
                    }
                });

                dialog = builder.create();
                break;
            case DIALOG_PROCESSING:
                // A plain ProgressDialog that back cannot cancel, titled with the loading string.
                dialog = new ProgressDialog(this);
                dialog.setCancelable(false);
                dialog.setTitle(getString(R.string.loading));
                break;
            default:
                break;
        }
        return dialog;
    }

    public void exitApp() {
        // Passes null to the screen manager's popAllActivityExceptOne, then releases the Wi-Fi
        // printer socket and the Bluetooth printer connection.
        mScreenManager.popAllActivityExceptOne(null);
        PrinterManager.getInstance(this).releaseWifiPrintSocket();
        PrinterManager.getInstance(this).releaseBluetoothPrint();
    }

    /**
     * Each showCenterToast overload reuses its own static toast. It is created once from the first
     * caller's base context, and a later call swaps in a new view and duration.
     */
    private static Toast centerToast = null;
    private static Toast toast = null;

    public void showCenterToast(int stringId, int duration) {
    	if (centerToast == null){
    		centerToast = new Toast(getBaseContext());
    	}
    	// The layout is rebuilt on every call: white text on black, with toast_padding applied to
    	// both the outer layout and the text.
    	centerToast.setGravity(Gravity.CENTER, 0, 0);
    	centerToast.setDuration(duration);

        LinearLayout layout = new LinearLayout(this);
        int padding = getDimensionPixel(R.dimen.toast_padding);
        layout.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(this);
        text.setPadding(padding, padding, padding, padding);
        text.setText(stringId);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.BLACK);
        float size = getDimensionPixel(R.dimen.font_large_size);
        // TextView.setTextSize(float) reads its argument in scaled units, so the pixel dimension
        // is converted by px2dip before use.
        text.setTextSize(px2dip(size));
        layout.addView(text);
        centerToast.setView(layout);
        // Toasts are shown on the UI thread; calls from other threads are posted there.
        if (Process.myTid() == getUIThreadId()) {
        	centerToast.show();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                	centerToast.show();
                }
            });
        }
    }

    public void showCenterToast(CharSequence message, int duration) {
    	if (toast == null) {
    		toast = new Toast(getBaseContext());
    	}
    	toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);

        LinearLayout layout = new LinearLayout(this);
        int padding = getDimensionPixel(R.dimen.toast_padding);
        layout.setPadding(padding, padding, padding, padding);
        TextView text = new TextView(this);
        text.setPadding(padding, padding, padding, padding);
        // Unlike the resource overload, this one centers the text inside its view.
        text.setGravity(Gravity.CENTER);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(Color.BLACK);
        float size = getDimensionPixel(R.dimen.font_large_size);
        text.setTextSize(px2dip(size));
        layout.addView(text);
        toast.setView(layout);
        if (Process.myTid() == getUIThreadId()) {
            toast.show();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    toast.show();
                }
            });
        }
    }

    /**
     * 在标题栏下方显示Toast
     *
     * @param stringId
     *            资源文本
     * @param duration
     *            显示时间
     * @param mTitleBar
     *            titlebar
     */
    public void showTopToast(int stringId, int duration, LinearLayout mTitleBar) {
        // The toast sits at the top of the window, stretched horizontally and moved down by the
        // title bar's height so it appears just below it. A null bar, or one not yet laid out,
        // gives a height of 0, which puts the toast at the very top.
        final Toast toast = Toast.makeText(getBaseContext(), stringId, duration);
        int titleBarHeight = 0;
        if (mTitleBar != null)
            titleBarHeight = mTitleBar.getHeight();

        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, titleBarHeight);

        View view = inflate(R.layout.top_toast);
        TextView toast_text = (TextView) view.findViewById(R.id.toast_text);
        toast_text.setText(stringId);

        toast.setView(view);
        // Zero margins let the toast span the full width with no inset.
        toast.setMargin(0, 0);
        if (Process.myTid() == getUIThreadId()) {
            toast.show();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    toast.show();
                }
            });
        }
    }

    /**
     * 在顶部显示Toast
     *
     * @param stringId
     *            自定义文本
     * @param duration
     *            显示时间
     * @param mTitleBar
     *            titlebar
     */
    public void showTopToast(CharSequence stringId, int duration, LinearLayout mTitleBar) {
        // This overload always places the toast at the very top, with an offset of 0, whatever the
        // title bar's height.
        final Toast toast = Toast.makeText(this, stringId, duration);
        if (mTitleBar != null)
            mTitleBar.getHeight();

        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);

        View view = inflate(R.layout.top_toast);
        TextView toast_text = (TextView) view.findViewById(R.id.toast_text);
        toast_text.setText(stringId);

        toast.setView(view);
        if (Process.myTid() == getUIThreadId()) {
            toast.show();
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    toast.show();
                }
            });
        }
    }

    /** progressDialog */
    public Dialog progressDialog;

    /**
     * Nothing is shown while the activity is finishing. Any earlier progress dialog is dismissed
     * first, so no more than one is open at a time. It can be cancelled with back, and callers
     * close it with dismissProgressDialog.
     */
    public void showProgressDialog(int msgRes) {
        if (isFinishing()) {
            LogUtils.e("is finishing, will stop showing progressDialog.");
        } else {
            dismissProgressDialog();
            progressDialog = Tools.createProgressDialog(this, getString(msgRes));
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        // Dismisses only a dialog that is showing, and skips it while the activity is finishing.
        // onDestroy does the last dismiss.
        if (progressDialog != null && progressDialog.isShowing() && this != null) {
            if (!isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // SparseArray.indexOfValue compares by reference, so only the exact dialog that was
        // recorded is found. A dialog that was never recorded gives -1 and is ignored.
        int index = sShowingDialogs.indexOfValue(dialog);
        if (index >= 0) {
            int id = sShowingDialogs.keyAt(index);
            sShowingDialogs.remove(id);
        }
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed and the reference dropped before the parent's onDestroy
        // runs.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        super.onDestroy();
    }
}
