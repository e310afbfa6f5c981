/*
 * Binds takeout orders to list rows and opens an order's detail screen when its row is tapped.
 * setupHolder fills each recycled row with the order number, phone, arrival time or status,
 * amount, address, platform logo or name, and an E-delivery status line. In search mode, a number
 * or phone that equals the keyword gets a yellow background. setOrderType selects the E-delivery
 * display rule, and it is read again on every bind.
 */
package com.tortavan.etaoke.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.BaseActivity;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.activity.OrderSearchActivity;
import com.tortavan.etaoke.activity.OrderTakeoutDetailActivity;
import com.tortavan.etaoke.app.TortavanApplication;
import com.tortavan.etaoke.holder.BaseHolder;
import com.tortavan.etaoke.holder.OrderTakeoutHolder;
import com.tortavan.etaoke.model.TakeoutOrder;
import com.tortavan.etaoke.utils.StringUtils;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.widget.EtaokeXListView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

/**
 * 外卖订单列表适配器
 */
public class OrderTakeoutAdapter extends OrderBaseAdapter<TakeoutOrder> 
{
	private BaseActivity mActivity;
	private OrderTakeoutHolder mHolder;
	/**
	 * When true, setupHolder highlights exact keyword matches; only the second constructor sets
	 * it.
	 */
	private boolean isSearch=false;
	private String keyword="";
	// 识别请求的是哪一个界面发出的请求
	private int requestOrderStatusId;
	private EtaokeXListView lvOrder;
	
	/**
	 * Rows are shown in list mode, with no highlighting.
	 */
	public OrderTakeoutAdapter(TortavanBaseActivity activity,
			ArrayList<TakeoutOrder> data, EtaokeXListView lvOrder) 
	{
		super(activity, data);
		this.lvOrder = lvOrder;
		mActivity = activity;
		// With these flags, Universal Image Loader keeps loading during a normal scroll and pauses
		// only during a fling.
		lvOrder.setOnScrollListener(
				new PauseOnScrollListener(mImageLoader, false, true));
	}
	
	/**
	 * The keyword is compared with equals, so it must not be null.
	 */
	public OrderTakeoutAdapter(TortavanBaseActivity activity,
			ArrayList<TakeoutOrder> data, boolean isSearch, String keyword, 
			EtaokeXListView lvOrder) 
	{
		super(activity, data);
		this.lvOrder = lvOrder;
		mActivity = activity;
		this.isSearch = isSearch;
		this.keyword = keyword;
		lvOrder.setOnScrollListener(
				new PauseOnScrollListener(mImageLoader, false, true));
	}
	
