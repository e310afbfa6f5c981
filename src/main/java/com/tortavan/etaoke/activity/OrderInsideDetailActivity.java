/*
 * Shows one dine-in order and drives its workflow: loading the detail, accepting or refusing it,
 * taking payment, completing it, printing it and calling the customer. Each request and print job
 * is given the default handler, and onHandleMessage turns each result code into a toast, a dialog,
 * a screen change or a follow-up request. The usual loop is request, handler,
 * requestInsideDetailInfo, then refreshUI. The order field is filled in place by the detail
 * request and then read by refreshUI, the button handlers, the printers and onBackClick. The
 * accept button's label is set by refreshUI from the status id and paid flag, and that label
 * decides what a tap on the button does.
 */
package com.tortavan.etaoke.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.pay.ReceiptScanActivity;
import com.tortavan.etaoke.adapter.CuisineAdapter;
import com.tortavan.etaoke.adapter.InsideCouponAdapter;
import com.tortavan.etaoke.app.TortavanApplication;
import com.tortavan.etaoke.manager.PrinterManager;
import com.tortavan.etaoke.manager.PushPayloadManager;
import com.tortavan.etaoke.model.Cuisine;
import com.tortavan.etaoke.model.InsideOrder;
import com.tortavan.etaoke.model.ReceiptOrder;
import com.tortavan.etaoke.model.ReceiptPayInfo;
import com.tortavan.etaoke.net.protocol.CreatePayForDineProtocol;
import com.tortavan.etaoke.net.protocol.InsideReceiptWayProtocol;
import com.tortavan.etaoke.net.protocol.RequestInsideDetailProtocol;
import com.tortavan.etaoke.net.protocol.RequestReceiptDetailProtocol;
import com.tortavan.etaoke.net.protocol.UpdateInsideOrderPaymentStatusProtocol;
import com.tortavan.etaoke.net.protocol.UpdateInsideOrderStatusProtocol;
import com.tortavan.etaoke.service.ETSGeTuiReceiver;
import com.tortavan.etaoke.utils.DialogUtil;
import com.tortavan.etaoke.utils.StringUtils;
import com.tortavan.etaoke.utils.SystemUtils;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.utils.TzxUtil;
import com.tortavan.etaoke.widget.EtaokeDialog;
import com.tortavan.etaoke.widget.InsideQueryDialog;
import com.tortavan.etaoke.widget.NestedListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Desc: 堂食详细订单页面
 */
@SuppressLint("DefaultLocale")
public class OrderInsideDetailActivity extends TitleBarActivity implements ETSGeTuiReceiver.NewTangShiOrderObserver,View.OnClickListener,DialogUtil.OnAlertSelectId {
	public final static String ORDER_NO = "order_number"; // 订单号的key
	public final static String SUPPLIER_ID = "supplier_id";
	/**
	 * Request code for ReceiptScanActivity; onActivityResult reloads the detail only when this
	 * code comes back with RESULT_OK.
	 */
	private static final int REQUEST_RESULT_INSIDE_DETAIL_CODE = 100;
	public final static String STATE_TYPE = "state_type";
	private View contentView; // 页面的根View
	private TextView mOrderNo; // 订单号码
	private NestedListView mCuisineList; // 菜品列表
	private TextView mOrderPerson; // 订餐人
	private View	 mBtnShowContainer;
	private TextView mOrderTime; // 订餐时间
	private TextView mOrderTel; // 电话号码
	private TextView mTableNo;	//桌位
	private TextView tvPlatformName; //订单来源平台名称
	private ImageView ivPlatformURL;	//订单来源平台图标
	private TextView tvPlatformSource;	//订单来源
	private TextView mOrderStatu;	//订单状态
	
	private TextView mOrderMealFee; // 商品总价
	private TextView mOrderTotal; // 实付总价
	private TextView mOrderRemark; // 订单备注
	private TextView mSupplierName; // 商户名称
	private TextView mOrderMealNum; // 菜品数量
	private TextView mPreferPrice; // 优惠
	private TextView mPayWay;
	private TextView mCustomNum;	//点餐人数
	private TextView mWaitStaffNo;	//服务员编号
	private NestedListView mCouponList;//优惠列表
	private InsideCouponAdapter mCouponAdapter; //优惠列表适配器
	
	private Button mAcceptBtn;		//接单按钮
	private Button mRefuseBtn;	//拒单按钮
	
