package com.tortavan.etaoke.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.edaisong.EDaiSongDetailActivity;
import com.tortavan.etaoke.activity.restaurant.BusinessManagerActivity;
import com.tortavan.etaoke.adapter.TakeoutCouponAdapter;
import com.tortavan.etaoke.adapter.TakeoutCuisineAdapter;
import com.tortavan.etaoke.app.TortavanApplication;
import com.tortavan.etaoke.manager.PrinterManager;
import com.tortavan.etaoke.manager.PushPayloadManager;
import com.tortavan.etaoke.model.CRMCoupon;
import com.tortavan.etaoke.model.Cuisine;
import com.tortavan.etaoke.model.EdsDeliverOrder;
import com.tortavan.etaoke.model.ReasonBean;
import com.tortavan.etaoke.model.TakeoutOrder;
import com.tortavan.etaoke.net.protocol.QueryTakeoutFailReasonProtocol;
import com.tortavan.etaoke.net.protocol.RequestEdsDetailProtocol;
import com.tortavan.etaoke.net.protocol.RequestTakeoutDetailProtocol;
import com.tortavan.etaoke.net.protocol.SubmitOrderToEdsProtocol;
import com.tortavan.etaoke.net.protocol.UpdateOrderStatuProtocol;
import com.tortavan.etaoke.net.protocol.UpdateTakeoutProtocol;
import com.tortavan.etaoke.service.ETSGeTuiReceiver;
import com.tortavan.etaoke.utils.DialogUtil;
import com.tortavan.etaoke.utils.ImageTools;
import com.tortavan.etaoke.utils.StringUtils;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.utils.TzxUtil;
import com.tortavan.etaoke.widget.EtaokeDialog;
import com.tortavan.etaoke.widget.NestedListView;
import com.tortavan.etaoke.widget.OrderInfoPopupWindow;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class OrderTakeoutDetailActivity extends TitleBarActivity implements
		View.OnClickListener, ETSGeTuiReceiver.NewTakeoutOrderObserver, ETSGeTuiReceiver.EDaiSongStatusObserver {

	public static final String ORDER_NO = "order_number";
	public static final String SUPPLIER_ID = "supplier_id";
	public static final String STATE_TYPE = "state_type";
	public static final String COUPON_CODE = "coupon_code";

	public static final int REQUEST_EDAISONG_DETAIL_CODE = 101;

	private TextView mOrderNo;
	private NestedListView mCuisineList;
	private TextView mOrderPerson;
	private TextView mOrderAddress;
	private TextView mOrderArriveTime;
	private TextView mOrderActualTime;
	private TextView mOrderTime;
	private TextView mOrderTel;
	private TextView mOrderPayState;
	private TextView mOrderPayType;
	private TextView mOrderStatu;
	private TextView mOrderMealNum;
	private TextView mOrderMealFee;
	private TextView mOrderDiscount;
	private TextView mSubtract;
	private TextView mSymbolMoney;
	private TextView mPreferText;
	private TextView mPreferIconTV;
	private TextView mPreferWayTV;
	private LinearLayout mPreferWayLL;
	private TextView mOrderPackageFee;
	private TextView mOrderDeliverFee;
	private TextView mOrderTotal;
	private TextView mOrderRemark;
	private TextView mInvoice;
	private LinearLayout mPlatformContainer;
	private TextView mPlatformName; // 不显示平台图片时显示的平台名称
	private ImageView mPlatformURL;// 平台图片
	private TextView mPlatformSource;
	private LinearLayout mOperationLayout;
	private Button mAccept;
	private Button mRefuse;
	private OrderInfoPopupWindow reasonWindow;
	private ScrollView mScrollView;
	private LinearLayout mPayType;
	private LinearLayout mLlFailReason;// 拒绝原因所在layout
	private TextView mTvFailReason;// 显示拒绝原因的textview
	private NestedListView mLvCoupon;//优惠券

	private View mEdaisongContainerLl; // e代送开关布局
	private LinearLayout mEdaisongClickBtn;// e代送开关按钮
	private ImageView mEdaisongCheckBoxIv;
	private TextView mEdaisongCheckBoxTv;
	private boolean mIsEdaisongSelected = false;
	
	private View mEdaisongStatusContainerLl; // e代送信息状态布局
	private TextView mEdaisongStatusTv;
	
	private HashMap<String, String> params = new HashMap<String, String>();
	private TakeoutOrder order = new TakeoutOrder();
	private EdsDeliverOrder edsOrder = new EdsDeliverOrder();
	private UpdateTakeoutProtocol mProtocol;

	private View contentView;
	private boolean needChangeList = false;
	private boolean mIsRefusePrint;

	private Date arriveTime = new Date();
	private String orderNo;
	private int mCurrentStatus;

	int stateType = 0;

	int initStateType = 0;
	int operationType;
	
	@Override
	public View createContentView() {
		contentView = inflate(R.layout.activity_order_takeout_detail);
		mOrderNo = ((TextView) contentView.findViewById(R.id.order_no));
		mCuisineList = ((NestedListView) contentView.findViewById(R.id.cuisine_list));
		mOrderPerson = ((TextView) contentView.findViewById(R.id.order_person));
		mOrderAddress = ((TextView) contentView.findViewById(R.id.order_address));
		mOrderArriveTime = ((TextView) contentView
				.findViewById(R.id.order_arrive_time));
		mOrderActualTime = ((TextView) contentView
				.findViewById(R.id.order_actual_arrive_time));
		mOrderTime = ((TextView) contentView.findViewById(R.id.order_time));
		mOrderTel = ((TextView) contentView.findViewById(R.id.order_tel));
		mOrderPayState = ((TextView) contentView
				.findViewById(R.id.order_pay_state));
		mOrderPayType = ((TextView) contentView
				.findViewById(R.id.order_pay_type));
		mPayType = (LinearLayout) contentView
				.findViewById(R.id.payment_way_layout);
		mInvoice = ((TextView) contentView.findViewById(R.id.invoice));
		mPlatformContainer = ((LinearLayout) contentView
				.findViewById(R.id.ll_platform_container));
		mPlatformName = ((TextView) contentView
				.findViewById(R.id.tv_platform_name));
		mPlatformURL = ((ImageView) contentView
				.findViewById(R.id.iv_platform_url));
		mPlatformSource = ((TextView) contentView
				.findViewById(R.id.tv_platform_source));
		mOrderStatu = ((TextView) contentView.findViewById(R.id.order_status));
		mOrderMealNum = ((TextView) contentView.findViewById(R.id.dishs_num));
		mOrderMealFee = ((TextView) contentView
				.findViewById(R.id.order_meal_fee));
		mOrderDiscount = ((TextView) contentView
				.findViewById(R.id.order_discount));
		mSubtract = (TextView)contentView.findViewById(R.id.tv_subtract);
		mSymbolMoney = (TextView)contentView.findViewById(R.id.tv_prefer_money_symbol);
		mPreferText = (TextView)contentView.findViewById(R.id.tv_prefer_text);
		mOrderPackageFee = ((TextView) contentView
				.findViewById(R.id.order_package_fee));
		mOrderDeliverFee = ((TextView) contentView
				.findViewById(R.id.order_deliver_fee));
		mOrderTotal = ((TextView) contentView.findViewById(R.id.order_total));
		mOrderRemark = ((TextView) contentView.findViewById(R.id.order_remark));
		mOperationLayout = ((LinearLayout) contentView
				.findViewById(R.id.operate_layout));
		mAccept = ((Button) contentView.findViewById(R.id.operation_accept));
		mRefuse = ((Button) contentView.findViewById(R.id.operation_refuse));
		mScrollView = ((ScrollView) contentView
				.findViewById(R.id.sv_takeout_content)); // 整个scrollView
		mPreferWayLL = (LinearLayout)contentView.findViewById(R.id.ll_prefer_way);
		mPreferIconTV = (TextView)contentView.findViewById(R.id.tv_prefer_icon);
		mPreferWayTV = (TextView)contentView.findViewById(R.id.tv_prefer_way);
		mLlFailReason = (LinearLayout) contentView
				.findViewById(R.id.ll_fail_reason);
		mTvFailReason = (TextView) contentView
				.findViewById(R.id.tv_fail_reason);
		mLvCoupon = (NestedListView) contentView.findViewById(R.id.lv_takeout_coupon);
		
		initEdaisongView();
		
		mAccept.setOnClickListener(this);
		mRefuse.setOnClickListener(this);
		mOrderTel.setOnClickListener(this);
		mEdaisongClickBtn.setOnClickListener(this);
		mEdaisongStatusContainerLl.setOnClickListener(this);
		return contentView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultTitleBarTitle(R.string.takeout_order_detail);
		setDefaultTitlebarRightStyle(R.drawable.btn_print, 0);

		orderNo = getIntent().getStringExtra(ORDER_NO);
		// On the first visit the guide cover is shown and loading waits until its button is
		// pressed; on later visits data loads at once.
		if (mDataPref.getIsFirstTakeoutDetail()) {
			mDataPref.setIsFirstTakeoutDetail(false);
			showCover(R.drawable.takeout_detail_guide,
					R.dimen.guide_takeout_detail_marginTop);
		} else {
			initData();
		}
		
		ETSGeTuiReceiver.registerEdsStatusObserver(this);
	}

	@Override
	protected void onDefaultTitleBarRightClick(View v) {	
		//首先，判断是否设置过蓝牙打印或者已经链接过打印机
		if(!mDataPref.getIsWeipos() && !mDataPref.getBluetoothPrint() && !mDataPref.getWifiPrint()){
			Tools.setPrintDialog(this);
		}else{
			pressedPrint();
		}
	}
	
	/**
	 * Both e代送 layouts start hidden; refreshUI decides their visibility once the order has loaded.
	 */
	private void initEdaisongView() {
		mEdaisongContainerLl = contentView
				.findViewById(R.id.view_join_edaisong_container);
		mEdaisongClickBtn = (LinearLayout) contentView
				.findViewById(R.id.view_edaisong_join_btn);
		mEdaisongCheckBoxIv = (ImageView) contentView
				.findViewById(R.id.view_edaisong_select_cb);
		mEdaisongCheckBoxTv = (TextView) contentView
				.findViewById(R.id.view_edaisong_select_tv);
		mEdaisongContainerLl.setVisibility(View.GONE);

		mEdaisongStatusContainerLl = contentView
				.findViewById(R.id.view_join_edaisong_status_bar);
		mEdaisongStatusTv = (TextView) contentView.findViewById(R.id.view_edaisong_status_tv);
		mEdaisongStatusContainerLl.setVisibility(View.GONE);
	}
	
	private void initData() {
		showProgressDialog(R.string.loading);
		requestTakeoutDetailInfo(orderNo);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The order number goes into the shared params field. The response fills the same order object
	 * that refreshUI later reads.
	 */
	private void requestTakeoutDetailInfo(String orderNo) {
		RequestTakeoutDetailProtocol protocol = new RequestTakeoutDetailProtocol(
				this, getDefaultHandler());

		params.put(ORDER_NO, orderNo);
		protocol.setInput(params);
		protocol.setOutput(order);
		protocol.request();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Both observers are removed here, including the new-order observer that is registered
		// only for pending orders.
		ETSGeTuiReceiver.unregisterNewTakeoutOrderObserver(this);
		ETSGeTuiReceiver.unregisterEdsStatusObserver(this);
	}


	private void showCover(int imgId, int marginTopId) {
		View cover = inflate(R.layout.inside_guide);
		getResources();

		ImageView guideImage = (ImageView) cover
				.findViewById(R.id.iv_inside_guide);
		guideImage.setImageResource(imgId);
		// Returning true consumes every touch, so nothing under the guide image can be tapped
		// while the cover is shown.
		guideImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		Button btnKnow = (Button) cover.findViewById(R.id.btn_inside_guide);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		params.topMargin = getDimensionPixel(marginTopId);
		btnKnow.setLayoutParams(params);
		btnKnow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideCover();
				initData();
			}
		});

		super.showCover(cover);
	}

	@Override
	public void hideCover() {
		super.hideCover();
	}

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		case 8198:
			dismissProgressDialog();
			// The new-order observer is registered only when the loaded order is still pending,
			// which is the only state onIncomeNewTakeoutOrder reacts to.
			if (order.getOrderStatuCode() == 1) {
				ETSGeTuiReceiver.registerNewTakeoutOrderObserver(this);
			}
			refreshUI(order);
			break;
		case RequestEdsDetailProtocol.REQUEST_EDS_DETAIL_FAILED:
		case RequestEdsDetailProtocol.REQUEST_EDS_DETAIL_ERROR:
			dismissProgressDialog();
			break;
		case 4099:
		case 8199:
			dismissProgressDialog();
			showCenterToast(getString(R.string.requestneworder_faild),
					Toast.LENGTH_LONG);
			break;
		case 4102:
			dismissProgressDialog();
			needChangeList = true;

			// The dispatch tip replaces the success toast only for a non-pickup order accepted
			// with e代送 selected; a refusal always takes the toast path.
			if (!"客户自取".equals(order.address) && mIsEdaisongSelected && !mIsRefusePrint) {
				DialogUtil.showTipContentDialog(this,
						getString(R.string.edaisong_dialog_dispatch_tip),
						"确定", new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int i) {
								backToPreviousPage();
							}
						});
			} else {
				showCenterToast(getString(R.string.update_order_state_success),
						Toast.LENGTH_LONG);
				backToPreviousPage();
			}
			
			// The TzxUtil order fetch runs after the update only when the order is now in status
			// 2.
			if (order.getOrderStatuCode() == 2) {
				if (mDataPref.hasTianZx()) {
					TzxUtil.getInstance(this).getOrderInfo(order.getOrderNo(),
							1);
				}
			}
			break;
		case 4392:
			dismissProgressDialog();
			// With a server message the order is reloaded to show its current state; without one
			// only a generic failure toast is shown.
			String faildMsg = (String) msg.obj;
			if (faildMsg != null) {
				showCenterToast(faildMsg, Toast.LENGTH_LONG);
				initData();
			} else {
				showCenterToast(getString(R.string.update_order_state_fail),
						Toast.LENGTH_LONG);
			}
			break;
		// 查询e代送详细信息成功
		case RequestEdsDetailProtocol.REQUEST_EDS_DETAIL_SUCCESS:
			dismissProgressDialog();
			edsOrder = (EdsDeliverOrder) msg.obj;
			refreshEdsStatus();
			break;

		case SubmitOrderToEdsProtocol.SUBMIT_ORDER_TO_EDS_SUCCESS:
			dismissProgressDialog();
			DialogUtil.showTipContentDialog(this,
					getString(R.string.edaisong_dialog_dispatch_tip),
					"确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int pos) {
							initData();
						}
					});
			break;
		case SubmitOrderToEdsProtocol.SUBMIT_ORDER_TO_EDS_FAILD:
			dismissProgressDialog();
			// Same rule as the update failure above: reload only when the server sent a message.
			String msgStr = (String) msg.obj;
			if (msgStr != null) {
				showCenterToast(msgStr, Toast.LENGTH_LONG);
				initData();
			} else {
				showCenterToast(
						getString(R.string.edaisong_call_diliveryman_fail), Toast.LENGTH_LONG);
			}
			break;
		case UpdateOrderStatuProtocol.SUBMIT_ORDER_TO_DIALOG_FAILD:
			dismissProgressDialog();
			String msgRepeatDialogTv = (String) msg.obj;
			if (msgRepeatDialogTv != null) {
				DialogUtil.showTipContentDialog(this, msgRepeatDialogTv,
						"确定", null);
			}
			// The reload happens even when no message came back; the dialog is shown only when
			// there is one.
			initData();
			break;
		case 12345:
			dismissProgressDialog();
			List<ReasonBean> reasonList = (List<ReasonBean>) msg.obj;
			// The popup gets the refuse button's current label along with the reason list.
			reasonWindow = new OrderInfoPopupWindow(this, reasonList,
					1, mRefuse.getText().toString());
			reasonWindow.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case 12346:
			dismissProgressDialog();
			showCenterToast(getString(R.string.errorMsg), Toast.LENGTH_SHORT);
		default:
			break;
		}
	}

	/**
	 * 回到之前的列表页面
	 */
	private void backToPreviousPage() {
		// 订单已不是待处理状态时，清除新订单提醒
		if (order.getOrderStatuCode() != 1 && TortavanApplication.newTakeoutOrders.contains(order
				.getOrderNo())) {
			TortavanApplication.newTakeoutOrders.remove(order.getOrderNo());
			if (TortavanApplication.newTakeoutOrders.size() == 0) {
				PushPayloadManager.reset(this, 1);
			}

			// Status 6 is the failure state, so the TzxUtil order status is updated only for
			// refused orders.
			if (order.getOrderStatuCode() == 6 && mDataPref.hasTianZx()) {
				TzxUtil.getInstance(this).updateOrderStatus(order.getOrderNo());
			}
		}
		
		// stateType still holds the value from the last refreshUI, because the update branch of
		// onHandleMessage does not call it, so auto-print fires only when the order was pending
		// before this update and the update was not a refusal.
		if (stateType == 1 && mDataPref.getPrintTakeoutAuto() && !mIsRefusePrint) {
			printTakeoutInfo();
		}

		onBackClick();
	}

	@SuppressLint("DefaultLocale")
	private void refreshUI(TakeoutOrder order) {
		mOrderNo.setText(order.getOrderNo());
		int padding = getResources().getDimensionPixelSize(
				R.dimen.detail_flag_tv_paddingHor);

		// The e代送 switch is offered only for pending orders. Its initial state comes from the
		// saved switch preference, and only when the shop has e代送 open.
		if (order.getOrderStatuCode() == 1) {
			if (mDataPref.isOpenEDaiSong()) {
				mIsEdaisongSelected = mDataPref.getEDaiSongSwitchStatus();
			} else {
				mIsEdaisongSelected = false;
			}
			mEdaisongContainerLl.setVisibility(View.VISIBLE);
			setEdsSwitchSelectStatus();
		} else {
			mEdaisongContainerLl.setVisibility(View.GONE);
			mIsEdaisongSelected = false;
		}
		
		// 订单状态为“已接单”、“配送中”、“已完成”时，显示“e代送”状态信息。
		if (order.getOrderStatuCode() == 2 || order.getOrderStatuCode() == 4
				|| order.getOrderStatuCode() == 7
				|| order.getOrderStatuCode() == 8 || order.getOrderStatuCode() == 9 ||order.getOrderStatuCode() == 5) {
			
			if(mDataPref.isOpenEDaiSong()) {
				mEdaisongStatusContainerLl.setVisibility(View.VISIBLE);
			}else {
				mEdaisongStatusContainerLl.setVisibility(View.GONE);
			}
			
			// Without a delivery task, a completed order hides the bar, and the other accepted
			// states offer a call for a delivery person. Delivery status -2 or 3 offers a new call
			// instead of showing the status message.
			if (!order.isEdsReceived()) {
				if (order.getOrderStatuCode() == 5) { // 已完成显示成功的判断需要注意一下
					mEdaisongStatusContainerLl.setVisibility(View.GONE);
				} else {
					mEdaisongStatusContainerLl.setBackgroundResource(R.drawable.edaisong_status_bar_normal_bg);
					mEdaisongStatusTv.setText("呼叫配送员");
				}
			} else {
				if (order.getEdsOrderStatusCode() == -2 || order.getEdsOrderStatusCode() == 3) {
					mEdaisongStatusContainerLl.setBackgroundResource(R.drawable.edaisong_status_bar_normal_bg);
					mEdaisongStatusTv.setText("重新呼叫配送员");
				} else {
					mEdaisongStatusContainerLl.setBackgroundResource(R.drawable.edaisong_selected_bg);
					mEdaisongStatusTv.setText(order.getEdsOrderStatusMsg());
				}
			}
		} else {
			mEdaisongStatusContainerLl.setVisibility(View.GONE);
		}

		// 状态展示
		if (order.getOrderStatuCode() == 1) {
			stateType = 1;
			// initStateType is only ever set to 1 and never cleared, so it records that the order
			// was pending when it was first loaded; onBackClick hands it back to the list screen.
			initStateType = 1;
			mOrderStatu.setText(getString(R.string.order_pending));
			mOrderStatu.setBackgroundResource(R.drawable.image_red_flag_normal);
			mOrderStatu.setPadding(px2dip(padding), 0, px2dip(padding), 0);
			mOperationLayout.setVisibility(View.VISIBLE);
			mRefuse.setText(getString(R.string.refuse));
			mAccept.setText(getString(R.string.accept));
			mLlFailReason.setBackgroundColor(getResColor(R.color.transparent));
			mTvFailReason.setVisibility(View.GONE);
		} else if (order.getOrderStatuCode() == 2
				|| order.getOrderStatuCode() == 4
				|| order.getOrderStatuCode() == 7
				|| order.getOrderStatuCode() == 8
				|| order.getOrderStatuCode() == 9) {
			// 2、4、7、8、9均按已接单显示
			stateType = 2;
			mOrderStatu.setText(getString(R.string.order_accepted_status));
			mOrderStatu.setBackgroundResource(R.drawable.image_green_flag_normal);
			mOrderStatu.setPadding(px2dip(padding), 0, px2dip(padding), 0);
			mOperationLayout.setVisibility(View.VISIBLE);
			mRefuse.setText(getString(R.string.cancel));
			mAccept.setText(getString(R.string.complete));
			mLlFailReason.setBackgroundColor(getResColor(R.color.transparent));
			mTvFailReason.setVisibility(View.GONE);
		} else if (order.getOrderStatuCode() == 3 ||order.getOrderStatuCode() == 6 ) {
			// 3、6按失败显示，并显示原因
			stateType = 4;
			mOrderStatu.setText(getString(R.string.order_fail_status));
			mOrderStatu.setBackgroundResource(R.drawable.image_red_flag_normal);
			mOrderStatu.setPadding(px2dip(padding), 0, px2dip(padding), 0);
			mOperationLayout.setVisibility(View.GONE);
			mLlFailReason.setBackgroundColor(getResColor(R.color.item_tint_pink));
			mTvFailReason.setVisibility(View.VISIBLE);
			mTvFailReason.setText(order.getOrderStatu()); //拒绝原因
		} else if (order.getOrderStatuCode() == 5) {
			stateType = 3;
			mOrderStatu.setText(getString(R.string.order_success_status));
			mOrderStatu.setBackgroundResource(R.drawable.image_yellow_flag_normal);
			mOrderStatu.setPadding(px2dip(padding), 0, px2dip(padding), 0);
			mOperationLayout.setVisibility(View.GONE);
			mLlFailReason.setBackgroundColor(getResColor(R.color.transparent));
			mTvFailReason.setVisibility(View.GONE);
		}

		mOrderPerson.setText(new StringBuilder().append(order.getRecipient())
				.append(
						order.getSex() == 0 ? getString(R.string.gentleman)
								: getString(R.string.lady)).toString());

		mOrderArriveTime.setText(StringUtils.getDaysBetweenTime(this,
				order.getArriveTime(), true));

		// 实际送达时间
		if (order.getActualTime() == null || "".equals(order.getActualTime())) {
			mOrderActualTime.setVisibility(View.GONE);
		} else {
			mOrderActualTime.setText(getString(R.string.real_send,
					StringUtils.formatData(order.getActualTime())));
		}

		mOrderAddress.setText(order.address);

		// “客户自取”时e代送布局不显示
		if ("客户自取".equals(order.address)) {
			mEdaisongStatusContainerLl.setVisibility(View.GONE);
			mEdaisongContainerLl.setVisibility(View.GONE);
		}

		String orderTime = order.getOrderTime();
		if (!TextUtils.isEmpty(orderTime)) {
			mOrderTime.setText(StringUtils.formatData(order.getOrderTime()));
		}

		// A null phone disables the call action, so callPhone is never reached with an empty
		// number from this order.
		if (order.getPhone() == null) {
			mOrderTel.setEnabled(false);
		} else {
			mOrderTel.setText(order.phone);
		}

		String payType = order.getPayType();

		// 有支付方式时显示支付信息
		if (null != payType) {
			// 检查支付方式类型
			if ("".equals(payType) || ("null".equals(payType.toLowerCase().trim()))) {
				mOrderPayType.setText(getString(R.string.none));
			} else {
				mOrderPayType.setText(payType);
			}

			if (order.isPaid()) {
				String hasPaid = getString(R.string.has_paid);
				mOrderPayState.setText(getString(R.string.order_pay_status,
						hasPaid));
			} else {
				String notPaid = getString(R.string.not_paid);
				mOrderPayState.setText(getString(R.string.order_pay_status,
						notPaid));
			}
		} else {
			mPayType.setVisibility(View.GONE);
		}

		setInvoiceTitle(order);

		// 平台来源的布局设置
		String platformSource = order.getPlatformName();
		// Blank or "null" platform names are skipped, leaving the layout's default text.
		if (platformSource != null && !"".equals(platformSource.trim())
				&& !"null".equals(platformSource.toLowerCase().trim())) {
			mPlatformSource.setText(platformSource.trim());

		}
		String platformURL = order.getPlatformURL(); // 平台图片
		if (platformURL != null && !"".equals(platformURL.trim())
				&& !"null".equals(platformURL.toLowerCase().trim())) {
			// Volley decodes the image within 300 by 300 pixels. If the response is null or the
			// load fails, the platform name is shown as text instead.
			ImageRequest imageRequest = new ImageRequest(platformURL,
					new Response.Listener<Bitmap>() {
						@Override
						public void onResponse(Bitmap response) {
							if (response != null) {
								// The bitmap is scaled before the source is recycled, because a
								// recycled bitmap can no longer be read.
								Bitmap scaleBitmap = ImageTools
										.scalePlatformBitmap(response, 40.0f);
								if (!response.isRecycled()) {
									response.recycle();
									System.gc();
								}
								mPlatformURL.setVisibility(View.VISIBLE);
								mPlatformName.setVisibility(View.GONE);
								mPlatformURL.setImageBitmap(scaleBitmap);
							} else { // 此处应该走图片不存在的逻辑
								setPlatformName(order);
							}

						}
					}, 300, 300, Bitmap.Config.ARGB_8888,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// 图片加载失败时改为显示平台名称
							setPlatformName(order);
						}
					});
			imageRequest.shouldCache();
			TortavanApplication.getInstance().getRequestQueue()
					.add(imageRequest);
		} else {
			setPlatformName(order);
		}

		// 如果没备注
		if (null == order.getRemark() || "".equals(order.getRemark())) {
			mOrderRemark.setVisibility(View.GONE);

		} else {
			mOrderRemark.setText(getString(R.string.detail_remark,
					order.getRemark()));
		}
		
		String discountWay = order.getDiscountWay();
		String reduceWay = order.getReduceWay();
		if(!TextUtils.isEmpty(discountWay)) {
			mPreferWayTV.setText(discountWay);
			mPreferIconTV.setText(getString(R.string.discount_single));
			mPreferWayLL.setVisibility(View.VISIBLE);
		}else if(!TextUtils.isEmpty(reduceWay)){
			mPreferWayTV.setText(reduceWay);
			mPreferIconTV.setText(getString(R.string.reduce_single));
			mPreferWayLL.setVisibility(View.VISIBLE);
		}else {
			mPreferWayLL.setVisibility(View.GONE);
		}

		mOrderMealFee.setText(Tools.formatPrice(order.getMealFee()));
		
		// A zero discount is shown in gray and a non-zero one in the highlight color.
		if(order.getCoupon() == 0) { //优惠
			mSubtract.setTextColor(getResources().getColorStateList(R.color.text_color_gray_9));
			mOrderDiscount.setTextColor(getResources().getColorStateList(R.color.text_color_gray_9));
			mPreferText.setTextColor(getResources().getColorStateList(R.color.text_color_gray_9));
			mSymbolMoney.setTextColor(getResources().getColorStateList(R.color.text_color_gray_9));
		} else {
			mSubtract.setTextColor(getResources().getColorStateList(R.color.yellow_order_no));
			mOrderDiscount.setTextColor(getResources().getColorStateList(R.color.yellow_order_no));
			mPreferText.setTextColor(getResources().getColorStateList(R.color.yellow_order_no));
			mSymbolMoney.setTextColor(getResources().getColorStateList(R.color.yellow_order_no));
		}
		mOrderDiscount.setText(Tools.formatPrice(order.getCoupon()));
		mOrderPackageFee.setText(Tools.formatPrice(order.getPackageFee()));
		mOrderDeliverFee.setText(Tools.formatPrice(order.getDeliverCharge()));

		List<Cuisine> cuisineList = order.getCuisineList();
		if (cuisineList != null) {
			// Counts dish quantities, not lines. For example, lines of 2 and 3 give 5. The total
			// and the dish list are set only when the list is non-null.
			int num = 0;
			for (Cuisine cui : cuisineList) {
				num += cui.getNum();
			}
			mOrderMealNum.setText(getString(R.string.dish_num,
					String.valueOf(num)));

			String price = Tools.formatPrice(order.getCustomerTotal());

			mOrderTotal.setText(price);

			TakeoutCuisineAdapter cuisineAdapter = new TakeoutCuisineAdapter(
					OrderTakeoutDetailActivity.this, cuisineList);
			mCuisineList.setAdapter(cuisineAdapter);
		}
		
		List<CRMCoupon> mCouponList = order.getCoupon_list(); //显示优惠券
		// The coupon section is made visible only when there is at least one coupon.
		if(mCouponList != null && mCouponList.size() > 0) {
			((ViewGroup)mLvCoupon.getParent()).setVisibility(View.VISIBLE);
			mLvCoupon.setAdapter(new TakeoutCouponAdapter(OrderTakeoutDetailActivity.this, mCouponList)); 
		}
	}
	
	private void refreshEdsStatus() {
		if (edsOrder != null) {
			if (edsOrder.getDeliverStatus() == -2 || edsOrder.getDeliverStatus() == 3) {
				mEdaisongStatusContainerLl
						.setBackgroundResource(R.drawable.edaisong_status_bar_normal_bg);
				mEdaisongStatusTv.setText("重新呼叫配送员");
			} else {
				mEdaisongStatusContainerLl
						.setBackgroundResource(R.drawable.edaisong_selected_bg);
				mEdaisongStatusTv.setText(edsOrder.getDeliverStatusMsg());
			}

			// The new delivery status is copied back into order because the accept and refuse
			// guards and the status bar click all read it from order, not from edsOrder.
			order.setEdsOrderStatusCode(edsOrder.getDeliverStatus());
			order.setEdsOrderStatusMsg(edsOrder.getDeliverStatusMsg());
		}
	}

	private void setPlatformName(TakeoutOrder order) {
		mPlatformURL.setVisibility(View.GONE);
		mPlatformName.setVisibility(View.VISIBLE); // 支付平台名称
		String platformName = order.getPlatformSource();
		mPlatformName.setText(platformName);

		// 名称与来源都是文字时，按文字宽度比例分配布局权重
		TextPaint textPaint = new TextPaint();
		int nameLength = Tools.calcBounds(
				mPlatformName.getText().toString().trim(), textPaint).right;
		int sourceLength = Tools.calcBounds(mPlatformSource.getText()
				.toString().trim(), textPaint).right;

		// Only the ratio of the two weights matters. For example, widths of 30 and 70 give weights
		// 0.03 and 0.07, a 30:70 split. Widths come from a default TextPaint, not from the views'
		// own text size.
		float nameWeight = nameLength * 0.1f / (nameLength + sourceLength);
		float sourceWeight = sourceLength * 0.1f / (nameLength + sourceLength);
		LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams) mPlatformName
				.getLayoutParams();
		nameParams.weight = nameWeight;
		mPlatformName.setLayoutParams(nameParams);

		LinearLayout.LayoutParams sourceParams = (LinearLayout.LayoutParams) mPlatformSource
				.getLayoutParams();
		sourceParams.weight = sourceWeight;
		mPlatformSource.setLayoutParams(sourceParams);
	}

	private void setInvoiceTitle(TakeoutOrder order) {
		// Null, empty, "null" or the localized "none" all show the no-invoice text.
		if (order.getInvoice() == null || order.getInvoice().equals("")
				|| order.getInvoice().equals("null")
				|| order.getInvoice().equals(getString(R.string.none))) {
			mInvoice.setText(getString(
					R.string.order_invoice_name,
					getString(R.string.order_no_invoice)));
		} else {
			mInvoice.setText(getString(R.string.order_invoice_name,
					order.getInvoice()));
		}
	}
	/**
	 * e代送按钮状态栏显示：已选择/未选择
	 */
	private void setEdsSwitchSelectStatus() {
		if (mIsEdaisongSelected) {
			mEdaisongCheckBoxIv.setImageResource(R.drawable.ic_edaisong_sel);
			mEdaisongClickBtn
					.setBackgroundResource(R.drawable.edaisong_selected_bg);
			mEdaisongCheckBoxTv.setTextColor(getResources().getColor(
					R.color.orders_takeout_price_text_color));
		} else {
			mEdaisongClickBtn
					.setBackgroundResource(R.drawable.orders_takeout_dish_input_bg);
			mEdaisongCheckBoxIv.setImageResource(R.drawable.ic_edaisong_nor);
			mEdaisongCheckBoxTv
					.setTextColor(getResources()
							.getColor(
									R.color.orders_takeout_confirm_price_label_text_color));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_tel:
			callPhone();
			break;
		case R.id.operation_accept:
			// This guard applies only when the accept button reads "complete", the order is not
			// self-pickup and a delivery task exists; delivery status -1, 0 or 2 stops completion
			// with a dialog. Any other status falls through to pressedAccept.
			if (!"客户自取".equals(order.address) && order.isEdsReceived() && getString(R.string.complete).equals(mAccept.getText().toString())) {
				if(order.getEdsOrderStatusCode() == -1){
					DialogUtil.showTipContentDialog(this,
							"配送任务受理中，请等待。", "知道了", null);
					break;
				}else if (order.getEdsOrderStatusCode() == 0) {
					DialogUtil.showTipContentDialog(this,
							"物流待接单，请取消配送任务或等待抢单。", "知道了", null);
					break;
				} else if (order.getEdsOrderStatusCode() == 2) {
					DialogUtil.showTipContentDialog(this,
							"物流已接单，请等待。", "知道了", null);
					break;
				}
			}
			// Cleared here so a refusal started earlier and then abandoned does not suppress
			// printing or the dispatch tip after accepting.
			mIsRefusePrint = false;
			pressedAccept();
			break;
		case R.id.operation_refuse:
			// Unlike the accept guard, this one also requires e代送 to be open for the shop;
			// otherwise cancellation goes straight to the reason query.
			if (!"客户自取".equals(order.address) && order.isEdsReceived() && getString(R.string.cancel).equals(mRefuse.getText().toString()) && mDataPref.isOpenEDaiSong()) {
				if(order.getEdsOrderStatusCode() == -1){
					DialogUtil.showTipContentDialog(this,
							"配送任务受理中，请等待。", "知道了", null);
					break;
				}else if (order.getEdsOrderStatusCode() == 0) {
					DialogUtil.showTipContentDialog(this,
							"物流待接单，请取消配送任务或等待抢单。", "知道了", null);
					break;
				} else if (order.getEdsOrderStatusCode() == 2) {
					DialogUtil.showTipContentDialog(this,
							"物流已接单，请等待。", "知道了", null);
					break;
				}
			}
				
			
			// Marks the flow as a refusal so backToPreviousPage skips auto-print and the update
			// branch skips the dispatch tip.
			mIsRefusePrint = true;
			showProgressDialog(R.string.loading);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put(SUPPLIER_ID, String.valueOf(order.getSupplierId()));
			QueryTakeoutFailReasonProtocol reasonProtocol = new QueryTakeoutFailReasonProtocol(
					this, getDefaultHandler());
			reasonProtocol.setInput(params);
			reasonProtocol.request();

			break;
		case R.id.view_join_edaisong_status_bar:
			// 获取订单状态
			if (order != null) {
				// 处于已经呼叫e代送状态
				if (order.isEdsReceived()) {
					
					// Status -1 only refreshes the delivery detail, -2 submits a new delivery
					// task, and every other status opens the detail screen, whose RESULT_OK
					// triggers a reload in onActivityResult.
					if(order.getEdsOrderStatusCode() == -1){
						requestEDaiSongDetailInfo(order.getOrderNo());
						showCenterToast("配送任务受理中，请等待", Toast.LENGTH_SHORT);
					}else if (order.getEdsOrderStatusCode() == -2) {
						submitOrderToEds();
					} else {
						Intent intent = new Intent(OrderTakeoutDetailActivity.this,
								EDaiSongDetailActivity.class);
						intent.putExtra("order_number", order.getOrderNo());
						startActivityForResult(intent,
								REQUEST_EDAISONG_DETAIL_CODE);
					}
				} else {
					submitOrderToEds();
				}
			}
			break;
		case R.id.view_edaisong_join_btn:
			boolean isEdaisong = mDataPref.isOpenEDaiSong();
			// Without e代送 opened for the shop, the switch never toggles; the user is offered the
			// business settings screen instead.
			if (isEdaisong) { // 已经开通e代送服务
				mIsEdaisongSelected = !mIsEdaisongSelected;
				setEdsSwitchSelectStatus();
			} else {
				// 没有开通e代送服务
				showUndredgeEdaisongDialog();
			}
			break;
		}
	}
	
	private void pressedPrint() {
		EtaokeDialog.Builder builder = new EtaokeDialog.Builder(this);
		builder.setTitleVisible(false);
		builder.setTextContent(getString(R.string.dlg_print_msg));
		builder.setPositiveButtonText(R.string.ok);
		builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				printTakeoutInfo();
			}
		});
		builder.setNegativeButtonText(R.string.cancel);
		builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}
	
	/**
	 * Printing runs off the UI thread and reports back through the default handler.
	 */
	private void printTakeoutInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(mDataPref.getIsWeipos()){
					PrinterManager.getInstance(OrderTakeoutDetailActivity.this).printTakeoutInfoWeipos(getDefaultHandler(), order);
				}else{
					PrinterManager.getInstance(OrderTakeoutDetailActivity.this).printTakeoutInfo(getDefaultHandler(), order);
				}
				
			}
		}).start();
	}

	@Override
	public void onBackPressed() {
		onBackClick();
	}

	@Override
	protected void onDefaultTitlebarLeftClick(View v) {
		onBackClick();
	}

	private void onBackClick() {
		// The order number and initial state are returned only after a successful status update;
		// otherwise the caller gets a bare RESULT_OK.
		if (needChangeList) {
			Intent data = new Intent();
			data.putExtra(ORDER_NO, order.getOrderNo());
			data.putExtra(STATE_TYPE, initStateType);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_OK);
		}
		finish();
	}

	private void callPhone() {
		EtaokeDialog.Builder builder = new EtaokeDialog.Builder(this);
		builder.setTitleVisible(false);
		builder.setTextContent(R.string.dlg_msg_call_phone);
		builder.setPositiveButtonText(R.string.ok);
		builder.setNegativeButtonText(R.string.cancel);

		builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The number is read back from the view rather than from order. ACTION_CALL places
				// the call directly and needs the CALL_PHONE permission; a device without a SIM
				// card gets a toast instead.
				String phoneNum = mOrderTel.getText().toString();
				if (phoneNum != null && !"".equals(phoneNum.trim())) {
					if (!Tools.readSIMCard(OrderTakeoutDetailActivity.this)) {
						showCenterToast("未插入SIM卡", Toast.LENGTH_SHORT);
					} else {
						Intent intent = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + phoneNum));
						startActivity(intent);
					}
				}
			}
		});
		builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

	private void showUndredgeEdaisongDialog() {
		DialogUtil.showUndredgeEdaisongDialog(this,
				getString(R.string.edaisong_dialog_tip),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								OrderTakeoutDetailActivity.this,
								BusinessManagerActivity.class);
						startActivity(intent);
					}
				});
	}

	/**
	 * 拒绝订单
	 * 
	 * @param reason
	 *            拒绝原因
	 */
	public void pressedRefuse(String reason, String afterStatus) {
		// Only the empty string is rejected here; a null reason goes on to the request.
		if ("".equals(reason)) {
			showCenterToast(R.string.toast_no_reason, Toast.LENGTH_SHORT);
			return;
		}

		showProgressDialog(R.string.loading);
		params = new HashMap<String, String>();
		params.put(SUPPLIER_ID, String.valueOf(order.getSupplierId()));
		params.put(ORDER_NO, order.getOrderNo());
		if (getString(R.string.refuse).equals(afterStatus)) {
			params.put(STATE_TYPE, "6");
		} else {
			params.put(STATE_TYPE, "6");
		}
		// The status the order had when this screen last loaded is sent alongside the target
		// state.
		params.put("current_state_type", new StringBuilder().append(
				order.getOrderStatuCode()).toString());
		params.put("note", reason);

		mProtocol = new UpdateTakeoutProtocol(this, getDefaultHandler());
		mProtocol.setInput(params);
		mProtocol.setOutput(order);
		mProtocol.request();

	}

	/**
	 * The listener is bound to one refusal reason. reasonWindow is only created when the reason
	 * list arrives, so this listener is valid only while that popup exists.
	 */
	public class RefuseReasonListener implements View.OnClickListener {
		String reason;
		String afterStatus;

		public RefuseReasonListener(String reason) {
			this.reason = reason;
		}

		public RefuseReasonListener(String reason, String afterStatus) {
			this.reason = reason;
			this.afterStatus = afterStatus;
		}

		@Override
		public void onClick(View v) {
			reasonWindow.dismiss();
			pressedRefuse(reason, afterStatus);
		}
	}
	
	/**
	 * 请求e代送详情信息
	 */
	private void requestEDaiSongDetailInfo(String orderNo) {
		RequestEdsDetailProtocol protocol = new RequestEdsDetailProtocol(this, getDefaultHandler());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderNo);
		protocol.setInput(params);
		protocol.setOutput(edsOrder);
		protocol.request();
		showProgressDialog(R.string.loading);
	}

	/**
	 * 提交e代送配送任务
	 */
	private void submitOrderToEds() {
		showProgressDialog(R.string.loading);
		
		SubmitOrderToEdsProtocol protocol = new SubmitOrderToEdsProtocol(this,
				getDefaultHandler());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("supplier_id", String.valueOf(order.getSupplierId()));
		params.put("order_number", order.getOrderNo());

		params.put("state_type", "2"); // 2表示“已接单”
		params.put("current_state_type", new StringBuilder().append(order.getOrderStatuCode())
				.toString());

		params.put("need_send_sms", String.valueOf(false));
		params.put("deliver_type", "1"); // 1表示e代送
		protocol.setInput(params);
		protocol.setOutput(order);
		protocol.request();
	}
	
	private void pressedAccept() {
		String tipContent;
		if (order.getOrderStatuCode() == 2) {
			tipContent = getString(R.string.query_order_finished);
		} else {
			tipContent = getString(R.string.dlg_accept_order);
		}
		DialogUtil.showTipContentDialog(this, tipContent,
				getString(R.string.ok), getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						params = new HashMap<String, String>();
						params.put(SUPPLIER_ID,
								String.valueOf(order.getSupplierId()));
						params.put(ORDER_NO, order.getOrderNo());
						// Pending orders move to state 2 and carry a deliver_type; the accepted
						// group moves to 5. Any other status sends no STATE_TYPE, but the
						// operation buttons are only visible for these two groups.
						if (order.getOrderStatuCode() == 1) {
							params.put(STATE_TYPE, "2");
							if (!"客户自取".equals(order.address)) { // 自提的订单不参与e代送配送
								params.put("deliver_type", mIsEdaisongSelected ? "1" : "0");
							} else {
								// Self-pickup always sends deliver_type 0, whatever the switch
								// shows.
								params.put("deliver_type", "0");
							}
						} else if (order.getOrderStatuCode() == 2
								|| order.getOrderStatuCode() == 4
								|| order.getOrderStatuCode() == 7
								|| order.getOrderStatuCode() == 8
								|| order.getOrderStatuCode() == 9) {
							params.put(STATE_TYPE, "5");
						}
						params.put(
								"current_state_type",
								new StringBuilder().append(
										order.getOrderStatuCode()).toString());
						mProtocol = new UpdateTakeoutProtocol(
								OrderTakeoutDetailActivity.this,
								getDefaultHandler());
						mProtocol.setInput(params);
						mProtocol.setOutput(order);
						mProtocol.request();
					}
				});
	}

	public RefuseReasonListener getReasonListener(String reason,
			String afterStatus) {
		return new RefuseReasonListener(reason, afterStatus);
	}

	@Override
	public void onIncomeNewTakeoutOrder() {
		// A reload is done only while this order is still pending and its number is not in the
		// global new-order set.
		if (order.getOrderStatuCode() == 1
				&& !TortavanApplication.newTakeoutOrders
						.contains(getIntent().getStringExtra(ORDER_NO))) {
			initData();
		}
	}

	@Override
	public void onIncomeEDaiSongStatus(String orderNo) {
		// The pushed value only has to contain this screen's order number, so a pushed string that
		// includes several order numbers still triggers a reload here.
		if (orderNo.contains(getIntent().getStringExtra(ORDER_NO))) {
			initData();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (REQUEST_EDAISONG_DETAIL_CODE == requestCode) {
			if (resultCode == RESULT_OK) {
				initData();
			}
		}
		
	}
}
