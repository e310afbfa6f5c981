/*
 * Shows ServiceOrderBean entries as rows with an order number, a room or table, and a button
 * labelled by service type, reusing each row through a ViewHold kept in its tag. One click
 * listener is shared by all buttons. Each row writes its position into the item_position text, so
 * a handler has a position to read and can pass to deleteItem. setOnButtonClickListener has to be
 * called before rows are first inflated, because the listener is attached only when a row is
 * created.
 */
package com.tortavan.etaoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.model.ServiceOrderBean;

import java.util.ArrayList;

/**
 * 服务信息适配器
 */
public class OrderServiceAdapter extends BaseAdapter {
	
	Context context;
	LayoutInflater layoutInflater;
	/**
	 * The adapter owns this list. setServiceOrderBeans appends to it, and only clearData empties
	 * it.
	 */
	ArrayList<ServiceOrderBean> serviceOrderBeans;
	
	View.OnClickListener onClickListener;
	
	public OrderServiceAdapter(Context context){
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		
		serviceOrderBeans = new ArrayList<ServiceOrderBean>();
	}
	
	@Override
	public int getCount() {
		return serviceOrderBeans.size();
	}

	@Override
	public ServiceOrderBean getItem(int position) {
		return serviceOrderBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHold viewHold;
		if(convertView == null){
			viewHold = new ViewHold();
			convertView = layoutInflater.inflate(R.layout.order_service_item, null);
			
			viewHold.orderNumTxt = (TextView) convertView.findViewById(R.id.order_num_txt);
			viewHold.orderLocationTxt = (TextView) convertView.findViewById(R.id.order_location_txt);
			viewHold.responseBtn = (Button) convertView.findViewById(R.id.response_btn);
			// Attached only to new rows; recycled rows keep whatever listener was set when they
			// were inflated.
			viewHold.responseBtn.setOnClickListener(onClickListener);
			viewHold.itemPosition = (TextView) convertView.findViewById(R.id.item_position);
			
			convertView.setTag(viewHold);
		}else{
			viewHold = (ViewHold) convertView.getTag();
		}
		
		viewHold.orderNumTxt.setText("订单号:" + getItem(position).getOrderNum());
		viewHold.orderLocationTxt.setText("包房/台位:" + getItem(position).getTableNo());
		// Types 1, 2 and 3 get the three labels. Any other type leaves the label of the recycled
		// row.
		if(getItem(position).getServerType() == 1){
			viewHold.responseBtn.setText("催单");
		}else if(getItem(position).getServerType() == 2){
			viewHold.responseBtn.setText("服务");
		}else if(getItem(position).getServerType() == 3){
			viewHold.responseBtn.setText("买单");
		}
		viewHold.itemPosition.setText(String.valueOf(position));
		
		return convertView;
	}
	
	public void setServiceOrderBeans(ArrayList<ServiceOrderBean> serviceOrderBeans){
		// Appends rather than replaces, so calling it twice with the same list shows each entry
		// twice.
		this.serviceOrderBeans.addAll(serviceOrderBeans);
		notifyDataSetChanged();
	}
	
	/**
	 * 设置服务信息中Button的点击事件
	 * @param onClickListener
	 */
	public void setOnButtonClickListener(View.OnClickListener onClickListener){
		this.onClickListener = onClickListener;
	}
	
	/**
	 * 根据index ,删除该条服务信息
	 * @param index
	 */
	public void deleteItem(int index){
		// The index must be within range, or ArrayList.remove throws IndexOutOfBoundsException.
		serviceOrderBeans.remove(index);
		notifyDataSetChanged();
	}
	
	/**
	 * 清空该适配器中的数据
	 */
	public void clearData(){
		serviceOrderBeans.clear();
		notifyDataSetChanged();
	}
	
	private class ViewHold{
		
		private TextView orderNumTxt;
		private TextView orderLocationTxt;
		private Button responseBtn;
		private TextView itemPosition;
	}

}
