/*
 * Shows a paged, pull-to-refresh list of pay orders filtered by one of three status tabs, fetching
 * each page through RequestPayListProtocol and rendering the replies in onHandleMessage. onCreate
 * either opens the login screen, whose successful result starts a fetch, or registers for
 * new-pay-order callbacks; on first use it shows a guide cover whose button triggers the first
 * load. Every fetch goes through requestListData, which builds its parameters from the shared
 * fields pageIndex and requestOrderStatusId. The handler then appends to or replaces mPayOrderList
 * according to the isLoadMore and isRefreshing flags, which must be set before the request. A
 * badge on the paid tab mirrors the size of the application-wide newPayOrders collection.
 */
package com.tortavan.etaoke.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.adapter.OrderPayAdapter;
import com.tortavan.etaoke.app.TortavanApplication;
import com.tortavan.etaoke.manager.PushPayloadManager;
import com.tortavan.etaoke.model.PayOrder;
import com.tortavan.etaoke.net.protocol.RequestPayListProtocol;
import com.tortavan.etaoke.service.ETSGeTuiReceiver;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.widget.EtaokeXListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Activity showing the pay-order list with paid, paying and failed tabs, a search entry and a
 * new-order badge, acting as its own click, list-scroll and push-observer listener.
 */
@Deprecated
public class OrderPayActivity extends TitleBarActivity implements View.OnClickListener, EtaokeXListView.IXListViewListener,
        ETSGeTuiReceiver.NewPayOrderObserver {

    public static final int REQUEST_CODE_ORDER_DETAIL = 100;
    public static final int REQUEST_LOGOUT_PAY_CODE = 104;

    private View contentView;

    private View titlebarView;
    private View layoutOrderListNoData;

    private View layoutOrderListOffline;
    private LinearLayout titleFrame;
    private ImageView ivFootbarBack;
    private ImageView searchImg;
    private TextView tvPaySuccessOrder;
    private TextView tvPaySuccessNum;
    private TextView tvPayingOrder;
    private TextView tvPayFailOrder;
    private EtaokeXListView lvOrder;

    /**
     * Sent as order_status_type, it also decides which tab changeStatusTab greys out and whether
     * the badge is updated.
     */
    private int requestOrderStatusId = 1; // 1 已支付, 2 支付中, 3 支付失败
    /**
     * Set by onLoadMore and cleared by the handler; while true, a reply is appended instead of
     * replacing the list.
     */
    private boolean isLoadMore;
    /**
     * Passed to Tools.getCurrentTimeByPattern for the list's last-refresh label.
     */
    protected static final String REFRESH_PATTERN = "MM月dd日 HH:mm:ss";
    /**
     * Sent as the request limit and used to judge whether another page can exist.
     */
    protected static final int PAGE_SIZE = 20;
    /**
     * One-based page number: reset to 1 by refresh and tab changes, incremented by load-more.
     */
    private int pageIndex = 1;
    private boolean isRefreshing = false;
    /**
     * On a replacing reply this becomes the very list carried by the message, so it can be null
     * after a reply with no list.
     */
    private ArrayList<PayOrder> mPayOrderList;
    /**
     * Built lazily on the first non-empty reply; the paid and paying tabs set it to null so the
     * next reply builds a new one.
     */
    private OrderPayAdapter mOrderPayAdapter;
    private RequestPayListProtocol mProtocol;
    private HashMap<String, String> mParams;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A login result of 0 sends the user to login; the reply comes back in onActivityResult
        // under REQUEST_LOGOUT_PAY_CODE. The push observer is registered only on the logged-in
        // path.
        if (mDataPref.getLoginResult() == 0) {
            Intent mIntent = new Intent(this, LoginActivity.class);
            mIntent.putExtra("to_activity", "com.tortavan.etaoke.orderpay");
            startActivityForResult(mIntent, REQUEST_LOGOUT_PAY_CODE);
        } else {
            ETSGeTuiReceiver.registerPayOrderObserver(this);
        }

        // This check runs whichever login branch was taken. Clearing the flag before showing the
        // cover makes the guide appear once; its button starts the load in place of loadData here.
        if (mDataPref.getIsFirstPay()) {
            mDataPref.setIsFirstPay(false);
            showCover();
        } else {
            loadData();
        }
    }

    /**
     * Empties or creates the list and fetches with the current pageIndex and status; pageIndex is
     * not reset here.
     */
    private void loadData() {
        if (mPayOrderList != null) {
            mPayOrderList.clear();
        } else {
            mPayOrderList = new ArrayList<PayOrder>();
        }
        showProgressDialog(R.string.loading);
        requestListData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so push callbacks stop once the activity is
        // gone.
        ETSGeTuiReceiver.unregisterNewPayOrderObserver(this);
    }

    @Override
    public View createContentView() {
        // Inflates the list layout and wires the list listener; the offline panel is clickable so
        // the user can retry.
        contentView = (View) inflate(R.layout.activity_takeout_order_list);
        lvOrder = (EtaokeXListView) contentView.findViewById(R.id.lv_order);
        layoutOrderListNoData = contentView.findViewById(R.id.layout_order_list_no_data);
        layoutOrderListOffline = contentView.findViewById(R.id.layout_order_list_network_offline);
        // Pull-up loading starts enabled; each non-empty reply switches it on or off by the
        // page-fullness test in onHandleMessage.
        lvOrder.setPullLoadEnable(true); // 允许上拉刷新
        lvOrder.setXListViewListener(this);
        layoutOrderListOffline.setOnClickListener(this);
        return contentView;
    }

    @Override
    protected View createCustomTitleBar() {
        // Title bar with the back icon, search icon, the three status tabs and the paid-count
        // badge, all routed to onClick.
        titlebarView = (View) inflate(R.layout.activity_pay_order_list_titlebar);
        ivFootbarBack = (ImageView) titlebarView.findViewById(R.id.iv_back);
        titleFrame = (LinearLayout) titlebarView.findViewById(R.id.rl_title_frame);

        tvPaySuccessOrder = (TextView) titlebarView.findViewById(R.id.tv_pay_success);
        tvPaySuccessNum = (TextView) titlebarView.findViewById(R.id.tv_pay_success_num);
        tvPayingOrder = (TextView) titlebarView.findViewById(R.id.tv_paying);
        tvPayFailOrder = (TextView) titlebarView.findViewById(R.id.tv_pay_fail);

        searchImg = (ImageView) titlebarView.findViewById(R.id.iv_search);

        searchImg.setOnClickListener(this);
        ivFootbarBack.setOnClickListener(this);
        tvPaySuccessOrder.setOnClickListener(this);
        tvPayingOrder.setOnClickListener(this);
        tvPayFailOrder.setOnClickListener(this);

        return titlebarView;
    }

    private void showCover() {
        View view = (View) inflate(R.layout.inside_guide);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_inside_guide);
        imageView.setImageResource(R.drawable.pay_guide);
        // Returning true consumes every touch on the guide image, so touches do not pass to the
        // list beneath the cover.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        Button btnKnow = (Button) view.findViewById(R.id.btn_inside_guide);
        btnKnow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the cover and then loads, because onCreate skipped loadData when it showed
                // the cover.
                hideCover();
                loadData();
            }

        });
        super.showCover(view);
    }

    @Override
    public void hideCover() {
        super.hideCover();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from an order detail refreshes that row by order number. When order_status
        // is 1 it also lowers the paid badge by one: a badge of "3" becomes 2, while "1" drops to
        // 0, which hides the badge and resets PushPayloadManager with 4.
        if (requestCode == REQUEST_CODE_ORDER_DETAIL
                && resultCode == RESULT_OK) {
            if (null != mOrderPayAdapter) {  // 更新详情
                String orderDetailNO = data.getStringExtra("order_number");
                // A missing extra gives 0, which leaves the badge unchanged.
                int orderDetailStatus = data.getIntExtra("order_status", 0);
                if (null != orderDetailNO) {
                    mOrderPayAdapter.updateOrderByOrderNo(orderDetailNO);
                    if (1 == orderDetailStatus) {
                        String num = tvPaySuccessNum.getText().toString();
                        int updateNum = 0;
                        try {
                            // If the badge text is not a number, updateNum stays 0 and the badge
                            // is hidden.
                            updateNum = Integer.parseInt(num) - 1;
                        } catch (NumberFormatException e) {
                            Log.i("OrderPayActivity", e.toString());
                        }
                        if (updateNum < 1) {
                            tvPaySuccessNum.setVisibility(View.GONE);
                            PushPayloadManager.reset(this, 4);
                        } else {
                            tvPaySuccessNum.setVisibility(View.VISIBLE);
                            tvPaySuccessNum.setText(String.valueOf(updateNum));
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_LOGOUT_PAY_CODE
                && resultCode == RESULT_OK) {
            // After a successful login this performs the same clear-and-fetch as loadData.
            if (mPayOrderList != null) {
                mPayOrderList.clear();
            } else {
                mPayOrderList = new ArrayList<PayOrder>();
            }
            showProgressDialog(R.string.loading);
            requestListData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh() {
        // Reloads page 1; the flag tells the handler to clear the current list and mark the
        // adapter as first-entered before using the reply.
        isRefreshing = true;
        pageIndex = 1;
        requestListData();
    }

    @Override
    public void onLoadMore() {
        isLoadMore = true;
        // The page number is advanced before the request, so the reply is read as the next page.
        pageIndex++;
        requestListData();
    }

    /**
     * Stops both pull indicators and stamps the refresh time; it runs for every handled message.
     */
    private void onLoadFinish() {
        if (lvOrder != null) {
            lvOrder.stopRefresh();
            lvOrder.stopLoadMore();
            lvOrder.setRefreshTime(Tools.getCurrentTimeByPattern(REFRESH_PATTERN));
        }
    }

    /**
     * Builds fresh parameters and a new protocol object on each call; the reply reaches
     * onHandleMessage through the default handler. For example, pageIndex 2 on the failed tab
     * sends limit=20, page=2, order_status_type=3.
     */
    private void requestListData() {
        mParams = new HashMap<String, String>();
        mParams.put("limit", String.valueOf(PAGE_SIZE));
        mParams.put("page", String.valueOf(pageIndex));
        mParams.put("order_status_type", String.valueOf(requestOrderStatusId));
        mProtocol = new RequestPayListProtocol(this, getDefaultHandler(), false);
        mProtocol.setInput(mParams);
        mProtocol.request();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onHandleMessage(Message msg) {
        // Called before the switch so the indicators stop whatever code arrives, including codes
        // not handled below.
        onLoadFinish();
        switch (msg.what) {
        // Shows a failure toast only; the list, panels and flags are left as they are.
        case 4099:
            dismissProgressDialog();
            showCenterToast(getString(R.string.requestneworder_faild), Toast.LENGTH_SHORT);
            break;
        case 12301:
        	dismissProgressDialog();
            // The page sent by the protocol; it may be null or empty.
            ArrayList<PayOrder> mOrderList = (ArrayList<PayOrder>) msg.obj;
            if (isRefreshing) {
                isRefreshing = false;
                if (mPayOrderList != null) {
                    mPayOrderList.clear();
                }
                if (mOrderPayAdapter != null) {
                    mOrderPayAdapter.setIsFirstEnter(true);
                }
            }

            if (mPayOrderList == null) {
                mPayOrderList = new ArrayList<PayOrder>();
            }
            // Load-more appends only a non-empty page, while any other reply replaces the whole
            // list with the received one.
            if (isLoadMore) {
            	isLoadMore = false;
            	if (mOrderList != null && mOrderList.size() > 0) {
                    mPayOrderList.addAll(mOrderList);
                }
                if (mOrderPayAdapter != null) {
                    mOrderPayAdapter.setIsFirstEnter(true);
                }
            } else {
                mPayOrderList = mOrderList;
            }
            // Refreshes the paid badge; it does nothing on the other tabs.
            updateOrderNum();
            if (mPayOrderList != null
            		&& mPayOrderList.size() >= 1) {
                lvOrderVisible();
                // The adapter is created and bound once; later replies reuse it through setData
                // and notifyDataSetChanged.
                if(mOrderPayAdapter == null) {
                    mOrderPayAdapter = new OrderPayAdapter(this, mPayOrderList, lvOrder);
                    lvOrder.setAdapter(mOrderPayAdapter);
                } else {
                    mOrderPayAdapter.setData(mPayOrderList);
                    mOrderPayAdapter.notifyDataSetChanged();
                }
                // The total equals PAGE_SIZE times pageIndex only when every page so far was full.
                // On page 2, 40 rows keep pull-up loading on, while 35 rows turn it off.
                if (mPayOrderList.size() == PAGE_SIZE * pageIndex) {
                    lvOrder.setPullLoadEnable(true);
                } else {
                    lvOrder.setPullLoadEnable(false);
                }
            } else {
            	// An empty or null reply notifies an existing adapter and shows only the no-data
            	// panel.
            	if (mOrderPayAdapter != null) {
            		mOrderPayAdapter.notifyDataSetChanged();
            	}
            	layoutOrderListNoData.setVisibility(View.VISIBLE);
	            layoutOrderListOffline.setVisibility(View.GONE);
	            lvOrder.setVisibility(View.GONE);                         
            }
            break;
        // Shows a toast, clears both flags and shows the no-data panel.
        case 12302:
            dismissProgressDialog();
            showCenterToast(getString(R.string.request_no_order), Toast.LENGTH_SHORT);
            if (isRefreshing) {
                isRefreshing = false;
            }
            if (isLoadMore) {
                isLoadMore = false;
            }
            layoutOrderListNoDataVisible();
            break;
        // Shows a failure toast, clears both flags and shows the offline panel, whose click
        // retries the fetch.
        case 12303:
            dismissProgressDialog();
            showCenterToast(getString(R.string.requestneworder_faild), Toast.LENGTH_SHORT);
            if (isRefreshing) {
                isRefreshing = false;
            }
            if (isLoadMore) {
                isLoadMore = false;
            }
            lvOrder.setVisibility(View.GONE);                         
            layoutOrderListOffline.setVisibility(View.VISIBLE);
            layoutOrderListNoData.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * Shows the list and hides both panels; the two helpers below each leave one panel visible
     * instead.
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

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Returns to the main screen through intentToMain and removes this activity from
        // mScreenManager, the same as onBackPressed.
        case R.id.iv_back:
            startActivity(intentToMain);
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            mScreenManager.popActivity(this);
            break;
        case R.id.iv_search:
            Intent mIntent = new Intent();
            mIntent.setClass(this, OrderSearchActivity.class);
            // Search opens with type 4 and the currently selected status tab.
            mIntent.putExtra("type", 4);
            mIntent.putExtra("order_type", requestOrderStatusId);
            startActivity(mIntent);
            break;
        case R.id.layout_order_list_network_offline:
            // Retry from the offline panel clears the list and fetches the current page and status
            // again.
            if (mPayOrderList != null) {
                mPayOrderList.clear();
            } else {
                mPayOrderList = new ArrayList<PayOrder>();
            }
            showProgressDialog(R.string.loading);
            requestListData();
            break;
        case R.id.tv_pay_success:
            // Dropping the adapter makes the next non-empty reply build a new one. changeStatusTab
            // must run before requestOrderStatusId changes, because it reads the old value to grey
            // out the previous tab.
            if (null != mOrderPayAdapter) {
                mOrderPayAdapter.notifyDataSetInvalidated();
                mOrderPayAdapter = null;
            }
            tvPaySuccessOrder.setTextColor(getResColor(R.color.text_color_blue));
            tvPaySuccessOrder.setBackgroundResource(R.drawable.tab_bar_left_selected_bg);
            if (1 != requestOrderStatusId) {
                changeStatusTab();
            }
            requestOrderStatusId = 1;    // 已支付
            requestStatusList();
            break;
        case R.id.tv_paying:
            if (null != mOrderPayAdapter) {
                mOrderPayAdapter.notifyDataSetInvalidated();
                mOrderPayAdapter = null;
            }
            tvPayingOrder.setTextColor(getResColor(R.color.text_color_blue));
            tvPayingOrder.setBackgroundResource(R.drawable.tab_bar_right_selected_bg);
            if (2 != requestOrderStatusId) {
                changeStatusTab();
            }
            requestOrderStatusId = 2;    // 支付中
            requestStatusList();
            break;
        case R.id.tv_pay_fail:
            // Here the adapter is only invalidated, not dropped, so the next reply reuses it
            // through setData.
            if (null != mOrderPayAdapter) {
                mOrderPayAdapter.notifyDataSetInvalidated();
            }
            tvPayFailOrder.setTextColor(getResColor(R.color.text_color_blue));
            tvPayFailOrder.setBackgroundResource(R.drawable.tab_bar_right_selected_bg);
            if (3 != requestOrderStatusId) {
                changeStatusTab();
            }
            requestOrderStatusId = 3;    // 支付失败
            requestStatusList();
            break;
        default:
            break;
        }
    }

    /**
     * Restores the unselected colour and background of the tab named by the current
     * requestOrderStatusId; callers run it before overwriting that field.
     */
    private void changeStatusTab() {
        switch (requestOrderStatusId) {
        case 1:
            tvPaySuccessOrder.setTextColor(getResColor(R.color.text_color_gray_b));
            tvPaySuccessOrder.setBackgroundResource(R.drawable.tab_bar_left_pressed_bg);
            break;
        case 2:
            tvPayingOrder.setTextColor(getResColor(R.color.text_color_gray_b));
            tvPayingOrder.setBackgroundResource(R.drawable.tab_bar_right_pressed_bg);
            break;
        case 3:
            tvPayFailOrder.setTextColor(getResColor(R.color.text_color_gray_b));
            tvPayFailOrder.setBackgroundResource(R.drawable.tab_bar_right_pressed_bg);
            break;
        default:
            break;
        }
    }

    /**
     * Neither flag is set here, so the handler replaces the list with page 1 of the newly selected
     * status.
     */
    private void requestStatusList() {
        pageIndex = 1;
        if (mPayOrderList != null) {
            mPayOrderList.clear();
        }
        showProgressDialog(R.string.loading);
        requestListData();
    }

    /**
     * While the paid tab is active, the badge shows the newPayOrders count. At zero it is hidden
     * and PushPayloadManager is reset with 4.
     */
    private void updateOrderNum() {
        if (1 == requestOrderStatusId) {
            int count = TortavanApplication.newPayOrders.size();
            if (count > 0) {
                tvPaySuccessNum.setVisibility(View.VISIBLE);
                tvPaySuccessNum.setText(String.valueOf(count)); 
            } else {
                tvPaySuccessNum.setVisibility(View.GONE);
                PushPayloadManager.reset(this, 4);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Leaves the same way as the back icon rather than calling super.
        startActivity(intentToMain);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        mScreenManager.popActivity(this);
    }

    @Override
    public void onIncomeNewPayOrder() {
        if (TortavanApplication.newPayOrders.size() > 0) {
            tvPaySuccessNum.setVisibility(View.VISIBLE);
            tvPaySuccessNum.setText(String.valueOf(TortavanApplication.newPayOrders.size()));
        } else {
            tvPaySuccessNum.setVisibility(View.GONE);
        }
        if (requestOrderStatusId == 1) {
            updateOrderNum();
            requestStatusList();
        }
    }

}
