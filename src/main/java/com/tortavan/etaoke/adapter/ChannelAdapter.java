/*
 * Drives a single-choice list of channels. Each ChannelBean's status of 0 shows an unchecked radio
 * image, and any other value shows it checked. getChannelTxt marks one index as selected, clears
 * all others and returns that channel's text. setChannelBeans must be called before any other
 * method, because the list starts null.
 */
package com.tortavan.etaoke.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.model.ChannelBean;

import java.util.ArrayList;

public class ChannelAdapter extends BaseAdapter {
	LayoutInflater layoutInflater;
	ArrayList<ChannelBean> channelBeans;
	public ChannelAdapter(Context context)
	{	
		layoutInflater=LayoutInflater.from(context);
	}
	/**
	 * The list is not copied, so getChannelTxt changes the caller's beans directly.
	 */
	public void setChannelBeans(ArrayList<ChannelBean> channelBeans)
	{
		this.channelBeans=channelBeans;
	}
	public String getChannelTxt(int index)
	{
		// Every bean is reset to 0 and only the matching index is set to 1, so at most one stays
		// selected; e.g. size 3 with index 1 gives 0,1,0. An out-of-range index clears them all
		// and then throws on get below.
		for(int i=0;i<channelBeans.size();i++)
		{
			channelBeans.get(i).setChannelStatu(0);
			if(i==index)
			{
			    channelBeans.get(i).setChannelStatu(1);
			}
		}
		// The list view is not notified here; the caller must refresh it for the radio images to
		// move.
		return channelBeans.get(index).getChannelTxt();
	}
	@Override
	public int getCount() {
		return channelBeans.size();
	}

	@Override
	public ChannelBean getItem(int position) {
		return channelBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold=null;
		if(convertView==null)
		{
			viewHold=new ViewHold();
			convertView=layoutInflater.inflate(R.layout.single_select_item, null);
			viewHold.radioStatu=(ImageView)convertView.findViewById(R.id.radio_statu);
			viewHold.channelTxt=(TextView)convertView.findViewById(R.id.channel_txt);
		    convertView.setTag(viewHold);
		}else {
			viewHold=(ViewHold)convertView.getTag();
		}
		// Only a status of exactly 0 is unchecked; 1 or any other value shows the checked image.
		viewHold.radioStatu.setImageResource(getItem(position).getChannelStatu()==0?R.drawable.rad_unchecked:R.drawable.rad_checked);
		viewHold.channelTxt.setText(getItem(position).getChannelTxt());
		return convertView;
	}
	private class ViewHold{
		private ImageView radioStatu;
		private TextView channelTxt;
	}
}
