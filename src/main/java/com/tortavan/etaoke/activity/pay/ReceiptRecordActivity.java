/*
 * Shows a paged list of receipt records and a summed amount for one payment method, with three
 * tabs for today, this month and all time. onCreate reads the title and payment id from the
 * intent, then onRefresh resets paging and sends a statistics request and a list request. Both
 * replies come back as messages to onHandleMessage, which fills the adapter and switches among the
 * list, no-data and offline views. The shared flags isRefreshing and isLoadMore decide whether a
 * list reply replaces or appends rows, and mPageIndex and tabShowStatus shape each list request.
 */
package com.tortavan.etaoke.activity.pay;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.OrderSearchActivity;
import com.tortavan.etaoke.activity.TitleBarActivity;
import com.tortavan.etaoke.activity.pay.adapter.ReceiptRecordAdapter;
import com.tortavan.etaoke.model.ReceiptOrder;
import com.tortavan.etaoke.model.ReceiptStatistics;
import com.tortavan.etaoke.net.protocol.RequestReceiptAmountProtocol;
import com.tortavan.etaoke.net.protocol.RequestReceiptListProtocol;
import com.tortavan.etaoke.utils.StringUtils;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.widget.EtaokeXListView;

import java.util.HashMap;
import java.util.List;

/**
 * Serves as the single click listener for the title bar icons, the tabs and the offline view, and
 * as the list's pull-to-refresh and load-more listener.
 */
public class ReceiptRecordActivity extends TitleBarActivity implements View.OnClickListener, EtaokeXListView.IXListViewListener
{
	private View contentView;
    /**
     * Passed to Tools.getCurrentTimeByPattern to stamp the list's last refresh time.
     */
    protected static final String REFRESH_PATTERN = "MM月dd日 HH:mm:ss";
    /**
     * Sent as the "limit" parameter. A reply with fewer rows than this, for example 7, turns
     * load-more off because no further page is expected.
     */
    private static final int PAGE_SIZE = 10;
    
    private ImageView mBackBtn;
    private ImageView mSearchBtn;
    private EtaokeXListView mReceiptRecordLv;
    private View mReceiptNoDataView;
    private View mRequestOfflineView;
    private ReceiptRecordAdapter mAdapter;
    private TextView mTotalAmountTv;
    private TextView mTitltTv;
    private TextView mTotalAmountLabelTv;
    
