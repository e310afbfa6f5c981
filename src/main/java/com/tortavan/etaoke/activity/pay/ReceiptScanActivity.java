/*
 * Shows a payment QR code for one order and lets the user check whether it has been paid. onCreate
 * reads an "enter" mode and a ReceiptPayInfo from the intent, fills the labels, and starts a
 * background task that turns the pay URL into a QR bitmap. Pay status is always fetched from the
 * server, either from the title-bar refresh button or when a broadcast names the same order.
 * Replies arrive in onHandleMessage and are shown as dialogs. An "enter" value of "receipt"
 * selects the quick-receipt title, protocol and wording; any other value, null included, takes the
 * dine branch.
 */
package com.tortavan.etaoke.activity.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TitleBarActivity;
import com.tortavan.etaoke.model.ReceiptPayInfo;
import com.tortavan.etaoke.net.protocol.RefreshDinePayStatusProtocol;
import com.tortavan.etaoke.net.protocol.RefreshPayStatusProtocol;
import com.tortavan.etaoke.utils.DialogUtil;
import com.tortavan.etaoke.utils.QRcodeEncodingHandler;
import com.tortavan.etaoke.utils.StringUtils;
import com.google.zxing.WriterException;

import java.util.HashMap;
import java.util.Map;

public class ReceiptScanActivity extends TitleBarActivity {

	private View contentView;

	private TextView mPayAmountTv;
	private TextView mOrderNumberTv;
	private TextView mTradeNumberTv;
	private ImageView mQRCodeIv;
	private TextView mQRCodeScanTipTv;

	/**
	 * Set only when QR generation succeeds, and kept so onDestroy can recycle it.
	 */
	private Bitmap mQRCodeBitmap;
	
	private String mEnter;
	private ReceiptPayInfo mPayInfo;

	/**
	 * Broadcast action for background update pay status
	 */
	public static final String BROADCAST_PAY_STATUS_UPDATE = "BROADCAST_PAY_STATUS_UPDATE";

	/**
	 * Broadcast params for update pay status
	 */
	public static final String BROADCAST_PARAM_PAY_STATUS = "pay_status";
	/**
	 * Also used as the result extra key when the activity closes after a successful payment.
	 */
	public static final String BROADCAST_PARAM_ORDER_ID = "order_id";

	/**
	 * What-code used only by this activity's own mHandler, separate from the codes handled in
	 * onHandleMessage.
	 */
	private static final int MSG_PAY_STATUS_UPDATE = 100;
	
	private PayStatusReceiver mReceiver;

