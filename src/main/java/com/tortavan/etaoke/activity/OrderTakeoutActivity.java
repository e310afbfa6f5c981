/*
 * Shows a paged list of takeout orders filtered by one of four status tabs, and reloads it after
 * gestures, tab clicks, returning screens and push notifications. Every load goes through
 * requestListData, which sends pageIndex, PAGE_SIZE and requestOrderStatusId; the reply comes back
 * as a Message to onHandleMessage, which appends to or replaces mTakeoutOrderList, updates the
 * unhandled-count badge and shows exactly one of the list, no-data or offline views. The
 * isRefreshing and isLoadMore flags must be set before a request so that handler knows whether to
 * clear or append, and pageIndex is rolled back when a load-more fails. An order placed from the
 * ordering screen is fetched into the shared order field and printed automatically when the
 * preference allows.
 */
package com.tortavan.etaoke.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.orders.TakeoutOrdersActivity;
import com.tortavan.etaoke.adapter.OrderTakeoutAdapter;
import com.tortavan.etaoke.app.TortavanApplication;
import com.tortavan.etaoke.manager.PrinterManager;
import com.tortavan.etaoke.manager.PushPayloadManager;
import com.tortavan.etaoke.model.OrderFilterMenuItem;
import com.tortavan.etaoke.model.TakeoutList;
import com.tortavan.etaoke.model.TakeoutOrder;
import com.tortavan.etaoke.net.protocol.RequestTakeoutDetailProtocol;
import com.tortavan.etaoke.net.protocol.RequestTakeoutListProtocol;
import com.tortavan.etaoke.service.ETSGeTuiReceiver;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.widget.EtaokeXListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Acts as push observer for new takeout orders and delivery status changes; both registrations are
 * removed in onDestroy.
 */