	/**
	 * Becomes true after a status update succeeds and false after a payment update succeeds. It
	 * allows the one automatic print and makes onBackClick return a result.
	 */
	private boolean needChangeList = false;
	/**
	 * Status id passed in with the ORDER_STATUS extra. onBackClick compares it with the loaded
	 * status to decide whether the caller must refresh its list.
	 */
	public int mInStatusId;//堂食当前状态id
	/**
	 * Limits the automatic print to once per activity instance, even though the detail is reloaded
	 * after every update.
	 */
	private boolean isPrinted = false;
	
	
	
	/**
	 * Set to 1 when a loaded order has status id 1 and never reset, so the result sent back still
	 * shows that the order began unaccepted after it moves on.
	 */
	int initStateType = 0;

	// 网络请求接口变量
	private HashMap<String, String> params = new HashMap<String, String>();

	// 保存数据变量
	private InsideOrder order = new InsideOrder(); // 堂食订单相关信息

	/**
	 * findView must run first, because setAdapter and setListener use the views it assigns.
	 */
	@Override
	public View createContentView() {
		
		findView(); // 查找视图
		setAdapter(); // 设置适配器
		setListener(); // 设置监听器

		return contentView;
	}

	/**
	 * 查找视图
	 */
	@SuppressWarnings("deprecation")
	private void findView() {
		contentView = inflate(R.layout.activity_order_inside_detail);

		mOrderNo 		= (TextView) contentView.findViewById(R.id.order_no);
		mCuisineList 	= (NestedListView) contentView.findViewById(R.id.cuisine_list);
		mOrderPerson 	= (TextView) contentView.findViewById(R.id.order_person);
		mOrderTime 		= (TextView) contentView.findViewById(R.id.order_time);
		mOrderTel 		= (TextView) contentView.findViewById(R.id.order_tel);
		mTableNo		= (TextView) contentView.findViewById(R.id.order_table_no);
		tvPlatformName = (TextView) contentView.findViewById(R.id.tv_platform_name);
		ivPlatformURL  = (ImageView) contentView.findViewById(R.id.iv_platform_url);
		tvPlatformSource = (TextView) contentView.findViewById(R.id.tv_platform_source);
		mOrderStatu		= (TextView) contentView.findViewById(R.id.order_status);
		mOrderMealFee 	= (TextView) contentView.findViewById(R.id.order_meal_fee);
		mOrderTotal 	= (TextView) contentView.findViewById(R.id.order_total);
		mOrderRemark 	= (TextView) contentView.findViewById(R.id.order_remark);
		mSupplierName 	= (TextView) contentView.findViewById(R.id.supplier_name);
		mOrderMealNum 	= (TextView) contentView.findViewById(R.id.dishs_num);
		mPreferPrice 	= (TextView) contentView.findViewById(R.id.order_discount);
		mPayWay 		= (TextView) contentView.findViewById(R.id.view_order_inside_is_payed);
		mCustomNum		= (TextView) contentView.findViewById(R.id.view_order_inside_custom_num);
		mWaitStaffNo	= (TextView) contentView.findViewById(R.id.view_order_inside_waitstaff_no);
		mCouponList		= (NestedListView) contentView.findViewById(R.id.view_inside_coupon_lv);
		mBtnShowContainer = contentView.findViewById(R.id.operate_layout);
		mAcceptBtn		= (Button) contentView.findViewById(R.id.operation_accept);
		mRefuseBtn		= (Button) contentView.findViewById(R.id.operation_refuse);
	}
	/**
	 * 设置适配器
	 */
	private void setAdapter() {
		mCouponAdapter = new InsideCouponAdapter(this);
		mCouponList.setAdapter(mCouponAdapter);
	}


	/**
	 * 设置监听器
	 */
	private void setListener() {
		mOrderTel.setOnClickListener(this);
		mAcceptBtn.setOnClickListener(this);
		mRefuseBtn.setOnClickListener(this);
	}
 
