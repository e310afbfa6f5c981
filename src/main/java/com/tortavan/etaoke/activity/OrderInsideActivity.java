/*
 * Shows a paged list of orders filtered by one of four status tabs and keeps an unhandled-order
 * badge in the title bar. Requests go out through RequestInsideListProtocol and
 * RequestInsideDetailProtocol, and every reply comes back as a Message on the default handler to
 * onHandleMessage. The shared pageIndex, requestOrderStatusId, isRefreshing and isLoadMore fields
 * decide whether a reply replaces or extends the adapter's data. Before any list is loaded, the
 * screen may first show the login screen or a one-time guide. After an order is created, its
 * detail is fetched into the shared order field and, when enabled, printed on a worker thread.
 */
package com.tortavan.etaoke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.orders.InsideOrdersInteractionActivity;
import com.tortavan.etaoke.adapter.OrderInsideAdapter;
import com.tortavan.etaoke.app.TortavanApplication;
import com.tortavan.etaoke.manager.PrinterManager;
import com.tortavan.etaoke.manager.PushPayloadManager;
import com.tortavan.etaoke.model.InsideOrder;
import com.tortavan.etaoke.model.OrderFilterMenuItem;
import com.tortavan.etaoke.net.protocol.RequestInsideDetailProtocol;
import com.tortavan.etaoke.net.protocol.RequestInsideListProtocol;
import com.tortavan.etaoke.service.ETSGeTuiReceiver;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.widget.EtaokeXListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class Note: 堂食订单列表
 */
