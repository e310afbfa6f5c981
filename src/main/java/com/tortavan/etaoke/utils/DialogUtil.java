/*
 * Static helpers that inflate layouts, configure either a plain Dialog or one of the
 * TortaVanDialog, TortaVanTipDialog or EtaokeDialog builders, show the result and, except for
 * callPhone, return it so the caller can dismiss it later. Payment-way data flows from a JSON
 * string into InsideReceiptWay rows whose icons come from a static id-to-drawable table, and a
 * click reports back through OnAlertSelectId with an id and the clicked object. The class holds no
 * mutable state; the icon table is only read. Several methods skip show() while the activity is
 * finishing but still return the dialog.
 */
package com.tortavan.etaoke.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.model.InsideReceiptWay;
import com.tortavan.etaoke.model.OrderConfirmPriceInfo;
import com.tortavan.etaoke.model.ReceiptOrder;
import com.tortavan.etaoke.net.protocol.BaseJson;
import com.tortavan.etaoke.widget.TortaVanDialog;
import com.tortavan.etaoke.widget.TortaVanTipDialog;
import com.tortavan.etaoke.widget.EtaokeDialog;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stateless collection of static dialog factories; every method builds a fresh dialog, so nothing
 * is shared between two dialogs shown at the same time.
 */
public class DialogUtil {
	/* payment id -> icon resource */
	private static int[][] mReceiptWayIcon = {
			{1, R.drawable.ic_repict_way_cash},
			{7, R.drawable.ic_repict_way_pos},
			{9, R.drawable.ic_pay_way_baifubao},
			{10, R.drawable.ic_pay_way_wechat},
			{12, R.drawable.ic_pay_way_alipay},
			{18, R.drawable.ic_receipt_way_scan},
	};
	
	/**
	 * Rebuilds the lookup from the static table on each call, so every receipt-way dialog gets its
	 * own map. Each row is a pair, with the payment id at index 0 and the drawable at index 1; a
	 * repeated id would keep the later row's drawable. For example, id 10 looks up the wechat
	 * icon.
	 */
	private static HashMap<Integer, Integer> getReceiptWayIconMapping(){
		HashMap<Integer, Integer> iconMapping = new HashMap<Integer, Integer>();
		for (int[] array : mReceiptWayIcon) {
			iconMapping.put(array[0], array[1]);
		}
		return iconMapping;
	}
	
	/**
	 * Callback shared by the bottom-sheet dialogs. The meaning of viewid depends on the dialog:
	 * the receipt-way dialog passes the payment id and its InsideReceiptWay, and the picture
	 * dialog passes 0 to 3 with a null object.
	 */
	public interface OnAlertSelectId {
		public void onClick(int viewid, Object object);
	}