	@Override
	public void setupHolder(int position, BaseHolder<TakeoutOrder> baseHolder,
			final TakeoutOrder order) 
	{
		final OrderTakeoutHolder holder = (OrderTakeoutHolder) baseHolder;
		// Rows are recycled, so the backgrounds are reset to transparent first; otherwise a reused
		// row would keep an earlier match's highlight.
		if(isSearch)
		{
			holder.order_no.setTextColor(mActivity.getResColor(R.color.text_color_black));
			holder.order_no.setBackgroundColor(Color.TRANSPARENT);
			holder.phone.setBackgroundColor(Color.TRANSPARENT);
			// 订单号
			if(order.getOrderNo()!=null)
			{
				holder.order_no.setText(order.getOrderNo());
				// Only an exact full match is highlighted; a partial match such as "138" against
				// "13800000000" is not.
				if(keyword.equals(order.getOrderNo()))
				{
					holder.order_no.setBackgroundColor(mActivity.getResources().getColor(R.color.markered_text_color_yellow));
				}
			}
			// 手机号
			if(order.getPhone()!=null)
			{
				holder.phone.setText(order.getPhone());
				if(keyword.equals(order.getPhone()))
				{
					holder.phone.setBackgroundColor(mActivity.getResources().getColor(R.color.markered_text_color_yellow));
				}
			}
		}else
		{
			holder.order_no.setTextColor(mActivity.getResColor(R.color.text_color_blue));
			// 订单号
			holder.order_no.setText(order.getOrderNo());
			// 手机号
			holder.phone.setText(order.getPhone());
		}
		// 显示到达时间，状态码为3或6的订单直接显示订单状态
		if(order.getOrderStatuCode() !=3 && order.getOrderStatuCode()!=6)
		{
			if (order.getArriveTime() != null) 
			{
				String formatArriveTime = StringUtils.getDaysBetweenTime(mActivity, order.getArriveTime(), false);
				holder.arrive_time.setText(formatArriveTime+mActivity.getString(R.string.arrive));
			}
		}else{
			holder.arrive_time.setText(order.getOrderStatu());
		}
		// 显示订单金额
		holder.order_amount.setText(
				Tools.formatPrice(order.getCustomerTotal())+mActivity.getString(R.string.yuan));
		String address = order.getAddress();
		String distance = order.getDistance();
		if(address==null||"".equals(address.trim()))
		{
			holder.subbarLayout.setVisibility(View.GONE);	
			holder.iv_virtual.setVisibility(View.GONE);
		}
		else
		{
			holder.subbarLayout.setVisibility(View.VISIBLE);
			holder.address.setText(address);
		}
		if(distance!=null&&!"".equals(distance.trim()))
		{
			holder.distance.setText(distance);
		}
		// 设置订单来源的时候单独处理宽度
		ViewGroup.LayoutParams platformLp = holder.platform_container.getLayoutParams();
		// The platform column takes a third of the screen width minus both side margins; for
		// example, a 1080 px screen with 30 px margins gives (1080 - 60) / 3 = 340 px.
		int width = (Tools.getDeviceWidth(mActivity)-
				(int)(mActivity.getResources().getDimensionPixelSize(R.dimen.item_marginLeft) * 2))/3;
		 
		platformLp.width = width;
		holder.platform_container.setLayoutParams(platformLp);
		// 平台名称
		String platformSource = order.getPlatformName().trim();
		if(!TextUtils.isEmpty(platformSource))
		{
			holder.platform_source.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			holder.platform_source.setCText(platformSource);
		}
		else
		{
			holder.platform_source.setCText("");
		}
		// 平台图片
		String platformURL = order.getPlatformURL();
		// The default image is set before loading so that a recycled row never shows the previous
		// order's logo while the new one loads.
		holder.platform_url.setImageResource(R.drawable.img_default);
		// The literal string "null" counts as no URL, just as null and blank do.
		if(platformURL==null||"".equals(platformURL.trim())
				||"null".equals(platformURL))
		{
			setPlatformName(holder, order);
		}
		else
		{
			ImageLoader imageLoader = TortavanApplication.getInstance().getImageLoader();
			// Volley may call onResponse at once with a null bitmap when the image is not cached;
			// the row then shows the platform name until a later call delivers the bitmap.
			imageLoader.get(platformURL, new ImageLoader.ImageListener(){

				@Override
				public void onErrorResponse(VolleyError arg0) 
				{
					setPlatformName(holder, order);
				}
				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) 
				{
					if(response!=null&&response.getBitmap()!=null)
					{
						// A recycled bitmap cannot be drawn, so the name is shown instead.
						if(!response.getBitmap().isRecycled())
						{
							holder.platform_url.setVisibility(View.VISIBLE);
							holder.platform_name.setVisibility(View.GONE);
							holder.platform_url.setImageBitmap(response.getBitmap());					
						}else
						{
							setPlatformName(holder, order);
						}
					}
					else
					{
						setPlatformName(holder, order);
					}
				}});
		}
		// With the default value of 0, the default branch runs.
		switch (requestOrderStatusId) 
		{
			// In mode 3 the E-delivery line appears only when the E-delivery status code is 1.
			case 3:
				if(order.isEdsReceived())
				{
					if(order.getEdsOrderStatusCode()==1)
					{
						holder.mEdaisongStatusTv.setVisibility(View.VISIBLE);
						String orderStatus="E代送/"+order.getEdsOrderStatusMsg();
						SpannableString ss= new SpannableString(orderStatus);
						// Characters 0 to 4 cover the "E代送/" prefix, so only that prefix is grey
						// and the status message keeps the view's own colour.
						ss.setSpan(new ForegroundColorSpan(mActivity.getResColor(R.color.text_color_light_gray)),0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.mEdaisongStatusTv.setText(ss);
					}else
					{
						holder.mEdaisongStatusTv.setVisibility(View.INVISIBLE);
					}
				}
				else
				{
					holder.mEdaisongStatusTv.setVisibility(View.INVISIBLE);
				}
				break;
			// Mode 4 always hides the E-delivery line.
			case 4:
				holder.mEdaisongStatusTv.setVisibility(View.INVISIBLE);
				break;
			// In any other mode the line shows whenever E-delivery has received the order,
			// whatever its status code.
			default:
				if(order.isEdsReceived())
				{
					holder.mEdaisongStatusTv.setVisibility(View.VISIBLE);
					String orderStatus="E代送/"+order.getEdsOrderStatusMsg();
					SpannableString ss= new SpannableString(orderStatus);
					ss.setSpan(new ForegroundColorSpan(mActivity.getResColor(R.color.text_color_light_gray)),0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					holder.mEdaisongStatusTv.setText(ss);
				}else
				{
					holder.mEdaisongStatusTv.setVisibility(View.INVISIBLE);
				}
				break;
		}
		// 设置订单的点击监听器
		holder.mRootView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) 
			{
				if(order!=null&&order.getOrderNo()!=null)
				{
					Intent intent = new Intent(mActivity,OrderTakeoutDetailActivity.class);
					intent.putExtra("order_number", order.getOrderNo());
					// The request code tells the calling activity where the detail screen was
					// opened: 10001 from the search screen, 100 from any other.
					if(mActivity instanceof OrderSearchActivity)
					{
						mActivity.startActivityForResult(intent, 10001);
					}
					else
					{
						mActivity.startActivityForResult(intent, 100);
					}
				}
			}
		});
	}
	
	/**
	 * Hides the logo and shows the platform source text instead, or the unknown-platform string
	 * when it is empty.
	 */
	private void setPlatformName(OrderTakeoutHolder holder, TakeoutOrder order)
	{
		holder.platform_url.setVisibility(View.GONE);
		holder.platform_name.setVisibility(View.VISIBLE);
		String platformName=order.getPlatformSource();
		if(!TextUtils.isEmpty(platformName))
		{
			holder.platform_name.setCText(platformName);
		}
		else
		{
			holder.platform_name.setCText(mActivity.getString(R.string.unkown_platform_name));
		}
	}
	
	@Override
	public BaseHolder<TakeoutOrder> getHolder(TortavanBaseActivity activity,
			View view, TakeoutOrder data) 
	{
		// Each call replaces mHolder, so it only ever refers to the most recently created holder.
		mHolder = new OrderTakeoutHolder(activity, view, data);
		return mHolder;
	}

	@Override
	public View getItemView() 
	{
		return mActivity.inflate(R.layout.etk_takeout_item);
	}

	/**
	 * 通过订单号去除订单
	 */
	public void removeOrderByOrderNo(String orderNo)
	{
		for(TakeoutOrder temp: mData)
		{
			if(temp.getOrderNo().equals(orderNo))
			{
				mData.remove(temp);
				notifyDataSetChanged();
				// Leaving the loop right after the removal stops the for-each from advancing over
				// the list it just changed.
				break;
			}
		}
	}
	
	/**
	 * The new value takes effect only when rows are next bound, because this method does not
	 * refresh the list itself.
	 */
	public void setOrderType(int requestOrderStatusId)
	{
		this.requestOrderStatusId = requestOrderStatusId;
	}
	
}
