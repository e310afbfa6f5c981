/*
 * Shows a paged list of group-buy orders, with pull-to-refresh and pull-up paging over an
 * EtaokeXListView. Every load goes through requestListData, which builds the page request from
 * pageIndex and PAGE_SIZE and sends it via RequestGroupBuyListProtocol; replies arrive as handler
 * messages in onHandleMessage. The flags isRefreshing and isLoadMore tell onHandleMessage whether
 * to replace or append the received page, and whether a failure rolls pageIndex back. Exactly one
 * of three views is shown at a time: the list, the no-data layout or the offline layout.
 */
package com.tortavan.etaoke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.adapter.OrderGroupBuyAdapter;
import com.tortavan.etaoke.model.GroupBuyOrder;
import com.tortavan.etaoke.net.protocol.RequestGroupBuyListProtocol;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.widget.EtaokeXListView;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderGroupBuyActivity extends TitleBarActivity implements View.OnClickListener,
        EtaokeXListView.IXListViewListener {

    /** 订单详情请求码 */
    public static final int REQUEST_CODE_ORDER_DETAIL = 100;
    /** 非正常退出统一请求码 */
    public static final int REQUEST_LOGOUT_INSIDE_CODE = 101;
    /** 请求下一页订单分页参数 */
    protected static final int PAGE_SIZE = 20;
    /** 刷新时间格式 */
    protected static final String REFRESH_PATTERN = "MM月dd日 HH:mm:ss";

    private ImageView ivFootbarBack;
    private ImageView searchImg;

    /** 当前请求的订单类型 */
    private int requestOrderStatusId = 1;
    /** 当前页码 */
    private int pageIndex = 1;
    /** 是否为刷新状态 */
    private boolean isRefreshing = false;

    private HashMap<String, String> mParams;
    private View contentView;

    /**
     * Backing list handed to the adapter. A non-load-more reply replaces this reference with the
     * received list, which may be null.
     */
    private ArrayList<GroupBuyOrder> mGroupBuyOrderList;

    private EtaokeXListView lvOrder;

    private View layoutOrderListNoData;
    private View layoutOrderListOffline;

    private OrderGroupBuyAdapter mOrderGroupBuyAdapter;

    /**
     * A new protocol object is created for each request. Its results are posted to the default
     * handler and handled in onHandleMessage.
     */
    private RequestGroupBuyListProtocol mGroupBuyProtocol;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the stored login result is 0, the login screen is started for a result. loadData
        // still runs right away, and onActivityResult loads again if login returns RESULT_OK.
        if (mDataPref.getLoginResult() == 0) {
            Intent mIntent = new Intent(this, LoginActivity.class);
            mIntent.putExtra("to_activity", "com.tortavan.etaoke.inside");
            startActivityForResult(mIntent, REQUEST_LOGOUT_INSIDE_CODE);
        }
        loadData();
    }

    private void loadData() {
        if (mGroupBuyOrderList != null) {
            mGroupBuyOrderList.clear();
        } else {
            mGroupBuyOrderList = new ArrayList<GroupBuyOrder>();
        }
        showProgressDialog(R.string.loading);
        requestListData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected View createCustomTitleBar() {
        View titlebarView = inflate(R.layout.activity_groupbuy_order_list_titlebar);
        ((TextView) titlebarView.findViewById(R.id.tv_title_name)).setText(R.string.consume_history);
        ivFootbarBack = (ImageView) titlebarView.findViewById(R.id.iv_back);
        searchImg = (ImageView) titlebarView.findViewById(R.id.iv_search);
        searchImg.setOnClickListener(this);
        ivFootbarBack.setOnClickListener(this);
        return titlebarView;
    }

    @Override
    public View createContentView() {
        contentView = inflate(R.layout.activity_takeout_order_list);
        lvOrder = (EtaokeXListView) contentView.findViewById(R.id.lv_order);
        layoutOrderListNoData = contentView.findViewById(R.id.layout_order_list_no_data);
        layoutOrderListOffline = contentView.findViewById(R.id.layout_order_list_network_offline);
        // Paging starts enabled. Each successful reply turns it on or off depending on whether the
        // last page came back full.
        lvOrder.setPullLoadEnable(true);
        lvOrder.setXListViewListener(this);
        lvOrder.setClickable(false);
        layoutOrderListOffline.setOnClickListener(this);
        return contentView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads after a successful login without resetting pageIndex or the refresh and
        // load-more flags.
        if (requestCode == REQUEST_LOGOUT_INSIDE_CODE && resultCode == RESULT_OK) {
            if (mGroupBuyOrderList != null) {
                mGroupBuyOrderList.clear();
            } else {
                mGroupBuyOrderList = new ArrayList<GroupBuyOrder>();
            }
            showProgressDialog(R.string.loading);
            requestListData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 刷新和上拉加载处理
    /** 是否为上拉加载状态 */
    private boolean isLoadMore;

    @Override
    public void onRefresh() {
        isRefreshing = true;
        // A refresh always restarts from page 1; onHandleMessage clears the old rows when the
        // reply arrives.
        pageIndex = 1;
        requestListData();
    }

    @Override
    public void onLoadMore() {
        isLoadMore = true;
        pageIndex++;
        requestListData();
    }

    // 刷新结束处理
    private void onLoadFinish() {
        if (lvOrder != null) {
            lvOrder.stopRefresh();
            lvOrder.stopLoadMore();
            // Stamps the pull header with the current time in REFRESH_PATTERN, for example "05月03日
            // 14:20:11".
            lvOrder.setRefreshTime(Tools.getCurrentTimeByPattern(REFRESH_PATTERN));
        }
    }

    // 请求订单列表数据
    private void requestListData() {
        // The map is rebuilt on every call, so each request carries the current pageIndex.
        mParams = new HashMap<String, String>();
        mParams.put("supplier_id", mDataPref.getSupplierId());
        mParams.put("limit", String.valueOf(PAGE_SIZE));
        mParams.put("page", String.valueOf(pageIndex));
        mGroupBuyProtocol = new RequestGroupBuyListProtocol(this, getDefaultHandler(), false);
        mGroupBuyProtocol.setInput(mParams);
        mGroupBuyProtocol.request();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onHandleMessage(Message msg) {
        // Runs for every message, success or failure, so the pull header and footer never stay
        // spinning.
        onLoadFinish();// 每次获取完成消息重置加载状态（下拉刷新、上拉加载）
        switch (msg.what) {
            case 1:
                dismissProgressDialog();
                ArrayList<GroupBuyOrder> mOrderList = (ArrayList<GroupBuyOrder>) msg.obj;
                // On refresh the old rows are dropped before the new page is used, and the adapter
                // is told it is a first entry again.
                if (isRefreshing) {
                    isRefreshing = false;
                    if (mGroupBuyOrderList != null) {
                        mGroupBuyOrderList.clear();
                    }
                    if (mOrderGroupBuyAdapter != null) {
                        mOrderGroupBuyAdapter.setIsFirstEnter(true);
                    }
                }

                // 上拉加载处理数据
                if (null == mGroupBuyOrderList) {
                    mGroupBuyOrderList = new ArrayList<GroupBuyOrder>();
                }
                // Only a load-more reply appends; an empty or null page adds nothing, so the list
                // keeps its previous rows.
                if (isLoadMore) {
                    isLoadMore = false;
                    if (mOrderList != null && mOrderList.size() > 0) {
                        mGroupBuyOrderList.addAll(mOrderList);
                    }
                    if (mOrderGroupBuyAdapter != null) {
                        mOrderGroupBuyAdapter.setIsFirstEnter(true);
                    }
                } else {
                    // The initial load, a refresh, a retry and a post-login reload all land here
                    // and replace the list with the received page.
                    mGroupBuyOrderList = mOrderList;
                }

                // 根据是否有订单数据来进行布局切换
                if (null == mGroupBuyOrderList || mGroupBuyOrderList.size() < 1) {
                    // 当前状态没有数据
                    if (mOrderGroupBuyAdapter != null) {
                        mOrderGroupBuyAdapter.notifyDataSetChanged();
                    }
                    layoutOrderListNoData.setVisibility(View.VISIBLE);
                    layoutOrderListOffline.setVisibility(View.GONE);
                    lvOrder.setVisibility(View.GONE);
                } else {
                    // 当前状态有数据
                    lvOrderVisible();
                    if (mOrderGroupBuyAdapter == null) {
                        // The adapter is created on the first non-empty result and later fed
                        // through setData, because this list reference may have been replaced.
                        mOrderGroupBuyAdapter = new OrderGroupBuyAdapter(OrderGroupBuyActivity.this, mGroupBuyOrderList, lvOrder);
                        lvOrder.setAdapter(mOrderGroupBuyAdapter);
                    } else {
                        mOrderGroupBuyAdapter.setData(mGroupBuyOrderList);
                        mOrderGroupBuyAdapter.notifyDataSetChanged();
                    }
                    // 根据前一页数据返回数量来判断是否能上拉加载
                    if (mGroupBuyOrderList.size() == pageIndex * PAGE_SIZE) {
                        lvOrder.setPullLoadEnable(true);
                    } else {
                        lvOrder.setPullLoadEnable(false);
                    }
                }
                break;
            // A failed load-more keeps the loaded rows; any other failure shows the offline
            // layout, and tapping that layout sends the request again.
            case 2:
                dismissProgressDialog();
                showCenterToast(getString(R.string.requestneworder_faild), 0);
                if (isRefreshing) {
                    isRefreshing = false;
                }
                if (isLoadMore) {
                    isLoadMore = false;
                    // Undoes the increment from onLoadMore. For example, a failed request for page
                    // 3 leaves pageIndex at 2.
                    pageIndex--;
                    break;
                }
                lvOrder.setVisibility(View.GONE);
                layoutOrderListOffline.setVisibility(View.VISIBLE);
                layoutOrderListNoData.setVisibility(View.GONE);
                break;
            // Only closes the dialog and shows the failure toast; the visible layout, the flags
            // and pageIndex are left as they are.
            case 4099:
                dismissProgressDialog();
                showCenterToast(getString(R.string.requestneworder_faild), 0);
                break;
            case 3:
                dismissProgressDialog();
                // Handled like a failure for paging. A load-more rolls back its page and keeps the
                // current rows; any other request shows the no-data layout.
                showCenterToast(getString(R.string.request_no_order), 0);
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
            default:
                break;
        }
    }

    /**
     * Each of these three helpers makes its own view visible and hides the other two.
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
            case R.id.iv_back:
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                mScreenManager.popActivity(this);
                finish();
                break;
            case R.id.iv_search:
                Intent mIntent = new Intent();
                mIntent.setClass(this, OrderSearchActivity.class);
                mIntent.putExtra("type", 5);
                // Passes the fixed order status along so the search screen can filter the same
                // kind of order.
                mIntent.putExtra("order_type", requestOrderStatusId);
                startActivity(mIntent);
                break;
            // Retries from the first page.
            case R.id.layout_order_list_network_offline:
                // Resetting to page 1 matters because a failed refresh or first load may have left
                // pageIndex at a later page. The reply then takes the replace path, since
                // isLoadMore is false.
                pageIndex = 1;
                if (mGroupBuyOrderList != null) {
                    mGroupBuyOrderList.clear();
                } else {
                    mGroupBuyOrderList = new ArrayList<GroupBuyOrder>();
                }
                showProgressDialog(R.string.loading);
                requestListData();
                break;
            default:
                break;

        }
    }

    /**
     * 从第一页重新请求订单
     */
    private void requestStatusList() {
        // Unlike the offline retry, this does not create the list when it is null; onHandleMessage
        // creates it when the reply arrives.
        pageIndex = 1;
        if (null != mGroupBuyOrderList) {
            mGroupBuyOrderList.clear();
        }
        showProgressDialog(R.string.loading);
        requestListData();
    }

    @Override
    public void onBackPressed() {
        // Does the same as the title-bar back button: the slide transition, removal from the
        // screen manager, then finish.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        mScreenManager.popActivity(this);
        finish();
    }
}
