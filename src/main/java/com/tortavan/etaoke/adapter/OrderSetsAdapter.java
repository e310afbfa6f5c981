package com.tortavan.etaoke.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.activity.OrderSearchActivity;
import com.tortavan.etaoke.activity.OrderSetsDetailActivity;
import com.tortavan.etaoke.holder.BaseHolder;
import com.tortavan.etaoke.holder.OrderSetsHolder;
import com.tortavan.etaoke.model.DeskOrder;
import com.tortavan.etaoke.net.protocol.QuerySetsFailReasonProtocol;
import com.tortavan.etaoke.net.protocol.UpdateSetsProtocol;
import com.tortavan.etaoke.serialize.DataPref;
import com.tortavan.etaoke.utils.ImageUtils;
import com.tortavan.etaoke.utils.StringUtils;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.widget.EtaokeDialog;
import com.tortavan.etaoke.widget.EtaokeXListView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderSetsAdapter extends OrderBaseAdapter<DeskOrder>
	implements AbsListView.OnScrollListener
{
	private EtaokeXListView lvOrder;
	private TortavanBaseActivity mActivity;
	private boolean isSearch=false;
	private String keyword="";
	private int firstSeeItem;
	private int totalSeeItem;
	private OrderSetsHolder mHolder;
	private int orifirstItem;
	//　默认订单号
	private String orderNO;
	private DataPref dataPref;
	// 是否是第一次进入
	private boolean isFirstEnter;
	
	public OrderSetsAdapter(TortavanBaseActivity activity,
			ArrayList<DeskOrder> data, DataPref dataPref, EtaokeXListView lvOrder) 
	{
		super(activity, data);
		this.lvOrder = lvOrder;
		mActivity = activity;
		this.dataPref = dataPref;
		isFirstEnter = true;
		// AbsListView keeps a single scroll listener, so this replaces any earlier one. The
		// adapter's own onScroll and onScrollStateChanged run only if it is registered afterwards.
		// The flags keep images loading during a touch scroll and pause them during a fling.
		lvOrder.setOnScrollListener(
				new PauseOnScrollListener(mImageLoader, false, true));
	}
	
	public OrderSetsAdapter(TortavanBaseActivity activity,
			ArrayList<DeskOrder> data, boolean isSearch, String keyword, DataPref dataPref, EtaokeXListView lvOrder) 
	{
		super(activity, data);
		this.lvOrder = lvOrder;
		mActivity = activity;
		this.dataPref = dataPref;
		this.isSearch = isSearch;
		this.keyword = keyword;
		isFirstEnter = true;
		lvOrder.setOnScrollListener(
				new PauseOnScrollListener(mImageLoader, false, true));
	}

	public String getOrderNO()
	{
		return orderNO;
	}
	
	public void setOrderNO(String orderNO)
	{
		this.orderNO = orderNO;
	}
	
	public void setIsFirstEnter(boolean isFirstEnter)
	{
		this.isFirstEnter = isFirstEnter;
	}
	
	@Override
	public void setupHolder(int position,BaseHolder<DeskOrder> baseHolder, final DeskOrder order)
	{
		final OrderSetsHolder holder = (OrderSetsHolder) baseHolder;
		// A negative desk count is shown as zero people.
		if(order.getDeskNum()>=0)
		{
			holder.tvSetsNum.setText(
					String.valueOf(order.getDeskNum())+mActivity.getString(R.string.people));
		}
		else holder.tvSetsNum.setText("0"+mActivity.getString(R.string.people));
		if(order.getReserveTime()!=null&&!"".equals(order.getReserveTime().trim()))
		{
			String reserveTime = StringUtils.getDaysBetweenTime(mActivity, order.getReserveTime(), false);
			holder.tvSetsReserveTime.setText(reserveTime);
		}
		// 顾客备注
		if(order.getDeskRemark()!=null&&!"".equals(order.getDeskRemark().trim()))
		{
			holder.tvSetsRemark.setText(order.getDeskRemark());
		}
		else holder.tvSetsRemark.setText(mActivity.getString(R.string.none));
		String phone = order.getDeskPhone(); 
		// 如果是搜索结果
		if(isSearch)
		{
			if(phone!=null)
			{
				holder.tvSetsPhone.setText(phone);
				if(keyword.equals(phone))
				{
					holder.tvSetsPhone.setBackgroundColor(mActivity.getResources().getColor(R.color.markered_text_color_yellow));
				}
			}
		}
		else
		{
			// 用户手机号
			if(phone!=null)
			{
				holder.tvSetsPhone.setText(phone);
			}	
		}
		// -------搭载平台名称--------
		// 设置订单来源的时候单独处理宽度
		ViewGroup.LayoutParams platformLp = holder.platform_container.getLayoutParams();
		// The platform cell takes a third of the screen width minus both side margins, e.g. (1080
		// - 2*30)/3 = 340 px.
		int width = (Tools.getDeviceWidth(mActivity)-
				(int)(mActivity.getResources().getDimensionPixelSize(R.dimen.item_marginLeft) * 2))/3;
		platformLp.width = width;
		holder.platform_container.setLayoutParams(platformLp);
		// （3）平台名称
		final String platformSource=order.getOrderPlatformName();
		// A null, blank or literal "null" name leaves the source label as it was.
		if(platformSource==null||"".equals(platformSource.trim())||"null".equals(platformSource.toLowerCase().trim()))
		{
		}
		else
		{
			holder.tvPlatformSource.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			mActivity.post(new Runnable()
			{
				@Override
				public void run() 
				{
					holder.tvPlatformSource.setText(platformSource.trim());
				}
			});
		}
		// （4）平台图片
		final  String platformURL = order.getOrderPlatformURL();
		// The tags follow position plus "url" or "name", so row 5 gets "5url" and "5name".
		// startLoadImages builds the same strings and passes them with lvOrder to
		// ImageUtils.loadImage, so both places must change together.
		holder.ivSetsPlatform.setTag(position+"url");
		holder.tvSetsPlatform.setTag(position+"name");
		if(!TextUtils.isEmpty(platformURL))
		{
			mImageLoader.displayImage(platformURL, holder.ivSetsPlatform, mOptions, new ImageLoadingListener()
			{
				@Override
				public void onLoadingStarted(String imageUri, View view){}
				@Override
				public void onLoadingFailed(String imageUri, View view,FailReason failReason)
				{
					setPlatformName(holder, order);
				}
				@Override
				public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage){}
				@Override
				public void onLoadingCancelled(String imageUri, View view)
				{
					setPlatformName(holder, order);
				}		
			});
		}	
		if(platformURL==null||"".equals(platformURL.trim())
				||"null".equals(platformURL.toLowerCase().trim()))
		{
			setPlatformName(holder, order);
		}
		// -------订单状态-------
		int orderStatus = order.getDeskState();
		// 1就是状态为未处理
		if(1==orderStatus)
		{
			holder.ivDivider.setVisibility(View.VISIBLE);
			// 就显示拒绝接受
			unhandleMethod(holder, order);
		}
		// 2就是状态为已接受
		else if(2==orderStatus)
		{
			holder.ivDivider.setVisibility(View.VISIBLE);
			// 显示取消，到店
			acceptMethod(holder, order);
		}
		// 其他状态不显示操作按钮
		else
		{
			// Any state other than 1 or 2 hides both button bars and the divider.
			holder.ivDivider.setVisibility(View.GONE);
			holder.unHandleLayout.setVisibility(View.GONE);
			holder.acceptLayout.setVisibility(View.GONE);
		}
		final String orderNo = order.getDeskOrderNo();
		holder.bgLayout.setOnClickListener(new View.OnClickListener()
		{	
			@Override
			public void onClick(View v) 
			{
				if(orderNo!=null)
				{
					Intent intent = new Intent(mActivity,OrderSetsDetailActivity.class);
					intent.putExtra("order_number", orderNo);
					// The search screen starts the detail with code 10001 and other screens with
					// 100; keep these in step with the activities' result handling.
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
	 * Status 1 (unhandled) shows refuse and accept; accept asks to move the order to state 2.
	 */
	private void unhandleMethod(final OrderSetsHolder holder, final DeskOrder order)
	{
		holder.unHandleLayout.setVisibility(View.VISIBLE);
		holder.acceptLayout.setVisibility(View.GONE);
		// 设置监听器
		holder.refuseButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// The reason query carries no order number, so the chosen order is kept on the
				// adapter through setOrderNO for whatever handles the reply on the default
				// handler. Search screens also get the order's current state.
				OrderSetsAdapter.this.setOrderNO(order.getDeskOrderNo());
				if(mActivity instanceof OrderSearchActivity)
				{
					((OrderSearchActivity)mActivity).setOrderType(order.getDeskState());
				}
				// 请求拒绝原因数据
				mActivity.showProgressDialog(R.string.loading);
				QuerySetsFailReasonProtocol reasonProtocol = 
						new QuerySetsFailReasonProtocol(mActivity,mActivity.getDefaultHandler());
				reasonProtocol.request();
			}
		});
		holder.acceptButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				pressedAccept(order.getDeskOrderNo(), order.getDeskState(), 2);
			}
		});
	}
	
	/**
	 * Status 2 (accepted) shows cancel and arrive; arrive asks to move to state 3, and cancel
	 * loads the same reason list as refuse.
	 */
	private void acceptMethod(final OrderSetsHolder holder, final DeskOrder order)
	{
		holder.unHandleLayout.setVisibility(View.GONE);
		holder.acceptLayout.setVisibility(View.VISIBLE);
		// 设置监听器
		holder.cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				OrderSetsAdapter.this.setOrderNO(order.getDeskOrderNo());
				if(mActivity instanceof OrderSearchActivity)
				{
					((OrderSearchActivity)mActivity).setOrderType(order.getDeskState());
				}
				// 请求拒绝原因数据
				mActivity.showProgressDialog(R.string.loading);
				QuerySetsFailReasonProtocol reasonProtocol = 
						new QuerySetsFailReasonProtocol(mActivity,mActivity.getDefaultHandler());
				reasonProtocol.request();
			}
		});
		holder.arriveButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) 
			{
				pressedAccept(order.getDeskOrderNo(), order.getDeskState(), 3);
			}
		});
	}
	
	/**
	 * Nothing is sent until the user confirms. state_type is the target state (2 accept, 3
	 * arrive), and current_state_type is the state the row showed.
	 */
	private void pressedAccept(final String orderNo,final int deskState, final int state_type)
	{
		EtaokeDialog.Builder builder = new EtaokeDialog.Builder(mActivity);
		builder.setTitleVisible(false);
		if(2==state_type)
		{
			builder.setTextContent(mActivity.getString(R.string.dlg_accept_sets));
		}
		else
		{
			builder.setTextContent(mActivity.getString(R.string.dlg_arrive_sets));
		}
		builder.setPositiveButtonText(R.string.ok);
		builder.setPositiveButtonListener(new DialogInterface.OnClickListener()
		{	
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				mActivity.showProgressDialog(R.string.loading);
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("supplier_id", String.valueOf(dataPref.getSupplierId()));
				params.put("order_number", orderNo);
				params.put("state_type", String.valueOf(state_type));
				params.put("current_state_type", String.valueOf(deskState));
				UpdateSetsProtocol mProtocol = new UpdateSetsProtocol(mActivity,
						mActivity.getDefaultHandler());
				mProtocol.setInput(params);
				mProtocol.request();
			}
		});
		builder.setNegativeButtonText(R.string.cancel);
		builder.setNegativeButtonListener(new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
		builder.create().show();
	}
	
	/**
	 * Text fallback for the platform: hides the image and shows the source name. A null, blank or
	 * literal "null" source shows the unknown-platform string.
	 */
	private void setPlatformName(final OrderSetsHolder holder, final DeskOrder order)
	{
		holder.ivSetsPlatform.setVisibility(View.GONE);
		holder.tvSetsPlatform.setVisibility(View.VISIBLE);
		final String platformName=order.getOrderPlatformSoure();
		holder.tvSetsPlatform.post(new Runnable()
		{
			@Override
			public void run() 
			{
				if(platformName==null||"".equals(platformName.trim())||"null".equals(platformName.toLowerCase().trim()))
				{
					holder.tvSetsPlatform.setText(mActivity.getString(R.string.unkown_platform_name));
				}
				else
				{
					holder.tvSetsPlatform.setText(platformName.trim());
				}
			}
		});
	}
	/**
	 * Removes only the first row whose order number matches, then refreshes the list. Null rows
	 * are skipped, and no match leaves the data untouched.
	 */
	public void removeOrderByOrderNo(String orderNo)
	{
		for (int i = 0; i < mData.size(); i++) 
		{
			DeskOrder order = mData.get(i);
			if(order!=null&&order.getDeskOrderNo().equals(orderNo))
			{
				mData.remove(order);
				notifyDataSetChanged();
				break;
			}
		}		
	}

	@Override
	public BaseHolder<DeskOrder> getHolder(TortavanBaseActivity activity,
			View view, DeskOrder data) 
	{
		mHolder = new OrderSetsHolder(activity, view, data);
		return mHolder;
	}

	@Override
	public View getItemView() 
	{
		return mActivity.inflate(R.layout.order_sets_item);
	}

	/**
	 * Records the visible window for onScrollStateChanged. The first callback with visible rows
	 * loads the initial images once. After that, images load again on every callback while the
	 * last row is visible.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) 
	{
		firstSeeItem = firstVisibleItem;
		totalSeeItem = visibleItemCount;
		// 第一次进入
		if (isFirstEnter && visibleItemCount > 0) 
		{
			// 初始化第一条显示
			orifirstItem = firstVisibleItem;
			// 启动图片加载
			startLoadImages(firstSeeItem, totalSeeItem);
			isFirstEnter = false;
		}
		// 滚动到底部
		if(visibleItemCount > 0 
				&& view.getLastVisiblePosition() == view.getCount()-1)
		{
			startLoadImages(firstSeeItem, totalSeeItem);
		}		
	}

	/**
	 * Acts only when the first visible row has moved since the last load. On idle it loads the new
	 * window and records it as loaded; while touching or flinging it cancels all pending image
	 * requests.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// 滚动状态改变
		if (orifirstItem != firstSeeItem)
		{
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) 
			{
				// 启动图片加载
				startLoadImages(firstSeeItem, totalSeeItem);
				orifirstItem = firstSeeItem;
			} 
			else 
			{
				// 取消加载图片
				ImageUtils.cancelAllImageRequests(mActivity);
			}
		}
	}
	
	/**
	 * Loads platform images for rows first to first+total-1, starting one row earlier when first
	 * is above 0. With first 4 and total 5 it loads rows 3 to 7; indexes past the end of mData are
	 * skipped.
	 */
	private void startLoadImages(int first, int total) 
	{
		if(first>0) first-=1;
		// 从第一个加载图片到最后一个
		for (int i = first; i < first+total; i++) 
		{
			if(i<mData.size())
			{
				String url = mData.get(i).getOrderPlatformURL();
				String tagUrl = i+"url";
				String txtUrl = i+"name";
				String platformName = mData.get(i).getOrderPlatformSoure();
				ImageUtils.loadImage(mActivity, url, tagUrl, txtUrl, lvOrder, platformName);
			}
		}
	}
}
