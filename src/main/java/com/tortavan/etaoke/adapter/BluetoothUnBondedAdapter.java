/*
 * Backs a list of Bluetooth devices where each row shows a DevicesHolder's device name, status
 * text and address. The status string picks the text colors and whether the paired icon shows.
 * Rows are inflated once and reused through a BluetoothView kept as the row's tag.
 * setBluetoothData swaps in a new list and asks the list to redraw.
 */
package com.tortavan.etaoke.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.holder.BluetoothView;
import com.tortavan.etaoke.holder.DevicesHolder;

import java.util.ArrayList;

public class BluetoothUnBondedAdapter extends BaseAdapter {
	public ArrayList<DevicesHolder> mData=new ArrayList<DevicesHolder>();
	public Context mContext;
	private LayoutInflater inflater=null;
	public BluetoothUnBondedAdapter(Context con,ArrayList<DevicesHolder> data){
		mContext=con;
		// The caller's list is kept by reference; if it is null, getCount throws.
		mData=data;
		inflater=LayoutInflater.from(mContext);
	}
	
	public void setBluetoothData(ArrayList<DevicesHolder> data){
		mData=data;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}
	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}
	@Override
	public long getItemId(int id) {
		// The row id is simply the position.
		return id;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BluetoothView mCacheView=null;
		if(convertView==null){
			// Inflating with a null parent means the root layout params from the XML are not
			// applied to the row.
			convertView=inflater.inflate(R.layout.bluetooth_unbonded_item_layout, null);
			mCacheView=new BluetoothView();
			mCacheView.mTVBluetoothName=(TextView) convertView.findViewById(R.id.tv_bluetooth_name);
			mCacheView.mTVBluetoothStatue=(TextView) convertView.findViewById(R.id.tv_bluetooth_statue);
			mCacheView.mTVBluetoothMac=(TextView) convertView.findViewById(R.id.tv_bluetooth_mac);
			mCacheView.mIVPairOk=(ImageView) convertView.findViewById(R.id.iv_pair_ok);
			convertView.setTag(mCacheView);
		}else{
			mCacheView=(BluetoothView) convertView.getTag();
		}

		DevicesHolder dataHolder=mData.get(position);
		String status = dataHolder.getStatue();
		Resources res = mContext.getResources();
		// Only an exact match with one of these two status strings gets the highlighted colors and
		// the visible icon. Any other text falls to the else branch, and a null status throws
		// here.
		if(status.equals("已配对--点击连接") || status.equals("已连接--点击取消连接")) {
			mCacheView.mTVBluetoothName.setTextColor(res.getColorStateList(R.color.bluetooth_name_item));
			mCacheView.mTVBluetoothStatue.setTextColor(res.getColorStateList(R.color.bluetooth_name_item));
			mCacheView.mIVPairOk.setVisibility(View.VISIBLE);
		}else{
			mCacheView.mTVBluetoothName.setTextColor(res.getColorStateList(R.color.bluetooth_item));
			mCacheView.mTVBluetoothStatue.setTextColor(res.getColorStateList(R.color.bluetooth_status_item));
			// INVISIBLE keeps the icon's space, so the row layout is the same width whether or not
			// the device is paired.
			mCacheView.mIVPairOk.setVisibility(View.INVISIBLE);
		}
		// Both branches above set every styled property, so a reused row never keeps the previous
		// device's colors or icon state.
		mCacheView.mTVBluetoothName.setText(dataHolder.getDevice().getName());
		mCacheView.mTVBluetoothStatue.setText(dataHolder.getStatue());
		mCacheView.mTVBluetoothMac.setText(dataHolder.getDevice().getAddress());
		return convertView;
	}

}
