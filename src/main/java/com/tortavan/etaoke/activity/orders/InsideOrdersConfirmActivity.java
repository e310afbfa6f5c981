/*
 * Confirms a dine-in order built from a dish list passed in the starting Intent's "data" extra. It
 * shows the dish count and total, pre-fills table, phone and remark from saved preferences, and
 * fetches the waitstaff list. The confirm button unlocks once table, phone and guest count are
 * filled, and then the order is submitted. Network results come back as Messages to
 * onHandleMessage. On success it returns the order number and clears the saved inputs. On back it
 * saves the inputs and returns the id of any dish removed as sold out.
 */
package com.tortavan.etaoke.activity.orders;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TitleBarActivity;
import com.tortavan.etaoke.activity.orders.adapter.InsideDishShowAdapter;
import com.tortavan.etaoke.activity.restaurant.StaffManagerActivity;
import com.tortavan.etaoke.model.DishInfo;
import com.tortavan.etaoke.model.WaitStaffInfo;
import com.tortavan.etaoke.net.protocol.RequestAllStaffMemberProtocol;
import com.tortavan.etaoke.net.protocol.ShopcarSubmitOrderProtocol;
import com.tortavan.etaoke.utils.SystemUtils;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.utils.TzxUtil;
import com.tortavan.etaoke.utils.ViewUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 堂客内单订单确定界面
 */
public class InsideOrdersConfirmActivity extends TitleBarActivity implements View.OnClickListener {
	
	/**
	 * Message code for a sold-out dish; onHandleMessage expects obj to hold the text for the toast
	 * and arg1 to hold the dish id to remove.
	 */
	public static final int NOTIFY_DISH_SOLD_OUT_CODE = 11001;
	
	private View mBackBtn;
	private TextView mConfirmBtn;
	
	private EditText mInputDeskEt;
	private EditText mInputPhoneEt;
	/**
	 * Follows the phone field on every edit through its TextWatcher; goback overwrites it with the
	 * trimmed field text.
	 */
	private String mPhone;
	private EditText mInputNumberEt;
	private EditText mInputRemarkEt;
	private TextView mExisteDishNumerTv;
	private ListView mExisteDishLv;
	private TextView mTotalPriceTv;
	
	private View contentView;
	
	private InsideDishShowAdapter mAdapter;
	
	private List<DishInfo> mDishList;
	
	/**
	 * Kept in step with the table field by its TextWatcher and read by setRightBtnEnabled and the
	 * submit parameters.
	 */
	private String mDesk;
	
	private String mRemark;
	
