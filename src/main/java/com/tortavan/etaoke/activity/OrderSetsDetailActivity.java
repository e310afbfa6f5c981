/*
 * Detail screen for a table reservation. onCreate loads the detail by the order number from the
 * intent, and showOrder fills the views and shows the action bar that fits the state. Accept and
 * arrive ask for confirmation and then send the new state; refuse and cancel first fetch a reason
 * list into a popup, whose buttons from getReasonListener send state 4 with the chosen reason.
 * Every request replies through onHandleMessage, and after a successful update the result is set
 * and the detail reloaded, which refreshes the log and buttons. mOrder is shared with
 * UpdateSetsProtocol, which writes the new state into it.
 */
package com.tortavan.etaoke.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.adapter.SetsLogAdapter;
import com.tortavan.etaoke.model.DeskOrder;
import com.tortavan.etaoke.model.ReasonBean;
import com.tortavan.etaoke.net.GeneralID;
import com.tortavan.etaoke.net.protocol.QuerySetsFailReasonProtocol;
import com.tortavan.etaoke.net.protocol.RequestSetsDetailProtocol;
import com.tortavan.etaoke.net.protocol.UpdateSetsProtocol;
import com.tortavan.etaoke.utils.DialogUtil;
import com.tortavan.etaoke.utils.StringUtils;
import com.tortavan.etaoke.utils.ViewUtils;
import com.tortavan.etaoke.widget.EtaokeDialog;
import com.tortavan.etaoke.widget.OrderInfoPopupWindow;

import java.util.HashMap;
import java.util.List;

/**
 * 订台订单详情：订单信息与处理日志；未处理可接受/拒绝，已接受可到店/取消。
 * 状态改变后以RESULT_OK返回 order_number 和新的 order_status。
 */
public class OrderSetsDetailActivity extends TitleBarActivity implements View.OnClickListener {

	/**
	 * Kept as a field because the reason popup is anchored to it.
	 */
	private View contentView;
	private TextView tvOrderNo;
	private TextView tvStatus;
	private TextView tvOrderTime;
	private TextView tvReserveTime;
	private TextView tvPeople;
	private TextView tvContact;
	private TextView tvPhone;
	private TextView tvRemark;
	private TextView tvPlatform;
	private ListView lvLog;
	private View unHandleLayout;
	private View acceptLayout;

