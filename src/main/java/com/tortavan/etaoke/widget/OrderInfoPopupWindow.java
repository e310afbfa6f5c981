/*
 * Builds a full-screen popup of rejection reasons. The constructor inflates the layout, adds one
 * styled button per reason, and sets the window's size, focus, animation and translucent
 * background. Each reason button's click handler comes from the hosting activity, picked by the
 * flag value, so the activity passed in must be of the type that flag expects. A touch that lifts
 * above the inner pop_layout panel closes the popup, as does the cancel button.
 */
package com.tortavan.etaoke.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.activity.OrderSearchActivity;
import com.tortavan.etaoke.activity.OrderSetsDetailActivity;
import com.tortavan.etaoke.activity.OrderSetsListActivity;
import com.tortavan.etaoke.activity.OrderTakeoutDetailActivity;
import com.tortavan.etaoke.model.ReasonBean;

import java.util.List;

/**
 * 拒绝原因PopupWindow
 * 
 */
public class OrderInfoPopupWindow extends PopupWindow {
	private Context context;
	private View view;
	private LinearLayout reasonLayout;
	private Button cancelBtn;
	/**
	 * Chooses which activity type supplies the reason listeners in addReasonLayout: 1, 2, 3 or 4.
	 * Any other value leaves every reason button without a click listener.
	 */
	private int flag;

	/**
	 * afterStatus is passed only to the flag-1 listener; flags 2 to 4 receive the reason ID
	 * instead.
	 */
	public OrderInfoPopupWindow(final Activity context,
			List<ReasonBean> reasonList, int flag, final String afterStatus) {
		super(context);
		this.context = context;
		this.flag = flag;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.order_refuse_pop, null);
		// 获取控件
		reasonLayout = (LinearLayout) view.findViewById(R.id.reason_layout);
		cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
		// 事件
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// 动态设置拒绝原因
		if (reasonList != null && reasonList.size() > 0) {
			for (int i = 0; i < reasonList.size(); i++) {
				// A null or empty reasonList gives a popup with only the cancel button. Entries
				// whose reason text is null are skipped, so there can be fewer buttons than list
				// entries.
				String reason = reasonList.get(i).getReason();
				int ID = reasonList.get(i).getReasonID();
				if (reason != null)
					addReasonLayout(context, reason, ID, afterStatus);
			}
		}
		// 设置弹出窗体的View
		this.setContentView(view);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		// 设置弹出窗体可点
		this.setFocusable(true);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.PopupAnimation);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(context.getResources().getColor(
				R.color.transparent_dialog_black));
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		update();

		// 点击弹出区域上方时关闭窗体
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// The panel's top edge is compared with the touch y. For example, an ACTION_UP at
				// y=150 when the top is 400 dismisses the popup, while a lift inside or below the
				// panel does not.
				int height = view.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the background, including ACTION_DOWN,
				// which is what keeps ACTION_UP coming to this listener.
				return true;
			}
		});

	}

	/**
	 * 动态添加拒绝原因
	 * 
	 * @param reason
	 */
	private void addReasonLayout(Context context, String reason, int ID,
			String afterStatus) {
		// 按钮参数
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置按钮边距
		int pMarginLeft = (int) context.getResources().getDimensionPixelSize(
				R.dimen.layout_marign_left);
		int pMarginRight = (int) context.getResources().getDimensionPixelSize(
				R.dimen.layout_marign_right);
		params.setMargins(pMarginLeft, TortavanBaseActivity.dip2px(context, 20),
				pMarginRight, 0);
		// 添加按钮并且设置样式
		Button reasonButton = new Button(context);
		reasonButton.setBackgroundResource(R.drawable.btn_common_style);
		float sTextSize = context.getResources().getDimension(
				R.dimen.font_large_size);
		// setTextSize(float) reads its value as sp, whereas getDimension returns pixels; the value
		// goes through TortavanBaseActivity.px2dip before it is used.
		reasonButton.setTextSize(TortavanBaseActivity.px2dip(context, sTextSize));
		reasonButton.setTextColor(context.getResources().getColorStateList(
				R.drawable.text_common_style));
		reasonButton.setText(reason);
		// 设置按钮样式
		reasonButton.setLayoutParams(params);
		int rPaddingTop = (int) context.getResources().getDimensionPixelSize(
				R.dimen.button_padding_top);
		int rPaddingBottom = (int) context.getResources()
				.getDimensionPixelSize(R.dimen.button_padding_bottom);
		reasonButton.setPadding(rPaddingTop, rPaddingTop, rPaddingBottom,
				rPaddingBottom);
		reasonButton.setGravity(Gravity.LEFT);
		// 设置按钮监听
		if (1 == flag) {
			// Each cast assumes the constructor's activity matches the flag. A mismatch throws
			// ClassCastException while the button is being built, which is still inside the
			// constructor.
			reasonButton.setOnClickListener(((OrderTakeoutDetailActivity) context)
					.getReasonListener(reason, afterStatus));
		} else if (2 == flag) {
			reasonButton.setOnClickListener(((OrderSetsDetailActivity) context)
					.getReasonListener(reason, ID));
		} else if (3 == flag) {
			reasonButton.setOnClickListener(((OrderSetsListActivity) context)
					.getReasonListener(reason, ID));
		} else if (4 == flag) {
			reasonButton.setOnClickListener(((OrderSearchActivity) context)
					.getReasonListener(reason, ID));
		}
		// 添加控件显示
		reasonLayout.addView(reasonButton);
	}

}
