/*
 * Feeds a list of DevicesHolder entries to Bluetooth device rows showing name, status text and
 * address. Rows are recycled through a BluetoothView holder stored in the view tag. The status
 * string alone decides the styling: the paired and connected texts get highlight colours and a
 * visible check icon, and any other text gets the default look. setBluetoothData swaps in a whole
 * new list and refreshes the view.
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

/**
 * 类说明：显示蓝牙列表 所用的adapter
 * 
 */
public class BluetoothBondedAdapter extends BaseAdapter {
	/**
	 * The initial empty list is replaced by the constructor argument, and the adapter keeps a
	 * reference to the caller's list rather than a copy.
	 */
	public ArrayList<DevicesHolder> mData = new ArrayList<DevicesHolder>();
	private LayoutInflater inflater = null;
	public Context mContext;

	public BluetoothBondedAdapter(Context con, ArrayList<DevicesHolder> data) {
		mContext = con;
		mData = data;
		inflater = LayoutInflater.from(mContext);
	}

	public void setBluetoothData(ArrayList<DevicesHolder> data) {
		this.mData = data;
		this.notifyDataSetChanged();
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
		return id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BluetoothView mCacheView;
		// On first use, the child views are looked up once and kept in the tag; recycled views
		// reuse them without another lookup.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bluetooth_bonded_item_layout, null);
			mCacheView = new BluetoothView();
			mCacheView.mTVBluetoothName = (TextView) convertView.findViewById(R.id.tv_bluetooth_name);
			mCacheView.mTVBluetoothStatue = (TextView) convertView.findViewById(R.id.tv_bluetooth_statue);
			mCacheView.mTVBluetoothMac = (TextView) convertView.findViewById(R.id.tv_bluetooth_mac);
			mCacheView.mIVPairOk = (ImageView) convertView.findViewById(R.id.iv_pair_ok);
			convertView.setTag(mCacheView);
		} else {
			mCacheView = (BluetoothView) convertView.getTag();
		}
		DevicesHolder dataHolder = (DevicesHolder) mData.get(position);
		String status = dataHolder.getStatue();
		Resources res = mContext.getResources();
		// Only the exact texts "已配对--点击连接" (paired, tap to connect) and "已连接--点击取消连接" (connected,
		// tap to disconnect) count as linked. Any other wording falls to the else branch.
		if (status.equals("已配对--点击连接") || status.equals("已连接--点击取消连接")) {
			mCacheView.mTVBluetoothName.setTextColor(res.getColorStateList(R.color.bluetooth_name_item));
			mCacheView.mTVBluetoothStatue.setTextColor(res.getColorStateList(R.color.bluetooth_name_item));
			mCacheView.mIVPairOk.setVisibility(View.VISIBLE);
		} else {
			// Both branches set both text colours and the icon visibility, so no styling carries
			// over from a recycled row.
			mCacheView.mTVBluetoothName.setTextColor(res.getColorStateList(R.color.bluetooth_item));
			mCacheView.mTVBluetoothStatue.setTextColor(res.getColorStateList(R.color.bluetooth_status_item));
			mCacheView.mIVPairOk.setVisibility(View.INVISIBLE);
		}
		// Name and address come from the Bluetooth device itself, while the status line comes from
		// the holder.
		mCacheView.mTVBluetoothName.setText(dataHolder.getDevice().getName());
		mCacheView.mTVBluetoothStatue.setText(dataHolder.getStatue());
		mCacheView.mTVBluetoothMac.setText(dataHolder.getDevice().getAddress());
		return convertView;
	}

}
