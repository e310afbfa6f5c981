/*
 * Shows a supplier's business statistics for today, yesterday or a chosen date range, with one row
 * per business type plus a summed count and amount. Tapping the query-type bar rotates the arrow
 * up and opens a dropdown. Picking today or yesterday resets the date label and queries again,
 * while picking the date entry opens the calendar screen, whose result supplies start and end
 * dates for a range query. Each query goes through the doRequest overloads to a protocol object
 * whose reply comes back as a handler message. On success the list is bound; on failure the
 * statistics box is replaced by a tappable empty view that resends the last parameters.
 */
package com.tortavan.etaoke.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.calendar.CalendarActivity;
import com.tortavan.etaoke.adapter.ETKSimpleAdapter;
import com.tortavan.etaoke.model.Statistic;
import com.tortavan.etaoke.net.protocol.SupplierStatisticsProtocol;
import com.tortavan.etaoke.utils.date.DateVO;
import com.tortavan.etaoke.widget.DropdownMenuWindow;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * 商户营业统计页面
 */
public class SupplierStatisticsActivity extends TitleBarActivity implements View.OnClickListener, DropdownMenuWindow.OnMenuItemSelectedListener<String>, PopupWindow.OnDismissListener
{

	/**
	 * These values are sent as query_type and also equal the dropdown row positions handled in
	 * onSelected and checked in AchievementBinder, so the dropdown string array must list its
	 * entries in this order.
	 */
	private static final int QUERY_TYPE_TODAY = 0;


	private static final int QUERY_TYPE_YESTERDAY = 1;

	private static final int QUERY_TYPE_DATE = 2;

	private ViewGroup mViewContainer;

	private TextView mTvCountTitle;

	private TextView mTvCountValue;

	private TextView mTvTotalTitle;

	private TextView mTvTotalValue;

	private ListView mList_statistics;

	private StatisticsAdapter mStatisticAdapter;

	private String[] mStatistics_name;

	private View mEmptyView;

	/**
	 * Parameters of the most recent request, kept so that tapping the empty view can resend the
	 * same query.
	 */
	private HashMap<String, String> mParams;
	/**
	 * Set at the start of every request, before any reply arrives, so the dropdown tick follows
	 * this value even when that request fails.
	 */
	private int mCurrentQueryType;
	/**
	 * Created lazily in calculateSum and also used by StatisticsAdapter rows. bindData runs
	 * calculateSum before it creates or refreshes the adapter, so the formatter exists whenever
	 * rows are drawn.
	 */
	private DecimalFormat mDecimalFormat;
	private TextView mTv_date;
	private TextView mTv_year;

	private ImageView mIv_arrow;

	/**
	 * The arrow rotation currently running, cancelled before a new one starts so up and down
	 * rotations never overlap.
	 */
	private RotateAnimation mCurrentAnim;

	/**
	 * Built again each time the dropdown opens and set to null when it is closed through
	 * dismissChoiceDateWidget.
	 */
	private DropdownMenuWindow<String> mPopupChoiceDate;

	/**
	 * Dropdown labels, loaded from resources once and reused by every later popup.
	 */
	private ArrayList<String> mDropdownQueryType;

	private View mAnchorView;

	@Override
	public View createContentView()
	{
		ViewGroup contentView = (ViewGroup) inflate(R.layout.activity_supplier_statistic_layout);
		mTvCountTitle = (TextView) contentView.findViewById(R.id.tv_statistic_count_title);
		mTvCountValue = (TextView) contentView.findViewById(R.id.tv_statistic_count_value);
		mTvTotalTitle = (TextView) contentView.findViewById(R.id.tv_statistic_total_title);
		mTvTotalTitle.setText(R.string.tips_statistic_item_total);
		mTvTotalValue = (TextView) contentView.findViewById(R.id.tv_statistic_total_value);

		mList_statistics = (ListView) contentView.findViewById(R.id.lv_statistics);
		mEmptyView = contentView.findViewById(R.id.ll_list_empty);
		// The empty view doubles as a retry button; see onClick.
		mEmptyView.setOnClickListener(this);

		mViewContainer = (ViewGroup) contentView.findViewById(R.id.ll_statistic_box);

		mIv_arrow = (ImageView) contentView.findViewById(R.id.iv_arrow);

		mTv_year = (TextView) contentView.findViewById(R.id.tv_year);
		mTv_date = (TextView) contentView.findViewById(R.id.tv_dropdown_date);
		contentView.findViewById(R.id.rl_choice_query_type).setOnClickListener(this);
		
		// The first child of the statistics box is the view the dropdown drops below.
		mAnchorView = mViewContainer.getChildAt(0);
		return contentView;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The screen starts by loading today's figures.
		doRequest(QUERY_TYPE_TODAY);// 当前营业情况查询
		mStatistics_name = getResources().getStringArray(R.array.tips_statistics_title);
		setDefaultTitleBarTitle(R.string.text_statistic);
	}