    private TextView mTodayAmountTv, mMonthAmountTv, mAllAmountTv;
    private String mTitle;
    private int mPaymentMethodId;
    /**
     * Holds the last statistics received, so a failed statistics reply (which passes null)
     * redisplays these amounts instead of losing them.
     */
    private ReceiptStatistics mStatisticsInfo;
    /**
     * Set while a load-more request is in flight, which keeps onLoadMore from asking for a further
     * page; either list reply clears it.
     */
    private boolean isLoadMore = false;
    /**
     * Set while a refresh is in flight, and it also tells the list reply to replace the adapter
     * data instead of appending.
     */
    private boolean isRefreshing = false;
    // 1：当日流水 2：当月流水  0：所有
    private int tabShowStatus = 1;
    /**
     * The 1-based page sent as "page". It is reset to 1 on refresh, raised on load-more, and
     * lowered again when a load-more fails, so the same page is asked for next time.
     */
    private int mPageIndex = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mTitle = getIntent().getStringExtra("title");
        // Defaults to 0 when the intent carries no payment id.
        mPaymentMethodId = getIntent().getIntExtra("payment_id", 0);
        if(TextUtils.isEmpty(mTitle))
        {
            mTitle = "收款记录";
        }
        mTitltTv.setText(mTitle);
        tabShowStatus = 1;
        // Sets up the starting screen: the today tab is styled, the amounts show zero and the
        // no-data view is visible until the first reply arrives.
        updateShowStatus();
        setStatisticsValue(null);
        showNoReceiptDataView();
        onRefresh();
    }


    @Override
    public View createContentView()
    {
        contentView = inflate(R.layout.activity_receipt_record);
        // setListener uses the tab views found in createCustomTitleBar, so the title bar has to be
        // created before this runs.
        findView();
        setAdatper();
        setListener();
        return contentView;
    }
    @Override
    protected View createCustomTitleBar()
    {
        View titlebarView = inflate(R.layout.view_receipt_record_titlebar);        
        mBackBtn = (ImageView)titlebarView.findViewById(R.id.iv_back);
        mSearchBtn = (ImageView)titlebarView.findViewById(R.id.iv_search);
        mTitltTv = (TextView)titlebarView.findViewById(R.id.tv_title_name);
        
        // The back icon, the search icon and the three tab labels all go through onClick.
        mSearchBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        
        mTodayAmountTv = (TextView) titlebarView.findViewById(R.id.view_receipt_record_today_tv);
        mMonthAmountTv = (TextView) titlebarView.findViewById(R.id.view_receipt_record_month_tv);
        mAllAmountTv = (TextView) titlebarView.findViewById(R.id.view_receipt_record_all_tv);
        return titlebarView;
    }
    
    @Override
    public void onBackPressed()
    {
        // Takes the same exit path as the back icon: slide animation, removal from mScreenManager,
        // then finish.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        mScreenManager.popActivity(this);
        finish();
    }
    
    @Override
    protected void onHandleMessage(Message msg)
    {
        switch (msg.what)
        {
            // The message whose obj is the page of ReceiptOrder rows. A refresh replaces the rows
            // and scrolls to the top, while a load-more appends them.
            case 12377:
            	onLoadFinish();
                dismissProgressDialog();
                List<ReceiptOrder> list = (List<ReceiptOrder>) msg.obj;
                if(isRefreshing)
                {
                	mAdapter.setData(list);
                    isRefreshing = false;
                    mReceiptRecordLv.setSelection(0);
                }
                else
                {
                	mAdapter.addData(list);
                }
                
                if(isLoadMore)
                {
                    isLoadMore = false;
                }
                // A full page, for example 10 rows, leaves load-more enabled. A shorter one
                // disables it until the next onRefresh turns it back on.
                if(list.size() < PAGE_SIZE)
                {
                    mReceiptRecordLv.setPullLoadEnable(false);
                }
                
                // An empty adapter after the reply shows the no-data view and a toast instead of
                // an empty list.
                if(mAdapter.getCount() == 0)
                {
                    showNoReceiptDataView();
                    showCenterToast(getString(R.string.request_no_order), Toast.LENGTH_SHORT);
                }
                else
                {
                    showReceiptListView();
                }
                break;
            // The failure branch. A failed refresh clears the rows, and a failed load-more rolls
            // the page back.
            case 12378:
            	onLoadFinish();
                dismissProgressDialog();
                showCenterToast(getString(R.string.requestneworder_faild), Toast.LENGTH_SHORT);
                if(isRefreshing)
                {
                	mAdapter.setData(null);
                    isRefreshing = false;
                }
                if(isLoadMore)
                {
                    isLoadMore = false;
                    mPageIndex--;
                }
                
                // The offline view appears only when no rows are shown, so a failed load-more
                // keeps the rows already loaded.
                if(mAdapter.getCount() == 0)
                {
                    showOfflineView();
                }
                break;
                
            case 12375:
            	ReceiptStatistics info = (ReceiptStatistics)msg.obj;
            	setStatisticsValue(info);
            	break;
            // Passing null keeps the last amounts, or zeros if none have arrived yet.
            case 12376:
            	setStatisticsValue(null);
            	break;
            default:
                break;
        }
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_back:
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                mScreenManager.popActivity(this);
                finish();
                break;
            case R.id.iv_search: 
            
                // Opens the search screen with fixed type and order_type extras plus this screen's
                // payment id.
                Intent mIntent = new Intent();
                mIntent.setClass(this, OrderSearchActivity.class);
                mIntent.putExtra("type", 6);
                mIntent.putExtra("order_type", "1");
                mIntent.putExtra("payment_id", mPaymentMethodId);
                startActivity(mIntent);
                break;
            // Both offline views retry with a refresh. Only this one shows a progress dialog
            // first, although requestReceiptRecord shows one too.
            case R.id.layout_order_list_network_offline:
                showProgressDialog(R.string.loading);
                onRefresh();
                break;
            case R.id.view_staff_manager_lv_network_offline:
                onRefresh();
                break;
                
            // The tab clicks change tabShowStatus, restyle the tabs and refresh. The total label
            // changes only when the new statistics reply reaches setStatisticsValue.
            case R.id.view_receipt_record_today_tv:
            	tabShowStatus = 1;
            	updateShowStatus();
            	onRefresh();
            	break;
            case R.id.view_receipt_record_month_tv:
            	tabShowStatus = 2;
            	updateShowStatus();
            	onRefresh();
            	break;
            case R.id.view_receipt_record_all_tv:
            	tabShowStatus = 0;
            	updateShowStatus();
            	onRefresh();
            	break;
            default:
                break;
        }
    }
    
    private void findView()
    {
    	mTotalAmountTv = (TextView) contentView.findViewById(R.id.view_reveipt_total_amount_tv);
    	mTotalAmountLabelTv = (TextView) contentView.findViewById(R.id.view_staff_number_tv);
    	mReceiptRecordLv = (EtaokeXListView) contentView.findViewById(R.id.view_receipt_record_lv);
    	mReceiptNoDataView = contentView.findViewById(R.id.view_staff_manager_lv_no_data);
    	mRequestOfflineView = contentView.findViewById(R.id.view_staff_manager_lv_network_offline);
    }
    
    private void setListener()
    {
    	mReceiptRecordLv.setXListViewListener(this);
    	mTodayAmountTv.setOnClickListener(this);
    	mMonthAmountTv.setOnClickListener(this);
    	mAllAmountTv.setOnClickListener(this);
    	
    	mRequestOfflineView.setOnClickListener(this);
    }
    
    private void setAdatper()
    {
    	mAdapter = new ReceiptRecordAdapter(this);
    	mReceiptRecordLv.setAdapter(mAdapter);
    	mReceiptRecordLv.setOnItemClickListener(mAdapter);
    }
    
    private void updateShowStatus()
    {
    	// Each branch gives exactly one tab the selected background and text colour. Any other
    	// value of tabShowStatus leaves the styles untouched.
    	if(tabShowStatus == 1)
    	{
    		mTodayAmountTv.setBackgroundResource(R.drawable.tab_bar_left_selected_bg);
    		mMonthAmountTv.setBackgroundResource(R.drawable.tab_bar_middle_pressed_bg);
    		mAllAmountTv.setBackgroundResource(R.drawable.tab_bar_right_pressed_bg);
    		
    		mTodayAmountTv.setTextColor(getResources().getColor(R.color.receipt_tab_selected_text_color));
    		mMonthAmountTv.setTextColor(getResources().getColor(R.color.receipt_tab_unselected_text_color));
    		mAllAmountTv.setTextColor(getResources().getColor(R.color.receipt_tab_unselected_text_color));
    	}
    	else if(tabShowStatus == 2)
    	{
    		mTodayAmountTv.setBackgroundResource(R.drawable.tab_bar_left_pressed_bg);
    		mMonthAmountTv.setBackgroundResource(R.drawable.tab_bar_middle_select_bg);
    		mAllAmountTv.setBackgroundResource(R.drawable.tab_bar_right_pressed_bg);
    		
    		mTodayAmountTv.setTextColor(getResources().getColor(R.color.receipt_tab_unselected_text_color));
    		mMonthAmountTv.setTextColor(getResources().getColor(R.color.receipt_tab_selected_text_color));
    		mAllAmountTv.setTextColor(getResources().getColor(R.color.receipt_tab_unselected_text_color));
    	}
    	else if(tabShowStatus == 0)
    	{
    		mTodayAmountTv.setBackgroundResource(R.drawable.tab_bar_left_pressed_bg);
    		mMonthAmountTv.setBackgroundResource(R.drawable.tab_bar_middle_pressed_bg);
    		mAllAmountTv.setBackgroundResource(R.drawable.tab_bar_right_selected_bg);
    		
    		mTodayAmountTv.setTextColor(getResources().getColor(R.color.receipt_tab_unselected_text_color));
    		mMonthAmountTv.setTextColor(getResources().getColor(R.color.receipt_tab_unselected_text_color));
    		mAllAmountTv.setTextColor(getResources().getColor(R.color.receipt_tab_selected_text_color));
    	}
    }
    
    private void setStatisticsValue(ReceiptStatistics info)
    {
    	// Non-null info replaces the stored statistics. Null keeps them, or on first use creates
    	// an object with all three amounts set to zero.
    	if(info != null)
    	{
    		this.mStatisticsInfo = info;
    	}
    	else if(mStatisticsInfo == null)
    	{
    		mStatisticsInfo = new ReceiptStatistics();
    		mStatisticsInfo.setTotal_amount((double)0);
    		mStatisticsInfo.setMonth_amount((double)0);
    		mStatisticsInfo.setToday_amount((double)0);
    	}
    	String price;
    	String lableString;
    	// The tab picks the amount: 1 shows today, 2 shows this month, and any other value shows
    	// the total.
    	if(tabShowStatus == 1)
    	{
    		price = StringUtils.formatPrice(mStatisticsInfo.getToday_amount());
    		lableString = getString(R.string.receipt_total_tab , price);
    	}
    	else if(tabShowStatus == 2)
    	{
    		price = StringUtils.formatPrice(mStatisticsInfo.getMonth_amount());
    		lableString = getString(R.string.receipt_total_tab , price);
    	}
    	else  
    	{
    		price = StringUtils.formatPrice(mStatisticsInfo.getTotal_amount());
    		lableString = getString(R.string.receipt_total_tab , price);
    	}
    	
    	// The label shows the receipt_total_tab text with a colour span starting at its last
    	// character, and the formatted price goes separately into mTotalAmountTv.
    	Spannable senderSpan = new SpannableString(getString(R.string.receipt_total_tab));
    	senderSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.receipt_pay_amount_text_color)), getString(R.string.receipt_total_tab).length() - 1, lableString.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	mTotalAmountLabelTv.setText(senderSpan);
    	mTotalAmountTv.setText("");
    	mTotalAmountTv.invalidate();
    	// The price gets 1.2 times the text size, bold type and the amount colour across its full
    	// length.
    	senderSpan = new SpannableString(price);
    	senderSpan.setSpan(new RelativeSizeSpan(1.2f), 0, price.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	senderSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, price.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	senderSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.receipt_pay_amount_text_color)), 0, price.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    	mTotalAmountTv.setText(senderSpan);
    }
    
    public void showReceiptListView()
    {
        // The list, no-data and offline views are used one at a time: each of these three methods
        // makes exactly one of them visible.
        mRequestOfflineView.setVisibility(View.GONE);
        mReceiptNoDataView.setVisibility(View.GONE);
        mReceiptRecordLv.setVisibility(View.VISIBLE);
    }
    
    public void showNoReceiptDataView()
    {
        mRequestOfflineView.setVisibility(View.GONE);
        mReceiptNoDataView.setVisibility(View.VISIBLE);
        mReceiptRecordLv.setVisibility(View.GONE);
    }
    
    public void showOfflineView()
    {
        mRequestOfflineView.setVisibility(View.VISIBLE);
        mReceiptNoDataView.setVisibility(View.GONE);
        mReceiptRecordLv.setVisibility(View.GONE);
    }
    
	@Override
	public void onRefresh()
	{
		// While a refresh is in flight, further calls send no new requests. The flag is cleared by
		// either list reply.
		if (!isRefreshing)
        {
            isRefreshing = true;
            mPageIndex = 1;
            requestStatisticsData();
            requestReceiptRecord();
        }
        // Turns load-more back on in every case, since a short page earlier may have turned it
        // off.
        mReceiptRecordLv.setPullLoadEnable(true);
        mReceiptRecordLv.setPullLoadEnable(true);
	}
	
	@Override
	public void onLoadMore()
	{
		// The page is raised before the request so that it asks for the next page, and the failure
		// branch undoes this.
		if (!isLoadMore)
        {
            isLoadMore = true;
            mPageIndex++;
            requestReceiptRecord();
        }
	}
	
	private void onLoadFinish()
	{
		if(mReceiptRecordLv != null)
		{
			// Stops both the header and the footer indicators whichever one was active, then
			// stamps the refresh time.
			mReceiptRecordLv.stopRefresh();
			mReceiptRecordLv.stopLoadMore();
			mReceiptRecordLv.setRefreshTime(Tools.getCurrentTimeByPattern(REFRESH_PATTERN));
		}
	}
	
	private void requestStatisticsData()
	{
		// Carries no tab or page, so one reply holds the today, month and total amounts and
		// setStatisticsValue chooses among them.
		HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("supplier_id", mDataPref.getSupplierId());
        mParams.put("payment_id", String.valueOf(mPaymentMethodId));
        
		RequestReceiptAmountProtocol protocol = new RequestReceiptAmountProtocol(
				ReceiptRecordActivity.this, getDefaultHandler());
		protocol.setInput(mParams);
		protocol.request();
	}
	
	private void requestReceiptRecord()
	{
		HashMap<String, String> mParams = new HashMap<String, String>();
        mParams.put("supplier_id", mDataPref.getSupplierId());
        mParams.put("payment_id", String.valueOf(mPaymentMethodId));
        mParams.put("limit", String.valueOf(PAGE_SIZE));
        mParams.put("page", String.valueOf(mPageIndex));
        // The tab value is sent as receipt_type, so the rows listed match the selected tab.
        mParams.put("receipt_type", String.valueOf(tabShowStatus));
        
		RequestReceiptListProtocol protocol = new RequestReceiptListProtocol(
				ReceiptRecordActivity.this, getDefaultHandler());
		protocol.setInput(mParams);
		protocol.request();
		// Shown after the request is sent. Both list reply branches dismiss it.
		showProgressDialog(R.string.loading);
	}
}