	// ******************************* ①、下面的方法是Activity的生命周期方法 *******************************

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setDefaultTitleBarTitle(R.string.inside_order_detail); // 设置标题文字
		setDefaultTitlebarRightStyle(R.drawable.btn_print, 0);
		// On the first visit only the guide cover is shown, and loading waits until the user taps
		// the cover (see showCover). Later visits load at once.
		if(mDataPref.getIsFirstInsideDetail()){ //首次进入显示引导
			mDataPref.setIsFirstInsideDetail(false);
			showCover(R.drawable.inside_detail_guide);
		}else{
			initData();
		}
	}
	
	/**
	 * A weipos device prints straight away. On other devices, if neither Bluetooth nor Wi-Fi
	 * printing is enabled, the printer setup dialog opens instead of the print dialog.
	 */
	@Override
	protected void onDefaultTitleBarRightClick(View v) {
		if(mDataPref.getIsWeipos()){
			pressedPrint();
			return;
		}
		if(!mDataPref.getBluetoothPrint()&&!mDataPref.getWifiPrint()){
			Tools.setPrintDialog(this);
		}else{
			pressedPrint();
		}
		
	}
	
	@Override
	protected void onDefaultTitlebarLeftClick(View v) {
		onBackClick();
	}

	private void initData() {
		Intent intent = getIntent();
		String orderNo = intent.getStringExtra(ORDER_NO);
		// Defaults to 0 when the caller passes no status.
		mInStatusId = intent.getIntExtra(
				"ORDER_STATUS", 0);
		requestInsideDetailInfo(orderNo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	// ******************************* 下面的是网络请求方法 *******************************

	/**
	 * desc : 网络请求堂食详情信息
	 */
	private void requestInsideDetailInfo(String orderNo) {
		// Reuses the shared params map, so the order number replaces the earlier value on each
		// reload. The order field is the output object, so when the handler branch that calls
		// refreshUI(order) runs, it reads the freshly filled order.
		RequestInsideDetailProtocol detailProtocol = new RequestInsideDetailProtocol(
				OrderInsideDetailActivity.this, getDefaultHandler());
		params.put("order_number", orderNo);
		detailProtocol.setInput(params);
		detailProtocol.setOutput(order);
		detailProtocol.request();

		showProgressDialog(R.string.loading);
	}
	
	/**
	 * 请求修改堂食订单状态
	 * @param orderno
	 * @param order_status
	 */
	private void updateInsideOrderStatus(String orderno,int order_status){
		// Used for refusing (status 6) and completing (status 5). Accepting goes through
		// updateInsideOrderAcceptedStatus so the dialog's extra fields can be sent.
		UpdateInsideOrderStatusProtocol strVerProtocol = new UpdateInsideOrderStatusProtocol(
				this, getDefaultHandler());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_number", orderno);
		params.put("order_status", String.valueOf(order_status));
		strVerProtocol.setInput(params);
		strVerProtocol.request();

		showProgressDialog(R.string.loading);
	}

	/**
	 * 请求修改堂食订单状态
	 * @param orderno
	 * @param order_status
	 */
	private void updateInsideOrderAcceptedStatus(String orderno,int order_status,String deskNo,
												String waitStaffNo,String peopleNum){
		UpdateInsideOrderStatusProtocol strVerProtocol = new UpdateInsideOrderStatusProtocol(
				this, getDefaultHandler());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_number", orderno);
		params.put("order_status", String.valueOf(order_status));
		// Desk, people count and waiter are optional: an empty or null value leaves its key out of
		// the request instead of sending an empty string.
		if(!TextUtils.isEmpty(deskNo)){
			params.put("deskno", deskNo);
		}
		if(!TextUtils.isEmpty(peopleNum)){
			params.put("customer_count", peopleNum);
		}
		if(!TextUtils.isEmpty(waitStaffNo)){
			params.put("waitstaff_id", waitStaffNo);
		}
		strVerProtocol.setInput(params);
		strVerProtocol.request();

		showProgressDialog(R.string.loading);
	}
	
	/**
	 * 请求更新支付状态
	 * @param orderno
	 * @param payment_id
	 */
	private void updateInsideOrderPaymentStatus(String orderno,int payment_id){
		UpdateInsideOrderPaymentStatusProtocol  paymentProtocol = new UpdateInsideOrderPaymentStatusProtocol(this, getDefaultHandler());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_number", orderno);
		params.put("payment_id", String.valueOf(payment_id));
		paymentProtocol.setInput(params);
		paymentProtocol.request();
	}
	
	/**
	 * type is 1 or 2, chosen by the receipt-way dialog callback. amount is the formatted order
	 * price. Success arrives in the branch that opens ReceiptScanActivity.
	 */
	private void startGeneratePayOrder(int type,String amount,String ordernumber){
		CreatePayForDineProtocol createPayForDine = new CreatePayForDineProtocol(
				this, getDefaultHandler());
		Map<String, String> params = new HashMap<String, String>();
		params.put("supplier_id", mDataPref.getSupplierId());
		params.put("pay_amount", amount);
		params.put("pay_type", String.valueOf(type));
		params.put("dine_ordernumber", ordernumber);
		params.put("client_id", mDataPref.getPushClientId());
		params.put("device_type", Tools.getDeviceType(this));
		createPayForDine.setInput(params);
		createPayForDine.request();

		showProgressDialog(R.string.loading);
	}
	/**
	 * 请求收款详情
	 * @param orderno
	 */
	private void requestPayDetailInfo(String orderno){
		// This endpoint takes the order number under the key order_id, not order_number.
		RequestReceiptDetailProtocol payProtocol = new RequestReceiptDetailProtocol(OrderInsideDetailActivity.this, getDefaultHandler());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_id", orderno);
		payProtocol.setInput(params);
		payProtocol.request();
	}
	/*
	 * @desc Activity生命周期函数
	 */

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * A tap anywhere on the cover hides it. Only the detail guide then calls initData. The payment
	 * guide is opened from refreshUI after data has loaded, so reloading there would repeat the
	 * work.
	 */
	private void showCover(int imgId) {
		View view = inflate(R.layout.inside_guide);
		ImageView imageView = (ImageView)view.findViewById(R.id.iv_inside_guide);
		imageView.setImageResource(imgId);
		Button btnKnow = (Button) view.findViewById(R.id.btn_inside_guide);
		final int resId = imgId;
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideCover();	//隐藏封面
				if(R.drawable.inside_detail_guide == resId){
					initData();
				}
			}
		});
		// The built-in confirm button is hidden, so tapping the cover is the only way to close it.
		btnKnow.setVisibility(View.GONE);
		super.showCover(view);
	}

	@Override
	public void hideCover() {
		super.hideCover();
	}
	// ******************************* 下面的方法是Handler的回调方法 *******************************

	@Override
	protected void onHandleMessage(Message msg) {
		switch (msg.what) {
			case PrinterManager.PRINT_OPTION_NULL:
				Tools.setPrintDialog(this);
				break;
			case PrinterManager.WIFI_PRINT_UNCON:
				Tools.connectWifiPrintDialog(this);
				break;
			case PrinterManager.BLUETOOTH_PRINT_UNCON:
				Tools.connectBluetoothPrintDialog(this);
				break;
			case 4099:
				dismissProgressDialog();
				showCenterToast(getString(R.string.requestneworder_faild), 0);
				break;
			case 4377:
				dismissProgressDialog();
				break;
			case 4384:
				dismissProgressDialog();
				showCenterToast(getString(R.string.print_fail), 0);
				break;
				/**********************************************************/
			case 10012:	//堂食状态更新成功
				dismissProgressDialog();
				// Reloads the detail so the button labels follow the new status. The flag set here
				// lets the reload trigger the automatic print.
				needChangeList = true;
				requestInsideDetailInfo(order.getOrderNo());
				break;
			case 10013:	//堂食状态更新失败
				dismissProgressDialog();
				showCenterToast("堂食状态更新失败", 0);
				break;
			case 10015:
				dismissProgressDialog();
				if(msg.obj!=null){
					showCenterToast((String)msg.obj, 0);
				}else{
					showCenterToast("堂食状态更新失败", 0);
				}
				break;
				/**********************************************************/
			case UpdateInsideOrderPaymentStatusProtocol.UPDATE_ORDER_PAY_STATUS_SUCCESS:	//收款状态更新成功
				dismissProgressDialog();
				// Payment changes reload the screen but never trigger the automatic print.
				needChangeList = false;
				requestInsideDetailInfo(order.getOrderNo());
				break;
			case UpdateInsideOrderPaymentStatusProtocol.UPDATE_ORDER_PAY_STATUS_FAIL:	//收款状态更新失败
				dismissProgressDialog();
				showCenterToast("收款状态更新失败", 0);
				break;
			//get new tangshi order  detail  start
			case 12304:
				dismissProgressDialog();
				// Removes this order from the global set of unseen orders, and calls
				// PushPayloadManager.reset(this, 3) once the set is empty.
				if (TortavanApplication.newTangShiOrders.contains(order.getOrderNo())) {
					TortavanApplication.newTangShiOrders.remove(order.getOrderNo());
					if (TortavanApplication.newTangShiOrders.size() == 0) {
						PushPayloadManager.reset(this,3);
					}
				}
				
				refreshUI(order);
				// Prints automatically only when a status update made in this screen left the
				// order at status id 2, the auto-print preference is on, and nothing has been
				// auto-printed yet.
				if(needChangeList && order.getOrder_status_id() == 2){
					if(!isPrinted&&mDataPref.getPrintInsideAuto()){
						prinfInsideOrder();
						isPrinted = true;
					}
				}
				break;
			case 12305:
				dismissProgressDialog();
				showCenterToast(getString(R.string.requestneworder_faild), 1);
				break;
		//get new tangshi order detail end
			case 12371:	//收款二维码生成
				dismissProgressDialog();
				ReceiptPayInfo payInfo = (ReceiptPayInfo) msg.obj;
				
				Intent intent = new Intent(this,ReceiptScanActivity.class);
				intent.putExtra("payInfo", payInfo);
				intent.putExtra("enter", "inside");
				// The result returns through onActivityResult, which reloads the detail so the
				// paid state shows.
				startActivityForResult(intent, REQUEST_RESULT_INSIDE_DETAIL_CODE);
				break;
			case 12372:
				dismissProgressDialog();
				if(msg.obj!=null){
					showCenterToast((String)msg.obj, 0);
				}else{
					showCenterToast("抱歉，生成支付信息失败", 0);
				}
				break;
				/**************************************************************/
			case 12379:	//打印收款单
				ReceiptOrder mOrder = (ReceiptOrder) msg.obj;
				pressedPrintReceiptOrdre(mOrder);
				break;
			/**************************************************************/
			case InsideReceiptWayProtocol.QUERY_INSIDE_RECEIPTWAY_SUCCESS:	//收款方式获取成功
				// The reply can arrive after the user has left the screen. Skipping the dialog on
				// a finishing activity avoids showing a window that has no live host.
				if(!isFinishing()){
					dismissProgressDialog();
					DialogUtil.showInsideRepictSelectDialog(this,this,(ArrayList) msg.obj);
				}
				break;
			case InsideReceiptWayProtocol.QUERY_INSIDE_RECEIPTWAY_FAILD:	//收款方式获取失败
				dismissProgressDialog();
				String msgStr = (String)msg.obj;
				if(!TextUtils.isEmpty(msgStr)){
					showCenterToast(msgStr, 1);
				}else{
					showCenterToast(R.string.msg_query_receiptway_faild, 1);
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, or a cancelled scan, leave the screen as it is.
		if(RESULT_OK == resultCode&&REQUEST_RESULT_INSIDE_DETAIL_CODE == requestCode){
			requestInsideDetailInfo(order.getOrderNo());
		}
	}

	/**
	 * 有新堂食订单时刷新
	 */
	@Override
	public void onIncomeNewTangShiOrder() {
		// Reloads only while the shown order is still at status id 1 and its number is not in the
		// global set of new orders.
		if((order.getOrder_status_id() == 1)
				&& !(TortavanApplication.newTangShiOrders.contains(getIntent().getStringExtra(ORDER_NO)))){
			initData();
		}
	}
	// ******************************* 下面的方法是界面加载的基本方法 *******************************

	/**
	 * 更新界面
	 */
	private void refreshUI(InsideOrder order) {
		mOrderNo.setText(order.getOrderNo());
		mOrderStatu.setText(order.getOrder_status());
		String tableNo = order.getTableNo();
		if(!TextUtils.isEmpty(tableNo)){
			mTableNo.setText(tableNo);
		}else{
			mTableNo.setText(getString(R.string.none));
		}
		if(!TextUtils.isEmpty(order.getName())){
			// A sex value of 0 appends the gentleman suffix. Any other value appends the lady
			// suffix.
			mOrderPerson.setText(new StringBuilder().append(order.getName())
					.append(order.getSex() == 0 ? getString(R.string.gentleman) : getString(R.string.lady)).toString());
		}else{
			mOrderPerson.setText("无");
		}
		mOrderTime.setText(StringUtils.formatData(order.getOrderTime()));
		mSupplierName.setText(mDataPref.getStoreName());
		// With no phone the field is only disabled. Its text is not cleared, so tapping cannot
		// start a call.
		if (order.getPhone() == null) {
			mOrderTel.setEnabled(false);
		} else {
			mOrderTel.setText(order.getPhone());
		}
		if(order.isIs_paid()){
			if(!TextUtils.isEmpty(order.getPaymentmethod_name())){
				mPayWay.setText(new StringBuilder().append(order.getPaymentmethod_name()).append("/已支付").toString());
			}else{
				mPayWay.setText("已支付");
			}
		}else{
			if(!TextUtils.isEmpty(order.getPaymentmethod_name())){
				mPayWay.setText(new StringBuilder().append(order.getPaymentmethod_name()).append("/未支付").toString());
			}else{
				mPayWay.setText("未支付");
			}
		}
		// A count of 0 or less hides the diners line instead of showing zero diners.
		if(order.getCustomerCount()>0){
			mCustomNum.setText(new StringBuilder().append(order.getCustomerCount()).append("人就餐").toString());
			mCustomNum.setVisibility(View.VISIBLE);
		}else{
			mCustomNum.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(order.getWaitStaffName())){
			mWaitStaffNo.setText(order.getWaitStaffName());
			mWaitStaffNo.setVisibility(View.VISIBLE);
		}else{
			mWaitStaffNo.setVisibility(View.GONE);
		}
		// The remark is hidden when it is null, empty, or the text "null" in any case with
		// surrounding spaces. A remark made only of spaces is still shown.
		if(order.getRemark() == null || "".equals(order.getRemark()) ||
				"null".equals(order.getRemark().toLowerCase().trim())){
			mOrderRemark.setVisibility(View.GONE);
		}else{
			mOrderRemark.setText(getString(R.string.detail_remark, order.getRemark()));
		}
		
		List<Cuisine> cuisineList = order.getCuisineList();
		if (cuisineList != null) {
			CuisineAdapter AdapterBase = new CuisineAdapter(this, cuisineList);
			AdapterBase.setOrderInfo(order);
			mCuisineList.setAdapter(AdapterBase);
		}
		// The totals come from the order model: item count, item price, the coupon sum from
		// calculateAllCouponMoney, and the amount paid.
		mOrderMealNum.setText(getString(R.string.dish_num, order.getCuisinesNum()));
		mOrderMealFee.setText(Tools.formatPrice(order.getCuisinesPrice()));
		mPreferPrice.setText(Tools.formatPrice(order.calculateAllCouponMoney()));
		String price = Tools.formatPrice(order.getPrice());
		mOrderTotal.setText(getString(R.string.order_price_style, price));
		/**平台名称、来源信息  **/
		String platformSource = order.getOrderPlatform();
		// The source line is kept unchanged when the platform is null, blank or the text "null".
		if(!(platformSource == null || "".equals(platformSource.trim()) ||
				"null".equals(platformSource.toLowerCase().trim()))){
			tvPlatformSource.setText(platformSource);
		}
		
		String platformURL = order.getOrderPlatformUrl();
		// A platform icon URL loads the image. Without one, the platform name is shown as text
		// instead.
		if(!TextUtils.isEmpty(platformURL)){
			mImageLoader.displayImage(platformURL, ivPlatformURL, mOptions);
		}else{
			setPlatformName(order);
		}
		/**优惠信息**/
		if(order.getCoupon_list()!=null){
			mCouponAdapter.setData(order.getCoupon_list());
			mCouponList.setVisibility(View.VISIBLE);
		}else{
			mCouponList.setVisibility(View.GONE);
		}
		// The label chosen here drives onClick: status 1 shows accept, a paid status 2 shows
		// complete, and an unpaid status 2 shows receipt. The first unpaid visit also shows the
		// payment guide once.
		if(order.getOrder_status_id() == 1){
			initStateType =1;
			mAcceptBtn.setText(R.string.accept);
		}else if(order.getOrder_status_id() == 2 ){	//已接单
			if(order.isIs_paid()){	//已经完成付账
				mAcceptBtn.setText(R.string.complete);
			}else{
				if(mDataPref.getIsFirstInsideReceipt()){
					mDataPref.setIsFirstInsideReceipt(false);
					showCover(R.drawable.inside_detail_guide_pay);
				}
				mAcceptBtn.setText(R.string.receipt);	//收款
			}
		}
		// Statuses 3 and 4 hide both action buttons. Every other status shows them.
		if(order.getOrder_status_id() == 3 ||order.getOrder_status_id() == 4){
			mBtnShowContainer.setVisibility(View.GONE);
		}else{
			mBtnShowContainer.setVisibility(View.VISIBLE);
		}
	}
	//订单来源无平台图标时，显示平台名称，并按文字宽度分配权重
	private void setPlatformName(InsideOrder order){
		ivPlatformURL.setVisibility(View.GONE);
		tvPlatformName.setVisibility(View.VISIBLE);
		String platformName = order.getOrderPlatformSource();
		tvPlatformName.setText(platformName);
		TextPaint tp = new TextPaint();
		Rect bounds = Tools.calcBounds(tvPlatformName.getText().toString().trim(), tp);
		int firstWidth = bounds.right;
		Rect bounds1 = Tools.calcBounds(tvPlatformSource.getText().toString().trim(), tp);
		int secondeWidth = bounds1.right;
		// Example: a name 30 px wide and a source 70 px wide give weights 0.1*30/100 = 0.03 and
		// 0.1*70/100 = 0.07.
		float firstWeight = (firstWidth*0.1f)/(firstWidth + secondeWidth);
		float secondaWeight = (secondeWidth*0.1f)/(firstWidth + secondeWidth);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvPlatformName.getLayoutParams();
		lp.weight = firstWeight;
		tvPlatformName.setLayoutParams(lp);
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) tvPlatformSource.getLayoutParams();
		lp1.weight = secondaWeight;
		tvPlatformSource.setLayoutParams(lp1);
	}
	@Override
	public void onClick(View v) {
		// A single listener serves the phone field and both action buttons, and each is told apart
		// by its view id.
		switch(v.getId()){
		case R.id.order_tel:
			callPhone();
			break;
		case R.id.operation_refuse:	//拒单
			DialogUtil.showTipContentDialog(this, "确认"+mRefuseBtn.getText()+"堂食订单吗？", 
					getString(R.string.ok),getString(R.string.cancel), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Refusing sends status 6. When hasTianZx is set, TzxUtil is also told
							// about the order.
							updateInsideOrderStatus(order.getOrderNo(), 6);
							if(mDataPref.hasTianZx()){
								TzxUtil.getInstance(OrderInsideDetailActivity.this)
					 								  .updateOrderStatus(order.getOrderNo());
							}
						}
					});
			break;
		case R.id.operation_accept:	//接单
			// The action depends on the current label text, so it always follows the status shown
			// by the last refreshUI.
			if(mAcceptBtn.getText().equals(getString(R.string.receipt))){
				/**
				 * 收款：选择收款方式
				 */
				String receiptWayStr = mDataPref.getInsideReceiptWay();
				// Receipt ways come from preferences when stored. Otherwise they are fetched, and
				// QUERY_INSIDE_RECEIPTWAY_SUCCESS opens the same dialog with the result.
				if(TextUtils.isEmpty(receiptWayStr)){
					requestInsideReceiptWay();
				}else{
					DialogUtil.showInsideRepictSelectDialog(this,this,receiptWayStr);
				}
			}else if(mAcceptBtn.getText().equals(getString(R.string.accept))){
				/**
				 * 接单：输入桌位号、服务员编号和就餐人数
				 */
				InsideQueryDialog dialog = new InsideQueryDialog(this, this, order, new InsideQueryDialog.OnAcceptImplement() {
					
					@Override
					public void OnClick(String deskNo,String waitStaffNo, String peopleNum) {
						// The dialog's desk, waiter and people values are sent together with
						// status 2.
						updateInsideOrderAcceptedStatus(order.getOrderNo(), 2,deskNo,waitStaffNo,peopleNum);
						if(mDataPref.hasTianZx()){
							TzxUtil.getInstance(OrderInsideDetailActivity.this)
 								   .getOrderInfo(order.getOrderNo(), 2);
				}
					}
				});
				// Passes the screen resolution so the dialog can size itself.
				dialog.showDialog(0, 0, SystemUtils.getResolution(this));
			}else{
				DialogUtil.showTipContentDialog(this, "确认"+mAcceptBtn.getText()+"堂食订单吗？", 
						getString(R.string.ok),getString(R.string.cancel), new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Reaching this dialog means the label was neither receipt nor
								// accept, which in practice is complete, so status 5 is sent.
								if(mAcceptBtn.getText().equals(getString(R.string.complete))){
									updateInsideOrderStatus(order.getOrderNo(), 5);
								}else if(mAcceptBtn.getText().equals(getString(R.string.accept))){
									updateInsideOrderStatus(order.getOrderNo(), 2);
									if(mDataPref.hasTianZx()){
										TzxUtil.getInstance(OrderInsideDetailActivity.this)
							 								  .getOrderInfo(order.getOrderNo(),2);
							}
								}
							}
						});
			}
			break;
		}
		
	}
	private void requestInsideReceiptWay(){
		// The progress dialog is dismissed in the receipt-way success and failure branches of
		// onHandleMessage.
		showProgressDialog(R.string.msg_query_inside_receiptway);
		HashMap<String, String> params = new HashMap<String, String>();
		String restaurantId = mDataPref.getSupplierId();
		params.put("supplier_id", restaurantId);
		InsideReceiptWayProtocol queryProtocol = new InsideReceiptWayProtocol(this, getDefaultHandler());
		queryProtocol.setInput(params);
		queryProtocol.request();
	}
	
	/**
	 * Desc : 按下堂食详情界面的打印按钮
	 */
	private void pressedPrint() {
		// Printing runs on a new thread so the UI thread does not block. PrinterManager reports
		// problems through the default handler, for example no printer set up or printer not
		// connected.
		EtaokeDialog.Builder builder = new EtaokeDialog.Builder(this);
		builder.setTitleVisible(false);
		builder.setTextContent(getString(R.string.dlg_print_msg));
		builder.setPositiveButtonText(R.string.ok);
		builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				new Thread(new Runnable() {
					@Override public void run() {
						if(mDataPref.getIsWeipos()){
							PrinterManager.getInstance(OrderInsideDetailActivity.this).printInsideInfoWeipos(
									getDefaultHandler(), order);
						}else{
							PrinterManager.getInstance(OrderInsideDetailActivity.this).printInsideInfo(
									getDefaultHandler(), order);
						}
					}
				}).start();
			}
		});
		builder.setNegativeButtonText(R.string.cancel);
		builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}

	@Override
	public void onBackPressed() {
		onBackClick();
	}
	private void onBackClick(){
		// A result is returned only when the status changed on this screen or differs from the one
		// passed in. The caller gets the order number and initStateType.
		if(needChangeList||mInStatusId != order.getOrder_status_id()){	//状态改变，需要返回
			Intent data = new Intent();
			data.putExtra(ORDER_NO, order.getOrderNo());
			data.putExtra(STATE_TYPE, initStateType);
			setResult(RESULT_OK, data);
		}
		finish();
	}
	/**
	 * 拨打电话
	 */
	private void callPhone() {
		EtaokeDialog.Builder builder = new EtaokeDialog.Builder(this);
		builder.setTitleVisible(false);
		builder.setTextContent(R.string.dlg_msg_call_phone);
		builder.setPositiveButtonText(R.string.ok);
		builder.setNegativeButtonText(R.string.cancel);
		builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The number is read back from the text view, so it is whatever refreshUI last
				// showed.
				String phoneNum = mOrderTel.getText().toString();
				if (phoneNum != null && !"".equals(phoneNum.trim())) {
					boolean read = Tools.readSIMCard(OrderInsideDetailActivity.this);
					if (!read) {
						showCenterToast("未插入SIM卡", 0);
					} else {
						// ACTION_CALL dials at once without the dialer screen and needs the
						// CALL_PHONE permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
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


	@Override
	public void onClick(final int whichButton,Object o) {
		// Values 1 and 7 are first confirmed and then sent as the payment id. Values 12 and 10
		// create an online payment of type 1 or 2 for the full price. Any other value does
		// nothing.
		if(whichButton == 1||whichButton == 7){
			DialogUtil.showTipContentDialog(this, "是否确认收款成功","是","否",
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(whichButton == 1){
								updateInsideOrderPaymentStatus(order.getOrderNo(),1);
							}else if(whichButton == 7){
								updateInsideOrderPaymentStatus(order.getOrderNo(),7);
							}
						}
					});
		}else if(whichButton == 12){
			startGeneratePayOrder(1, Tools.formatPrice(order.getPrice()),
					order.getOrderNo());
		}else if(whichButton == 10){
			startGeneratePayOrder(2, Tools.formatPrice(order.getPrice()),
					order.getOrderNo());
		}
	}
	/**
	 * Does the same printer work as the confirm path in pressedPrint, but without asking. It is
	 * used for the automatic print after acceptance.
	 */
	private void prinfInsideOrder() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if(mDataPref.getIsWeipos()){
					PrinterManager.getInstance(OrderInsideDetailActivity.this).printInsideInfoWeipos(
							getDefaultHandler(), order);
				}else{
					PrinterManager.getInstance(OrderInsideDetailActivity.this).printInsideInfo(
							getDefaultHandler(), order);
				}
			}
		}).start();
	}
	/**
	 * A null receipt is ignored. Off a weipos device, a receipt is printed only when Bluetooth or
	 * Wi-Fi printing is enabled, and otherwise it is skipped without a message.
	 */
	private void pressedPrintReceiptOrdre(ReceiptOrder order){
		if(order != null){
			if(mDataPref.getIsWeipos()){
				prinfReceiptOrder(order);
			}else{
				if(mDataPref.getBluetoothPrint()||mDataPref.getWifiPrint()){
					prinfReceiptOrder(order);
				}
			}
		}
	}
	/**
	 * The receipt is captured as final so the background thread prints exactly the object
	 * delivered by the handler message.
	 */
	private void prinfReceiptOrder(final ReceiptOrder order) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if(mDataPref.getIsWeipos()){
					PrinterManager.getInstance(OrderInsideDetailActivity.this).printReceiptInfoWeipos(
							getDefaultHandler(), order);
				}else{
					PrinterManager.getInstance(OrderInsideDetailActivity.this).printReceiptInfo(
							getDefaultHandler(), order);
				}
			}
		}).start();
	}
}