	/**
	 * Builds a fresh map on each call. Start and end dates are added only for the date-range type
	 * and only when start is non-null, so the other types send just the supplier id and the type.
	 */
	private void doRequest(int queryType, String start, String end)
	{
		// "supplier_id":"1","query_type":"0"
		// 参数说明：supplier_id:商户ID
		// query_type:查询类型,0当前营业情况 1前一天营业情 2选择日期查询
		// 注意：当query_type=2时需传入start_date,end_date参数(格式：2014-05-29)
		this.mCurrentQueryType = queryType;
		mParams = new HashMap<String, String>();
		mParams.put("supplier_id", mDataPref.getSupplierId());
		mParams.put("query_type", Integer.toString(queryType));
		if (queryType == QUERY_TYPE_DATE && start != null)
		{
			mParams.put("start_date", start);
			mParams.put("end_date", end);
		}
		doRequest(mParams);
	}

	/**
	 * onHandleMessage dismisses this progress dialog on both success and failure; the protocol
	 * posts its result to the default handler.
	 */
	private void doRequest(HashMap<String, String> params)
	{
		showProgressDialog(R.string.loading);
		SupplierStatisticsProtocol ssp = new SupplierStatisticsProtocol(this, getDefaultHandler());
		ssp.setInput(params);
		ssp.request();
	}

	private void doRequest(int queryType)
	{
		doRequest(queryType, null, null);
	}

	@Override
	protected void onHandleMessage(Message msg)
	{
		switch (msg.what)
		{
			case SupplierStatisticsProtocol.REQUEST_SUCCESS:
				dismissProgressDialog();
				mViewContainer.setVisibility(View.VISIBLE);
				mEmptyView.setVisibility(View.GONE);
				// A null result is treated as an empty list, so the totals show 0 and 0.00 and old
				// rows are cleared rather than kept.
				if (msg.obj != null)
				{
					List<Statistic> list = (List<Statistic>) msg.obj;
					bindData(list);
				} else
				{
					List<Statistic> list = new ArrayList<Statistic>();
					bindData(list);
				}
				break;
			case SupplierStatisticsProtocol.REQUEST_FAILED:
				dismissProgressDialog();
				onError();
				break;
			default:
				break;
		}
	}

	/**
	 * Walks the list once. For each item it sets the display name from the title array when the
	 * business type is a valid index (other items keep their name), and adds up counts and
	 * amounts. Example: counts 3 and 2 with totals 10.5 and 1234 give count 5 and total
	 * "1,244.50"; an empty list gives "0" and "0.00".
	 */
	private void calculateSum(List<Statistic> list)
	{
		int count = 0;
		double total = 0;
		for (Statistic s : list)
		{
			int id = s.getBusiness_type();
			if (id < mStatistics_name.length && id > -1)
			{
				s.setBusiness_name(mStatistics_name[id]);
			}

			count += s.getCount();
			total += s.getTotal();
		}
		if (mDecimalFormat == null)
		{
			mDecimalFormat = new DecimalFormat("###,##0.00");
		}
		mTvCountValue.setText(Integer.toString(count));
		mTvTotalValue.setText(mDecimalFormat.format(total));

	}

	/**
	 * Names and totals are computed first because the adapter reads the business names and the
	 * shared formatter. The first bind creates and attaches the adapter; later binds swap its data
	 * and notify the list.
	 */
	private void bindData(List<Statistic> list)
	{
		calculateSum(list);
		if (mStatisticAdapter == null)
		{
			mStatisticAdapter = new StatisticsAdapter(this, list);
			mList_statistics.setAdapter(mStatisticAdapter);
		} else
		{
			mStatisticAdapter.setData(list);
			mStatisticAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Hides the statistics box and shows the empty view so the user can tap it to retry.
	 */
	private void onError()
	{
		mViewContainer.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
		showCenterToast(R.string.errorMsg, Toast.LENGTH_LONG);
	}

	private void showChoiceDateWidget()
	{
		View itemView = inflate(R.layout.widget_achievement_choice_query_date);
		// Any touch on the popup content closes it; returning false lets the touch carry on to the
		// dropdown items.
		itemView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				dismissChoiceDateWidget();
				return false;
			}
		});
		if (mDropdownQueryType == null)
		{
			mDropdownQueryType = new ArrayList<String>();
			Collections.addAll(mDropdownQueryType, getResources().getStringArray(R.array.tips_employee_achievement_querty_types));
		}
		// A full-screen, focusable window. The BitmapDrawable background together with
		// outside-touchable lets a touch outside the window close it, and every dismissal calls
		// onDismiss to rotate the arrow back.
		mPopupChoiceDate = new DropdownMenuWindow<String>(itemView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		mPopupChoiceDate.setDropdownData(mDropdownQueryType, R.layout.widget_achievement_dropdown_menu_item, null, new int[]
		{ R.id.tv_type, R.id.iv_duihao }, new AchievementBinder());
		mPopupChoiceDate.setOutsideTouchable(true);
		mPopupChoiceDate.setOnItemSelecteListener(this);
		mPopupChoiceDate.setBackgroundDrawable(new BitmapDrawable());
		mPopupChoiceDate.setOnDismissListener(this);
		mPopupChoiceDate.showAsDropDown(mAnchorView);
	}