public class OrderTakeoutActivity extends TitleBarActivity implements
        View.OnClickListener, EtaokeXListView.IXListViewListener, ETSGeTuiReceiver.NewTakeoutOrderObserver, ETSGeTuiReceiver.EDaiSongStatusObserver {
    /**
     * Request codes that onActivityResult checks together with RESULT_OK before acting on a
     * returning screen.
     */
    public static final int REQUEST_CODE_ORDER_DETAIL = 100;
    public static final int REQUEST_LOGOUT_TAKEOUT_CODE = 101;
    public static final int REQUEST_TAKEOUT_ORDER_CODE = 102;

    private View titlebarView;

    private View contentView;

    private ImageView ivFootbarBack;

    private LinearLayout titleFrame;
    private TextView tvUnHandleOrder;
    private TextView tvUnHandleNum;
    private TextView tvAcceptOrder;
    private TextView tvSuccessOrder;
    private TextView tvFailOrder;
    private ImageView searchImg;

    private EtaokeXListView lvOrder;
    private View layoutOrderListNoData;
    private View layoutOrderListOffline;

    /**
     * Rebuilt on every list request, so no parameter from an earlier page or tab can leak into the
     * next one.
     */
    private HashMap<String, String> mParams;
    private RequestTakeoutListProtocol mProtocol;
    /**
     * Per-status order counts from the latest list reply, read by updateOrderNum to drive the
     * badge.
     */
    private ArrayList<OrderFilterMenuItem> mDataOrderStatus;
    private ArrayList<TakeoutOrder> mTakeoutOrderList;
    private OrderTakeoutAdapter mOrderTakeoutAdapter;

    /**
     * Current tab, 1 to 4; the same value is sent as order_status_type, picks the tab restyled in
     * changeStatusTab, and 1 is the tab whose count the badge shows.
     */
    private int requestOrderStatusId = 1;
    /**
     * Sent as limit and also used to guess whether more pages exist: on page 2 a list of 40 keeps
     * pull-to-load enabled, while 35 disables it.
     */
    protected static final int PAGE_SIZE = 20;
    protected static final String REFRESH_PATTERN = "MM月dd日 HH:mm:ss";
    /**
     * One-based page number; onLoadMore raises it before requesting and the failure branches lower
     * it again.
     */
    private int pageIndex = 1;
    private boolean isLoadMore;
    private boolean isRefreshing = false;
    /**
     * Debounce flag for the order button, cleared after 2000 ms or when the activity stops.
     */
    private boolean isClicked = false;

    /**
     * Output object that the detail request fills and that the printing thread later reads; it is
     * reused, not recreated, for each fetched order.
     */
    private TakeoutOrder order = new TakeoutOrder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a login result the login screen is opened, and the push observers are
        // registered and the list loads again in onActivityResult once login returns OK.
        if (mDataPref.getLoginResult() == 0) {
            Intent mIntent = new Intent(this, LoginActivity.class);
            mIntent.putExtra("to_activity", "com.tortavan.etaoke.ordertakeout");
            startActivityForResult(mIntent, REQUEST_LOGOUT_TAKEOUT_CODE);
        } else {
            ETSGeTuiReceiver.registerNewTakeoutOrderObserver(this);
            ETSGeTuiReceiver.registerEdsStatusObserver(this);
        }

        // On the very first visit a guide cover is shown instead of loading; the cover's button
        // then hides it and calls loadData.
        if (mDataPref.getIsFirstTakeout()) {
            mDataPref.setIsFirstTakeout(false);
            showCover(R.drawable.takeout_guide, R.dimen.guide_takeout_marginTop);
        } else {
            loadData();
        }
    }

    /**
     * Clears or creates the list and requests the page at the current pageIndex; it does not reset
     * pageIndex itself.
     */
    private void loadData() {
        if (mTakeoutOrderList != null) {
            mTakeoutOrderList.clear();
        } else {
            mTakeoutOrderList = new ArrayList<TakeoutOrder>();
        }
        showProgressDialog(R.string.loading);
        requestListData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ETSGeTuiReceiver
                .unregisterNewTakeoutOrderObserver(OrderTakeoutActivity.this);
        ETSGeTuiReceiver.unregisterEdsStatusObserver(OrderTakeoutActivity.this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases the order-button guard so the button works again on return even if the 2000 ms
        // timer has not run yet.
        isClicked = false;
    }

    @Override
    protected View createCustomTitleBar() {
        // The title bar holds the four status tabs, the unhandled badge, search, back and the
        // order button, all routed to onClick.
        titlebarView = inflate(R.layout.activity_takeout_order_list_titlebar);
        ivFootbarBack = (ImageView) titlebarView.findViewById(R.id.iv_back);
        titleFrame = (LinearLayout) titlebarView
                .findViewById(R.id.rl_title_frame);
        tvUnHandleOrder = (TextView) titlebarView
                .findViewById(R.id.tv_unhandle_status);
        tvUnHandleNum = (TextView) titlebarView
                .findViewById(R.id.tv_unhandle_num);
        tvAcceptOrder = (TextView) titlebarView
                .findViewById(R.id.tv_accept_status);
        tvSuccessOrder = (TextView) titlebarView
                .findViewById(R.id.tv_success_status);
        tvFailOrder = (TextView) titlebarView.findViewById(R.id.tv_fail_status);
        searchImg = (ImageView) titlebarView.findViewById(R.id.iv_search);
        searchImg.setOnClickListener(this);

        ivFootbarBack.setOnClickListener(this);
        tvUnHandleOrder.setOnClickListener(this);
        tvAcceptOrder.setOnClickListener(this);
        tvSuccessOrder.setOnClickListener(this);
        tvFailOrder.setOnClickListener(this);

        titlebarView.findViewById(R.id.tv_orders_takeout_btn)
                .setOnClickListener(this);
        return titlebarView;
    }

    @Override
    public View createContentView() {
        contentView = inflate(R.layout.activity_takeout_order_list);
        lvOrder = (EtaokeXListView) contentView.findViewById(R.id.lv_order);
        layoutOrderListNoData = contentView
                .findViewById(R.id.layout_order_list_no_data);
        layoutOrderListOffline = contentView
                .findViewById(R.id.layout_order_list_network_offline);

        // Pull-to-load starts enabled; onHandleMessage turns it on or off after each successful
        // page.
        lvOrder.setPullLoadEnable(true);
        lvOrder.setXListViewListener(this);

        // Tapping the offline layout retries the current page and tab.
        layoutOrderListOffline.setOnClickListener(this);
        return contentView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A detail screen returning an order number removes that order locally instead of
        // reloading; with state_type 1 the badge drops by one, so "3" becomes 2, while "1" or an
        // empty badge gives 0, which hides it and resets push payload type 1. Returning with no
        // data reloads the first page of the current tab.
        if (requestCode == REQUEST_CODE_ORDER_DETAIL
                && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                if (mOrderTakeoutAdapter != null) {
                    String detailOrderNO = data.getStringExtra("order_number");
                    int stateType = data.getIntExtra("state_type", 0);
                    if (detailOrderNO != null) {
                        mOrderTakeoutAdapter.removeOrderByOrderNo(detailOrderNO);
                        if (1 == stateType) {
                            String num = tvUnHandleNum.getText().toString();
                            int updateNum = 0;
                            if (!TextUtils.isEmpty(num)) {
                                updateNum = Integer.parseInt(num) - 1;
                            }
                            if (updateNum < 1) {
                                tvUnHandleNum.setVisibility(View.GONE);
                                PushPayloadManager.reset(this, 1);
                            } else {
                                tvUnHandleNum.setVisibility(View.VISIBLE);
                                tvUnHandleNum.setText(String.valueOf(updateNum));
                            }
                        }
                    }
                }
            } else {
                requestStatusList();
            }

        } else if (requestCode == REQUEST_LOGOUT_TAKEOUT_CODE
                && resultCode == Activity.RESULT_OK) {
            ETSGeTuiReceiver.registerNewTakeoutOrderObserver(this);
            ETSGeTuiReceiver.registerEdsStatusObserver(this);
            if (mTakeoutOrderList != null) {
                mTakeoutOrderList.clear();
            } else {
                mTakeoutOrderList = new ArrayList<TakeoutOrder>();
            }
            showProgressDialog(R.string.loading);
            requestListData();
        } else if (requestCode == REQUEST_TAKEOUT_ORDER_CODE
                && resultCode == Activity.RESULT_OK) {
            String order_number = data.getStringExtra("order_number");
            requestTakeoutDetailInfo(order_number);
            tvAcceptOrder.performClick();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;
        pageIndex = 1;
        requestListData();
    }

    @Override
    public void onLoadMore() {
        isLoadMore = true;
        pageIndex++;
        requestListData();
    }

    /**
     * Called first for every handled message, so the list's refresh and load-more indicators stop
     * whatever the reply was and the refresh time is stamped.
     */
    private void onLoadFinish() {
        if (lvOrder != null) {
            lvOrder.stopRefresh();
            lvOrder.stopLoadMore();
            lvOrder.setRefreshTime(Tools
                    .getCurrentTimeByPattern(REFRESH_PATTERN));
        }
    }

    private void requestListData() {
        mParams = new HashMap<String, String>();
        mParams.put("limit", String.valueOf(PAGE_SIZE));
        mParams.put("page", String.valueOf(pageIndex));
        mParams.put("order_status_type", String.valueOf(requestOrderStatusId));
        // 获取外卖订单列表
        mProtocol = new RequestTakeoutListProtocol(this, getDefaultHandler(),
                false);
        mProtocol.setInput(mParams);
        mProtocol.request();
    }

    private void requestTakeoutDetailInfo(String orderNo) {
        RequestTakeoutDetailProtocol protocol = new RequestTakeoutDetailProtocol(
                this, getDefaultHandler());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("order_number", orderNo);
        protocol.setInput(params);
        // The protocol writes the fetched order into the shared order field; the 8198 branch
        // prints that same field.
        protocol.setOutput(order);
        protocol.request();
    }

    /**
     * Builds the guide overlay; its image returns true from onTouch so touches are consumed there,
     * and its button is centered horizontally with a top margin read from the given dimension
     * resource.
     */
    private void showCover(int imgId, int marginTopId) {
        View guide = inflate(R.layout.inside_guide);

        getResources();
        ImageView imageView = (ImageView) guide
                .findViewById(R.id.iv_inside_guide);
        imageView.setImageResource(imgId);
        imageView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        Button btnKnow = (Button) guide.findViewById(R.id.btn_inside_guide);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.topMargin = getDimensionPixel(marginTopId);
        btnKnow.setLayoutParams(params);
        btnKnow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideCover();
                loadData();
            }
        });
        super.showCover(guide);
    }

    @Override
    public void hideCover() {
        super.hideCover();
    }

    @Override
    protected void onHandleMessage(Message msg) {
        onLoadFinish();
        switch (msg.what) {
            case 4099:
                dismissProgressDialog();
                showCenterToast(getString(R.string.requestneworder_faild),
                        Toast.LENGTH_SHORT);
                break;
            case 8195:

                dismissProgressDialog();
                // This branch reads msg.obj as a TakeoutList carrying both the status counts and
                // the page of orders.
                TakeoutList takeoutList = (TakeoutList) msg.obj;
                if (takeoutList != null) {
                    mDataOrderStatus = takeoutList.getDataOrderStatus();
                }
                if (isRefreshing) {
                    isRefreshing = false;
                    if (mTakeoutOrderList != null) {
                        mTakeoutOrderList.clear();
                    }
                }
                if (mTakeoutOrderList == null) {
                    mTakeoutOrderList = new ArrayList<TakeoutOrder>();
                }
                // A load-more reply is appended to the current list; any other reply replaces the
                // list reference with the reply's list, which the adapter only sees after setData.
                if (isLoadMore) {
                    isLoadMore = false;
                    ArrayList<TakeoutOrder> mTakeoutAddedOrderList = takeoutList
                            .getDataOrders();
                    if (mTakeoutAddedOrderList != null
                            && mTakeoutAddedOrderList.size() > 0) {
                        mTakeoutOrderList.addAll(mTakeoutAddedOrderList);
                    }
                } else {
                    if (takeoutList != null) {
                        mTakeoutOrderList = takeoutList.getDataOrders();
                    }
                }
                // Passing false only refreshes the badge; within this class updateOrderNum is
                // called only with false.
                updateOrderNum(false);

                if (mTakeoutOrderList != null && mTakeoutOrderList.size() >= 1) {
                    lvOrderVisible();
                    // Tab clicks null the adapter, so the first non-empty reply for a tab builds a
                    // fresh one bound to the list view.
                    if (mOrderTakeoutAdapter == null) {
                        mOrderTakeoutAdapter = new OrderTakeoutAdapter(this,
                                mTakeoutOrderList, lvOrder);
                        lvOrder.setAdapter(mOrderTakeoutAdapter);
                    } else {
                        mOrderTakeoutAdapter.setData(mTakeoutOrderList);
                        mOrderTakeoutAdapter.notifyDataSetChanged();
                    }
                    mOrderTakeoutAdapter.setOrderType(requestOrderStatusId);
                    // Pull-to-load stays on only when the accumulated size is exactly full pages,
                    // e.g. page 1 with 20 orders; 19 turns it off.
                    if (mTakeoutOrderList.size() == pageIndex * PAGE_SIZE) {
                        lvOrder.setPullLoadEnable(true);
                    } else {
                        lvOrder.setPullLoadEnable(false);
                    }
                } else {
                    // An empty reply still notifies any existing adapter so it redraws, then the
                    // no-data view is shown.
                    if (mOrderTakeoutAdapter != null) {
                        mOrderTakeoutAdapter.notifyDataSetChanged();
                    }
                    layoutOrderListNoDataVisible();
                }
                break;
            // On a failed load-more the page number is rolled back and the existing list stays on
            // screen; otherwise the no-data view replaces it.
            case 8196:
                dismissProgressDialog();
                showCenterToast(getString(R.string.request_no_order),
                        Toast.LENGTH_SHORT);

                if (isRefreshing) {
                    isRefreshing = false;
                }
                if (isLoadMore) {
                    isLoadMore = false;
                    pageIndex--;
                    break;
                }
                layoutOrderListNoDataVisible();
                break;
            // Same rollback as above, but a failed first load shows the offline layout, whose tap
            // retries.
            case 8197:
                dismissProgressDialog();
                showCenterToast(getString(R.string.requestneworder_faild),
                        Toast.LENGTH_SHORT);
                if (isRefreshing) {
                    isRefreshing = false;
                }
                if (isLoadMore) {
                    isLoadMore = false;
                    pageIndex--;
                    break;
                }
                layoutOrderListOffline.setVisibility(View.VISIBLE);
                layoutOrderListNoData.setVisibility(View.GONE);
                lvOrder.setVisibility(View.GONE);
                break;
            case 8198:
                // Printing runs only when automatic takeout printing is enabled in preferences.
                if (mDataPref.getPrintTakeoutAuto()) {
                    pressedPrintTakeoutOrdre(order);
                }
                break;
            case 8199:
                showCenterToast("打印订单失败", Toast.LENGTH_LONG);
                break;
        }
    }

    /**
     * Each of these three helpers shows exactly one of the list, no-data and offline views and
     * hides the other two.
     */
    public void lvOrderVisible() {
        layoutOrderListOffline.setVisibility(View.GONE);
        layoutOrderListNoData.setVisibility(View.GONE);
        lvOrder.setVisibility(View.VISIBLE);
    }

    public void layoutOrderListNoDataVisible() {
        layoutOrderListOffline.setVisibility(View.GONE);
        layoutOrderListNoData.setVisibility(View.VISIBLE);
        lvOrder.setVisibility(View.GONE);
    }

    public void layoutOrderListOfflineVisible() {
        layoutOrderListOffline.setVisibility(View.VISIBLE);
        layoutOrderListNoData.setVisibility(View.GONE);
        lvOrder.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Goes back to the main screen with a slide animation and pops this activity from the
            // screen manager, the same as onBackPressed.
            case R.id.iv_back:
                startActivity(intentToMain);
                overridePendingTransition(R.anim.slide_left_in,
                        R.anim.slide_right_out);
                mScreenManager.popActivity(OrderTakeoutActivity.this);
                break;
            case R.id.iv_search:
                Intent mIntent = new Intent();
                mIntent.setClass(this, OrderSearchActivity.class);
                // The search screen gets type 1 and the current tab so it can search within that
                // status.
                mIntent.putExtra("type", 1);
                mIntent.putExtra("order_type", requestOrderStatusId);
                startActivity(mIntent);
                break;
            // Each tab click drops the adapter, highlights the clicked tab, and calls
            // changeStatusTab before updating requestOrderStatusId because it restyles the tab for
            // the old id; clicking the already selected tab skips that step but still reloads page
            // 1.
            case R.id.tv_unhandle_status:
                if (mOrderTakeoutAdapter != null) {
                    mOrderTakeoutAdapter.notifyDataSetInvalidated();
                    mOrderTakeoutAdapter = null;
                }
                tvUnHandleOrder.setTextColor(getResColor(R.color.text_color_blue));
                tvUnHandleOrder
                        .setBackgroundResource(R.drawable.tab_bar_left_selected_bg);
                if (1 != requestOrderStatusId) {
                    changeStatusTab();
                }
                requestOrderStatusId = 1;
                requestStatusList();
                break;
            case R.id.tv_accept_status:
                if (mOrderTakeoutAdapter != null) {
                    mOrderTakeoutAdapter.notifyDataSetInvalidated();
                    mOrderTakeoutAdapter = null;
                }
                tvAcceptOrder.setTextColor(getResColor(R.color.text_color_blue));
                tvAcceptOrder
                        .setBackgroundResource(R.drawable.bg_tab_left_normal);
                if (2 != requestOrderStatusId) {
                    changeStatusTab();
                }
                requestOrderStatusId = 2;
                requestStatusList();
                break;
            case R.id.tv_success_status:
                if (mOrderTakeoutAdapter != null) {
                    mOrderTakeoutAdapter.notifyDataSetInvalidated();
                    mOrderTakeoutAdapter = null;
                }
                tvSuccessOrder.setTextColor(getResColor(R.color.text_color_blue));
                tvSuccessOrder
                        .setBackgroundResource(R.drawable.bg_tab_left_normal);
                if (3 != requestOrderStatusId) {
                    changeStatusTab();
                }
                requestOrderStatusId = 3;
                requestStatusList();
                break;
            case R.id.tv_fail_status:
                if (mOrderTakeoutAdapter != null) {
                    mOrderTakeoutAdapter.notifyDataSetInvalidated();
                    mOrderTakeoutAdapter = null;
                }
                tvFailOrder.setTextColor(getResColor(R.color.text_color_blue));
                tvFailOrder
                        .setBackgroundResource(R.drawable.tab_bar_right_selected_bg);
                if (4 != requestOrderStatusId) {
                    changeStatusTab();
                }
                requestOrderStatusId = 4;
                requestStatusList();
                break;
            case R.id.layout_order_list_network_offline:
                if (mTakeoutOrderList != null) {
                    mTakeoutOrderList.clear();
                } else {
                    mTakeoutOrderList = new ArrayList<TakeoutOrder>();
                }
                showProgressDialog(R.string.loading);
                requestListData();
                break;
            case R.id.tv_orders_takeout_btn:
                // Ordering is only allowed while the shop is marked as open; otherwise the toast
                // says the shop is closed and cannot take orders.
                if (mDataPref.isBusiness()) {
                    if (!isClicked) {
                        isClicked = true;
                        Intent intent = new Intent(this,
                                TakeoutOrdersActivity.class);
                        startActivityForResult(intent, REQUEST_TAKEOUT_ORDER_CODE);
                        // Clears the guard after 2000 ms so rapid double taps cannot open the
                        // ordering screen twice.
                        getDefaultHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isClicked = false;
                            }
                        }, 2000);
                    }
                } else {
                    showCenterToast("您的店铺已歇业，暂不可下单", Toast.LENGTH_LONG);
                }
                break;
        }
    }

    /**
     * Restores the unselected style on the tab matching the current requestOrderStatusId; an id
     * outside 1 to 4 changes nothing.
     */
    private void changeStatusTab() {
        switch (requestOrderStatusId) {
            case 1:
                tvUnHandleOrder
                        .setTextColor(getResColor(R.color.text_color_gray_b));
                tvUnHandleOrder
                        .setBackgroundResource(R.drawable.tab_bar_left_pressed_bg);
                break;
            case 2:
                tvAcceptOrder
                        .setTextColor(getResColor(R.color.text_color_gray_b));
                tvAcceptOrder
                        .setBackgroundResource(R.drawable.bg_tab_left_pressed);
                break;
            case 3:
                tvSuccessOrder
                        .setTextColor(getResColor(R.color.text_color_gray_b));
                tvSuccessOrder
                        .setBackgroundResource(R.drawable.bg_tab_left_pressed);
                break;
            case 4:
                tvFailOrder
                        .setTextColor(getResColor(R.color.text_color_gray_b));
                tvFailOrder
                        .setBackgroundResource(R.drawable.tab_bar_right_pressed_bg);
                break;
        }
    }

    /**
     * Resets to page 1, clears the list and reloads; unlike onRefresh it does not set
     * isRefreshing, so the reply replaces the list directly.
     */
    private void requestStatusList() {
        pageIndex = 1;
        if (mTakeoutOrderList != null) {
            mTakeoutOrderList.clear();
        }
        showProgressDialog(R.string.loading);
        requestListData();
    }

    /**
     * Walks the per-status counts; status 1 drives the badge, showing a positive count or hiding
     * it and resetting push payload type 1 at zero. With toast set, a positive count for the
     * current tab shows a top toast and, if the no-data view is showing, reloads the page.
     */
    private void updateOrderNum(boolean toast) {
        if (mDataOrderStatus != null) {
            for (int i = 0; i < mDataOrderStatus.size(); i++) {
                int statusId = mDataOrderStatus.get(i).getOrderStatusId();
                int count = mDataOrderStatus.get(i).getCount();
                if (1 == statusId) {
                    if (count > 0) {
                        tvUnHandleNum.setVisibility(View.VISIBLE);
                        tvUnHandleNum.setText(String.valueOf(count));
                    } else {
                        tvUnHandleNum.setVisibility(View.GONE);
                        PushPayloadManager.reset(this, 1);
                    }
                }
                if (toast && statusId == requestOrderStatusId && count > 0) {
                    showTopToast(getResources().getString(
                            R.string.detect_new_orders, count),
                            Toast.LENGTH_LONG, titleFrame);
                    if (layoutOrderListNoData.getVisibility() == View.VISIBLE) {
                        requestListData();
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        startActivity(intentToMain);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        mScreenManager.popActivity(OrderTakeoutActivity.this);
    }

    @Override
    public void onIncomeNewTakeoutOrder() {
        if (TortavanApplication.newTakeoutOrders.size() > 0) {
            tvUnHandleNum.setVisibility(View.VISIBLE);
            tvUnHandleNum.setText(String
                    .valueOf(TortavanApplication.newTakeoutOrders.size()));
        } else {
            tvUnHandleNum.setVisibility(View.GONE);
        }
        if (requestOrderStatusId == 1) {
            requestStatusList();
        }
    }

    /**
     * 打印函数
     */
    private void pressedPrintTakeoutOrdre(TakeoutOrder order) {
        // Nothing prints for a null order or when neither the POS mode nor a Bluetooth or WiFi
        // printer is enabled.
        if (order != null) {
            if (mDataPref.getIsWeipos()) {
                prinfTakeoutOrder();
            } else if (mDataPref.getBluetoothPrint() || mDataPref.getWifiPrint()) {// 蓝牙或WiFi打印
                prinfTakeoutOrder();// 打印
            }
        }
    }

    /**
     * 打印订单
     */
    private void prinfTakeoutOrder() {
        // Printing runs on a background thread and reports back through the default handler; it
        // reads the shared order field when the thread runs, not when it was started.
        new Thread(new Runnable() {

            @Override
            public void run() {
                if (mDataPref.getIsWeipos()) {
                    PrinterManager.getInstance(OrderTakeoutActivity.this)
                            .printTakeoutInfoWeipos(getDefaultHandler(), order);
                } else {
                    PrinterManager.getInstance(OrderTakeoutActivity.this)
                            .printTakeoutInfo(getDefaultHandler(), order);
                }
            }
        }).start();
    }

    @Override
    public void onIncomeEDaiSongStatus(String orderNo) {
        if (requestOrderStatusId == 1 || requestOrderStatusId == 1) {
            requestStatusList();
        }

    }
}