	/**
	 * Receiver callbacks are queued here, so the status check runs on the main thread that created
	 * the activity.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PAY_STATUS_UPDATE:
				int payStatus = msg.arg1;
				String orderId = (String) msg.obj;
				// Broadcasts for other orders are ignored; a null orderId makes equals return
				// false.
				if (mPayInfo.getOrder_id().equals(orderId)) {
					// 以服务端查询结果为准
					refreshPayStatus();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultTitleBarTitle(R.string.title_quick_receipt);
		// The title set above is replaced below once the mode is known.
		setDefaultTitlebarRightStyle(R.drawable.btn_receipt_refresh, 0);

		mEnter = getIntent().getStringExtra("enter");
		// A missing payInfo extra yields null, and the activity then closes.
		mPayInfo = (ReceiptPayInfo) getIntent().getSerializableExtra("payInfo");
		
		if ("receipt".equals(mEnter)) {
			setDefaultTitleBarTitle(R.string.title_quick_receipt);
		} else {
			setDefaultTitleBarTitle(R.string.title_dine_receipt);
		}
		

		// finish only schedules closing, so the rest of onCreate still runs and the receiver is
		// registered in both branches.
		if (mPayInfo == null) {
			finish();
		} else {
			setValues();
		}

		// 注册广播
		mReceiver = new PayStatusReceiver();
		IntentFilter filter = new IntentFilter(BROADCAST_PAY_STATUS_UPDATE);
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		// Frees the QR pixel memory; nulled so it cannot be drawn after recycling.
		if (mQRCodeBitmap != null) {
			mQRCodeBitmap.recycle();
			mQRCodeBitmap = null;
		}

		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, hence the try.
		if (mReceiver != null) {
			try {
				unregisterReceiver(mReceiver);
				mReceiver = null;
			} catch (Exception e) {

			}
		}
		super.onDestroy();
	}

	@Override
	public View createContentView() {
		// findView reads from contentView, so it must follow the inflate.
		contentView = inflate(R.layout.activity_receipt_scan);
		findView();
		return contentView;
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// Closes the progress dialog shown by refreshPayStatus, whatever message arrives.
		dismissProgressDialog();
		switch (msg.what) {
		// This code carries the status in arg1; 12374 carries an optional text in obj that is
		// shown as a toast.
		case 12373:
			int pay_status = msg.arg1;
			showPayStatus(pay_status);
			break;

		case 12374:
			String message = (String) msg.obj;
			if (!TextUtils.isEmpty(message)) {
				showCenterToast(message, 0);
			}
			break;
		}
	}

	@Override
	protected void onDefaultTitleBarRightClick(View v) {
		super.onDefaultTitleBarRightClick(v);
		refreshPayStatus();
	}

	@Override
	public void onBackPressed() {
		// Back and the left title button both ask for confirmation instead of closing at once.
		showQuickDialog();
	}

	@Override
	protected void onDefaultTitlebarLeftClick(View v) {
		showQuickDialog();
	}

	private void showQuickDialog() {
		String tipContent = getString(R.string.receipt_quit_page_tip);
		final String tip = tipContent;
		DialogUtil.showQuitComfirmDialog(this, tip,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// tip is built from the same resource, so confirming always finishes.
						if (tip.equals(getString(R.string.receipt_quit_page_tip))) {
							finish();
						}
					}
				}, null);
	}

	/**
	 * Both branches send order_id and pay_type from mPayInfo; the reply goes to the default
	 * handler and reaches onHandleMessage.
	 */
	private void refreshPayStatus() {
		showProgressDialog(R.string.refresh_pay_status);
		if ("receipt".equals(mEnter)) {
			RefreshPayStatusProtocol protocol = new RefreshPayStatusProtocol(this, getDefaultHandler());
			Map<String, String> params = new HashMap<String, String>();
			params.put("order_id", mPayInfo.getOrder_id());
			params.put("pay_type",
					String.valueOf(mPayInfo.getType()));
			protocol.setInput(params);
			protocol.request();
		} else {
			RefreshDinePayStatusProtocol protocol = new RefreshDinePayStatusProtocol(this, getDefaultHandler());
			Map<String, String> params = new HashMap<String, String>();
			params.put("order_id", mPayInfo.getOrder_id());
			params.put("pay_type",
					String.valueOf(mPayInfo.getType()));
			protocol.setInput(params);
			protocol.request();
		}
	}