	/**
	 * Guest count text, kept in step by its TextWatcher; it is sent unparsed as customer_count.
	 */
	private String mNumber;
	private PopupWindow mPopupWindow;
	private GridView gv_waitstaff;
	private TextView et_input_waitstaff;
	private ImageView iv_clear_waitStaff;
	private LinearLayout ll_wait_staff;
	private View view_wait_staff_line;
	/**
	 * Stays null until the staff request succeeds; getPopupWindow reads it only when it first
	 * builds the popup.
	 */
	private List<WaitStaffInfo> waitStaffList = null;
	 /**
	  * Check mark of the grid cell that was clicked last, so it can be hidden when another cell is
	  * chosen or the choice is cleared.
	  */
	 ImageView mSelectImageIv;
	/**
	 * Waitstaff number of the current choice; WaitStaffAdapter.getView compares each row against
	 * it to decide whether to show the check mark.
	 */
	private String mSelectedNo;
	
	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		// The progress dialog is dismissed for every message before dispatch, so it also closes
		// for the order result codes.
		dismissProgressDialog();
		switch (msg.what) {
		//成功得到等待员
		case StaffManagerActivity.REQUEST_STAFF_MEMBER_LIST_SUCCESS:
			dismissProgressDialog();
			// Unchecked cast: the staff protocol is expected to deliver a List<WaitStaffInfo> in
			// obj.
			waitStaffList = (List<WaitStaffInfo>) msg.obj;
			//如果没有等待员实例，隐藏等待员输入框
			if (waitStaffList == null || waitStaffList.size() <= 0) {
				//等待员
				ll_wait_staff.setVisibility(View.GONE);
				view_wait_staff_line.setVisibility(View.GONE);
			} else {
				//等待员
				view_wait_staff_line.setVisibility(View.VISIBLE);
				ll_wait_staff.setVisibility(View.VISIBLE);
			}
			break;
		case StaffManagerActivity.REQUEST_STAFF_MEMBER_LIST_FAILED:
			dismissProgressDialog();
			break;
		case NOTIFY_DISH_SOLD_OUT_CODE:
			// Without the dish text in obj, the notice is ignored and no dish is removed.
			if (msg.obj != null) {
				showCenterToast((String)msg.obj + "\n该菜品已从已点菜品中删除", Toast.LENGTH_SHORT);
				int dishId = msg.arg1;
				removeDish(dishId);
			}
			break;
		// Order-success branch: obj is used as the order number, both for the optional TzxUtil
		// call and for the "order_number" result extra.
		case 12369:
			// TzxUtil is consulted only when the hasTianZx preference is set.
			if (mDataPref.hasTianZx()) {
				TzxUtil.getInstance(mContext).getOrderInfo(msg.obj.toString(), 2);
			}
			showCenterToast("下单成功", Toast.LENGTH_SHORT);
			//清除本地保存的数据
			mDataPref.setInsidePlaceOrderInfo("", "", "");
			Intent mIntent = new Intent();
			mIntent.putExtra("order_number", (String) msg.obj);
			setResult(RESULT_OK, mIntent);
			finish();
			break;
		// Failure branch: it shows the text carried in obj, or a generic failure toast when obj is
		// absent.
		case 12370:
			if (msg.obj != null) {
				showCenterToast((String)msg.obj, Toast.LENGTH_SHORT);
			} else {
				showCenterToast("下单失败", Toast.LENGTH_SHORT);
			}
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent mIntent = getIntent();
		// Unchecked cast of the serialized dish list; the count, total and submitted dish_list all
		// read this same list instance.
		mDishList = (List<DishInfo>) mIntent.getSerializableExtra("data");
		
		initAdapter();
		// Listeners are attached before setValue so that the pre-filled text fires the watchers,
		// filling mDesk and mPhone and re-evaluating the confirm button.
		setListener();
		setValue();
		// Runs last; the progress dialog it opens is closed by onHandleMessage.
		requestStaffMember();
	}
	
	
	
	

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected View createCustomTitleBar() {
		View mBar = View.inflate(mContext, R.layout.view_orders_inside_interaction_titlebar, null);
		mBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.titlebar_height)));
		mBackBtn = mBar.findViewById(R.id.iv_back);
		mConfirmBtn = (TextView) mBar.findViewById(R.id.btn_order_confirm);
		mConfirmBtn.setText(R.string.orders_takeout_titlebar_right_text);
		
		mBackBtn.setOnClickListener(this);
		mConfirmBtn.setOnClickListener(this);
		// Confirm starts disabled; only setRightBtnEnabled turns it on.
		mConfirmBtn.setEnabled(false);
		
		return mBar;
	}
	
	@Override
	public View createContentView() {
		// contentView must be assigned before findView, which looks up every field through it.
		contentView = View.inflate(mContext, R.layout.activity_orders_inside_confirm, null);
		findView();
		return contentView;
	}
	
	private void findView() {
		mInputDeskEt = (EditText) contentView.findViewById(R.id.view_inside_orders_desk_et);
		mInputPhoneEt = (EditText) contentView.findViewById(R.id.view_inside_orders_phone_et);
		mInputRemarkEt = (EditText) contentView.findViewById(R.id.view_inside_orders_remark_et);
		mInputNumberEt = (EditText) contentView.findViewById(R.id.view_inside_orders_number_et);
		
		mExisteDishNumerTv = (TextView) contentView.findViewById(R.id.view_inside_dish_number_tv);
		mExisteDishLv = (ListView) contentView.findViewById(R.id.view_inside_dish_lv);
		mTotalPriceTv = (TextView) contentView.findViewById(R.id.view_inside_total_price_tv);
		iv_clear_waitStaff = (ImageView) contentView.findViewById(R.id.iv_clear_waitStaff);
		et_input_waitstaff = (TextView) contentView.findViewById(R.id.tv_input_waitstaff);
		ll_wait_staff = (LinearLayout) contentView.findViewById(R.id.ll_wait_staff);
		view_wait_staff_line = contentView.findViewById(R.id.view_wait_staff_line);
		
	}
	
	/**
	 * 初始化适配器
	 */
	private void initAdapter() {
		mAdapter = new InsideDishShowAdapter(mContext);
		
		mExisteDishLv.setAdapter(mAdapter);
		
		mAdapter.setData(mDishList);
		// Called again after each list change (see removeDish), so the list's layout follows the
		// current number of rows.
		ViewUtils.setListViewHeightBasedOnChildren(mExisteDishLv);
	}
	
	private void setListener() {
		// Clearing resets the tag (the waitstaff id), the text, the check mark and mSelectedNo, so
		// startSubmitOrder then sends no waitstaff_id.
		iv_clear_waitStaff.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et_input_waitstaff.setTag(null);
				et_input_waitstaff.setText("");
				if (mSelectImageIv != null) {
					mSelectImageIv.setVisibility(View.GONE);
				}
				if (mSelectedNo != null) {
					mSelectedNo = null;
				}
				iv_clear_waitStaff.setVisibility(View.GONE);
			}
		});
		
		et_input_waitstaff.setOnClickListener(this);
		mInputDeskEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mDesk = s.toString();
				setRightBtnEnabled();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// On losing focus, a non-empty phone shorter than 11 characters turns red; for example
		// "1381234" (7 chars) turns red, while an empty or 11-character value stays black.
		mInputPhoneEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus && !TextUtils.isEmpty(mPhone)) {
					if(mPhone.length() < 11) {
						mInputPhoneEt.setTextColor(getResColor(R.color.text_color_red));
					} else {
						mInputPhoneEt.setTextColor(getResColor(R.color.text_color_black));
					}
				} else {
					mInputPhoneEt.setTextColor(getResColor(R.color.text_color_black));
				}
			}
		});
		
		mInputNumberEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mNumber = s.toString();
				setRightBtnEnabled();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		// The button state is re-checked only when the phone reaches exactly 11 characters, so
		// shortening it later does not disable the button; submitOrder still validates the number
		// with Tools.verifyMobileNumber.
		mInputPhoneEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mPhone = s.toString();
				if(!TextUtils.isEmpty(mPhone) && mPhone.length() == 11) {
					setRightBtnEnabled();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	
	/**
	 * The staff list comes back through the default handler as REQUEST_STAFF_MEMBER_LIST_SUCCESS on success or REQUEST_STAFF_MEMBER_LIST_FAILED
	 * otherwise.
	 */
	private void requestStaffMember() {
		HashMap<String, String> mParams = new HashMap<String, String>();
		// The supplier id from preferences is the only filter sent.
		mParams.put("supplierid", mDataPref.getSupplierId());
		RequestAllStaffMemberProtocol mWaitstaffProtocol = new RequestAllStaffMemberProtocol(this,
				getDefaultHandler());
		mWaitstaffProtocol.setInput(mParams);
		mWaitstaffProtocol.request();

		showProgressDialog(R.string.loading);
	}

	
	/**
	 * Only the last list entry with this id is removed. The list height and totals are then
	 * recomputed.
	 */
	private void removeDish(int dishId) {
		// Scans the whole list and keeps the last match, so with duplicate ids only the last entry
		// goes.
		DishInfo removeDishInfo = null;
		for (DishInfo dishInfo : mDishList) {
			if (dishInfo.getDishId() == dishId) {
				removeDishInfo = dishInfo;
			}
		}
		if (removeDishInfo != null) {
			mDishList.remove(removeDishInfo);
			mAdapter.setData(mDishList);
		}
		// Recorded even when no entry matched; only the most recent id is kept, and goback returns
		// it as "deletedDishId".
		this.deletedDishId = dishId;
		ViewUtils.setListViewHeightBasedOnChildren(mExisteDishLv);
		// Example: dishes with quantities 2 and 1; after the second is removed the label reads
		// "2份".
		mExisteDishNumerTv.setText(calcShopCarNumber() + "份");
		mTotalPriceTv.setText("￥" + calcShopCarPrice());
	}
	
	/**
	 * 设置右上角按钮是否可用
	 */
	private void setRightBtnEnabled() {
		// Remark is optional; phone, table and guest count must all be non-empty, though phone
		// length is not checked here.
		if(TextUtils.isEmpty(mPhone) || TextUtils.isEmpty(mDesk) || TextUtils.isEmpty(mNumber)) {
			mConfirmBtn.setEnabled(false);
		} else {
			mConfirmBtn.setEnabled(true);
		}
	}
	
	/**
	 * 设置数据
	 */
	private void setValue() {
		mExisteDishNumerTv.setText(calcShopCarNumber() + "份");
		mTotalPriceTv.setText("￥" + calcShopCarPrice());
		String mOrderInfo;
		try {
			// The saved info is JSON with desk, phone and remark keys; if it doesn't parse or
			// lacks a key, the exception is caught and the fields stay blank.
			mOrderInfo = mDataPref.getInsidePlaceOrderInfo();
			JSONObject mJsonObject = new JSONObject(mOrderInfo);
			
			// A stored literal "null" is treated as empty, so the field is not filled with that
			// text.
			String desk = mJsonObject.getString("desk").equals("null") ? "" : mJsonObject.getString("desk");
			String phone = mJsonObject.getString("phone").equals("null") ? "" : mJsonObject.getString("phone");
			String remark = mJsonObject.getString("remark").equals("null") ? "" : mJsonObject.getString("remark");
			
			if(!TextUtils.isEmpty(desk)) {
				mInputDeskEt.setText(desk);
				// Puts the cursor at the end of the restored table text.
				mInputDeskEt.setSelection(desk.length());
			}
			
			if(!TextUtils.isEmpty(phone)) {
				mInputPhoneEt.setText(phone);
			}
			
			if(!TextUtils.isEmpty(remark)) {
				mInputRemarkEt.setText(remark);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 提交订单
	 */
	private void submitOrder() {
		// The remark has no watcher, so it is read from the field at submit time.
		mRemark = mInputRemarkEt.getText().toString();
		
		if(TextUtils.isEmpty(mNumber)) {
			showCenterToast(R.string.toast_number_null, Toast.LENGTH_SHORT);
			return;
		}
		
		// Only the exact text "0" is rejected; "00" passes this check.
		if("0".equals(mNumber)) {
			showCenterToast(R.string.toast_number_format_tip, Toast.LENGTH_SHORT);
			return;
		}

		if(!Tools.verifyMobileNumber(mPhone)) {
			showCenterToast(R.string.toast_phone_length_wrong, Toast.LENGTH_SHORT);
			return;
		}
		
		// Compares the raw double total before formatting; any total above 200000 blocks
		// submission.
		if(calcDoubleShopCarPrice() > 200000) {
			showCenterToast(R.string.orders_price_overflow_tip, Toast.LENGTH_SHORT);
			return;
		}
		
		startSubmitOrder();
	}
	
	/**
	 * 提交订单数据
	 */
	private void startSubmitOrder() {
		// Offline, it shows the failure toast and sends no request.
		if (!Tools.isConnectNet(mContext)) {
			showCenterToast("下单失败", Toast.LENGTH_SHORT);
			return;
		}
		
		ShopcarSubmitOrderProtocol mProtocol = new ShopcarSubmitOrderProtocol(this, getDefaultHandler());
		
		Map<String, String> mParams = new HashMap<String, String>();
		mParams.put("supplier_id", mDataPref.getSupplierId());
		// Fixed order type and payment type values; the result arrives in onHandleMessage as the
		// success or failure code.
		mParams.put("type", String.valueOf(2));
		mParams.put("dish_list", getShopcarDishListString());
		mParams.put("position", mDesk);
		mParams.put("remarks", mRemark);
		mParams.put("customer_count", mNumber);
		mParams.put("user_address", getUserAddressJsonString());
		mParams.put("payment_type", "1");
		//等待员 
		if (et_input_waitstaff.getTag() != null) {
			// The tag is the Integer id set when a waitstaff cell was clicked.
			mParams.put("waitstaff_id", String.valueOf(et_input_waitstaff.getTag()));
		}

		mProtocol.setInput(mParams);
		mProtocol.request();
		
		showProgressDialog(R.string.loading);
	}
	
	/**
	 * 取得订单收货地址，只有电话
	 */
	private String getUserAddressJsonString() {
		// The address carries only the phone, with an empty name.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("name", "");
			jsonObject.put("mobile", mPhone);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		return jsonObject.toString();
	}
	
	/**
	 * 获得购物车数据
	 */
	public String getShopcarDishListString() {
		// Each dish becomes {id, name, price, number} at the same index; if put fails for one
		// dish, its slot is skipped and a later index put pads it with null.
		JSONArray mJsonArray = new JSONArray();
		for (int i = 0; i < mDishList.size(); i++) {
			DishInfo mBean = mDishList.get(i);
			try {
				JSONObject object = new JSONObject();
				object.put("id", mBean.getDishId());
				object.put("name", mBean.getDishName());
				object.put("price", mBean.getPrice());
				object.put("number", mBean.getNumber());
				mJsonArray.put(i, object);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return mJsonArray.toString();
	}
	
	/**
	 * 计算购物车价格
	 */
	private double calcDoubleShopCarPrice() {
		// Sums price × quantity; for example 2 × 18.5 + 1 × 30 gives 67.0; an empty or null list
		// gives 0.
		double price = 0.00;
		if(mDishList == null || mDishList.size() == 0) {
			price = 0.00;
		} else {
			for (DishInfo dish : mDishList) {
				price += dish.getPrice() * dish.getNumber();
			}
		}
		return price;
	}
	
	private String calcShopCarPrice() {
		// Display form of the same total, formatted by Tools.formatPrice.
		return Tools.formatPrice(calcDoubleShopCarPrice());
	}
	
	/**
	 * 统计购物车中的菜品数量
	 */
	public int calcShopCarNumber() {
		// Counts portions, not entries: quantities 2 and 3 give 5.
		int number = 0;
		if(mDishList == null || mDishList.size() == 0) {
			number = 0;
		} else {
			for (DishInfo dishInfo : mDishList) {
				number += dishInfo.getNumber();
			}
		}
		return number;
	}
	
	/**
	 * Stays 0 until removeDish runs.
	 */
	private int deletedDishId;
	
	/**
	 * Saves the trimmed table, phone and remark for the next visit, and flags the caller to
	 * refresh its cart with the removed dish id.
	 */
	private void goback() {
		//保存输入信息，待下次使用
		mDesk = mInputDeskEt.getText().toString().trim();
		mPhone = mInputPhoneEt.getText().toString().trim();
		mRemark = mInputRemarkEt.getText().toString().trim();
		mDataPref.setInsidePlaceOrderInfo(mDesk, mPhone, mRemark);
		Intent mIntent = new Intent();
		mIntent.putExtra("needUpdateShopcar", true);
		mIntent.putExtra("deletedDishId", deletedDishId);
		setResult(RESULT_OK, mIntent);
		finish();
	}
	
	/**
	 * 重写返回键方法，实现数据保存
	 */
	@Override
	public void onBackPressed() {
		goback();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			goback();
			break;
		case R.id.btn_order_confirm:
			submitOrder();
			break;
		case R.id.tv_input_waitstaff:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// The popup opens only when hideSoftInputFromWindow returns false, i.e. no keyboard
			// was hidden; with the keyboard up, the first tap only closes it.
			if (!imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0)) {
				mPopupWindow = getPopupWindow();
				mPopupWindow.setOutsideTouchable(false);
				// A background drawable is set along with setFocusable(true) before the popup is
				// shown.
				mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
				mPopupWindow.setFocusable(true);
				mPopupWindow.showAsDropDown(ll_wait_staff, 0, 0);
				mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
				mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}
			break;

		default:
			break;
		}
	}

	private PopupWindow getPopupWindow() {
		// The popup is built once and cached; the grid adapter is set only at that moment from
		// whatever waitStaffList holds then.
		if (null != mPopupWindow) {
			return mPopupWindow;
		}
		View view = inflate(R.layout.pop_waitstaff);
		gv_waitstaff =(GridView)view.findViewById(R.id.gv_waitstaff);
		//如果等待员数据不为空 适配数据
		if (waitStaffList != null && waitStaffList.size() > 0) {
			WaitStaffAdapter mAdapter = new WaitStaffAdapter(this,waitStaffList);
			gv_waitstaff.setAdapter(mAdapter);
		}else{
			//等待员
			ll_wait_staff.setVisibility(View.GONE);
		}
		
		// The first element of getResolution is used as the popup width.
		int width = SystemUtils.getResolution(this)[0];
		mPopupWindow = new PopupWindow(view, width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {

			}
		});

		return mPopupWindow;
	}

	
	/**
	 * Grid adapter over the waitstaff list; each cell shows number and name plus a check mark when
	 * its number equals mSelectedNo.
	 */
	private class WaitStaffAdapter extends BaseAdapter{
		  LayoutInflater layoutInflater;

		private Context mContext;
		List<WaitStaffInfo> mWaitStaffBean;
		public WaitStaffAdapter(Context mContext, List<WaitStaffInfo> waitStaffBean){
			this.mContext = mContext;
			layoutInflater = LayoutInflater.from(mContext);
			this.mWaitStaffBean = waitStaffBean;
		}
		
		@Override
		public int getCount() {
			return mWaitStaffBean.size();
		}

		@Override
		public Object getItem(int position) {
			return mWaitStaffBean.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position doubles as the item id.
			return position;
		}
		
		public void updateData() {
			this.notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			// Recycled cells reuse their ViewHolder from the tag, so the mark visibility is set on
			// every bind from mSelectedNo.
			if(convertView == null) {
				mViewHolder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.wait_staff_item, null);
				mViewHolder.mNoTv = (TextView)convertView.findViewById(R.id.tv_waitstaff_no);
				mViewHolder.mNameTv = (TextView)convertView.findViewById(R.id.tv_waitstaff_name);
				mViewHolder.mSelectedIv = (ImageView)convertView.findViewById(R.id.iv_selected);
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			
			final WaitStaffInfo bean = mWaitStaffBean.get(position);
			
			//设置数据
			if(bean != null) {
				//编号
				mViewHolder.mNoTv.setText(bean.getWaitstaff_number());
				//名字
				mViewHolder.mNameTv.setText(bean.getWaitstaff_name());
				//设置是否选中的标识
				if(mSelectedNo != null && mSelectedNo.equals(bean.getWaitstaff_number())) {
					mViewHolder.mSelectedIv.setVisibility(View.VISIBLE);
				} else {
					mViewHolder.mSelectedIv.setVisibility(View.GONE);
				}
				//设置点击事件
				final ViewHolder holder = mViewHolder;
				// The listener is replaced on every bind so it captures the row currently bound to
				// this view.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Records the choice in three places: mSelectedNo for the marks, the text
						// for display, and the tag as the id sent on submit.
						mSelectedNo = bean.getWaitstaff_number();
						//显示在界面上
						et_input_waitstaff.setText(bean.getWaitstaff_name());
						// Assumes getWaitstaff_id is convertible by Integer.valueOf;
						// startSubmitOrder turns the tag back into a string.
						et_input_waitstaff.setTag(Integer.valueOf(bean.getWaitstaff_id()));
						if (mPopupWindow != null) {
							mPopupWindow.dismiss();
						}
						
						// Hides the mark of the previously clicked cell before marking this one.
						if (mSelectImageIv != null) {
							mSelectImageIv.setVisibility(View.GONE);
						}
						mSelectImageIv = holder.mSelectedIv;
						holder.mSelectedIv.setVisibility(View.VISIBLE);
						
						iv_clear_waitStaff.setVisibility(View.VISIBLE);
						
						
					}
				});
			}
			
			return convertView;
		}
		
		class ViewHolder {
			TextView mNoTv; //编号
			TextView mNameTv; //名字
			ImageView mSelectedIv; //被选中提示标签
		}
		
	}
	
	
}