	/**
	 * Does nothing when no popup is open; clearing the field makes the next opening build a new
	 * window.
	 */
	private void dismissChoiceDateWidget()
	{
		if (mPopupChoiceDate != null)
		{
			mPopupChoiceDate.dismiss();
			mPopupChoiceDate = null;
		}
	}

	/**
	 * Binds each dropdown row: the label gets the row text, and the tick shows only on the row
	 * whose position equals the current query type.
	 */
	class AchievementBinder implements DropdownMenuWindow.ViewBinder
	{
		@Override
		public void onBind(View view, Object data, String defValue, int position)
		{
			if (view.getId() == R.id.iv_duihao)
			{
				((ImageView) view).setVisibility(position == mCurrentQueryType ? View.VISIBLE : View.INVISIBLE);
			} else if (view.getId() == R.id.tv_type)
			{
				((TextView) view).setText(defValue);
			}
		}
	}

	@Override
	public void onDismiss()
	{
		rotateDown();
	}

	private void clearAnim()
	{
		if (mCurrentAnim != null && !mCurrentAnim.hasEnded())
		{
			mCurrentAnim.cancel();
		}
		mCurrentAnim = null;
	}

	/**
	 * Turns the arrow from 180 back to 0 degrees about its centre over 300 ms; fill-after keeps
	 * the final angle once the animation ends.
	 */
	private void rotateDown()
	{
		clearAnim();
		mCurrentAnim = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mCurrentAnim.setDuration(300);
		mCurrentAnim.setFillAfter(true);
		mCurrentAnim.setInterpolator(new AccelerateInterpolator());
		mIv_arrow.startAnimation(mCurrentAnim);
	}

	/**
	 * The opposite rotation, 0 to 180 degrees, run when the dropdown opens.
	 */
	private void rotateUp()
	{
		clearAnim();
		mCurrentAnim = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mCurrentAnim.setDuration(300);
		mCurrentAnim.setFillAfter(true);
		mCurrentAnim.setInterpolator(new AccelerateInterpolator());
		mIv_arrow.startAnimation(mCurrentAnim);

	}

	private int[] mQueryTypeTitles = new int[]
	{ R.string.tips_query_type_today, R.string.tips_query_type_yesterday, R.string.tips_query_type_week, R.string.tips_query_type_month, };

	/**
	 * Inflates a new row on every call without reusing rootView. The title icon is chosen by
	 * business type, and no icon (0) is set when the type falls outside the icon array.
	 */
	class StatisticsAdapter extends ETKSimpleAdapter<Statistic>
	{

		public StatisticsAdapter(Context context, List<Statistic> list)
		{
			super(context, list);
		}