	/**
	 * 显示订单支付状态
	 * 
	 * @param payStatus
	 *            支付状态
	 */
	private void showPayStatus(int payStatus) {
		// Status 1 shows a success dialog and returns early; 2, 3 and 4 pick a text by mode; 0 and
		// any other value leave tipText empty and reach the tip dialog below.
		String tipText = "";
		switch (payStatus) {
		case 0:
			break;
		case 1:
		{
			String titleTip = "", amountTip = "", lastLineTip = "";
			if ("receipt".equals(mEnter)) {
				titleTip = "客户已成功支付";
				amountTip = " ￥"+StringUtils.formatPrice(mPayInfo.getAmount());
				lastLineTip = "您可在收款记录中查看";
			} else {
				titleTip = "收款成功";
				amountTip = "收款金额： ￥"+StringUtils.formatPrice(mPayInfo.getAmount());
			}

			DialogUtil.showReceiptSuccessDialog(this, titleTip, amountTip, lastLineTip,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Returns RESULT_OK with the order id so the caller knows which order
							// was paid.
							Intent intent = new Intent();
							intent.putExtra(BROADCAST_PARAM_ORDER_ID, mPayInfo.getOrder_id());
							setResult(RESULT_OK, intent);
							finish();
						}
					});
			return;
		}
		case 2:
			if ("receipt".equals(mEnter)) {
				tipText = "订单等待支付中";
			} else {
				tipText = "收款未完成，请等待";
			}
			break;
		case 3:
			if ("receipt".equals(mEnter)) {
				tipText = "订单暂未支付";
			} else {
				tipText = "收款未完成，请等待";
			}
			break;
		case 4:
			if ("receipt".equals(mEnter)) {
				tipText = "订单暂未支付";
			} else {
				tipText = "交易超时\n是否重新收款";
			}
			break;
		}
		
		// In receipt mode the single button only dismisses, so the page stays and refresh can be
		// retried; in dine mode the confirm dialog's second listener closes the activity.
		if ("receipt".equals(mEnter)) {
			DialogUtil.showSingleBtnTipContentDialog(this, tipText,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		} else {
			DialogUtil.showQuitComfirmDialog(this, tipText, null, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
		}
	}

	private void findView() {
		mPayAmountTv = (TextView) contentView
				.findViewById(R.id.view_receipt_amount_tv);
		mQRCodeScanTipTv = (TextView) contentView
				.findViewById(R.id.view_receipt_tip_tv);
		mQRCodeIv = (ImageView) contentView
				.findViewById(R.id.view_receipt_qrcode_iv);
		mOrderNumberTv = (TextView) contentView
				.findViewById(R.id.view_receipt_order_id_tv);
		mTradeNumberTv = (TextView) contentView
				.findViewById(R.id.view_receipt_trade_id_tv);

		// The QR side is two-thirds of the screen width, e.g. 1080 px gives 720; the task computes
		// the same value so the bitmap fits the view.
		int width = getResources().getDisplayMetrics().widthPixels * 2 / 3;
		ViewGroup.LayoutParams lp = mQRCodeIv.getLayoutParams();
		lp.height = width;
		lp.width = width;
		mQRCodeIv.setLayoutParams(lp);

		LinearLayout.LayoutParams orderLp = (LinearLayout.LayoutParams) mOrderNumberTv
				.getLayoutParams();
		// Both number labels are indented by a quarter of the QR side, e.g. 720 gives 180.
		orderLp.leftMargin = width / 4;
		mOrderNumberTv.setLayoutParams(orderLp);
		LinearLayout.LayoutParams tradeLp = (LinearLayout.LayoutParams) mTradeNumberTv
				.getLayoutParams();
		tradeLp.leftMargin = width / 4;
		mTradeNumberTv.setLayoutParams(tradeLp);
	}

	private void setValues() {
		// Type 1 selects the Alipay scan tip; every other type gets the WeChat one.
		if (1 == mPayInfo.getType()) {
			mQRCodeScanTipTv.setText(R.string.receipt_alipay_scan_tip);
		} else {
			mQRCodeScanTipTv.setText(R.string.receipt_wechat_scan_tip);
		}

		mOrderNumberTv.setText(getString(R.string.receipt_pay_order_id,
				mPayInfo.getOrder_id()));
		mTradeNumberTv.setText(getString(R.string.receipt_pay_trade_id,
				mPayInfo.getTrade_id()));

		String price = StringUtils.formatPrice(mPayInfo.getAmount());
		int start = 0;
		int end = price.length();
		// The spans cover the whole price string, making it twice the base size and giving it the
		// amount colour.
		SpannableString spanText = new SpannableString(price);
		spanText.setSpan(new RelativeSizeSpan(2.0f), start, end,
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		spanText.setSpan(
				new ForegroundColorSpan(
						getResources().getColor(
								R.color.receipt_pay_amount_text_color)), start,
				end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		mPayAmountTv.setText(spanText);

		// QR encoding runs off the main thread; the pay URL is the task's only parameter.
		new HandlerBitmapTask().execute(mPayInfo.getPay_url());
	}

	/**
	 * Inner class, so it reaches the activity's views and resources directly.
	 */
	class HandlerBitmapTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			String url = params[0];
			int width = getResources().getDisplayMetrics().widthPixels * 2 / 3;
			Bitmap bitmap = null;
			try {
				// On a WriterException the bitmap stays null and onPostExecute shows a failure
				// toast.
				bitmap = QRcodeEncodingHandler.createQRCode(url, width);
			} catch (WriterException e) {
				e.printStackTrace();
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null) {
				// Kept in the field so onDestroy can recycle it.
				mQRCodeBitmap = result;
				mQRCodeIv.setImageBitmap(mQRCodeBitmap);
			} else {
				showCenterToast("生成二维码失败", 0);
			}

			super.onPostExecute(result);
		}
	}

	class PayStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing status defaults to -1; the handler acts only on the order id.
			int payStatus = intent.getIntExtra(BROADCAST_PARAM_PAY_STATUS, -1);
			String orderId = intent.getStringExtra(BROADCAST_PARAM_ORDER_ID);

			// obtainMessage takes a Message from the global pool rather than allocating a new one.
			Message msg = mHandler.obtainMessage();
			msg.what = MSG_PAY_STATUS_UPDATE;
			msg.arg1 = payStatus;
			msg.obj = orderId;
			mHandler.sendMessage(msg);
		}

	}
}