public class OrderInsideActivity extends TitleBarActivity implements View.OnClickListener,
        EtaokeXListView.IXListViewListener, ETSGeTuiReceiver.NewTangShiOrderObserver {

    /**
     * Pattern passed to Tools.getCurrentTimeByPattern in onLoadFinish to stamp the list header
     * after each reply.
     */
    protected static final String REFRESH_PATTERN = "MM月dd日 HH:mm:ss"; // 刷新时间格式

    private ImageView ivFootbarBack;// 返回按钮

    /**
     * tvUnHandleNum is the badge for status 1. Both updateOrderNum (server counts) and
     * onIncomeNewTangShiOrder (push count) write to it.
     */
    private TextView // 顶部状态条
            tvUnHandleOrder, tvUnHandleNum, tvAcceptOrder, tvSuccessOrder, tvFailOrder;

    private EtaokeXListView lvOrder; // 需要刷新的listview

    private ImageView searchImg;// 搜索的按钮

    /**
     * Of the list, the no-data layout and the offline layout, the visibility code shows one and
     * sets the other two to GONE.
     */
    private View contentView, layoutOrderListNoData, layoutOrderListOffline;

    private OrderInsideAdapter mAdapter;

    /**
     * requestOrderStatusId is 1 to 4, one per tab, and is sent as order_status_type. pageIndex is
     * 1-based and is sent as page.
     */
    private int requestOrderStatusId = 1, pageIndex = 1;
    /**
     * Sent as limit, and also used in onHandleMessage to judge whether a further page can exist.
     */
    protected static final int PAGE_SIZE = 20;
    private ArrayList<OrderFilterMenuItem> mDataOrderStatus;
    /**
     * Set just before a request and read when its reply arrives. A refresh clears the adapter
     * first, and a load-more that fails rolls pageIndex back.
     */
    private boolean isRefreshing = false, isLoadMore;// 是否为刷新动作，是否为加载更多动作
    /**
     * Both are rebuilt on every requestListData call, so only the latest request's parameters are
     * kept.
     */
    private RequestInsideListProtocol mProtocol;
    private HashMap<String, String> mParams;
    private LinearLayout titleFrame;
    /**
     * Guard against double taps on the create-order button. It is cleared 2 seconds after a tap or
     * when the activity stops.
     */
    private boolean isClicked;

    public static final int REQUEST_CODE_ORDER_DETAIL = 100;// 订单详情
    public static final int REQUEST_LOGOUT_INSIDE_CODE = 101;// 登录
    public static final int REQUEST_CREATE_ORDER_CODE = 102;// 开桌
    public static final int REQUEST_CODE_ORDER_SEARCH = 103;// 搜索

    /**
     * Output object that RequestInsideDetailProtocol fills. Case 12304 and the print thread later
     * read it.
     */
    private InsideOrder order = new InsideOrder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The login check below runs before the guide check, so the guide's loadData can start
        // while the login screen is still open.
        super.onCreate(savedInstanceState);

        // With login result 0 the login screen opens first. The new-order observer is registered
        // here when already logged in, else once the login returns OK; onDestroy always unregisters.
        if (mDataPref.getLoginResult() == 0) {
            Intent mIntent = new Intent(this, LoginActivity.class);
            mIntent.putExtra("to_activity", "com.tortavan.etaoke.inside");
            startActivityForResult(mIntent, REQUEST_LOGOUT_INSIDE_CODE);
        } else {
            ETSGeTuiReceiver.registerTangShiOrderObserver(this);
        }
        // On the first visit only the guide is shown, and the first load waits until the guide is
        // tapped (see showCover).
        if (mDataPref.getIsFirstInside()) {
            // 第一次进入加于引导界面
            mDataPref.setIsFirstInside(false);
            showCover();
        } else {
            loadData();
        }
    }

    /**
     * Used for the first load. It takes the field defaults, page 1 and status 1, because it does
     * not reset them.
     */
    private void loadData() {
        showProgressDialog(R.string.loading);
        requestListData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Matches the registration done in onCreate or after a successful login.
        ETSGeTuiReceiver.unregisterNewTangShiOrderObserver(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the guard so the create-order button responds again when the user comes back
        // before the 2 second timer has run.
        isClicked = false;
    }

    @Override
    protected View createCustomTitleBar() {
        // Title bar holding back, search, create-order and the four status tabs. This activity
        // handles all of their clicks in onClick.
        View titlebarView = inflate(R.layout.activity_inside_order_list_titlebar);
        ivFootbarBack = (ImageView) titlebarView.findViewById(R.id.iv_back);
        titleFrame = (LinearLayout) titlebarView.findViewById(R.id.rl_title_frame);
        searchImg = (ImageView) titlebarView.findViewById(R.id.iv_search);
        tvUnHandleOrder = (TextView) titlebarView.findViewById(R.id.tv_unhandle_status);
        tvUnHandleNum = (TextView) titlebarView.findViewById(R.id.tv_unhandle_num);
        tvAcceptOrder = (TextView) titlebarView.findViewById(R.id.tv_accept_status);
        tvSuccessOrder = (TextView) titlebarView.findViewById(R.id.tv_success_status);
        tvFailOrder = (TextView) titlebarView.findViewById(R.id.tv_fail_status);

        searchImg.setOnClickListener(this);
        ivFootbarBack.setOnClickListener(this);
        tvUnHandleOrder.setOnClickListener(this);
        tvAcceptOrder.setOnClickListener(this);
        tvSuccessOrder.setOnClickListener(this);
        tvFailOrder.setOnClickListener(this);
        titlebarView.findViewById(R.id.tv_orders_inside_btn).setOnClickListener(this);
        return titlebarView;
    }

    @Override
    public View createContentView() {
        contentView = inflate(R.layout.activity_takeout_order_list);
        lvOrder = (EtaokeXListView) contentView.findViewById(R.id.lv_order);
        layoutOrderListNoData = contentView.findViewById(R.id.layout_order_list_no_data);
        layoutOrderListOffline = contentView.findViewById(R.id.layout_order_list_network_offline);

        // Pull-to-load starts enabled, and each successful list reply enables or disables it
        // again.
        lvOrder.setPullLoadEnable(true);
        lvOrder.setXListViewListener(this);
        layoutOrderListOffline.setOnClickListener(this);

        // The adapter is handed the list view as well as the context.
        mAdapter = new OrderInsideAdapter(this, lvOrder);
        lvOrder.setAdapter(mAdapter);

        return contentView;
    }

    /**
     * Method Note: 加载引导页
     */
    private void showCover() {
        View view = inflate(R.layout.inside_guide);
        ImageView ivInsideGuide = (ImageView) view.findViewById(R.id.iv_inside_guide);
        Button btnKnow = (Button) view.findViewById(R.id.btn_inside_guide);
        // A tap anywhere on the guide dismisses it and starts the first load, because the guide's
        // own button is hidden below.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideCover();
                loadData();
            }
        });
        btnKnow.setVisibility(View.GONE);
        super.showCover(view);
    }

    @Override
    public void hideCover() {
        super.hideCover();
    }

    /**
     * Method Note: 从登录页 从订单详情返回数据 处理订单状态
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK results are acted on, and super.onActivityResult runs in every case.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ORDER_DETAIL:
                    onRefresh();
                    break;
                case REQUEST_LOGOUT_INSIDE_CODE:
                    ETSGeTuiReceiver.registerTangShiOrderObserver(this);
                    showProgressDialog(R.string.loading);
                    onRefresh();
                    break;
                case REQUEST_CREATE_ORDER_CODE: // 开桌
                    // The create screen is expected to return order_number. The detail reply
                    // (12304) can then trigger auto-printing.
                    String order_number = data.getStringExtra("order_number");
                    requestInsideDetailInfo(order_number);
                    // Simulates a tap on the status 2 tab, which highlights it, sets
                    // requestOrderStatusId to 2 and refreshes the list.
                    tvAcceptOrder.performClick();
                    break;
                case REQUEST_CODE_ORDER_SEARCH: // 订单搜索
                    onRefresh();
                    break;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Method Note: 下拉刷新
     */
    @Override
    public void onRefresh() {
        showProgressDialog(R.string.loading);
        // A refresh always restarts at page 1, and the flag makes the success handler clear old
        // rows before adding new ones.
        isRefreshing = true;
        pageIndex = 1;
        requestListData();
    }

    /**
     * Method Note: 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        isLoadMore = true;
        // The page is advanced before the request. If the reply is empty (12299) or failed
        // (12300), pageIndex is decremented, so a failed load of page 3 returns to 2 and the next
        // pull asks for 3 again.
        pageIndex++;
        requestListData();
    }

    /**
     * Method Note: 停止刷新和加载，并更新显示的刷新时间
     */
    private void onLoadFinish() {
        // Runs for every handler message, including detail and print messages, so the pull header
        // and footer always stop.
        if (lvOrder != null) {
            lvOrder.stopRefresh();
            lvOrder.stopLoadMore();
            lvOrder.setRefreshTime(Tools.getCurrentTimeByPattern(REFRESH_PATTERN));
        }
    }

    /**
     * Method Note: 请求订单列表数据
     */
    private void requestListData() {
        // For example, page 3 of status 2 sends limit=20, page=3, order_status_type=2.
        mParams = new HashMap<String, String>();
        mParams.put("limit", String.valueOf(PAGE_SIZE));
        mParams.put("page", String.valueOf(pageIndex));
        mParams.put("order_status_type", String.valueOf(requestOrderStatusId));

        mProtocol = new RequestInsideListProtocol(this, getDefaultHandler(), false);
        mProtocol.setInput(mParams);
        mProtocol.request();
    }

    /**
     * Method Note: 请求堂食订单详情
     * 
     * @param orderNo
     */
    private void requestInsideDetailInfo(String orderNo) {
        // Its reply comes back on the same default handler as the list replies, and success
        // arrives as 12304.
        RequestInsideDetailProtocol protocol = new RequestInsideDetailProtocol(this,
                getDefaultHandler());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("order_number", orderNo);
        protocol.setInput(params);
        // Binds the shared order field as the output, so a later detail reply overwrites the
        // previous order.
        protocol.setOutput(order);

        protocol.request();
    }

    /**
     * Method Note: 处理消息
     */
    @Override
    protected void onHandleMessage(Message msg) {
        // Stops the pull animations before any reply is handled, whatever its message code.
        onLoadFinish();

        switch (msg.what) {
            // Shows a failure toast only and leaves the flags, pageIndex and visible layouts as
            // they were.
            case 4099:
                dismissProgressDialog();
                showCenterToast(getString(R.string.requestneworder_faild), Toast.LENGTH_SHORT);
                break;

            case 12298: // 订单列表请求成功
                dismissProgressDialog();
                // The reply object is a map carrying the per-status counts under order_status_list
                // and the page rows under order_list.
                HashMap<String, Object> resultObj = (HashMap<String, Object>) msg.obj;
                mDataOrderStatus = (ArrayList<OrderFilterMenuItem>) resultObj
                        .get("order_status_list");
                ArrayList<InsideOrder> mOrderList = (ArrayList<InsideOrder>) resultObj
                        .get("order_list");
                // A refresh clears the old rows. Otherwise the new rows are appended, which is
                // what load-more relies on.
                if (isRefreshing) {// 刷新
                    isRefreshing = false;
                    mAdapter.clear();
                }
                if (isLoadMore) {// 加载更多
                    isLoadMore = false;
                }
                // Updates the badge from the new counts without the new-order toast.
                updateOrderNum(false);
                mAdapter.addData(mOrderList);

                if (mAdapter.getCount() == 0) {
                    layoutOrderListNoData.setVisibility(View.VISIBLE);
                    layoutOrderListOffline.setVisibility(View.GONE);
                    lvOrder.setVisibility(View.GONE);
                } else {
                    lvOrderVisible();

                    // Another page is assumed only when the adapter holds exactly
                    // pageIndex*PAGE_SIZE rows. For example, page 2 with 40 rows keeps
                    // pull-to-load on, while 35 rows mean the last page was short and turns it
                    // off.
                    if (mAdapter.getCount() == (pageIndex * PAGE_SIZE)) {
                        lvOrder.setPullLoadEnable(true);
                    } else {
                        lvOrder.setPullLoadEnable(false);
                    }
                }
                break;

            // The server reported no orders, so both action flags are cleared. A load-more keeps
            // the shown list; otherwise the no-data layout replaces the list.
            case 12299:
                dismissProgressDialog();
                // 没有更多的订单数据
                showCenterToast(getString(R.string.request_no_order), Toast.LENGTH_SHORT);
                if (isRefreshing) {// 刷新
                    isRefreshing = false;
                }
                if (isLoadMore) {// 加载更多
                    isLoadMore = false;
                    // Rolls back the increment from onLoadMore, so the next pull asks for the same
                    // page again.
                    pageIndex--;
                } else {
                    layoutOrderListNoDataVisible();
                }
                break;

            // A failed load-more keeps the shown list; any other failure shows the offline layout.
            // Tapping it retries the same page and status.
            case 12300:
                dismissProgressDialog();
                showCenterToast(getString(R.string.requestneworder_faild), Toast.LENGTH_SHORT);
                if (isRefreshing) {// 刷新
                    isRefreshing = false;
                }
                if (isLoadMore) {// 加载更多
                    isLoadMore = false;
                    pageIndex--;
                    break;
                }
                lvOrder.setVisibility(View.GONE);
                layoutOrderListOffline.setVisibility(View.VISIBLE);
                layoutOrderListNoData.setVisibility(View.GONE);
                break;

            case 12304:// 堂食订单详情请求成功
                // Printing happens only when the auto-print setting is on. Otherwise the fetched
                // detail is only stored in the order field.
                if (mDataPref.getPrintInsideAuto()) {// 自动打印
                    pressedPrintInsideOrdre(order);
                }
                break;

            case 12305:
                // Print failure message, delivered to the handler that prinfInsideOrder passes to
                // PrinterManager.
                showCenterToast("打印订单失败", Toast.LENGTH_LONG);
                break;
        }
    }

    /**
     * Method Note: listview可见
     */
    public void lvOrderVisible() {
        layoutOrderListOffline.setVisibility(View.GONE);
        layoutOrderListNoData.setVisibility(View.GONE);
        lvOrder.setVisibility(View.VISIBLE);
    }

    /**
     * Method Note: layoutOrderListNoDataVisible可见
     */
    public void layoutOrderListNoDataVisible() {
        layoutOrderListOffline.setVisibility(View.GONE);
        layoutOrderListNoData.setVisibility(View.VISIBLE);
        lvOrder.setVisibility(View.GONE);
    }

    /**
     * Method Note: layoutOrderListOfflineVisible可见
     */
    public void layoutOrderListOfflineVisible() {
        layoutOrderListOffline.setVisibility(View.VISIBLE);
        layoutOrderListNoData.setVisibility(View.GONE);
        lvOrder.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_back:
                // Same exit path as onBackPressed: start the main screen, slide out, and pop this
                // activity from the screen manager.
                startActivity(intentToMain);
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                mScreenManager.popActivity(this);
                break;
            case R.id.iv_search:
                Intent mIntent = new Intent();
                mIntent.setClass(this, OrderSearchActivity.class);
                // Search gets type 3 and the current status tab, and a successful return refreshes
                // the list.
                mIntent.putExtra("type", 3);
                mIntent.putExtra("order_type", requestOrderStatusId);
                startActivityForResult(mIntent, REQUEST_CODE_ORDER_SEARCH);
                break;
            case R.id.tv_orders_inside_btn:
                // New orders can be created only while the shop is open. Otherwise a toast
                // explains why.
                if (mDataPref.isBusiness()) {// 营业 才可下单
                    if (!isClicked) {
                        isClicked = true;
                        Intent intent = new Intent(this, InsideOrdersInteractionActivity.class);
                        startActivityForResult(intent, REQUEST_CREATE_ORDER_CODE);
                        // The guard is cleared after 2000 ms, so taps inside that window open no
                        // second create screen.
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
            case R.id.tv_unhandle_status:
                // changeStatusTab must run before requestOrderStatusId is reassigned, because it
                // resets the tab for the old id. Tapping the current tab skips the reset and just
                // refreshes.
                tvUnHandleOrder.setTextColor(getResColor(R.color.text_color_blue));
                tvUnHandleOrder.setBackgroundResource(R.drawable.tab_bar_left_selected_bg);
                if (1 != requestOrderStatusId) {
                    changeStatusTab();
                }
                requestOrderStatusId = 1;
                onRefresh();
                break;
            case R.id.tv_accept_status:
                tvAcceptOrder.setTextColor(getResColor(R.color.text_color_blue));
                tvAcceptOrder.setBackgroundResource(R.drawable.tab_bar_middle_select_bg);
                if (2 != requestOrderStatusId) {
                    changeStatusTab();
                }
                requestOrderStatusId = 2;
                onRefresh();
                break;
            case R.id.tv_success_status:
                tvSuccessOrder.setTextColor(getResColor(R.color.text_color_blue));
                tvSuccessOrder.setBackgroundResource(R.drawable.tab_bar_middle_select_bg);
                if (3 != requestOrderStatusId) {
                    changeStatusTab();
                }
                requestOrderStatusId = 3;
                onRefresh();
                break;
            case R.id.tv_fail_status:
                tvFailOrder.setTextColor(getResColor(R.color.text_color_blue));
                tvFailOrder.setBackgroundResource(R.drawable.tab_bar_right_selected_bg);
                if (4 != requestOrderStatusId) {
                    changeStatusTab();
                }
                requestOrderStatusId = 4;
                onRefresh();
                break;
            case R.id.layout_order_list_network_offline:
                // Retries with the unchanged pageIndex and status. isRefreshing is not set, so
                // rows from a success are appended to whatever the adapter still holds.
                showProgressDialog(R.string.loading);
                requestListData();
                break;
        }
    }

    /**
     * Method Note: 恢复之前选中未选中的状态
     */
    private void changeStatusTab() {
        // Greys out the tab for the old id. An id outside 1 to 4 changes nothing.
        switch (requestOrderStatusId) {
            case 1:
                tvUnHandleOrder.setTextColor(getResColor(R.color.text_color_gray_b));
                tvUnHandleOrder.setBackgroundResource(R.drawable.tab_bar_left_pressed_bg);
                break;
            case 2:
                tvAcceptOrder.setTextColor(getResColor(R.color.text_color_gray_b));
                tvAcceptOrder.setBackgroundResource(R.drawable.tab_bar_middle_pressed_bg);
                break;
            case 3:
                tvSuccessOrder.setTextColor(getResColor(R.color.text_color_gray_b));
                tvSuccessOrder.setBackgroundResource(R.drawable.tab_bar_middle_pressed_bg);
                break;
            case 4:
                tvFailOrder.setTextColor(getResColor(R.color.text_color_gray_b));
                tvFailOrder.setBackgroundResource(R.drawable.tab_bar_right_pressed_bg);
                break;
        }
    }

    /**
     * Method Note: 更新状态
     * 
     * @param toast
     */
    private void updateOrderNum(boolean toast) {
        // The counts are null until the first successful list reply, and until then nothing
        // changes. Only status 1 has a badge, and a zero count hides it and calls
        // PushPayloadManager.reset(this, 1).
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

                // With toast true, a positive count for the current tab shows a top toast. If the
                // no-data layout is showing, that page is requested again.
                if (toast) {
                    if (statusId == requestOrderStatusId) {
                        if (count > 0) {
                            showTopToast(
                                    getResources().getString(R.string.detect_new_orders, count),
                                    Toast.LENGTH_LONG, titleFrame);
                            if (layoutOrderListNoData.getVisibility() == View.VISIBLE) {
                                requestListData();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Restarts at page 1 without setting isRefreshing, so unlike onRefresh a successful reply adds
     * rows without clearing the existing ones.
     */
    private void requestStatusList() {
        pageIndex = 1;
        showProgressDialog(R.string.loading);
        requestListData();
    }

    @Override
    public void onBackPressed() {
        startActivity(intentToMain);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        mScreenManager.popActivity(this);
    }

    /**
     * Method Note: 打印堂食订单
     */
    private void pressedPrintInsideOrdre(InsideOrder order) {
        // Nothing is printed for a null order, or when neither Weipos nor Bluetooth or Wi-Fi
        // printing is enabled.
        if (order != null) {
            if (mDataPref.getIsWeipos()) {
                prinfInsideOrder();
            } else if (mDataPref.getBluetoothPrint() || mDataPref.getWifiPrint()) {
                prinfInsideOrder();
            } 
        }
    }

    private void prinfInsideOrder() {
        // Runs on a new thread so printing does not block the UI. It reads the order field rather
        // than the caller's argument, and results go back through the default handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (mDataPref.getIsWeipos()) {
                    PrinterManager.getInstance(OrderInsideActivity.this).printInsideInfoWeipos(
                            getDefaultHandler(), order);
                } else {
                    PrinterManager.getInstance(OrderInsideActivity.this).printInsideInfo(
                            getDefaultHandler(), order);
                }
            }
        }).start();
    }

    @Override
    public void onIncomeNewTangShiOrder() {
        if (TortavanApplication.newTangShiOrders.size() > 0) {
            tvUnHandleNum.setVisibility(View.VISIBLE);
            tvUnHandleNum.setText(String.valueOf(TortavanApplication.newTangShiOrders.size()));
        } else {
            tvUnHandleNum.setVisibility(View.GONE);
        }
        if (requestOrderStatusId == 1) {
            onRefresh();
        }
    }
}