	/**
	 * JSON entry point: parses the string into a list and hands it to the list overload. A
	 * malformed or null string is only logged, and the dialog then opens with no rows instead of
	 * throwing.
	 */
	public static Dialog showInsideRepictSelectDialog(
			final Activity context,
			final OnAlertSelectId onAlertSelectLinster, final String receiptWay) {
		// Stays null when parsing fails; the list overload treats null as "no rows".
		ArrayList<InsideReceiptWay> receiptList = null;
		try {
			// The cast is unchecked, because BaseJson.parser's declared return type is not shown
			// to be the list type.
			receiptList = (ArrayList<InsideReceiptWay>) BaseJson.parser(
					new TypeToken<ArrayList<InsideReceiptWay>>() {
					}, receiptWay);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return showInsideRepictSelectDialog(context, onAlertSelectLinster,
				receiptList);
	}

	/**
	 * Builds a bottom sheet with one tappable row per payment way, in list order, and shows it at
	 * once.
	 */
	public static Dialog showInsideRepictSelectDialog(
			final Activity context,
			final OnAlertSelectId onAlertSelectLinster,
			final List<InsideReceiptWay> list) {
		final LayoutInflater inflater = context.getLayoutInflater();
		// Looked up once per dialog and reused for every row in the loop below.
		final HashMap<Integer, Integer> iconMapping = getReceiptWayIconMapping();
		
		// Inflated with no parent because it becomes the dialog's content view; the rows are
		// appended to this ViewGroup, so the layout root must be a ViewGroup or the cast fails.
		final ViewGroup view = (ViewGroup) inflater.inflate(
				R.layout.dialog_inside_recipt_layout, null);

		final Dialog dialog = new Dialog(context,
				R.style.DialogStyleBottom_insideReceiptWay);

		// A single listener serves every row. It reads the row's model back from the view tag, so
		// each row must be tagged before it can be clicked. The callback is invoked without a null
		// check, so this dialog needs a non-null listener.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				InsideReceiptWay insideReceiptWay = (InsideReceiptWay) v
						.getTag();
				onAlertSelectLinster.onClick(
						insideReceiptWay.getPayment_id(), insideReceiptWay);
				// Cancels only after the callback has run, so the caller sees the choice before
				// the dialog goes away.
				dialog.cancel();
			}
		};
		// A null list gives an empty sheet that can still be shown and dismissed.
		if (list != null) {
			for (InsideReceiptWay insideReceiptWay : list) {
				// Inflating with the container as parent and attachToRoot false gives the row
				// layout params matching that container; the row is attached by hand in addView
				// below.
				View item = inflater.inflate(
						R.layout.widget_inside_receiptway_list_item, view,
						false);
				int paymentId = insideReceiptWay.getPayment_id();
				// Unknown ids fall back to the cash icon. For example, payment id 12 finds the
				// alipay drawable, while id 5 is not in the table and keeps the cash icon.
				int i = R.drawable.ic_repict_way_cash;
				if(iconMapping.containsKey(paymentId)){
					i = iconMapping.get(paymentId);
				}
				((ImageView) item.findViewById(R.id.iv_receiptway_icon))
						.setImageResource(i);
				((TextView) item.findViewById(R.id.tv_receiptway_title))
						.setText(insideReceiptWay.getPayment_name());
				// The tag is what links the row back to its InsideReceiptWay in the shared click
				// listener.
				item.setTag(insideReceiptWay);

				item.setOnClickListener(clickListener);
				view.addView(item);
			}
		}
		// The window is configured before setContentView and show(): it is anchored to the bottom
		// edge, spans the full width and wraps its content height.
		Window w = dialog.getWindow();
		// Calling getDecorView forces the window's decor view to be created before its gravity and
		// layout are set.
		w.getDecorView();
		w.setGravity(Gravity.BOTTOM);
		w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);
		dialog.show();
		return dialog;
	}

	/**
	 * Picture-source picker. Album reports 0, camera 1, delete 2 and cancel 3, and each button
	 * closes the sheet after reporting its id.
	 */
	public static Dialog showWechatPicSelectDialog(
			final Activity context,boolean isShowDelete,
			final OnAlertSelectId onAlertSelectLinster) {
		final LayoutInflater inflater = context.getLayoutInflater();
		final View view = inflater.inflate(
				R.layout.view_wechat_pop_pic_handle_layout, null);

		final Dialog dialog = new Dialog(context,
				R.style.DialogStyleBottom);

		final Button album = (Button) view.findViewById(R.id.view_wechat_pic_album_btn);
		final Button camera = (Button) view.findViewById(R.id.view_wechat_pic_camera_btn);
		final Button delete = (Button) view.findViewById(R.id.view_wechat_pic_delete_btn);
		final Button cancel = (Button) view.findViewById(R.id.view_wechat_pic_cancel_btn);
		// The delete option appears only when the caller passes isShowDelete, for example when
		// there is already a picture to remove.
		if(isShowDelete){
			delete.setVisibility(View.VISIBLE);
		}else{
			delete.setVisibility(View.GONE);
		}
		album.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the receipt-way dialog, a null listener is allowed here; the button then
				// just closes the dialog.
				if (onAlertSelectLinster != null) {
					onAlertSelectLinster.onClick(0,null);
				}
				dialog.cancel();
			}
		});
		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onAlertSelectLinster != null) {
					onAlertSelectLinster.onClick(1,null);
				}
				dialog.cancel();
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onAlertSelectLinster != null) {
					onAlertSelectLinster.onClick(2,null);
				}
				dialog.cancel();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onAlertSelectLinster != null) {
					onAlertSelectLinster.onClick(3,null);
				}
				dialog.cancel();
			}
		});
		// The window is placed through its attributes. The horizontal offset is 0, cMakeBottom
		// becomes the vertical offset, and gravity is bottom. onWindowAttributesChanged then
		// pushes these values to the window.
		Window w = dialog.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.BOTTOM;
		dialog.onWindowAttributesChanged(lp);
		dialog.setCanceledOnTouchOutside(true);
		// setCancelable(false) comes after setCanceledOnTouchOutside, so the last setting on the
		// cancel flag is false.
		dialog.setCancelable(false);
		dialog.setContentView(view);
		/**
		 * 监听返回键
		 */
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					/*已处理*/
					return true;
				}
				/*未处理*/
                return false;
			}
		});
		dialog.show();
		return dialog;
	}
	
	/*
	 * 二维码验证失败提示框
	 */
	public static Dialog showQrCodeVerifyFailTip(final TortavanBaseActivity context, final String tipContent,
			 final String positiveButtonText,final String negativeButtonText,
			final DialogInterface.OnClickListener confirmListener,final DialogInterface.OnClickListener cancelListener){
		// Failure notice for a QR code check, with the caller's text in a custom layout and one or
		// two buttons depending on negativeButtonText.
		final TortaVanDialog.Builder builder = new TortaVanDialog.Builder(context);
		final LayoutInflater inflater = context.getLayoutInflater();
		final View view = inflater.inflate(R.layout.dialog_verify_qrcode_fail, null);
		final TextView tipTv = (TextView) view.findViewById(R.id.view_verify_fail_tip_tv);
		tipTv.setText(tipContent);
		builder.setContentView(view);
		builder.setTitleVisible(false);
		builder.setBackgroundColor(context.getResources().getColor(R.color.white));
		builder.setBottomBackgroundColor(context.getResources().getColor(R.color.white));
		builder.setPositiveButtonText(positiveButtonText);
		// TextUtils.isEmpty treats null and "" alike, so either one hides the second button. The
		// cancel listener is still passed to the builder.
		if(!TextUtils.isEmpty(negativeButtonText)){
			builder.setNegativeButtonText(negativeButtonText);
			builder.setNegativeButtonVisible(true);
		}else{
			/*不显示第二个按钮*/
			builder.setNegativeButtonVisible(false);
		}
		builder.setPositiveButtonTextColor(context.getResources().getColorStateList(R.drawable.text_dialog_blue_to_grey_style));
		builder.setNegativeButtonTextColor(context.getResources().getColorStateList(R.drawable.text_dialog_black_to_grey_style));
		builder.setPositiveButtonListener(confirmListener);
		builder.setNegativeButtonListener(cancelListener);
		final Dialog dialog = builder.create();
		// The dialog cannot be cancelled by an outside touch or by back, so one of its buttons has
		// to close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		// Showing the dialog on a finishing activity would fail to attach its window, so show() is
		// skipped. The dialog is still returned, just not shown.
		if (!context.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}
	
	/*
	 * 二维码验证成功提示框
	 */
	public static Dialog showQrCodeVerifySuccessTip(final TortavanBaseActivity context, final ReceiptOrder info,
			final DialogInterface.OnClickListener confirmListener){
		// Success notice for a QR code check that shows the order amount and a single acknowledge
		// button; info must be non-null.
		final TortaVanDialog.Builder builder = new TortaVanDialog.Builder(context);
		final LayoutInflater inflater = context.getLayoutInflater();
		final View view = inflater.inflate(R.layout.dialog_verify_qrcode_success, null);
		final TextView amountTv = (TextView) view.findViewById(R.id.view_verify_success_amount_tv);
		// The amount is formatted with StringUtils.formatPrice and prefixed with the yuan sign.
		amountTv.setText("￥"+StringUtils.formatPrice(info.getAmount()));
		builder.setContentView(view);
		builder.setTitleVisible(false);
		builder.setBackgroundColor(context.getResources().getColor(R.color.white));
		builder.setBottomBackgroundColor(context.getResources().getColor(R.color.white));
		builder.setPositiveButtonText(R.string.kown);
		builder.setPositiveButtonTextColor(context.getResources().getColorStateList(R.drawable.text_dialog_blue_to_grey_style));
		builder.setPositiveButtonListener(confirmListener);
		/*不显示第二个按钮*/
		builder.setNegativeButtonVisible(false);
		final Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		if (!context.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}
	
	/**
	 * Convenience overload: loads the localized confirm and cancel labels and delegates to the
	 * five-argument overload below.
	 */
	public static Dialog showTipContentDialog(
			final TortavanBaseActivity context,
			final String content,
			final DialogInterface.OnClickListener confirmListener) {
		final String comfirm = context.getString(R.string.confirm);
		final String cancel = context.getString(R.string.cancel);
		return showTipContentDialog(context, content, comfirm, cancel, confirmListener);
	}
	
	/**
	 * Plain text prompt with two buttons. Only the positive listener is attached; no listener is
	 * passed for the negative button.
	 */
	public static Dialog showTipContentDialog(
			final TortavanBaseActivity context,
			final String content, 
			final String positiveButtonText,
			final String negativeButtonText,
			final DialogInterface.OnClickListener confirmListener) {
		final TortaVanDialog.Builder builder = new TortaVanDialog.Builder(context);
		builder.setTitle(R.string.app_name);
		builder.setTitleVisible(false);
		builder.setBackgroundColor(context.getResources().getColor(R.color.white));
		builder.setBottomBackgroundColor(context.getResources().getColor(R.color.white));
		// Passes false as the second argument to setTextContent, as the other text overloads here
		// do; the single-argument form is used further down.
		builder.setTextContent(content,false);
		builder.setPositiveButtonText(positiveButtonText);
		builder.setNegativeButtonText(negativeButtonText);
		builder.setPositiveButtonTextColor(context.getResources().getColorStateList(R.drawable.text_dialog_blue_to_grey_style));
		builder.setNegativeButtonTextColor(context.getResources().getColorStateList(R.drawable.text_dialog_black_to_grey_style));
		builder.setPositiveButtonListener(confirmListener);
		final Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		if (!context.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}
	
	/**
	 * Single-button text prompt. The caller supplies the label, and the negative button is hidden
	 * instead of left blank.
	 */
	public static Dialog showTipContentDialog(
			final TortavanBaseActivity context,
			final String content, 
			final String btnText,
			final DialogInterface.OnClickListener confirmListener) {
		final TortaVanDialog.Builder builder = new TortaVanDialog.Builder(context);
		builder.setTitle(R.string.app_name);
		builder.setTitleVisible(false);
		builder.setBackgroundColor(context.getResources().getColor(R.color.white));
		builder.setBottomBackgroundColor(context.getResources().getColor(R.color.white));
		builder.setTextContent(content,false);
		builder.setPositiveButtonText(btnText);
		builder.setPositiveButtonTextColor(context.getResources().getColorStateList(R.drawable.text_dialog_blue_to_grey_style));
		builder.setPositiveButtonListener(confirmListener);
		builder.setNegativeButtonVisible(false);
		final Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		if (!context.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}
	
	/**
	 * Two-button prompt with fixed "promptly" and "later" labels, where only the positive choice
	 * reports back. Unlike the overloads above, it calls show() without checking isFinishing.
	 */
	public static Dialog showUndredgeEdaisongDialog(
			final TortavanBaseActivity context,
			final String content,
			final DialogInterface.OnClickListener confirmListener) {
		final TortaVanDialog.Builder builder = new TortaVanDialog.Builder(context);
		builder.setTitle(R.string.app_name);
		builder.setTitleVisible(false);
		builder.setBackgroundColor(context.getResources().getColor(R.color.white));
		builder.setBottomBackgroundColor(context.getResources().getColor(R.color.white));
		builder.setTextContent(content,false);
		builder.setPositiveButtonText(R.string.edaisong_btn_promptly);
		builder.setNegativeButtonText(R.string.edaisong_btn_later);
		builder.setPositiveButtonTextColor(context.getResources().getColorStateList(R.drawable.text_dialog_blue_to_grey_style));
		builder.setNegativeButtonTextColor(context.getResources().getColorStateList(R.drawable.text_dialog_black_to_grey_style));
		builder.setPositiveButtonListener(confirmListener);
		final Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Order-confirmation summary that shows the dish subtotal, the total and the item count. It is
	 * the shorter form of showOrderPriceDialog, without the packing and delivery lines.
	 */
	public static Dialog showInsideOrderPriceDialog(final TortavanBaseActivity context,
			final OrderConfirmPriceInfo info,
			final DialogInterface.OnClickListener confirmListener){
		final TortaVanDialog.Builder builder = new TortaVanDialog.Builder(context);
		final LayoutInflater inflater = context.getLayoutInflater();
		final View view = inflater.inflate(R.layout.dialog_inside_confirm_order_price, null);
		final TextView numberTv = (TextView) view.findViewById(R.id.dialog_confirm_number_tv);
		final TextView dishPriceTv = (TextView) view.findViewById(R.id.dialog_confirm_dish_price_tv);
		final TextView sumPriceTv = (TextView) view.findViewById(R.id.dialog_confirm_sum_price_tv);
		dishPriceTv.setText("￥"+StringUtils.formatPrice(info.getDish_price()));
		sumPriceTv.setText("￥"+StringUtils.formatPrice(info.getTotal_price()));
		// The count is shown as a number followed by the 份 suffix, so a number of 3 displays as
		// "3份".
		numberTv.setText(info.getNumber()+"份");
		builder.setContentView(view);
		builder.setTitle(R.string.app_name);
		builder.setTitleVisible(false);
		builder.setBackgroundColor(context.getResources().getColor(R.color.white));
		builder.setBottomBackgroundColor(context.getResources().getColor(R.color.white));
		builder.setPositiveButtonText(R.string.btn_comfirm_order);
		builder.setNegativeButtonText(R.string.btn_again_look);
		builder.setPositiveButtonTextColor(context.getResources().getColorStateList(R.drawable.text_dialog_blue_to_grey_style));
		builder.setNegativeButtonTextColor(context.getResources().getColorStateList(R.drawable.text_dialog_black_to_grey_style));
		builder.setPositiveButtonListener(confirmListener);
		final Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		if (!context.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}
	
	/**
	 * Full order-confirmation summary: the dish, packing, delivery and total prices, each shown
	 * with the yuan sign, plus the item count. Confirm runs the listener, and the other button
	 * lets the user look again.
	 */
	public static Dialog showOrderPriceDialog(final TortavanBaseActivity context,
			final OrderConfirmPriceInfo info,
			final DialogInterface.OnClickListener confirmListener){
		final TortaVanDialog.Builder builder = new TortaVanDialog.Builder(context);
		final LayoutInflater inflater = context.getLayoutInflater();
		final View view = inflater.inflate(R.layout.dialog_confirm_order_price, null);
		final TextView numberTv = (TextView) view.findViewById(R.id.dialog_confirm_number_tv);
		final TextView dishPriceTv = (TextView) view.findViewById(R.id.dialog_confirm_dish_price_tv);
		final TextView packingPriceTv = (TextView) view.findViewById(R.id.dialog_confirm_packing_price_tv);
		final TextView sendPriceTv = (TextView) view.findViewById(R.id.dialog_confirm_send_price_tv);
		final TextView sumPriceTv = (TextView) view.findViewById(R.id.dialog_confirm_sum_price_tv);
		// Each price goes through StringUtils.formatPrice and gets the same yuan prefix, so all
		// four lines are formatted the same way.
		packingPriceTv.setText("￥"+StringUtils.formatPrice(info.getPacking_price()));
		dishPriceTv.setText("￥"+StringUtils.formatPrice(info.getDish_price()));
		sendPriceTv.setText("￥"+StringUtils.formatPrice(info.getSend_price()));
		sumPriceTv.setText("￥"+StringUtils.formatPrice(info.getTotal_price()));
		numberTv.setText(info.getNumber()+"份");
		builder.setContentView(view);
		builder.setTitle(R.string.app_name);
		builder.setTitleVisible(false);
		builder.setBackgroundColor(context.getResources().getColor(R.color.white));
		builder.setBottomBackgroundColor(context.getResources().getColor(R.color.white));
		builder.setPositiveButtonText(R.string.btn_comfirm_order);
		builder.setNegativeButtonText(R.string.btn_again_look);
		builder.setPositiveButtonTextColor(context.getResources().getColorStateList(R.drawable.text_dialog_blue_to_grey_style));
		builder.setNegativeButtonTextColor(context.getResources().getColorStateList(R.drawable.text_dialog_black_to_grey_style));
		builder.setPositiveButtonListener(confirmListener);
		final Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		if (!context.isFinishing()) {
			dialog.show();
		}
		return dialog;
	}
	
	/**
	 * Exit confirmation in which both the confirm and cancel buttons report to the caller. It
	 * shows without an isFinishing check.
	 */
	public static Dialog showQuitComfirmDialog(final TortavanBaseActivity context, final String tipContent,
			final DialogInterface.OnClickListener confirmListener,
			final DialogInterface.OnClickListener cancelListener){
		final TortaVanDialog.Builder builder = new TortaVanDialog.Builder(context);
		builder.setTitle(R.string.app_name);
		builder.setTitleVisible(false);
		builder.setTextContent(tipContent);
		builder.setBackgroundColor(context.getResources().getColor(R.color.white));
		builder.setBottomBackgroundColor(context.getResources().getColor(R.color.white));
		builder.setPositiveButtonText(R.string.btn_comfirm);
		builder.setNegativeButtonText(R.string.btn_cancel);
		builder.setPositiveButtonTextColor(context.getResources().getColorStateList(R.drawable.text_dialog_blue_to_grey_style));
		builder.setNegativeButtonTextColor(context.getResources().getColorStateList(R.drawable.text_dialog_black_to_grey_style));
        builder.setPositiveButtonListener(confirmListener);
        builder.setNegativeButtonListener(cancelListener);
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
	}
	
	/** 
	 * @param amountTip 金额文案，例如应付：xx.xx，实退：xx.xx，赠送：xx.xx
	 * @param lastLineTip 剩余金额文案,例如余额：xx.xx，为空时省略尾行
	 */
	public static Dialog showReceiptSuccessDialog(final TortavanBaseActivity context,final String titleTip, final String amountTip, final String lastLineTip,
			final DialogInterface.OnClickListener confirmListener){
		// Built with TortaVanTipDialog instead of TortaVanDialog, and has only a confirm button.
		final TortaVanTipDialog.Builder builder = new TortaVanTipDialog.Builder(context);
		builder.setTitle(R.string.app_name);
		builder.setTitleVisible(false);
		final LayoutInflater inflater = context.getLayoutInflater();
		final View view = inflater.inflate(R.layout.dialog_receipt_success_layout, null);
		final TextView titleTipTv = (TextView) view.findViewById(R.id.dialog_receipt_title_tip_tv);
		final TextView priceTv = (TextView) view.findViewById(R.id.dialog_receipt_amount_tv);
		final TextView lastLineTipTv = (TextView) view.findViewById(R.id.dialog_receipt_last_line_tip_tv);
		titleTipTv.setText(titleTip);
		priceTv.setText(amountTip);
		// With a null or empty lastLineTip the tail row is hidden and the amount uses the normal
		// typeface. With text, for example a balance line, the row is shown and the amount is
		// bolded to stand apart from it.
		if(TextUtils.isEmpty(lastLineTip)){
			/*省略尾行*/
			lastLineTipTv.setVisibility(View.GONE);
			priceTv.setTypeface(Typeface.DEFAULT);
		}else{
			/*显示尾行*/
			lastLineTipTv.setText(lastLineTip);
			lastLineTipTv.setVisibility(View.VISIBLE);
			priceTv.setTypeface(Typeface.DEFAULT_BOLD);
		}
		// The content view is set after the tail-row visibility is decided, so the builder
		// receives the finished layout.
		builder.setContentView(view);
		builder.setBackgroundColor(context.getResources().getColor(R.color.white));
		builder.setBottomBackgroundColor(context.getResources().getColor(R.color.white));
		builder.setPositiveButtonTextColor(context.getResources().getColorStateList(R.drawable.text_dialog_blue_to_grey_style));
		builder.setPositiveButtonText(R.string.btn_comfirm);
        builder.setPositiveButtonListener(confirmListener);
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
	}
	
	/**
	 * Single confirm button, built with the tip-dialog builder instead of TortaVanDialog.
	 */
	public static Dialog showSingleBtnTipContentDialog(final TortavanBaseActivity context, final String text, final DialogInterface.OnClickListener confirmListener){
		// Single confirm button over plain text, using the builder's one-argument setTextContent;
		// the dialog shows unconditionally.
		final TortaVanTipDialog.Builder builder = new TortaVanTipDialog.Builder(context);
		builder.setTitle(R.string.app_name);
		builder.setTitleVisible(false);
		builder.setTextContent(text);
		builder.setBackgroundColor(context.getResources().getColor(R.color.white));
		builder.setBottomBackgroundColor(context.getResources().getColor(R.color.white));
		builder.setPositiveButtonTextColor(context.getResources().getColorStateList(R.drawable.text_dialog_blue_to_grey_style));
		builder.setPositiveButtonText(R.string.btn_comfirm);
        builder.setPositiveButtonListener(confirmListener);
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        return dialog;
	}
	
	/**
	 * Asks for confirmation before dialing and returns nothing, so the caller cannot dismiss the
	 * dialog. ACTION_CALL dials directly and needs the CALL_PHONE permission.
	 */
	public static void callPhone(final TortavanBaseActivity context, final String phoneNum){
		EtaokeDialog.Builder builder = new EtaokeDialog.Builder(context);
		builder.setTitleVisible(false);
		builder.setTextContent(R.string.dlg_msg_call_phone);
		builder.setPositiveButtonText(R.string.ok);
		builder.setNegativeButtonText(R.string.cancel);
		builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A null or whitespace-only number is ignored without any message, after the user
				// has already confirmed.
				if(phoneNum==null||phoneNum.trim().isEmpty()) return;
				// Without a SIM card a centered toast is shown instead of starting the call
				// intent.
				if (!Tools.readSIMCard(context)) {
					// 如果未插入sim卡，提示用户，并不发出拨号请求
					context.showCenterToast(
							context.getResources().getString(
									R.string.not_insert_SIM), 0);
				} else {
					// 如果已经插入SIM卡，拨号
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + phoneNum));
					// Started from the activity context, so no new-task flag is needed.
					context.startActivity(intent);
				}
			}
		});
		// The negative listener is an empty callback passed to the builder, so cancelling does
		// nothing beyond what the builder itself does.
		builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// Created and shown in one step without an isFinishing check.
		builder.create().show();
	}
	

}
