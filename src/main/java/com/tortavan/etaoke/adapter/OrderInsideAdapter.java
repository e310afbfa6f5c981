/*
 * Shows in-store orders as rows, filling each row's text fields from an InsideOrder and opening
 * the order detail screen when the row is tapped. Each list gets a PauseOnScrollListener on the
 * shared image loader, which pauses loading during flings but not during touch scrolling. Rows
 * live in the inherited mData list. removeOrderByOrderNo drops a row and refreshes the list.
 */
package com.tortavan.etaoke.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.activity.OrderInsideDetailActivity;
import com.tortavan.etaoke.activity.OrderSearchActivity;
import com.tortavan.etaoke.model.InsideOrder;
import com.tortavan.etaoke.utils.StringUtils;
import com.tortavan.etaoke.utils.Tools;
import com.tortavan.etaoke.utils.ViewHolderUtil;
import com.tortavan.etaoke.widget.EtaokeXListView;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

public class OrderInsideAdapter extends ETKBaseAdapter {

	private EtaokeXListView lvOrder;
	private boolean isSearch = false;
	private String keyword = "";

	public OrderInsideAdapter(TortavanBaseActivity activity,
			EtaokeXListView lv) {
		super(activity);
		lvOrder = lv;
		lvOrder.setOnScrollListener(new PauseOnScrollListener(mImageLoader,
				false, true));
	}

	public OrderInsideAdapter(TortavanBaseActivity activity,
			ArrayList<InsideOrder> cartFoods, boolean isSearch, String keyword,
			EtaokeXListView lv) {
		super(activity);
		lvOrder = lv;
		this.isSearch = isSearch;
		this.keyword = keyword;

		if (cartFoods != null) {
			// Copies the caller's list, so later changes to cartFoods do not reach the adapter. A
			// null list leaves mData as the base class set it.
			this.mData = new ArrayList<InsideOrder>(cartFoods);
		}

		lvOrder.setOnScrollListener(new PauseOnScrollListener(mImageLoader,
				false, true));
	}
	
	public void setIsFirstEnter(boolean isFirstEnter){
		
	}


	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// The layout is inflated only when there is no recycled view, and with a null parent.
			view = View.inflate(mContext, R.layout.item_order_inside, null);
		}
		final TextView view_order_inside_order_number = (TextView) ViewHolderUtil.get(
				view, R.id.view_order_inside_order_number);
		final TextView view_order_inside_order_time = (TextView) ViewHolderUtil.get(view,
				R.id.view_order_inside_order_time);
		final TextView view_order_inside_contact_name = (TextView) ViewHolderUtil.get(
				view, R.id.view_order_inside_contact_name);
		final TextView view_order_inside_contact_phone = (TextView) ViewHolderUtil.get(
				view, R.id.view_order_inside_contact_phone);
		final TextView view_order_inside_table_no = (TextView) ViewHolderUtil.get(view,
				R.id.view_order_inside_table_no);
		final TextView view_order_inside_repast_amount = (TextView) ViewHolderUtil.get(
				view, R.id.view_order_inside_repast_amount);
		final TextView view_order_inside_price = (TextView) ViewHolderUtil.get(view,
				R.id.view_order_inside_price);
		final InsideOrder item = (InsideOrder) getItem(position);
		// When getItem returns null, the row keeps whatever text its view already had.
		if (item != null) {
			view_order_inside_order_number.setText(item.getOrderNo());
			view_order_inside_order_time.setText(StringUtils
					.getDaysBetweenTime(mContext, item.getOrderTime(), false));
			if (!TextUtils.isEmpty(item.getName())) {
				view_order_inside_contact_name.setText(item.getName());

			} else {
				// An empty contact name is shown as "无".
				view_order_inside_contact_name.setText("无");
			}
			view_order_inside_contact_phone.setText(item.getPhone());
			if (!TextUtils.isEmpty(item.getTableNo())) {
				view_order_inside_table_no.setText(mContext.getResources()
						.getString(R.string.table_no_str,item.getTableNo()));
			} else {
				view_order_inside_table_no.setText(mContext.getResources()
						.getString(R.string.null_table_no));
			}
			// The quantity gets the suffix "份", and the price gets the prefix "￥" before the
			// formatted number.
			view_order_inside_repast_amount.setText(item.getNum() + "份");
			view_order_inside_price.setText("￥" + Tools.formatPrice(item.getPrice()));
			// A new listener is set on each bind, capturing the item for this position, so a
			// recycled row opens the right order.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// An order with no number opens nothing.
					if (null == item || null == item.getOrderNo()) {
						return;
					}
					Intent intent = new Intent(mContext, OrderInsideDetailActivity.class);
					intent.putExtra("order_number", item.getOrderNo());
					intent.putExtra("ORDER_STATUS", item.getOrder_status_id());
					// The request code tells the host which screen started the detail view: 10001
					// when the host is OrderSearchActivity, 100 otherwise.
					if (mContext instanceof OrderSearchActivity) {
						mContext.startActivityForResult(intent, 10001);
					}else {
						mContext.startActivityForResult(intent, 100);
					}
				}
			});
		}
		return view;
	}

	
	/**
	 * Scans rows in order and removes only the first one whose number matches, then refreshes.
	 * orderNo must not be null, because equals is called on it.
	 */
	public void removeOrderByOrderNo(String orderNo){
		InsideOrder deleteItem = null;
		for (int i = 0;i<getCount();i++) {
			InsideOrder item = (InsideOrder) getItem(i);
			if(orderNo.equals(item.getOrderNo())){
				deleteItem = item;
				break;
			}
		}
		if(deleteItem!=null){
			mData.remove(deleteItem);
			notifyDataSetChanged();
		}
	}
	
	public void updateOrderByOrderNo(String orderNo){
	}
}
