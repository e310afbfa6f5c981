/*
 * Loads a restaurant's takeout settings from the server, shows them in an editable form, and posts
 * the edited form back. onCreate sends a query, and onHandleMessage fills labels, price fields,
 * area mode, extra time rows and toggles from the reply, keeping the loaded logistics, payment and
 * invoice values as "former" values. popDialog and popTimeDialog write wheel choices into
 * TextViews. Picking a logistics option also sends a second query whose reply refills the price
 * section. onClick's save branch validates the form, maps labels back to codes and posts them
 * along with the former values.
 */
package com.tortavan.etaoke.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.model.PlatformData;
import com.tortavan.etaoke.model.TakeoutBusinessBean;
import com.tortavan.etaoke.model.TakeoutDispatchInfo;
import com.tortavan.etaoke.net.protocol.OpenTakeoutBusinessProtocol;
import com.tortavan.etaoke.net.protocol.QueryLogisticsProtocol;
import com.tortavan.etaoke.net.protocol.QueryTakeoutBusinessProtocol;
import com.tortavan.etaoke.utils.StringUtils;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.utils.ViewUtils;
import com.tortavan.etaoke.widget.ArrayWheelAdapter;
import com.tortavan.etaoke.widget.EtaokeDialog;
import com.tortavan.etaoke.widget.NumericWheelAdapter;
import com.tortavan.etaoke.widget.OnWheelScrollListener;
import com.tortavan.etaoke.widget.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * 外卖-->外卖经营
 * 
 */
