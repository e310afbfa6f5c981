/*
 * A dialog that lists ChannelBean entries under a title and reports the tapped entry's channel
 * text. SetOnSingleSelectListener must be called before any item is tapped: it sets the title,
 * builds a fresh ChannelAdapter and stores the listener that onItemClick calls before cancelling
 * the dialog.
 */
package com.tortavan.etaoke.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.adapter.ChannelAdapter;
import com.tortavan.etaoke.model.ChannelBean;

import java.util.ArrayList;

public class SingleSelectDialog extends Dialog implements AdapterView.OnItemClickListener{
	Context context;
	TextView dialogTitleTxt;
	ArrayList<ChannelBean> channelBeans;
	ChannelAdapter channelAdapter;
	ListView dataLst;
	OnSingleSelectListener onSingleSelectListener;
	public SingleSelectDialog(Context context) {
		super(context, R.style.SingleSelectDialogThem);
		this.context=context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.single_select_dialog,null);
		dialogTitleTxt=(TextView) view.findViewById(R.id.dialog_title_txt);
		dataLst=(ListView) view.findViewById(R.id.data_lst);
		dataLst.setOnItemClickListener(this);
		
		 // 设置布局
		setContentView(view);
	}
	/**
	 * Each call replaces the adapter and the listener, rebuilding the list from the new
	 * channelBeans.
	 */
	public void SetOnSingleSelectListener(String titleString,ArrayList<ChannelBean> channelBeans,OnSingleSelectListener onSingleSelectListener){
		dialogTitleTxt.setText(titleString);
		this.channelBeans=channelBeans;
		channelAdapter=new ChannelAdapter(context);
		channelAdapter.setChannelBeans(channelBeans);
		
		dataLst.setAdapter(channelAdapter);
		
		this.onSingleSelectListener=onSingleSelectListener;
	}
	
	public interface OnSingleSelectListener {
		public void SingleSelectListener(String item);
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// arg2 is the clicked position; its text comes from the adapter, and cancel() runs after
		// the listener returns.
		onSingleSelectListener.SingleSelectListener(channelAdapter.getChannelTxt(arg2));
		this.cancel();
	}
}