	private SetsLogAdapter mLogAdapter;
	private OrderInfoPopupWindow reasonWindow;
	private String mOrderNo;
	/**
	 * Null until the first detail reply arrives, so taps on the phone number do nothing before
	 * then.
	 */
	private DeskOrder mOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultTitleBarTitle(R.string.sets_order_detial_title);
		mOrderNo = getIntent().getStringExtra("order_number");
		// Dismissed by either detail reply in onHandleMessage.
		showProgressDialog(R.string.loading);
		requestDetail();
	}

	@Override
	public View createContentView() {
		contentView = inflate(R.layout.activity_order_sets_detail);
		tvOrderNo = (TextView) contentView.findViewById(R.id.sets_no);
		tvStatus = (TextView) contentView.findViewById(R.id.sets_statu);
		tvOrderTime = (TextView) contentView.findViewById(R.id.sets_order_time);
		tvReserveTime = (TextView) contentView.findViewById(R.id.tv_sets_reserve_time);
		tvPeople = (TextView) contentView.findViewById(R.id.tv_sets_people);
		tvContact = (TextView) contentView.findViewById(R.id.tv_sets_contact);
		tvPhone = (TextView) contentView.findViewById(R.id.tv_sets_phone);
		tvRemark = (TextView) contentView.findViewById(R.id.tv_sets_remark);
		tvPlatform = (TextView) contentView.findViewById(R.id.tv_sets_platform);
		lvLog = (ListView) contentView.findViewById(R.id.lv_sets_log);
		unHandleLayout = contentView.findViewById(R.id.ll_sets_unhandle);
		acceptLayout = contentView.findViewById(R.id.ll_sets_accept);
		mLogAdapter = new SetsLogAdapter(this, mDataPref);
		lvLog.setAdapter(mLogAdapter);
		tvPhone.setOnClickListener(this);
		contentView.findViewById(R.id.btn_sets_refuse).setOnClickListener(this);
		contentView.findViewById(R.id.btn_sets_accept).setOnClickListener(this);
		contentView.findViewById(R.id.btn_sets_cancel).setOnClickListener(this);
		contentView.findViewById(R.id.btn_sets_arrive).setOnClickListener(this);
		return contentView;
	}

	private void requestDetail() {
		RequestSetsDetailProtocol protocol = new RequestSetsDetailProtocol(this, getDefaultHandler());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_number", mOrderNo);
		protocol.setInput(params);
		// The protocol gets a fresh DeskOrder to fill; the success reply's msg.obj becomes mOrder.
		protocol.setOutput(new DeskOrder());
		protocol.request();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
		case GeneralID.REQUEST_SETS_DETAIL_SUCCESS:
			dismissProgressDialog();
			mOrder = (DeskOrder) msg.obj;
			showOrder();
			break;
		case GeneralID.REQUEST_SETS_DETAIL_FAILED:
			dismissProgressDialog();
			showCenterToast(R.string.errorMsg, Toast.LENGTH_SHORT);
			break;
		case GeneralID.UPDATE_SETS_STATUS_SUCCESS:
			// 更新成功：UpdateSetsProtocol已把新状态写入mOrder，通知列表页并重新加载日志
			showCenterToast(getString(R.string.update_order_state_success), Toast.LENGTH_LONG);
			Intent data = new Intent();
			data.putExtra("order_number", mOrderNo);
			data.putExtra("order_status", mOrder.getDeskState());
			// setResult only records the result and the screen stays open; if several updates
			// succeed, the last one before finishing is what the list page receives.
			setResult(RESULT_OK, data);
			// The progress dialog from requestUpdate stays up until this reload replies and
			// dismisses it.
			requestDetail();
			break;
		case GeneralID.UPDATE_SETS_STATUS_FAILED:
			dismissProgressDialog();
			if (msg.obj != null) {
				showCenterToast((String) msg.obj, Toast.LENGTH_LONG);
			} else {
				showCenterToast(getString(R.string.update_order_state_fail), Toast.LENGTH_LONG);
			}
			break;
		case GeneralID.QUERY_SETS_FAIL_REASON_SUCCESS:
			dismissProgressDialog();
			// A new popup is built for every fetch and kept in reasonWindow so the reason listener
			// can dismiss it.
			reasonWindow = new OrderInfoPopupWindow(this, (List<ReasonBean>) msg.obj, 2, "");
			reasonWindow.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case GeneralID.QUERY_SETS_FAIL_REASON_FAILED:
			dismissProgressDialog();
			showCenterToast(getString(R.string.errorMsg), Toast.LENGTH_SHORT);
			break;
		}
	}

	private void showOrder() {
		tvOrderNo.setText(mOrder.getDeskOrderNo());
		tvStatus.setText(mOrder.getDeskStateMsg());
		tvOrderTime.setText(mOrder.getOrderTime());
		// An empty reserve time leaves the layout's default text instead of being formatted.
		if (!TextUtils.isEmpty(mOrder.getReserveTime())) {
			tvReserveTime.setText(StringUtils.getDaysBetweenTime(this, mOrder.getReserveTime(), false));
		}
		// Negative counts are shown as 0, so -1 gives "0" followed by the people suffix.
		tvPeople.setText(String.valueOf(Math.max(mOrder.getDeskNum(), 0)) + getString(R.string.people));
		tvContact.setText(mOrder.getDeskName());
		tvPhone.setText(mOrder.getDeskPhone());
		if (TextUtils.isEmpty(mOrder.getDeskRemark())) {
			tvRemark.setText(R.string.none);
		} else {
			tvRemark.setText(mOrder.getDeskRemark());
		}
		tvPlatform.setText(mOrder.getOrderPlatformName());
		mLogAdapter.setData(mOrder.getDeskLogList());
		mLogAdapter.notifyDataSetChanged();
		// Height is recomputed from the rows now in the adapter, so this must follow
		// notifyDataSetChanged.
		ViewUtils.setListViewHeightBasedOnChildren(lvLog);
		// 1 未处理：拒绝/接受；2 已接受：取消/到店；其它状态不可操作
		unHandleLayout.setVisibility(mOrder.getDeskState() == 1 ? View.VISIBLE : View.GONE);
		acceptLayout.setVisibility(mOrder.getDeskState() == 2 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sets_phone:
			// 详情未加载时没有号码可拨
			if (mOrder != null) {
				DialogUtil.callPhone(this, mOrder.getDeskPhone());
			}
			break;
		case R.id.btn_sets_accept:
			// Accept sends state 2 and arrive sends state 3, each after the confirmation dialog.
			pressedUpdate(2);
			break;
		case R.id.btn_sets_arrive:
			pressedUpdate(3);
			break;
		case R.id.btn_sets_refuse:
		case R.id.btn_sets_cancel:
			// 先取拒绝原因，选中后由getReasonListener提交
			showProgressDialog(R.string.loading);
			// Refuse and cancel share the same reason list, and both end by submitting state 4.
			new QuerySetsFailReasonProtocol(this, getDefaultHandler()).request();
			break;
		}
	}

	/**
	 * 确认后把订单改为 stateType（2 接受，3 到店）
	 */
	private void pressedUpdate(final int stateType) {
		EtaokeDialog.Builder builder = new EtaokeDialog.Builder(this);
		builder.setTitleVisible(false);
		// Any state other than 2 uses the arrive text.
		builder.setTextContent(getString(2 == stateType ? R.string.dlg_accept_sets : R.string.dlg_arrive_sets));
		builder.setPositiveButtonText(R.string.ok);
		builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestUpdate(stateType, null);
			}
		});
		builder.setNegativeButtonText(R.string.cancel);
		builder.create().show();
	}

	private void requestUpdate(int stateType, HashMap<String, String> extra) {
		showProgressDialog(R.string.loading);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("supplier_id", mDataPref.getSupplierId());
		params.put("order_number", mOrderNo);
		params.put("state_type", String.valueOf(stateType));
		// Sends the state as last loaded, so accepting from state 1 sends state_type 2 with
		// current_state_type 1.
		params.put("current_state_type", String.valueOf(mOrder.getDeskState()));
		if (extra != null) {
			// Extra values are added last, so they replace a base key of the same name.
			params.putAll(extra);
		}
		UpdateSetsProtocol protocol = new UpdateSetsProtocol(this, getDefaultHandler());
		protocol.setInput(params);
		// Passing mOrder lets the protocol write the new state into the shared object, which the
		// success branch then reads for the result.
		protocol.setOutput(mOrder);
		protocol.request();
	}

	/**
	 * 拒绝原因弹窗（OrderInfoPopupWindow flag 2）中每个原因按钮的点击：关闭弹窗并以状态4提交
	 */
	public View.OnClickListener getReasonListener(final String reason, final int ID) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reasonWindow.dismiss();
				// An empty reason closes the popup with a tip and sends nothing; refusing again
				// fetches the list anew.
				if ("".equals(reason)) {
					showCenterToast(R.string.toast_no_reason, Toast.LENGTH_SHORT);
					return;
				}
				HashMap<String, String> extra = new HashMap<String, String>();
				extra.put("note_id", String.valueOf(ID));
				extra.put("note", reason);
				// note_id carries the ID supplied when the popup built this listener, alongside
				// the reason text.
				requestUpdate(4, extra);
			}
		};
	}
}