public class TakeoutBusinessActivity extends TitleBarActivity implements
		View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * Root of the inflated form; every other view field is looked up from it in createContentView,
	 * so they stay null until that has run.
	 */
	private View contentView;
	private RelativeLayout distributionLayout;
	private ImageView distributionNormalIV;
	private ImageView distributionPressedIV;
	private TextView distributionTV;
	private RelativeLayout logisticsLayout;
	private TextView logisticsTV;

	private RelativeLayout paymentLayout;
	private TextView paymentTV;

	/**
	 * Self-delivery section with editable prices, period and area; shown for logistics code 0 and
	 * hidden for codes 1 and 2, where thirdDistributionLayout shows read-only prices instead.
	 */
	private LinearLayout selfSendLayout;
	private RelativeLayout sendUpPriceRL;
	private EditText sendUpPriceET;
	private ImageView clearSendUpPriceIV;
	private RelativeLayout deliveryPriceRL;
	private EditText deliveryPriceET;
	private ImageView clearDeliveryPriceIV;
	private RelativeLayout dispatchPeroidLayout;
	private TextView dispatchPeroidTV;
	private RelativeLayout radiusSettingRL;
	private TextView radiusSettingTV;
	private ImageView radiusSettingIV;
	private RelativeLayout mapUsingRL;
	private TextView mapUsingTV;
	private ImageView mapUsingIV;
	private RelativeLayout dispatchAreaLayout;
	private TextView dispatchAreaTV;
	private Button mapSettingBtn;

	private LinearLayout thirdDistributionLayout;
	private TextView sendUpPriceTV;
	private TextView deliveryPriceTV;
	private Button queryMapBtn;

	private ImageView dispatchAnyTimeIV;
	private LinearLayout chooseTimeLayout;
	private LinearLayout dispatchStartTimeLayout;
	private TextView dispatchStartTimeTV;
	private LinearLayout dispatchEndTimeLayout;
	private TextView dispatchEndTimeTV;

	private ImageView invoiceSwitchIV;

	/**
	 * Holds the extra dispatch-time rows beyond the first. Save expects each child to be a
	 * TableRow whose first two children are LinearLayouts, each with a TextView holding a time as
	 * its first child.
	 */
	private TableLayout newDispatchTimeLayout;

	private ImageView addTimeIV;
	private Button saveBtn;

	/**
	 * Scratch list of time ranges for the save request. It is cleared and rebuilt on each save,
	 * with the primary range at index 0 and one entry per extra row after it.
	 */
	private List<TakeoutDispatchInfo> dispatchList = new ArrayList<TakeoutDispatchInfo>();

	private boolean isMapArea; // 是否是地图圈地
	/**
	 * Map area string from the range screen or from the loaded settings; sent as dispatch_area
	 * when map mode is chosen and handed back to TakeoutRangeActivity when that screen is opened.
	 */
	private String coordinates;
	/**
	 * Hour and minute picked in the most recently opened time dialog; popTimeDialog resets them on
	 * open, and its positive button joins them as hour:minute.
	 */
	private String hour;
	private String minute;
	private boolean isInvoice; // default false
	/**
	 * True when the all-day toggle is on; the start/end pickers and extra rows are then hidden and
	 * no time ranges are sent.
	 */
	private boolean isShutTime;
	/**
	 * Count of extra time rows in newDispatchTimeLayout. ViewUtils returns the new count when a
	 * row is added, the add button stops at 2, and TakeoutDelListener decrements it.
	 */
	private int dispatchTimes;
	/**
	 * Logistics, payment and invoice values as loaded by the settings query, sent on save as
	 * former_*; the -1 and false defaults go out if no load reply has arrived.
	 */
	int formerLogistics = -1;
	int formerPayment = -1;
	boolean formerIsInvoice = false;
	/**
	 * Platform list from the loaded settings, passed on to PlatformActivity; it is null until the
	 * settings reply arrives.
	 */
	private ArrayList<PlatformData> platformDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setDefaultTitleBarTitle(R.string.takeout_parameter);

		// The progress dialog stays up until onHandleMessage dismisses it when a reply code
		// arrives.
		showProgressDialog(R.string.loading);

		HashMap<String, String> params = new HashMap<String, String>();
		String restaurantId = mDataPref.getSupplierId();
		params.put("supplier_id", restaurantId);

		// The protocol reports back through the default handler, so the reply comes in as a
		// message to onHandleMessage rather than as a return value here.
		QueryTakeoutBusinessProtocol queryProtocol = new QueryTakeoutBusinessProtocol(
				this, getDefaultHandler());
		queryProtocol.setInput(params);
		queryProtocol.request();

	}

	@Override
	public View createContentView() {

		contentView = this.inflate(R.layout.activity_open_restaurant_business);

		distributionLayout = (RelativeLayout) contentView
				.findViewById(R.id.rl_takeout_distribution);
		distributionNormalIV = (ImageView) contentView
				.findViewById(R.id.iv_distribution_redirect_normal);
		distributionPressedIV = (ImageView) contentView
				.findViewById(R.id.iv_distribution_redirect_pressed);
		distributionTV = (TextView) contentView
				.findViewById(R.id.tv_distribution_title);

		logisticsLayout = (RelativeLayout) contentView
				.findViewById(R.id.rl_logistics_way);
		logisticsTV = (TextView) contentView.findViewById(R.id.tv_logistics_way);

		paymentLayout = (RelativeLayout) contentView
				.findViewById(R.id.rl_payment);
		paymentTV = (TextView) contentView.findViewById(R.id.tv_payment);

		selfSendLayout = (LinearLayout) contentView
				.findViewById(R.id.ll_self_sending);
		sendUpPriceRL = (RelativeLayout) contentView
				.findViewById(R.id.rl_start_send_price);
		sendUpPriceET = (EditText) contentView
				.findViewById(R.id.et_start_send_price);
		clearSendUpPriceIV = (ImageView) contentView
				.findViewById(R.id.iv_clear_start_price);

		deliveryPriceRL = (RelativeLayout) contentView
				.findViewById(R.id.rl_delivery_price);
		deliveryPriceET = (EditText) contentView
				.findViewById(R.id.et_delivery_price);
		clearDeliveryPriceIV = (ImageView) contentView
				.findViewById(R.id.iv_clear_delivery_price);

		dispatchPeroidLayout = (RelativeLayout) contentView
				.findViewById(R.id.rl_dispatch_peroid);
		dispatchPeroidTV = (TextView) contentView
				.findViewById(R.id.tv_dispatch_peroid);

		radiusSettingRL = (RelativeLayout) contentView
				.findViewById(R.id.rl_radius_distance);
		radiusSettingTV = (TextView) contentView
				.findViewById(R.id.tv_radius_distance);
		radiusSettingIV = (ImageView) contentView
				.findViewById(R.id.iv_radius_distance);
		mapUsingRL = (RelativeLayout) contentView
				.findViewById(R.id.rl_map_coordinate);
		mapUsingTV = (TextView) contentView
				.findViewById(R.id.tv_map_coordinate);
		mapUsingIV = (ImageView) contentView.findViewById(R.id.iv_map_coordinate);

		dispatchAreaLayout = (RelativeLayout) contentView
				.findViewById(R.id.rl_dispatch_area);
		dispatchAreaTV = (TextView) contentView
				.findViewById(R.id.tv_dispatch_area);
		mapSettingBtn = (Button) contentView
				.findViewById(R.id.btn_map_coordinate);

		thirdDistributionLayout = (LinearLayout) contentView
				.findViewById(R.id.ll_third_distribution);
		sendUpPriceTV = (TextView) contentView
				.findViewById(R.id.tv_start_send_price);
		deliveryPriceTV = (TextView) contentView
				.findViewById(R.id.tv_delivery_price);
		queryMapBtn = (Button) contentView.findViewById(R.id.btn_query_map);

		dispatchAnyTimeIV = (ImageView) contentView
				.findViewById(R.id.iv_anytime_setting);
		chooseTimeLayout = (LinearLayout) contentView
				.findViewById(R.id.ll_dispatch_time_choose);
		dispatchStartTimeLayout = (LinearLayout) contentView
				.findViewById(R.id.rl_dispatch_start_time);
		dispatchStartTimeTV = (TextView) contentView
				.findViewById(R.id.tv_dispatch_start_time);
		dispatchEndTimeLayout = (LinearLayout) contentView
				.findViewById(R.id.rl_dispatch_end_time);
		dispatchEndTimeTV = (TextView) contentView
				.findViewById(R.id.tv_dispatch_end_time);

		invoiceSwitchIV = (ImageView) contentView
				.findViewById(R.id.iv_invoice_setting);

		newDispatchTimeLayout = (TableLayout) contentView
				.findViewById(R.id.ll_new_area_layout);

		addTimeIV = (ImageView) contentView.findViewById(R.id.iv_add_dispatch_time);
		saveBtn = (Button) contentView.findViewById(R.id.btn_save);

		// A touch listener, not a click listener, so the row can show a pressed look: DOWN swaps
		// to the pressed background, icon and white text; UP restores them and opens
		// PlatformActivity; CANCEL only restores them. Returning true consumes every event, so no
		// click is ever delivered to this row.
		distributionLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					distributionLayout
							.setBackgroundResource(R.drawable.bg_common_btn_normal);
					distributionNormalIV.setVisibility(View.GONE);
					distributionPressedIV.setVisibility(View.VISIBLE);
					distributionTV.setTextColor(getResColor(R.color.white));
					break;

				case MotionEvent.ACTION_UP:
					distributionLayout
							.setBackgroundResource(R.drawable.bg_white_content_normal);
					distributionNormalIV.setVisibility(View.VISIBLE);
					distributionPressedIV.setVisibility(View.GONE);
					distributionTV.setTextColor(getResColor(R.color.dish_name));
					
					Intent intent = new Intent(TakeoutBusinessActivity.this, PlatformActivity.class);
	                Bundle bundle = new Bundle();
	                // platformDataList may still be null if the user taps before the settings
	                // reply has been handled.
	                bundle.putParcelableArrayList("platformList", platformDataList);
	                intent.putExtras(bundle);
					startActivity(intent);
					break;

				case MotionEvent.ACTION_CANCEL:
					distributionLayout
							.setBackgroundResource(R.drawable.bg_white_content_normal);
					distributionNormalIV.setVisibility(View.VISIBLE);
					distributionPressedIV.setVisibility(View.GONE);
					distributionTV.setTextColor(getResColor(R.color.dish_name));
					break;

				default:
					break;
				}

				return true;
			}
		});

		// The clear icon is shown only while the field has text. For example, typing "5" shows it,
		// and deleting back to "" hides it again.
		sendUpPriceET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.length() > 0)
					clearSendUpPriceIV.setVisibility(View.VISIBLE);
				else
					clearSendUpPriceIV.setVisibility(View.GONE);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		deliveryPriceET.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s.length() > 0)
					clearDeliveryPriceIV.setVisibility(View.VISIBLE);
				else
					clearDeliveryPriceIV.setVisibility(View.GONE);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Both price fields share onFocusChange, which switches on the view id to highlight the
		// right container.
		sendUpPriceET.setOnFocusChangeListener(this);
		deliveryPriceET.setOnFocusChangeListener(this);

		addTimeIV.setOnClickListener(this);
		logisticsLayout.setOnClickListener(this);
		paymentLayout.setOnClickListener(this);
		clearSendUpPriceIV.setOnClickListener(this);
		clearDeliveryPriceIV.setOnClickListener(this);
		radiusSettingRL.setOnClickListener(this);
		mapUsingRL.setOnClickListener(this);
		mapSettingBtn.setOnClickListener(this);
		queryMapBtn.setOnClickListener(this);
		dispatchAnyTimeIV.setOnClickListener(this);
		dispatchStartTimeLayout.setOnClickListener(this);
		dispatchEndTimeLayout.setOnClickListener(this);
		dispatchPeroidLayout.setOnClickListener(this);
		dispatchAreaLayout.setOnClickListener(this);
		invoiceSwitchIV.setOnClickListener(this);
		saveBtn.setOnClickListener(this);

		return contentView;
	}

	/**
	 * Only request code 8196, which is used when the map button starts TakeoutRangeActivity for a
	 * result, is handled, and only when the result code is 8197. The bundle's "result" string then
	 * replaces coordinates. Any other result leaves the previous coordinates in place.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 8196:
			if (resultCode == 8197) {
				if (data != null) {
					Bundle bundle = data.getExtras();
					if (bundle != null) {
						coordinates = bundle.getString("result");
					}
				}
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {

		switch (v.getId()) {
		case R.id.et_start_send_price:
			if (hasFocus)
				sendUpPriceRL
						.setBackgroundResource(R.drawable.bg_edittext_focus);
			else
				sendUpPriceRL
						.setBackgroundResource(R.drawable.bg_edit_content_normal);
			break;

		case R.id.et_delivery_price:
			if (hasFocus)
				deliveryPriceRL
						.setBackgroundResource(R.drawable.bg_edittext_focus);
			else
				deliveryPriceRL
						.setBackgroundResource(R.drawable.bg_edit_content_normal);
			break;

		default:
			break;
		}

	}

	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Save checks fields in order and stops at the first empty one with a toast: logistics,
		// payment, then for self-delivery the prices, period and area, then the time ranges.
		// Nothing is sent until every check passes.
		case R.id.btn_save:

			String logistics = logisticsTV.getText().toString();

			if (logistics == null || "".equals(logistics.trim())) {

				showCenterToast(R.string.takeout_logistics_hint,
						Toast.LENGTH_SHORT);
				return;
			}

			String payment = paymentTV.getText().toString();

			if (payment == null || "".equals(payment.trim())) {

				showCenterToast(R.string.takeout_payment_hint,
						Toast.LENGTH_SHORT);
				return;
			} else {

				// The label is mapped to a code by its position in the resource array: a label
				// equal to entry 0 becomes "0" and one equal to entry 1 becomes "1". Any other
				// text is sent unchanged.
				String[] paymentArray = getResources().getStringArray(
						R.array.takeout_payment_array);

				if (payment.equals(paymentArray[0])) {

					payment = "0";
				} else if (payment.equals(paymentArray[1])) {

					payment = "1";
				}

			}

			String[] logisticsArray = getResources().getStringArray(
					R.array.takeout_logistics_array);

			String sendUpPrice = null;
			String deliveryPrice = null;
			String dispatchArea = null;
			String dispatchPeroid = null;

			// Only self-delivery (label equal to logistics entry 0) reads and validates prices,
			// period and area. Labels equal to entries 1 or 2 become "1" or "2", and those fields
			// stay null.
			if (logistics.equals(logisticsArray[0])) {

				logistics = "0";

				sendUpPrice = sendUpPriceET.getText().toString();

				if (sendUpPrice == null || "".equals(sendUpPrice.trim())) {

					showCenterToast(R.string.takeout_start_send_price_hint,
							Toast.LENGTH_SHORT);
					return;
				}

				deliveryPrice = deliveryPriceET.getText().toString();

				if (deliveryPrice == null || "".equals(deliveryPrice.trim())) {

					showCenterToast(R.string.takeout_delivery_price_hint,
							Toast.LENGTH_SHORT);
					return;
				}

				dispatchPeroid = dispatchPeroidTV.getText().toString();

				if (dispatchPeroid == null || "".equals(dispatchPeroid.trim())) {

					showCenterToast(R.string.takeout_dispatch_peroid_hint,
							Toast.LENGTH_SHORT);
					return;
				}

				if (isMapArea) { // 地图圈地

					dispatchArea = coordinates;

					// Map mode needs coordinates that are non-null, not blank, and not the text
					// "null" in any case; "NULL " would also be rejected after lower-casing and
					// trimming.
					if (coordinates == null
							|| "".equals(coordinates.trim())
							|| "null".equals(coordinates
									.toLowerCase().trim())) {

						showCenterToast(R.string.takeout_map_setting_hint,
								Toast.LENGTH_SHORT);
						return;

					}
				} else { // 半径圈地

					dispatchArea = dispatchAreaTV.getText().toString();

					if (dispatchArea == null || "".equals(dispatchArea.trim())) {

						showCenterToast(R.string.takeout_dispatch_area_hint,
								Toast.LENGTH_SHORT);
						return;

					}
					// A radius of "0" is rejected even though the field is not empty.
					if ("0".equals(dispatchArea.trim())) { // 半径不能为0

						showCenterToast("\u9001\u9910\u534a\u5f84\u4e0d\u80fd\u4e3a0", Toast.LENGTH_SHORT);
						return;

					}
					// The wheel's ">10" entry is sent as "11". Loading reverses this by showing
					// ">10" whenever the stored area contains "11".
					if (">10".equals(dispatchArea)) // 大于10表示为11
						dispatchArea = "11";

				}

			} else if (logistics.equals(logisticsArray[1])) {

				logistics = "1";

			} else if (logistics.equals(logisticsArray[2])) {

				logistics = "2";

			}

			String dispatchStartTime;
			String dispatchEndTime;

			// rebuilt on every save attempt
			dispatchList.clear();

			// Time ranges are collected only when the all-day toggle is off; otherwise
			// dispatchList stays empty and dispatch_meal_info is sent as null.
			if (!isShutTime) {

				dispatchStartTime = dispatchStartTimeTV.getText().toString();

				if (dispatchStartTime == null
						|| "".equals(dispatchStartTime.trim())) {

					showCenterToast(R.string.takeout_dispatch_start_time_hint,
							Toast.LENGTH_SHORT);
					return;

				}
				dispatchEndTime = dispatchEndTimeTV.getText().toString();

				if (dispatchEndTime == null || "".equals(dispatchEndTime.trim())) {

					showCenterToast(R.string.takeout_dispatch_end_time_hint,
							Toast.LENGTH_SHORT);
					return;

				}
				TakeoutDispatchInfo takeoutDispatchInfo = new TakeoutDispatchInfo();
				// Times are shown as picked in the dialog and converted by Tools.formatShortTime
				// before sending; loading uses Tools.convertShortTime for the reverse direction.
				dispatchStartTime = Tools.formatShortTime(dispatchStartTime);
				takeoutDispatchInfo.setDispatchStartTime(dispatchStartTime);
				dispatchEndTime = Tools.formatShortTime(dispatchEndTime);
				takeoutDispatchInfo.setDispatchEndTime(dispatchEndTime);

				dispatchList.add(0, takeoutDispatchInfo);

				// j runs one ahead of i because index 0 already holds the primary range. With two
				// extra rows, j takes the values 1 and 2, and each add(j) appends to the end.
				int j = 1;
				for (int i = 0; i < newDispatchTimeLayout.getChildCount(); i++, j++) {

					TableRow tr = (TableRow) newDispatchTimeLayout.getChildAt(i);

					LinearLayout startTimeLayout = (LinearLayout) tr
							.getChildAt(0);

					String startTimeStr = ((TextView) startTimeLayout
							.getChildAt(0)).getText().toString();

					if (startTimeStr == null || "".equals(startTimeStr.trim())) {

						showCenterToast(R.string.takeout_dispatch_start_time_hint,
										Toast.LENGTH_SHORT);
						return;
					}

					LinearLayout endTimeLayout = (LinearLayout) tr
							.getChildAt(1);

					String endTimeStr = ((TextView) endTimeLayout
							.getChildAt(0)).getText().toString();

					if (endTimeStr == null || "".equals(endTimeStr.trim())) {

						showCenterToast(R.string.takeout_dispatch_end_time_hint,
								Toast.LENGTH_SHORT);
						return;
					}

					TakeoutDispatchInfo dispatchInfo = new TakeoutDispatchInfo();
					startTimeStr = Tools.formatShortTime(startTimeStr);
					dispatchInfo.setDispatchStartTime(startTimeStr);
					endTimeStr = Tools.formatShortTime(endTimeStr);
					dispatchInfo.setDispatchEndTime(endTimeStr);

					dispatchList.add(j, dispatchInfo);
				}

			}

			// Every request field is a string, so numbers and booleans are sent as text; former_*
			// values come from the last load reply.
			showProgressDialog(R.string.loading);

			HashMap<String, String> params = new HashMap<String, String>();
			String restaurantId = mDataPref.getSupplierId();
			params.put("supplier_id", restaurantId);
			params.put("logistics", logistics);
			params.put("former_logistics", String.valueOf(formerLogistics));
			params.put("payment", payment);
            params.put("former_payment", String.valueOf(formerPayment));
			if ("0" == logistics) {

				// These blank checks mirror the earlier validation, which already returned on
				// empty values, so the "0" defaults only guard the map.
				if (sendUpPrice == null || "".equals(sendUpPrice.trim())) {

					sendUpPrice = "0";
				}
				params.put("origin_price", sendUpPrice);
				if (deliveryPrice == null || "".equals(deliveryPrice.trim())) {

					deliveryPrice = "0";
				}
				params.put("delivery_price", deliveryPrice);
				if (dispatchPeroid == null || "".equals(dispatchPeroid.trim())) {

					dispatchPeroid = "0";
				}
				params.put("dispatch_period", dispatchPeroid);
				// dispatch_area_mode is "0" for radius and "1" for map; dispatch_area holds the
				// radius code or the coordinates string to match.
				if (!isMapArea) {
					params.put("dispatch_area_mode", "0");
				} else {
					params.put("dispatch_area_mode", "1");
				}
				params.put("dispatch_area", dispatchArea);
			}
			// Sent as "true" or "false"; true means all-day dispatch, which is the same state
			// isShutTime takes from isAllDayDispatched on load.
			params.put("dispatch_meal_mode", String.valueOf(isShutTime));
			if (dispatchList != null && dispatchList.size() > 0) {

				// Builds a JSON array with one object per range in list order, e.g.
				// [{"dispatch_start_time":a,"dispatch_end_time":b}, ...], with index 0 holding the
				// primary range. A JSONException is only logged, and whatever the stringer holds
				// is still sent.
				JSONStringer jsonStringer = new JSONStringer();

				try {

					jsonStringer.array();

					for (int i = 0; i < dispatchList.size(); i++) {

						jsonStringer
								.object()
								.key("dispatch_start_time")
								.value(dispatchList.get(i)
										.getDispatchStartTime())
								.key("dispatch_end_time")
								.value(dispatchList.get(i).getDispatchEndTime())
								.endObject();
					}

					jsonStringer.endArray();

				} catch (JSONException e) {

					Log.d("JSON ERROR", e.getMessage());

				}

				params.put("dispatch_meal_info", jsonStringer.toString());
			} else {
				
				params.put("dispatch_meal_info", null);
			}
			params.put("is_invoice", String.valueOf(isInvoice));
            params.put("former_is_invoice", String.valueOf(formerIsInvoice));
			OpenTakeoutBusinessProtocol registerProtocol = new OpenTakeoutBusinessProtocol(
					this, getDefaultHandler());
			registerProtocol.setInput(params);
			registerProtocol.request();

			break;

		case R.id.rl_logistics_way:

			this.popDialog(null,
					getString(R.string.takeout_logistics_setting), logisticsTV);

			break;

		case R.id.rl_payment:

			this.popDialog(null, getString(R.string.takeout_payment_setting),
					paymentTV);

			break;

		case R.id.iv_anytime_setting:

			// Flips the all-day flag. Turning it on hides the time chooser but keeps the entered
			// times and rows, so they come back if it is turned off again.
			if (!isShutTime) {

				isShutTime = true;
				dispatchAnyTimeIV.setImageResource(R.drawable.tog_on_normal);
				chooseTimeLayout.setVisibility(View.GONE);

			} else {

				isShutTime = false;
				dispatchAnyTimeIV.setImageResource(R.drawable.tog_off_normal);
				chooseTimeLayout.setVisibility(View.VISIBLE);

			}

			break;

		case R.id.rl_dispatch_start_time:

			this.popTimeDialog(
					getString(R.string.takeout_dispatch_start_time_setting),
					dispatchStartTimeTV);

			break;

		case R.id.rl_dispatch_end_time:

			this.popTimeDialog(
					getString(R.string.takeout_dispatch_end_time_setting),
					dispatchEndTimeTV);

			break;

		case R.id.iv_add_dispatch_time:
			// At most two extra rows can be added by hand; the third tap shows a toast. The load
			// reply adds rows without this check.
			if(dispatchTimes<2)
				dispatchTimes = ViewUtils.addNewTakeoutDispatchLayout(this, dispatchTimes, newDispatchTimeLayout,
						"", "", new TakeoutSendStartTimeListener(),
						new TakeoutSendEndTimeListener(),
						new TakeoutDelListener());
			else
				showCenterToast(getResources().getString(R.string.time_stage_validate), Toast.LENGTH_SHORT);
			break;

		case R.id.iv_invoice_setting:

			// The invoice toggle sets its image as a background, whereas the all-day toggle uses
			// setImageResource.
			if (!isInvoice) {

				isInvoice = true;
				invoiceSwitchIV.setBackgroundResource(R.drawable.tog_on_normal);

			} else {

				isInvoice = false;
				invoiceSwitchIV
						.setBackgroundResource(R.drawable.tog_off_normal);

			}

			break;

		case R.id.iv_clear_start_price:

			sendUpPriceET.setText("");
			clearSendUpPriceIV.setVisibility(View.GONE);

			break;

		case R.id.iv_clear_delivery_price:

			deliveryPriceET.setText("");
			clearDeliveryPriceIV.setVisibility(View.GONE);

			break;

		case R.id.rl_dispatch_peroid:

			this.popDialog(
					getString(R.string.minute),
					getString(R.string.takeout_dispatch_peroid_setting),
					dispatchPeroidTV);

			break;

		// Choosing a mode only updates isMapArea and the highlight; the other mode's data (radius
		// text or coordinates) is kept and simply not sent.
		case R.id.rl_radius_distance:

			isMapArea = false;
			adjustAreaModeLayout(isMapArea);

			break;

		case R.id.rl_map_coordinate:

			isMapArea = true;
			adjustAreaModeLayout(isMapArea);

			break;

		case R.id.rl_dispatch_area:

			this.popDialog(getString(R.string.km),
					getString(R.string.takeout_dispatch_area_setting),
					dispatchAreaTV);

			break;

		case R.id.btn_map_coordinate:
			// Starts the range screen for a result (request 8196), passing the current coordinates
			// and queryMap=false; onActivityResult stores the returned area.
			Intent mapIntent = new Intent(this, TakeoutRangeActivity.class);
			Bundle mapBundle = new Bundle();
			mapBundle.putString("coordinates", coordinates);
			mapBundle.putBoolean("queryMap", false);
			mapIntent.putExtras(mapBundle);
			this.startActivityForResult(mapIntent, 8196);
			break;
		case R.id.btn_query_map:

			// Opens the same range screen with queryMap=true and without waiting for a result, so
			// coordinates are not changed by this path.
			Intent queryMapIntent = new Intent(this, TakeoutRangeActivity.class);
			Bundle queryMapBundle = new Bundle();
			queryMapBundle.putString("coordinates", coordinates);
			queryMapBundle.putBoolean("queryMap", true);
			queryMapIntent.putExtras(queryMapBundle);
			this.startActivity(queryMapIntent);

			break;

		default:
			break;
		}

	}

	/**
	 * Highlights the chosen mode's row (button background, white text, visible check icon) and
	 * resets the other row. Map mode shows the map button and hides the radius picker row; radius
	 * mode does the reverse.
	 */
	private void adjustAreaModeLayout(boolean isMapArea) {

		if (isMapArea) {

			mapUsingRL.setBackgroundResource(R.drawable.bg_common_btn_normal);
			mapUsingTV.setTextColor(this.getResources().getColor(
					R.color.white));
			mapUsingIV.setVisibility(View.VISIBLE);
			mapSettingBtn.setVisibility(View.VISIBLE);

			radiusSettingRL
					.setBackgroundResource(R.drawable.bg_edit_content_normal);
			radiusSettingTV.setTextColor(this.getResources().getColor(
					R.color.text_color_blue));
			radiusSettingIV.setVisibility(View.INVISIBLE);
			dispatchAreaLayout.setVisibility(View.GONE);

		} else {

			radiusSettingRL.setBackgroundResource(R.drawable.bg_common_btn_normal);
			radiusSettingTV.setTextColor(this.getResources().getColor(
					R.color.white));
			radiusSettingIV.setVisibility(View.VISIBLE);
			dispatchAreaLayout.setVisibility(View.VISIBLE);

			mapUsingRL.setBackgroundResource(R.drawable.bg_edit_content_normal);
			mapUsingTV.setTextColor(this.getResources().getColor(
					R.color.text_color_blue));
			mapUsingIV.setVisibility(View.INVISIBLE);
			mapSettingBtn.setVisibility(View.GONE);

		}

	}

    /**
     * Shows a single-wheel picker whose items depend on the title string: logistics and payment
     * labels get a fixed-width wheel of their resource arrays, the area title gets the area array,
     * the period title gets numbers 10 to 100, and any other title gets 1 to 100. unit, if not
     * blank, replaces the label beside the wheel. Confirming writes the selected item into text.
     */
    private void popDialog(String unit, final String title, final TextView text) {

        final EtaokeDialog.Builder builder = new EtaokeDialog.Builder(this);
        View dialogView = inflate(R.layout.wheel_layout_dialog);

        final WheelView wv = (WheelView) dialogView.findViewById(R.id.wv_numeric);
        ImageView upImg = (ImageView) dialogView.findViewById(R.id.iv_up_arrow);
        ImageView downImg = (ImageView) dialogView.findViewById(R.id.iv_down_arrow);

        upImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The up arrow steps back one item and stops at index 0.
                if (wv.getCurrentItem() != 0) {

                    wv.setCurrentItem(wv.getCurrentItem() - 1, true);
                }

            }
        });

        downImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (wv.getCurrentItem() < wv.getAdapter().getItemsCount()) {

                    wv.setCurrentItem(wv.getCurrentItem() + 1, true);
                }

            }
        });

        if (title.equals(getString(R.string.takeout_logistics_setting))) {

            float width = getResources().getDimension(R.dimen.takeout_wheelview_width);
            LinearLayout.LayoutParams wvLayout = new LinearLayout.LayoutParams(
                    dip2px(px2dip(width)), LinearLayout.LayoutParams.WRAP_CONTENT);
            wv.setLayoutParams(wvLayout);
            String[] logisticsArray = getResources().getStringArray(R.array.takeout_logistics_array);
            wv.setAdapter(new ArrayWheelAdapter<String>(logisticsArray));

        } else if (title.equals(getString(R.string.takeout_payment_setting))) {

            float width = getResources().getDimension(R.dimen.takeout_wheelview_width);
            LinearLayout.LayoutParams wvLayout = new LinearLayout.LayoutParams(
                    dip2px(px2dip(width)), LinearLayout.LayoutParams.WRAP_CONTENT);
            wv.setLayoutParams(wvLayout);
            String[] paymentArray = getResources().getStringArray(R.array.takeout_payment_array);
            wv.setAdapter(new ArrayWheelAdapter<String>(paymentArray));

        } else if (title.equals(getString(R.string.takeout_dispatch_area_setting))) {

            String[] dispatchArray = getResources().getStringArray(R.array.takeout_dispatch_area_array);
            wv.setAdapter(new ArrayWheelAdapter<String>(dispatchArray));

        } else if(title.equals(getString(R.string.takeout_dispatch_peroid_setting))) {

            wv.setAdapter(new NumericWheelAdapter(10, 100));

        } else {

            wv.setAdapter(new NumericWheelAdapter(1, 100));
        }

        // Preselects the wheel by a linear scan for an item equal to the current label. For
        // example, period text "30" with the 10 to 100 adapter matches the item "30". If nothing
        // matches, for example when the label is empty, the wheel stays where it is.
        String currentContent = text.getText().toString();

        if (currentContent != null) {

            int sumLen = wv.getAdapter().getItemsCount();

            for (int i = 0; i < sumLen; i++) {

                if (currentContent.equals(wv.getAdapter().getItem(i))) {

                    wv.setCurrentItem(i);
                    break;
                }

            }

        }

        TextView property = (TextView) dialogView.findViewById(R.id.tv_business_property);

        if (unit != null && !"".equals(unit.trim())) {

            property.setText(unit);
        }

        builder.setContentView(dialogView);
        builder.setTitle(title);
        builder.setBackgroundColor(getResColor(R.color.white));
        builder.setBottomBackgroundColor(getResColor(R.color.content_bg_color));
        builder.setPositiveButtonText(R.string.good);
        builder.setNegativeButtonText(R.string.cancel);
        builder.setNegativeButtonTextColor(getResColor(R.color.text_color_gray_6));
        builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                String currentItem = wv.getAdapter().getItem(wv.getCurrentItem());

                if(currentItem != null) {

                    // Only the logistics dialog does extra work on confirm: it switches the
                    // visible section at once and sends a logistics query for the chosen code.
                    // Message 12323 later fills the prices from the reply.
                    if(title.equals(getString(R.string.takeout_logistics_setting))) {

                        String[] logisticsArray = getResources().getStringArray(R.array.takeout_logistics_array);

                        if(currentItem.equals(logisticsArray[0])) {

                            selfSendLayout.setVisibility(View.VISIBLE);
                            thirdDistributionLayout.setVisibility(View.GONE);

                            showProgressDialog(R.string.loading);

                            HashMap<String, String> params = new HashMap<String, String>();
                            String restaurantId = mDataPref.getSupplierId();
                            params.put("supplier_id", restaurantId);
                            params.put("logistics", "0");

                            QueryLogisticsProtocol registerProtocol = new QueryLogisticsProtocol(
                                    TakeoutBusinessActivity.this, getDefaultHandler());
                            registerProtocol.setInput(params);
                            registerProtocol.request();
                        } else {

                            selfSendLayout.setVisibility(View.GONE);
                            thirdDistributionLayout.setVisibility(View.VISIBLE);

                            showProgressDialog(R.string.loading);

                            HashMap<String, String> params = new HashMap<String, String>();
                            String restaurantId = mDataPref.getSupplierId();
                            params.put("supplier_id", restaurantId);
                            if(currentItem.equals(logisticsArray[1])) {

                                params.put("logistics", "1");
                            } else if(currentItem.equals(logisticsArray[2])) {

                                params.put("logistics", "2");
                            }

                            QueryLogisticsProtocol registerProtocol = new QueryLogisticsProtocol(
                                    TakeoutBusinessActivity.this, getDefaultHandler());
                            registerProtocol.setInput(params);
                            registerProtocol.request();
                        }

                    }

                    // The label is set after the query is sent, so when the reply arrives message
                    // 12323 reads the new logistics label to decide which section to fill.
                    text.setText(currentItem);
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

	/**
	 * Shows an hour wheel (00 to 23 via "%02d") and a minute wheel from the delivery_minute array.
	 * It starts from item 0 of each, or from the label's current hour:minute when both parts match
	 * wheel items. Confirming writes hour:minute into text. hour and minute are activity fields,
	 * so each dialog resets them when it opens.
	 */
	private void popTimeDialog(String title, final TextView text) {

		final EtaokeDialog.Builder builder = new EtaokeDialog.Builder(this);
		View dialogView = inflate(R.layout.wheel_time_layout_dialog);

		final WheelView HourWV = (WheelView) dialogView
				.findViewById(R.id.wv_hour_setting);
		ImageView hourUpImg = (ImageView) dialogView
				.findViewById(R.id.iv_hour_up_arrow);
		ImageView hourDownImg = (ImageView) dialogView
				.findViewById(R.id.iv_hour_down_arrow);

		HourWV.setAdapter(new NumericWheelAdapter(0, 23,"%02d"));
		
		hourUpImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (HourWV.getCurrentItem() != 0) {

					HourWV.setCurrentItem(HourWV.getCurrentItem() - 1, true);
				}

			}
		});

		hourDownImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (HourWV.getCurrentItem() < HourWV.getAdapter()
						.getItemsCount()) {

					HourWV.setCurrentItem(HourWV.getCurrentItem() + 1, true);
				}

			}
		});

		OnWheelScrollListener hourScrollListener = new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {

				
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// hour is updated only when a scroll finishes, and the positive button reads this
				// field, not the wheel.
				hour = HourWV.getAdapter().getItem(HourWV.getCurrentItem());
			}
		};

		HourWV.addScrollingListener(hourScrollListener);

		final WheelView MinuteWV = (WheelView) dialogView
				.findViewById(R.id.wv_minute_setting);
		ImageView minuteUpImg = (ImageView) dialogView
				.findViewById(R.id.iv_minute_up_arrow);
		ImageView minuteDownImg = (ImageView) dialogView
				.findViewById(R.id.iv_minute_down_arrow);

		String[] minuteArray = getResources().getStringArray(R.array.delivery_minute);
		
		MinuteWV.setAdapter(new ArrayWheelAdapter<String>(minuteArray));

		minuteUpImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (MinuteWV.getCurrentItem() != 0) {

					MinuteWV.setCurrentItem(MinuteWV.getCurrentItem() - 1,
							true);
				}

			}
		});

		minuteDownImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (MinuteWV.getCurrentItem() < MinuteWV.getAdapter()
						.getItemsCount()) {

					MinuteWV.setCurrentItem(MinuteWV.getCurrentItem() + 1,
							true);
				}

			}
		});
		// Defaults come before preselection, so a label without ":" or with unmatched parts keeps
		// item 0. For example, "08:30" splits into "08" and "30", selects hour index 8, and
		// selects minute "30" only if the minute array has it.
		HourWV.setCurrentItem(0);
		MinuteWV.setCurrentItem(0);
		hour = HourWV.getAdapter().getItem(0);
		minute = MinuteWV.getAdapter().getItem(0);
		
		String timeStr = text.getText().toString();

		if (timeStr != null && timeStr.contains(":")) {

			String[] timeArr = timeStr.split(":");

			if (timeArr.length > 1 && timeArr[0] != null
					&& timeArr[1] != null) {

				int hourLen = HourWV.getAdapter().getItemsCount();

				for (int i = 0; i < hourLen; i++) {

					if (timeArr[0].equals(HourWV.getAdapter().getItem(i))) {

						HourWV.setCurrentItem(i);
						hour = timeArr[0];
						break;
					}

				}
				
				int minuteLen = MinuteWV.getAdapter()
						.getItemsCount();

				for (int j = 0; j < minuteLen; j++) {

					if (timeArr[1].equals(MinuteWV
							.getAdapter().getItem(j))) {

						MinuteWV.setCurrentItem(j);
						minute = timeArr[1];
						break;
					}

				}

			}

		}
		
		OnWheelScrollListener minuteScrollListener = new OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				minute = MinuteWV.getAdapter().getItem(MinuteWV.getCurrentItem());
			}
		};

		MinuteWV.addScrollingListener(minuteScrollListener);

		builder.setContentView(dialogView);
		builder.setTitle(title);
		builder.setBackgroundColor(getResColor(R.color.white));
		builder.setBottomBackgroundColor(getResColor(R.color.content_bg_color));
		builder.setPositiveButtonText(R.string.good);
		builder.setNegativeButtonText(R.string.cancel);
		builder.setNegativeButtonTextColor(getResColor(R.color.text_color_gray_6));
		builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
					// Blank hour or minute leaves the label unchanged; otherwise text becomes,
					// e.g., "08:30".
					if (hour != null && !"".equals(hour.trim())
							&& minute != null
							&& !"".equals(minute.trim())) {

						text.setText(hour + ":" + minute);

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
	protected void onHandleMessage(Message msg) {

		switch (msg.what) {
		// On 8235 the business-data flag is set, RESULT_OK is returned and the screen closes.
		case 8235:

			dismissProgressDialog();

			mDataPref.setBusinessData(true);
			setResult(RESULT_OK);
			finish();

			break;

		case 8236:

			dismissProgressDialog();

			// An error text in msg.obj is shown when it is not blank; otherwise the generic error
			// string is shown.
			String errorMsg = (String) msg.obj;

			if (errorMsg != null && !"".equals(errorMsg.trim())) {

				showCenterToast(errorMsg, Toast.LENGTH_SHORT);
			} else {

				showCenterToast(
						getResources().getString(R.string.errorMsg),
						Toast.LENGTH_SHORT);
			}

			break;
		// Refills the form from a TakeoutBusinessBean. The current logistics label, which
		// popDialog has just set, decides the branch: entry 0 fills the editable self-delivery
		// fields and area mode; other labels fill the read-only prices only when the audit code is
		// 1, and hide both sections otherwise.
		case 12323: {
			dismissProgressDialog();
			TakeoutBusinessBean takeoutBusinessBean =
					(TakeoutBusinessBean)msg.obj;
			String logistics = logisticsTV.getText().toString();
			if (takeoutBusinessBean==null||logistics==null){
				showCenterToast(
						getResources().getString(R.string.third_logistics_error_network),
						Toast.LENGTH_SHORT);
			}else {
				if(logistics.equals(getResources().getStringArray(R.array.takeout_logistics_array)[0])){
					float originPrice = takeoutBusinessBean.getOriginPrice();
					String formatOriginPrice = Tools.formatPrice(originPrice);
					sendUpPriceET.setText(formatOriginPrice);
					// Moves the cursor to the end of the newly filled price so further typing
					// appends.
					sendUpPriceET.setSelection(formatOriginPrice.length());
					int deliveryPrice = takeoutBusinessBean.getDeliveryPrice();
					deliveryPriceET.setText(String.valueOf(deliveryPrice));
					int peroid = takeoutBusinessBean.getDispatchPeriod();
					dispatchPeroidTV.setText(String.valueOf(peroid));
					int areaMode = takeoutBusinessBean.getDispatchAreaMode();
					String area = takeoutBusinessBean.getDispatchArea();
					if (areaMode==0){
						isMapArea = false;
						adjustAreaModeLayout(isMapArea);
						//判断是否是10公里以上的情况
						if (area != null && area.contains("11")){
							dispatchAreaTV.setText(">10");
						}else {
							dispatchAreaTV.setText(area);
						}
					}else if ( 1 == areaMode){
						isMapArea = true;
						adjustAreaModeLayout(isMapArea);
						//地图圈地，
						if (area!=null) {
							coordinates = area;
						}
					}

				}else{
					int code = mDataPref.getAuditCode();
					if (1!=code){
						selfSendLayout.setVisibility(View.GONE);
						thirdDistributionLayout.setVisibility(View.GONE);
					}else {
						thirdDistributionLayout.setVisibility(View.VISIBLE);
						float originPrice = takeoutBusinessBean.getOriginPrice();
						sendUpPriceTV.setText(StringUtils.formatPrice(originPrice));
						int deliveryPrice = takeoutBusinessBean.getDeliveryPrice();
						deliveryPriceTV.setText(StringUtils.formatPrice(deliveryPrice));
						int areaMode = takeoutBusinessBean.getDispatchAreaMode();
						String area = takeoutBusinessBean.getDispatchArea();
						// In the third-party branch only isMapArea and coordinates change; the
						// area mode layout is not adjusted here.
						if (areaMode==0){
							isMapArea = false;
						}else if ( 1 == areaMode){
							isMapArea = true;
							//地图圈地，
							if (area!=null) {
								coordinates = area;
							}
						}
					}
				}
			}
			break;
		}
		case 12324:
			dismissProgressDialog();
			showCenterToast(getResources().getString(R.string.errorMsg),Toast.LENGTH_SHORT);
			break;
		// The full settings reply. It records payment, logistics and invoice as former values,
		// sets labels for known codes, fills the section for the logistics code, rebuilds time
		// ranges and sets both toggles. A null bean shows the load-failure toast and changes
		// nothing.
		case 12325:

			dismissProgressDialog();

			TakeoutBusinessBean business = (TakeoutBusinessBean) msg.obj;

			if (business != null) {
			    platformDataList = business.getPlatformList();
			    int payment = business.getPayment();
                formerPayment = payment;
				String[] paymentArray = getResources().getStringArray(
						R.array.takeout_payment_array);

				// Only payment codes 0 and 1 index the array; any other code leaves the payment
				// label as it was but is still recorded as formerPayment.
				if ((payment == 0 || payment == 1)
						&& paymentArray[payment] != null) {

					paymentTV.setText(paymentArray[payment]);
				}

				int logistics = business.getLogistics();
                formerLogistics = logistics;
				String[] logisticsArray = getResources().getStringArray(
						R.array.takeout_logistics_array);

				// Only codes 0, 1 and 2 set the logistics label. Any other code leaves the label text
				// as it was.
				if ((logistics == 0 || logistics == 1 || logistics == 2)
						&& logisticsArray[logistics] != null) {

					logisticsTV.setText(logisticsArray[logistics]);
				}

				// Code 0 shows the editable self-delivery section. Codes 1 and 2 show the
				// read-only section only when the audit code is 1. Any other code leaves both
				// sections as the layout had them.
				if (logistics == 0) {//自配送

                    selfSendLayout.setVisibility(View.VISIBLE);
                    thirdDistributionLayout.setVisibility(View.GONE);
					float originPrice = business.getOriginPrice();

					String formatOriginPrice = Tools
							.formatPrice(originPrice);
					sendUpPriceET.setText(formatOriginPrice); 
					sendUpPriceET.setSelection(formatOriginPrice.length());

					int deliveryPrice = business.getDeliveryPrice();
					deliveryPriceET
							.setText(String.valueOf(deliveryPrice));

					int peroid = business.getDispatchPeriod();
					dispatchPeroidTV.setText(String.valueOf(peroid));
					int areaMode = business.getDispatchAreaMode();
					String area = business.getDispatchArea();

					if (areaMode==0){
						isMapArea = false;
						adjustAreaModeLayout(isMapArea);
						if (area != null) {

							//判断是否是10公里以上的情况
							if (area.contains("11")){
								dispatchAreaTV.setText(">10");
							}else {
								dispatchAreaTV.setText(area);
							}
						}
					}else if ( 1 == areaMode){
						isMapArea = true;
						adjustAreaModeLayout(isMapArea);
						if (area != null) {
							coordinates = area;
						}
					}
				} else if (1==logistics||2==logistics){//第三方配送
					int code = mDataPref.getAuditCode();
					if (1!=code){
						selfSendLayout.setVisibility(View.GONE);
						thirdDistributionLayout.setVisibility(View.GONE);
					}else {
						selfSendLayout.setVisibility(View.GONE);
						thirdDistributionLayout.setVisibility(View.VISIBLE);
						float originPrice = business.getOriginPrice();
						// Prices here are formatted with the yuan suffix, while message 12323 uses
						// StringUtils.formatPrice without it.
						sendUpPriceTV.setText(Tools.formatPrice(originPrice)+getString(R.string.yuan));
						int deliveryPrice = business.getDeliveryPrice();
						deliveryPriceTV.setText(Tools.formatPrice(deliveryPrice)+getString(R.string.yuan));
						int areaMode = business.getDispatchAreaMode();
						String area = business.getDispatchArea();
						if (areaMode==0){
							isMapArea = false;
						}else if ( 1 == areaMode){
							isMapArea = true;
							//地图圈地，
							if (area!=null) {
								coordinates = area;
							}
						}
					}
				}

				// When times are limited, the first range fills the fixed pickers and each later
				// range adds a row through ViewUtils, which updates dispatchTimes. A later range
				// is skipped if either converted time is null; a null first-range time leaves that
				// picker's text unchanged.
				boolean isAllTime = business.isAllDayDispatched();

				if (!isAllTime) {

					isShutTime = false;
					dispatchAnyTimeIV
							.setImageResource(R.drawable.tog_off_normal);
					chooseTimeLayout.setVisibility(View.VISIBLE);

					List<TakeoutDispatchInfo> dispatchInfo = business
							.getDispatchList();

					if (dispatchInfo != null) {

						for (int i = 0; i < dispatchInfo.size(); i++) {

							TakeoutDispatchInfo takeoutDispatchInfo = dispatchInfo
									.get(i);

							if (takeoutDispatchInfo != null) {

								String startTime = takeoutDispatchInfo
										.getDispatchStartTime();
								startTime = Tools.convertShortTime(startTime);
								String endTime = takeoutDispatchInfo
										.getDispatchEndTime();
								endTime = Tools.convertShortTime(endTime);

								if (i == 0) {

									if (startTime != null) {

										dispatchStartTimeTV
												.setText(startTime);
									}

									if (endTime != null) {

										dispatchEndTimeTV.setText(endTime);
									}
								} else {

									if (startTime != null && endTime != null) {

										dispatchTimes = ViewUtils.addNewTakeoutDispatchLayout(this, dispatchTimes, newDispatchTimeLayout, startTime,
												endTime, new TakeoutSendStartTimeListener(), new TakeoutSendEndTimeListener(),
												new TakeoutDelListener());
									}
								}
							}
						}
					}
				} else {

					isShutTime = true;
					dispatchAnyTimeIV
							.setImageResource(R.drawable.tog_on_normal);
					chooseTimeLayout.setVisibility(View.GONE);
				}

				// The loaded invoice flag becomes both the toggle state and formerIsInvoice, so an
				// untouched toggle sends the same value in both fields.
				isInvoice = business.isInvoice();
                formerIsInvoice = isInvoice;

				if (!isInvoice) {
					invoiceSwitchIV
							.setBackgroundResource(R.drawable.tog_off_normal);

				} else {
					invoiceSwitchIV
							.setBackgroundResource(R.drawable.tog_on_normal);

				}
			} else {
				showCenterToast(
						getResources().getString(R.string.takeout_business_fail),
						Toast.LENGTH_SHORT);
			}

			break;
		case 12326:

			dismissProgressDialog();

			showCenterToast(getResources().getString(R.string.errorMsg),
					Toast.LENGTH_SHORT);

			break;

		default:
			break;
		}

	}

	/**
	 * Click handler for an extra row's start-time cell. It opens the time dialog on the TextView
	 * supplied through setData, so that label is read for preselection and receives the result.
	 */
	public class TakeoutSendStartTimeListener implements
			android.view.View.OnClickListener {

		TextView startTimeText;

		public void setData(TextView startTimeText) {
			this.startTimeText = startTimeText;
		}

		@Override
		public void onClick(View v) {
			popTimeDialog(
					getString(R.string.takeout_dispatch_start_time_setting),
					startTimeText);
		}

	}

	/**
	 * Same as the start-time handler, but for the row's end-time label.
	 */
	public class TakeoutSendEndTimeListener implements
			android.view.View.OnClickListener {

		TextView endTimeText;

		public void setData(TextView endTimeText) {
			this.endTimeText = endTimeText;
		}

		@Override
		public void onClick(View v) {

			popTimeDialog(
					getString(R.string.takeout_dispatch_end_time_setting),
					endTimeText);
		}
	}

	/**
	 * Deletes its own row and decrements dispatchTimes, which frees a slot under the add button's
	 * limit of two. The row comes from setData.
	 */
	public class TakeoutDelListener implements
			android.view.View.OnClickListener {

		TableRow tableRow;

		public void setData(TableRow tableRow) {
			this.tableRow = tableRow;
		}

		@Override
		public void onClick(View v) {

			dispatchTimes--;
			newDispatchTimeLayout.removeView(tableRow);
		}
	}
}
