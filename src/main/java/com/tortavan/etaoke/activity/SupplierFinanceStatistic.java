/*
 * Shows a supplier's finance statistics as a paged, pull-to-refresh list of orders, with an order
 * count and a formatted total above it, filtered by a query period (today, yesterday or a picked
 * date range), a business type and a payment method. onCreate starts the list request for today
 * and a request for the filter options, and both answers arrive in onHandleMessage, which either
 * stores the filter lists or formats and binds the order page. Every list request goes through
 * doRequest with one shared mParams map that each filter choice updates. doNewRequest resets to
 * page one and marks the answer as a replacement, while onLoadMore advances the page so the answer
 * is appended. The period, business-type and payment popups report back through the listener
 * callbacks, and the calendar screen returns its choice through onActivityResult.
 */
package com.tortavan.etaoke.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.calendar.CalendarActivity;
import com.tortavan.etaoke.adapter.ETKSimpleAdapter;
import com.tortavan.etaoke.model.FinanceStatisticsOrder;
import com.tortavan.etaoke.net.protocol.FinanceStatisticListProtocol;
import com.tortavan.etaoke.net.protocol.GetQueryParameterProtocol;
import com.tortavan.etaoke.utils.StringUtils;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.utils.ViewUtils;
import com.tortavan.etaoke.utils.date.DateVO;
import com.tortavan.etaoke.widget.DropdownMenuWindow;
import com.tortavan.etaoke.widget.EtaokeXListView;
import com.tortavan.etaoke.widget.PopupDropdownGridMenu;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class SupplierFinanceStatistic extends TitleBarActivity implements
		DropdownMenuWindow.OnMenuItemSelectedListener<String>,
		PopupWindow.OnDismissListener, View.OnClickListener,
		PopupDropdownGridMenu.OnMenuSelectedListener<HashMap<String, Object>>,
		EtaokeXListView.IXListViewListener, AdapterView.OnItemClickListener {

	/**
	 * Query period codes: they are sent as query_type, matched against menu row positions in
	 * onSelected and AchievementBinder, and 2 is also the request code for the calendar screen.
	 */
	private final static int QUERY_TYPE_TODAY = 0;
	private final static int QUERY_TYPE_YESTERDAY = 1;
	private final static int QUERY_TYPE_DATE = 2;

	/**
	 * Pattern for the last-refresh label that onLoadFinish sets on the list.
	 */
	protected static final String REFRESH_PATTERN = "MM月dd日 HH:mm:ss";

	private TextView mTvCountValue;
	private TextView mTvTotalValue;
	private EtaokeXListView mList_statistics;
	private RotateAnimation mCurrentAnim;
	private DropdownMenuWindow<String> mPopupChoiceDate;
	private ImageView mIv_arrow;

	private TextView mTv_year;
	private TextView mTv_date;

	private View mAnchorView;
	/**
	 * Period of the last request, set by doRequest; reused by refresh, load-more, filter changes
	 * and the empty-view retry, and used to tick the matching row in the period menu.
	 */
	private int mCurrentQueryType;
	private View mEmptyView;
	private final int PAGE_SIZE = 20;
	/**
	 * Page number sent as page; starts at 1, is reset by doNewRequest and is increased only by
	 * onLoadMore.
	 */
	private int mCurrentPageIndex = 1;
	/**
	 * True when the next answer should replace the list and update the count and total; false when
	 * it should be appended.
	 */
	private boolean mIsRefreshing = true;
	private FinanceStatisticAdapter mFsAdapter;
	/**
	 * Parameters shared by every list request; the map is created on the first doRequest, so date
	 * selection and the filter menus, which write into it, rely on onCreate having already
	 * requested.
	 */
	private HashMap<String, String> mParams;
	private ArrayList<HashMap<String, Object>> mBusinessType;
	private ArrayList<HashMap<String, Object>> mPaymentMethod;
	/**
	 * Counts handled messages so that the first one does not close the progress dialog; see
	 * onHandleMessage.
	 */
	private int mRequestFlag;
	private ViewGroup mViewContainer;
	private TextView mTvTotalTitle;
	private DecimalFormat mDecimalFormat;
	private String[] mBusinessTypes;
	private int[] mBusinessIcons;
	private Resources mRes;

	private View mNoDataLv;
	private String[] mStatistics_name;
	/**
	 * Index of the chosen business type, passed to the grid menu so it reopens with that entry
	 * selected.
	 */
	private int mBusinessSelectedIndex;
	private SupplierStatisticsActivity.StatisticsAdapter mStatisticAdapter;
	/**
	 * Index of the chosen payment method, used the same way for the payment menu.
	 */
	private int mPaymentSelectedIndex;

	private ArrayList<String> mDropdownQueryType;
	private TextView mTvCountTitle;
	private View mList_container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDefaultTitleBarTitle(R.string.text_finance_statistic);
		setDefaultTitlebarRightStyle(R.drawable.bg_btn_intro_selector, 0);

		// Only the list request shows the progress dialog; the filter-option request below answers
		// on the same handler.
		doNewRequest(QUERY_TYPE_TODAY);
		getCondition();
	}

	private void getCondition() {
		GetQueryParameterProtocol gqpp = new GetQueryParameterProtocol(this,
				getDefaultHandler());
		gqpp.request();
	}

	@Override
	protected void onDefaultTitleBarRightClick(View v) {
		Intent toDetail = new Intent(SupplierFinanceStatistic.this,
				FinanceStatisticIntroActivity.class);
		startActivity(toDetail);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public View createContentView() {
		ViewGroup contentView = (ViewGroup) inflate(R.layout.activity_finance_statistic);
		mTvCountTitle = (TextView) contentView
				.findViewById(R.id.tv_statistic_count_title);
		mTvCountValue = (TextView) contentView
				.findViewById(R.id.tv_statistic_count_value);
		mTvTotalTitle = (TextView) contentView
				.findViewById(R.id.tv_statistic_total_title);
		mTvTotalValue = (TextView) contentView
				.findViewById(R.id.tv_statistic_total_value);

		mList_statistics = (EtaokeXListView) contentView
				.findViewById(R.id.lv_statistics);
		mList_statistics.setPullLoadEnable(true);
		mList_statistics.setXListViewListener(this);
		mList_statistics.setOnItemClickListener(this);
		if (Build.VERSION.SDK_INT >= 9) {
			mList_statistics.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		mEmptyView = contentView.findViewById(R.id.ll_list_empty);
		mEmptyView.setOnClickListener(this);

		mViewContainer = (ViewGroup) contentView
				.findViewById(R.id.ll_statistic_box);
		mIv_arrow = (ImageView) contentView.findViewById(R.id.iv_arrow);
		mTv_year = (TextView) contentView.findViewById(R.id.tv_year);
		mTv_date = (TextView) contentView
				.findViewById(R.id.tv_dropdown_date);
		contentView.findViewById(R.id.btn_business).setOnClickListener(this);
		contentView.findViewById(R.id.btn_payment).setOnClickListener(this);
		contentView.findViewById(R.id.rl_choice_query_type).setOnClickListener(
				this);

		mAnchorView = contentView
				.findViewById(R.id.common_supplier_statistic_contidion);
		mNoDataLv = contentView.findViewById(R.id.view_no_data_lv);
		mList_container = contentView.findViewById(R.id.list_container);
		return contentView;
	}

	public void listviewVisible() {
		mNoDataLv.setVisibility(View.GONE);
		mList_statistics.setVisibility(View.VISIBLE);
	}

	public void listviewNoDataVisible() {
		mNoDataLv.setVisibility(View.VISIBLE);
		mList_statistics.setVisibility(View.GONE);
	}

	/**
	 * Binds a row of the period menu: the tick is shown only on the row whose position equals
	 * mCurrentQueryType, so it relies on row positions lining up with the QUERY_TYPE codes, the
	 * same assumption onSelected makes.
	 */
	class AchievementBinder implements
			DropdownMenuWindow.ViewBinder {
		@Override
		public void onBind(View view, Object data, String defValue,
				int position) {
			if (view.getId() == R.id.iv_duihao) {
				((ImageView) view)
						.setVisibility(mCurrentQueryType == position ? View.VISIBLE
								: View.INVISIBLE);
			} else if (view.getId() == R.id.tv_type) {
				((TextView) view).setText(defValue);
			}
		}
	}

	private void showChoiceDateWidget() {
		View itemView = inflate(R.layout.widget_achievement_choice_query_date);
		// Any touch that reaches the popup's root view closes it; returning false leaves the event
		// unconsumed.
		itemView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismissChoiceDateWidget();
				return false;
			}
		});

		// Menu strings are read once and kept, while the popup itself is rebuilt on every open.
		if (mDropdownQueryType == null) {
			mDropdownQueryType = new ArrayList<String>();
			Collections.addAll(mDropdownQueryType,
					getResources().getStringArray(
							R.array.tips_employee_achievement_querty_types));
		}

		mPopupChoiceDate = new DropdownMenuWindow<String>(itemView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		mPopupChoiceDate
				.setDropdownData(
						mDropdownQueryType,
						R.layout.widget_achievement_dropdown_menu_item,
						null,
						new int[] { R.id.tv_type, R.id.iv_duihao },
						new AchievementBinder());
		mPopupChoiceDate.setOutsideTouchable(true);
		mPopupChoiceDate.setOnItemSelecteListener(this);
		// 设置一个透明的背景，不然无法实现点击弹框外，弹框消失
		mPopupChoiceDate.setBackgroundDrawable(new BitmapDrawable());
		// The dismiss listener is onDismiss, which rotates the arrow back down.
		mPopupChoiceDate.setOnDismissListener(this);
		mPopupChoiceDate.showAsDropDown(mAnchorView);
	}

	/**
	 * Does nothing when no popup is open; clearing the field makes a second call a no-op.
	 */
	private void dismissChoiceDateWidget() {
		if (mPopupChoiceDate != null) {
			mPopupChoiceDate.dismiss();
			mPopupChoiceDate = null;
		}
	}

	/**
	 * Sends one list page for the given period without changing the page number or the refresh
	 * mode, so callers decide whether the answer replaces or extends the list. Defaults are put in
	 * only when the map is first built; later filter choices overwrite business_type and
	 * payment_id and persist across requests.
	 */
	private void doRequest(int type) {
		mCurrentQueryType = type;
		showProgressDialog(R.string.loading);
		if (mParams == null) {
			mParams = new HashMap<String, String>();
			mParams.put("supplier_id", mDataPref.getSupplierId());
			mParams.put("limit", "" + PAGE_SIZE);
			// Starting filter values, sent until a business type or payment method is picked.
			mParams.put("business_type", "4");
			mParams.put("payment_id", "0");
		}
		mParams.put("query_type", type + "");
		mParams.put("page", Integer.toString(mCurrentPageIndex));

		FinanceStatisticListProtocol listProtocol = new FinanceStatisticListProtocol(
				this, getDefaultHandler());
		listProtocol.setInput(mParams);
		listProtocol.request();
	}

	/**
	 * Starts over at page one and marks the answer as a replacement for both the list and the
	 * summary.
	 */
	private void doNewRequest(int type) {
		mIsRefreshing = true;
		resetPageIndex();
		doRequest(type);
	}

	/**
	 * Hides the whole list area and shows the tappable retry view.
	 */
	private void onNetError() {
		mEmptyView.setVisibility(View.VISIBLE);
		mList_container.setVisibility(View.GONE);
	}

	private void onRequestSucc() {
		mEmptyView.setVisibility(View.GONE);
		mList_container.setVisibility(View.VISIBLE);
	}

	@Override
	public void onDismiss() {
		rotateDown(mIv_arrow);
	}

	private void rotateDown(View target) {
		// Half turn from 180 back to 0 degrees about the view's centre over 300 ms; setFillAfter
		// keeps the arrow at its final angle afterwards.
		mCurrentAnim = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mCurrentAnim.setDuration(300);
		mCurrentAnim.setFillAfter(true);
		mCurrentAnim.setInterpolator(new AccelerateInterpolator());
		target.startAnimation(mCurrentAnim);
	}

	private void rotateUp(View target) {
		// Mirror of rotateDown, turning from 0 to 180 degrees.
		mCurrentAnim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mCurrentAnim.setDuration(300);
		mCurrentAnim.setFillAfter(true);
		mCurrentAnim.setInterpolator(new AccelerateInterpolator());
		target.startAnimation(mCurrentAnim);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		// The first message leaves the progress dialog up, because onCreate starts two requests
		// but only doRequest shows the dialog; every later message closes it.
		mRequestFlag++;
		if (mRequestFlag > 1) {
			dismissProgressDialog();
		}

		switch (msg.what) {
		case GetQueryParameterProtocol.CMD_QUERY_CONDATION_SUCC:
			// Each list is replaced only when its key is present, so a missing key keeps the
			// earlier value, which is null before the first answer.
			HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
			if (result.containsKey("businessTypeList")) {
				mBusinessType = (ArrayList<HashMap<String, Object>>) result
						.get("businessTypeList");
			}
			if (result.containsKey("paymentMethodList")) {
				mPaymentMethod = (ArrayList<HashMap<String, Object>>) result
						.get("paymentMethodList");
			}
			break;

		case FinanceStatisticListProtocol.CMD_QUERY_SUCCESS:
			onLoadFinish();
			onRequestSucc();
			// The payload is an array of the order page, the total order count as an Integer and
			// the total amount as a Double; the page is formatted before it is bound.
			Object[] objs = (Object[]) msg.obj;
			ArrayList<FinanceStatisticsOrder> list = (ArrayList<FinanceStatisticsOrder>) objs[0];
			repairDataList(list);
			bindData((Integer) objs[1], (Double) objs[2], list);
			break;

		case FinanceStatisticListProtocol.CMD_QUERY_FAILD:
		case FinanceStatisticListProtocol.CMD_QUERY_NET_ERROR:
			onLoadFinish();
			// onNetError hides the list area and shows the retry view; the inner list or no-data
			// view is then chosen by whether earlier rows are still held, ready for when the area
			// is shown again.
			onNetError();
			if (mFsAdapter != null && mFsAdapter.getCount() > 0) {
				listviewVisible();
			} else {
				listviewNoDataVisible();
			}
			// A null or empty message falls back to the generic error string.
			if (msg.obj == null || TextUtils.isEmpty(msg.obj.toString())) {
				showCenterToast(R.string.errorMsg, Toast.LENGTH_LONG);
			} else {
				showCenterToast(msg.obj.toString(), Toast.LENGTH_LONG);
			}
			break;
		}

	}

	/**
	 * Precomputes each order's display total once per page so getItemView only reads
	 * mFormatedTotal; with the pattern ###,##0.00 and comma grouping, 1234.5 becomes 1,234.50 and
	 * 0 becomes 0.00. A null list is skipped.
	 */
	private void repairDataList(final ArrayList<FinanceStatisticsOrder> list) {
		if (mDecimalFormat == null) {
			mDecimalFormat = new DecimalFormat("###,##0.00");
		}

		if (list != null)
			for (FinanceStatisticsOrder order : list) {
				order.mFormatedTotal = mDecimalFormat.format(order
						.getCustomer_total());
			}
	}

	/**
	 * Count and total are written only for a replacing answer, so loading more pages leaves the
	 * header at the figures of the last fresh request. The first answer creates the adapter; later
	 * ones either swap the data and scroll to the top, or append.
	 */
	private void bindData(int count, double total,
			final ArrayList<FinanceStatisticsOrder> list) {
		if (mIsRefreshing) {
			mTvCountValue.setText(count + "");
			if (mDecimalFormat == null) {
				mDecimalFormat = new DecimalFormat("###,##0.00");
			}
			mTvTotalValue.setText(mDecimalFormat.format(total));
		}

		if (mFsAdapter == null) {
			// getItemView also reads mBusinessTypes, mBusinessIcons and mRes, which are filled in
			// together with the adapter here.
			mFsAdapter = new FinanceStatisticAdapter(this, list);
			mList_statistics.setAdapter(mFsAdapter);
			mBusinessTypes = getResources().getStringArray(
					R.array.tips_statistics_title);
			// Icon order must follow the title array, since both are indexed by business type.
			mBusinessIcons = new int[] { R.drawable.tangshi_icon,
					R.drawable.waimai_icon, R.drawable.temai_icon,
					R.drawable.shoukuan_icon };
			mRes = getResources();
		} else {
			if (mIsRefreshing) {
				mFsAdapter.setData(list);
				mFsAdapter.notifyDataSetInvalidated();
				// Scrolling to the top is posted so it runs after the list has taken the new data.
				mList_statistics.post(new Runnable() {
					@Override
					public void run() {
						mList_statistics.setSelection(0);
					}
				});
				// After a replacement the mode stays at appending until doNewRequest sets it
				// again.
				mIsRefreshing = false;
			} else {
				mFsAdapter.add(list);
				mFsAdapter.notifyDataSetChanged();
			}
		}

		// A short page means no more rows: with PAGE_SIZE 20, a page of 7 turns load-more off
		// while a full page of 20 keeps it on; a null list also keeps it on.
		if (list != null && list.size() < PAGE_SIZE) {
			// 数据不足，不能加载
			mList_statistics.setPullLoadEnable(false);
		} else {
			mList_statistics.setPullLoadEnable(true);
		}

		if (mFsAdapter.getCount() > 0) {
			listviewVisible();
		} else {
			listviewNoDataVisible();
		}
	}

	/**
	 * Ends both the pull-down and load-more indicators, whichever one started the request, and
	 * stamps the refresh time.
	 */
	private void onLoadFinish() {
		if (mList_statistics != null) {
			mList_statistics.stopRefresh();
			mList_statistics.stopLoadMore();
			mList_statistics.setRefreshTime(Tools
					.getCurrentTimeByPattern(REFRESH_PATTERN));
		}
	}

	private void resetPageIndex() {
		mCurrentPageIndex = 1;
	}

	private void doQueryYestoday() {
		changeTextSizeByQueryType(QUERY_TYPE_YESTERDAY);
		doNewRequest(QUERY_TYPE_YESTERDAY);
	}

	private void doQueryToday() {
		changeTextSizeByQueryType(QUERY_TYPE_TODAY);
		doNewRequest(QUERY_TYPE_TODAY);
	}

	/**
	 * Only today and yesterday get a label here; both hide the year line and use the larger font,
	 * while onDateSelected shows the year and uses the middle font.
	 */
	private void changeTextSizeByQueryType(int type) {
		switch (type) {
		case QUERY_TYPE_TODAY:
			mTv_date.setText(R.string.tips_query_type_today);
			break;
		case QUERY_TYPE_YESTERDAY:
			mTv_date.setText(R.string.tips_query_type_yesterday);
			break;
		}
		mTv_year.setVisibility(View.INVISIBLE);
		mTv_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.font_xxlarge_size));
	}

	class FinanceStatisticAdapter extends
			ETKSimpleAdapter<FinanceStatisticsOrder> {

		public FinanceStatisticAdapter(Context context) {
			super(context);
		}

		public FinanceStatisticAdapter(Context context,
				List<FinanceStatisticsOrder> list) {
			super(context, list);
		}

		/**
		 * Reuses recycled rows through the FSHolder kept in the view tag, so lookups by id happen
		 * once per row view.
		 */
		@Override
		public View getItemView(FinanceStatisticsOrder t, int position,
				View convertView, ViewGroup parent) {

			FSHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_finance_statistic_list_item, parent,
						false);
				holder = new FSHolder();

				holder.mTvbusinessType = (TextView) convertView
						.findViewById(R.id.tv_businessName);
				holder.mTvOrderNumber = (TextView) convertView
						.findViewById(R.id.tv_order_number);
				holder.mTvOrderNumber2 = (TextView) convertView
						.findViewById(R.id.tv_order_number2);
				holder.mTvOrderTime = (TextView) convertView
						.findViewById(R.id.tv_paymentTime);
				holder.mTvTotal = (TextView) convertView
						.findViewById(R.id.tv_orderTotal);
				holder.mTvPaymentMethod = (TextView) convertView
						.findViewById(R.id.tv_paymentMethod);

				convertView.setTag(holder);
			} else {
				holder = (FSHolder) convertView.getTag();
			}

			int businessType = t.getBusiness_type();
			// Types at or past the end of the title array leave the name and icon untouched.
			if (businessType < mBusinessTypes.length) {
				holder.mTvbusinessType.setText(mBusinessTypes[businessType]);
				holder.mTvbusinessType.setCompoundDrawablesWithIntrinsicBounds(
						0, mBusinessIcons[businessType], 0, 0);
			}

			// A coupon number other than empty or 0 goes in the main number field and the order
			// number moves to the second; otherwise the second field is cleared so a recycled row
			// shows no leftover coupon.
			if (!TextUtils.isEmpty(t.getCoupon_no())
					&& !"0".equals(t.getCoupon_no())) {
				holder.mTvOrderNumber2.setText(t.getOrder_number());
				holder.mTvOrderNumber.setText(t.getCoupon_no());
			} else {
				holder.mTvOrderNumber.setText(t.getOrder_number());
				holder.mTvOrderNumber2.setText("");
			}

			// Time, payment method and amount are filled into string templates; the amount is the
			// text built by repairDataList.
			holder.mTvOrderTime.setText(mRes.getString(R.string.tips_success_time,
					t.getPayment_date()));
			holder.mTvPaymentMethod.setText(mRes.getString(R.string.tips_payment_type,
					StringUtils.getOrderPayType(t.getPayment_id())));
			holder.mTvTotal.setText(mRes.getString(R.string.tips_payment_customer_total,
					t.mFormatedTotal));

			return convertView;
		}
	}

	/**
	 * Row view references cached per list row and stored as the row's tag.
	 */
	static class FSHolder {
		TextView mTvbusinessType;
		TextView mTvOrderNumber;
		TextView mTvOrderTime;
		TextView mTvTotal;
		TextView mTvPaymentMethod;
		TextView mTvOrderNumber2;
	}

	class PaymentMethodAdapter
			extends
			PopupDropdownGridMenu.DropdwonMenuAdapter<HashMap<String, Object>> {

		public PaymentMethodAdapter(Context context,
				PopupDropdownGridMenu<HashMap<String, Object>> window) {
			super(context, window);
		}

		public PaymentMethodAdapter(Context context,
				List<HashMap<String, Object>> list,
				PopupDropdownGridMenu<HashMap<String, Object>> window) {
			super(context, list, window);
		}

		/**
		 * Builds a fresh cell on every call without reusing rootView; the text comes from
		 * payment_name and the check mark from the selected flag the menu passes.
		 */
		@Override
		public View getItemView(HashMap<String, Object> t, int position,
				View rootView, ViewGroup parent, boolean selected) {
			View itemView = mInflater.inflate(R.layout.dropdown_gridmenu_item,
					parent, false);
			CheckedTextView tvName = (CheckedTextView) itemView
					.findViewById(R.id.tv_menu_text);
			tvName.setText(String.valueOf(t.get("payment_name")));
			tvName.setChecked(selected);
			return itemView;
		}
	}

	class BusinessTypeAdapter
			extends
			PopupDropdownGridMenu.DropdwonMenuAdapter<HashMap<String, Object>> {

		public BusinessTypeAdapter(Context context,
				PopupDropdownGridMenu<HashMap<String, Object>> window) {
			super(context, window);
		}

		public BusinessTypeAdapter(Context context,
				List<HashMap<String, Object>> list,
				PopupDropdownGridMenu<HashMap<String, Object>> window) {
			super(context, list, window);
		}

		/**
		 * Same as the payment cell, but the text comes from feature_name.
		 */
		@Override
		public View getItemView(HashMap<String, Object> t, int position,
				View rootView, ViewGroup parent, boolean selected) {
			View itemView = mInflater.inflate(R.layout.dropdown_gridmenu_item,
					parent, false);
			CheckedTextView tvName = (CheckedTextView) itemView
					.findViewById(R.id.tv_menu_text);
			tvName.setText(String.valueOf(t.get("feature_name")));
			tvName.setChecked(selected);
			return itemView;
		}
	}

	/**
	 * Updates the period label and the date parameters, then starts a fresh date-range query. The
	 * month is shown as getMonth() plus one and both parts are padded to two digits, so month 0
	 * and day 5 give 01-05; the year line shows one year, or both joined by " - " when the range
	 * crosses a year.
	 */
	private void onDateSelected(final DateVO startDate, final DateVO endDate) {
		String start = String.format(Locale.getDefault(), "%02d-%02d",
				startDate.getMonth() + 1, startDate.getDay());
		String end = String.format(Locale.getDefault(), "%02d-%02d",
				endDate.getMonth() + 1, endDate.getDay());
		if (startDate.getYear() != endDate.getYear()) {
			mTv_year.setText(startDate.getYear() + " - " + endDate.getYear());
		} else {
			mTv_year.setText(startDate.getYear() + "");
		}

		mTv_year.setVisibility(View.VISIBLE);

		mTv_date.setText(getString(
				R.string.tips_achievement_date_template, start, end));
		mTv_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.font_middle_size));
		// Sent as year-MM-dd; these keys stay in mParams until another date range overwrites them.
		mParams.put("start_date", startDate.getYear() + "-" + start);
		mParams.put("end_date", endDate.getYear() + "-" + end);
		doNewRequest(QUERY_TYPE_DATE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the calendar request is handled. Cancelling leaves the period menu open; any other
		// result closes it, after which RESULT_OK carries a start and an end DateVO, and result
		// codes 10 and 11 switch to today and yesterday.
		switch (requestCode) {
		// 选择日期返回
		case QUERY_TYPE_DATE:
			if (resultCode == RESULT_CANCELED) {
				break;
			}
			dismissChoiceDateWidget();
			switch (resultCode) {
			case RESULT_OK:
				final DateVO startDate = (DateVO) data
						.getSerializableExtra("startDate");
				final DateVO endDate = (DateVO) data
						.getSerializableExtra("endDate");
				onDateSelected(startDate, endDate);
				break;

			case 10:
				doQueryToday();
				break;

			case 11:
				doQueryYestoday();
				break;
			}

			break;
		}
	}

	@Override
	public void onSelected(View item, String data, int position) {
		switch (position) {

		case QUERY_TYPE_TODAY:
			dismissChoiceDateWidget();
			doQueryToday();
			break;

		case QUERY_TYPE_YESTERDAY:
			dismissChoiceDateWidget();
			doQueryYestoday();
			break;

		case QUERY_TYPE_DATE:
			Intent toChoiceDate = new Intent(SupplierFinanceStatistic.this,
					CalendarActivity.class);
			startActivityForResult(toChoiceDate, QUERY_TYPE_DATE);
			break;
		}
	}

	private void showPaymentMethod(View v) {
		final PopupDropdownGridMenu<HashMap<String, Object>> gridmenu = new PopupDropdownGridMenu<HashMap<String, Object>>(
				this);
		// Id 1 tells onMenuItemSelected that this menu sets payment_id.
		gridmenu.setId(1);
		gridmenu.setAdapter(new PaymentMethodAdapter(this, mPaymentMethod,
				gridmenu));
		gridmenu.setOnItemSelectedListener(this);
		gridmenu.showDropdown(v, ViewUtils.getCenterXOffset(v), 0, 0,
				mPaymentSelectedIndex);
		// The arrow shows the open state until onMenuItemSelected or onMenuNothingSelected
		// restores it.
		setArrowIconDirection(((TextView) v), false);
	}

	private void showBusinessTypes(View v) {
		final PopupDropdownGridMenu<HashMap<String, Object>> gridmenu = new PopupDropdownGridMenu<HashMap<String, Object>>(
				this);
		// Id 0 marks the business-type menu.
		gridmenu.setId(0);
		gridmenu.setOnItemSelectedListener(this);
		gridmenu.setAdapter(new BusinessTypeAdapter(this, mBusinessType,
				gridmenu));
		gridmenu.showDropdown(v, ViewUtils.getCenterXOffset(v), 0, 0,
				mBusinessSelectedIndex);
		setArrowIconDirection(((TextView) v), false);
	}

	private void setArrowIconDirection(TextView view, boolean isUp) {
		view.setCompoundDrawablesWithIntrinsicBounds(0, 0, isUp ? R.drawable.xiala_btn_nor
				: R.drawable.ic_xiala_btn_down, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_choice_query_type:
			rotateUp(mIv_arrow);
			showChoiceDateWidget();
			break;
		case R.id.btn_business:
			showBusinessTypes(v);
			break;

		case R.id.btn_payment:
			showPaymentMethod(v);
			break;
		case R.id.ll_list_empty:
			// Retries the last request as it was, keeping the current page and the refresh mode.
			doRequest(mCurrentQueryType);
			break;

		default:
			System.out.println("dsafdsafasdfdsfadsdasfdasasd1231311===");
			break;
		}
	}

	/**
	 * Window id 0 stores the business type's feature_id and id 1 the payment_id; the chosen name
	 * replaces the button text, and the list reloads from page one with the current period.
	 */
	@Override
	public void onMenuItemSelected(int position,
			HashMap<String, Object> data,
			PopupDropdownGridMenu<HashMap<String, Object>> window, View anchor) {
		TextView tvBtn = (TextView) anchor;
		switch (window.getId()) {
		case 0:
			mBusinessSelectedIndex = position;
			mParams.put("business_type", data.get("feature_id").toString());
			tvBtn.setText(data.get("feature_name").toString());
			break;
		case 1:
			mPaymentSelectedIndex = position;
			mParams.put("payment_id", data.get("payment_id").toString());
			tvBtn.setText(data.get("payment_name").toString());
			break;
		}

		setArrowIconDirection(tvBtn, true);
		doNewRequest(mCurrentQueryType);
	}

	@Override
	public void onMenuNothingSelected(
			PopupDropdownGridMenu<HashMap<String, Object>> window, View anchor) {
		setArrowIconDirection(((TextView) anchor), true);
	}

	@Override
	public void onRefresh() {
		doNewRequest(mCurrentQueryType);
	}

	@Override
	public void onLoadMore() {
		// Advances the page before asking and marks the answer for appending; the page is not
		// stepped back if the request fails.
		mCurrentPageIndex++;
		mIsRefreshing = false;
		doRequest(mCurrentQueryType);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List positions are shifted down by one before lookup, so list position 1 opens the order
		// at adapter item 0.
		FinanceStatisticsOrder order = mFsAdapter.getItem(position - 1);
		Intent toDetail = new Intent(this, FinanceStatisticDetailActivity.class);
		toDetail.putExtra("order", order);
		startActivity(toDetail);
	}

}
