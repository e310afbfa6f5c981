/*
 * Lists a user's delivery contacts with name, mobile and address, and shows a fixed pickup label
 * when the address is empty. After each data change it calls
 * ViewUtils.setListViewHeightBasedOnChildren on the ListView given at construction. A tapped row
 * is passed to the host TakeoutOrdersActivity through selectConsigneeItem.
 */
package com.tortavan.etaoke.activity.orders.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.orders.TakeoutOrdersActivity;
import com.tortavan.etaoke.model.ConsigneeUserInfo;
import com.tortavan.etaoke.utils.ViewHolderUtil;
import com.tortavan.etaoke.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户配送地址列表适配器
 */
public class TakeoutConsigneeAdapter extends BaseAdapter{
	
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<ConsigneeUserInfo> mData;
	/**
	 * The list handed to ViewUtils after setData and clear.
	 */
	private ListView mListView;

	public TakeoutConsigneeAdapter(Context context, ListView listview) {
		mContext = context;
		mListView = listview;
		mInflater = LayoutInflater.from(mContext);
		mData = new ArrayList<ConsigneeUserInfo>();
	}
	
	/**
	 * Copies the entries and then clears the caller's list, so that list is empty afterwards. A
	 * null list keeps the current entries but still refreshes.
	 */
	public void setData(List<ConsigneeUserInfo> list){
		if(list != null){
			mData.clear();
			mData.addAll(list);
			list.clear();
		}
		notifyDataSetChanged();
		ViewUtils.setListViewHeightBasedOnChildren(mListView);
	}
	
	public void clear(){
		mData.clear();
		notifyDataSetChanged();
		ViewUtils.setListViewHeightBasedOnChildren(mListView);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public ConsigneeUserInfo getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.item_orders_address_search, null);
		}
		
		TextView item_address_phone_tv = (TextView)ViewHolderUtil.get(convertView, R.id.item_address_phone_tv);
		TextView item_address_name_tv = (TextView)ViewHolderUtil.get(convertView, R.id.item_address_name_tv);
		TextView item_address_detailed_address = (TextView)ViewHolderUtil.get(convertView, R.id.item_address_detailed_address);
		
		final ConsigneeUserInfo item = getItem(position);
		if(item != null){
			item_address_name_tv.setText(item.getName());
			item_address_phone_tv.setText(item.getMobile());
			// An empty or null address shows the fixed pickup text in place of an address.
			if(TextUtils.isEmpty(item.getAddress())){
				item_address_detailed_address.setText("到店自提");
			}else{
				item_address_detailed_address.setText(item.getAddress());
			}
			
			// The context must be a TakeoutOrdersActivity, because any other context makes the
			// cast throw when a row is tapped.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((TakeoutOrdersActivity)mContext).selectConsigneeItem(item);
				}
			});
		}
		
		return convertView;
	}
}