		@Override
		public View getItemView(Statistic t, int position, View rootView, ViewGroup parent)
		{
			View view = mInflater.inflate(R.layout.widget_supplier_statistic_item, parent, false);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_statistic_item_title);
			TextView tv_count = (TextView) view.findViewById(R.id.tv_statistic_item_count_value);
			TextView tv_total = (TextView) view.findViewById(R.id.tv_statistic_item_total_value);
			tv_title.setCompoundDrawablesWithIntrinsicBounds(0, t.getBusiness_type() > -1 && t.getBusiness_type() < mQueryItemTypeIcons.length ? mQueryItemTypeIcons[t.getBusiness_type()] : 0, 0, 0);
			tv_title.setText(t.getBusiness_name());
			tv_count.setText(Integer.toString(t.getCount()));
			tv_total.setText(mDecimalFormat.format(t.getTotal()));
			return view;
		}

	}

	private int[] mQueryItemTypeIcons = new int[]
	{ R.drawable.tangshi_icon, R.drawable.waimai_icon, R.drawable.temai_icon, R.drawable.shoukuan_icon, };

	/**
	 * Positions follow the query type constants. The date entry starts the calendar with request
	 * code 2 and leaves the popup open; the popup is closed when the result arrives, except on
	 * cancel.
	 */
	@Override
	public void onSelected(View item, String data, int position)
	{
		switch (position)
		{
			case QUERY_TYPE_TODAY:
				doQueryToday();
				break;
			case QUERY_TYPE_YESTERDAY:
				doQueryYestoday();
				break;
			case QUERY_TYPE_DATE:
				Intent toChoiceDate = new Intent(this, CalendarActivity.class);
				startActivityForResult(toChoiceDate, 2);
				break;
		}
	}

	private void doQueryToday()
	{
		changeTextSizeByQueryType(QUERY_TYPE_TODAY);
		dismissChoiceDateWidget();
		doRequest(QUERY_TYPE_TODAY);
	}

	private void doQueryYestoday()
	{
		changeTextSizeByQueryType(QUERY_TYPE_YESTERDAY);
		dismissChoiceDateWidget();
		doRequest(QUERY_TYPE_YESTERDAY);
	}

	/**
	 * Handles only request code 2, which comes from the calendar. RESULT_OK carries start and end
	 * DateVO extras; result codes 10 and 11 rerun the today and yesterday queries; a cancel keeps
	 * the dropdown open; any other code just closes it.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 2)
		{
			switch (resultCode)
			{
				case RESULT_OK:
					DateVO startDate = (DateVO) data.getSerializableExtra("startDate");
					DateVO endDate = (DateVO) data.getSerializableExtra("endDate");
					onDateSelected(startDate, endDate);
					break;
				case RESULT_CANCELED:
					break;
				case 10:
					doQueryToday();
					break;
				case 11:
					doQueryYestoday();
					break;
				default:
					dismissChoiceDateWidget();
					break;
			}

		}
	}

	/**
	 * The month is printed plus one and zero-padded: month 4, day 9 becomes "05-09", and with year
	 * 2015 the request date is "2015-05-09". The year label shows a single year, or "2014 - 2015"
	 * when the range crosses years.
	 */
	private void onDateSelected(DateVO startDate, DateVO endDate)
	{
		dismissChoiceDateWidget();
		String start = String.format(Locale.getDefault(), "%02d-%02d", startDate.getMonth() + 1, startDate.getDay());
		String end = String.format(Locale.getDefault(), "%02d-%02d", endDate.getMonth() + 1, endDate.getDay());

		if (startDate.getYear() != endDate.getYear())
		{
			mTv_year.setText(new StringBuilder().append(startDate.getYear()).append(" - ").append(endDate.getYear()).toString());

		} else
		{
			mTv_year.setText(new StringBuilder().append(startDate.getYear()).toString());
		}
		mTv_year.setVisibility(View.VISIBLE);

		mTv_date.setText(getString(R.string.tips_achievement_date_template, start, end));
		// A range uses a smaller font for the date label than the large size used for today and
		// yesterday.
		mTv_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_middle_size));
		doRequest(QUERY_TYPE_DATE, new StringBuilder().append(startDate.getYear()).append("-").append(start).toString(), new StringBuilder().append(endDate.getYear()).append("-").append(end).toString());
	}

	/**
	 * Sets the label only for today or yesterday and leaves the text unchanged for other types.
	 * The year is hidden with INVISIBLE so it keeps its space, and the large font is restored.
	 */
	private void changeTextSizeByQueryType(int type)
	{
		switch (type)
		{
			case QUERY_TYPE_TODAY:
				mTv_date.setText(R.string.tips_query_type_today);
				break;
			case QUERY_TYPE_YESTERDAY:
				mTv_date.setText(R.string.tips_query_type_yesterday);
				break;
		}
		mTv_year.setVisibility(View.INVISIBLE);
		mTv_date.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.font_xxxlarge_size));
	}

	@SuppressWarnings("unused")
	private Dialog makeChoiceDialog()
	{
		Dialog choiceDialog = new Dialog(this, R.style.dialog_statistic);
		choiceDialog.setContentView(R.layout.option_supplier_statistic_query_type);
		View contentView = choiceDialog.findViewById(R.id.ll_option_items);
		contentView.findViewById(R.id.tv_today).setOnClickListener(this);
		contentView.findViewById(R.id.tv_yesterday).setOnClickListener(this);
		contentView.findViewById(R.id.tv_week).setOnClickListener(this);
		contentView.findViewById(R.id.tv_month).setOnClickListener(this);
		choiceDialog.setCanceledOnTouchOutside(true);
		return choiceDialog;
	}

	/**
	 * Opening the dropdown rotates the arrow up first; a tap on the empty view resends the last
	 * parameters.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.rl_choice_query_type:
				rotateUp();
				showChoiceDateWidget();
				break;
			case R.id.ll_list_empty:
				doRequest(mParams);
				break;
		}
	}

}
