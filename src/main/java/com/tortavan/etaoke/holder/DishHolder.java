/*
 * Binds one dish row and lets the user put the dish on or take it off sale. initView finds the
 * row's views and makes the holder their click listener; each button opens a confirmation dialog
 * whose message shows the dish name in red, and confirming shows a progress dialog and sends an
 * update request with the new status. The Handler from the constructor is only passed on to that
 * request.
 */
package com.tortavan.etaoke.holder;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.model.DishInfo;
import com.tortavan.etaoke.net.protocol.UpdateDishInfoProtocol;
import com.tortavan.etaoke.widget.EtaokeDialog;

import java.util.HashMap;

public class DishHolder extends BaseHolder<DishInfo> implements View.OnClickListener{
	
	/** 商品信息根视图 */
    private View mRootView;
    /**
     * Set to the same activity that is passed to BaseHolder.
     */
    private TortavanBaseActivity mActivity;
    private Handler mHandler;
    
    public ImageView dishImg;
    public TextView dishName;
    public TextView dishPrice;
    public Button online2offline;
    public Button offline2online;
    
    /**
     * Rebuilt on every click, so it holds only the most recent dialog's builder.
     */
    private EtaokeDialog.Builder builder;
    
    /** 商品当前状态：上架*/
    private static final String DISH_STATU_ONLINE = "1";
    /** 商品当前状态：下架*/
    private static final String DISH_STATU_OFFLINE = "0";

	public DishHolder(TortavanBaseActivity activity, View rootView,
			DishInfo data, Handler handler) {
		super(activity, rootView, data);
		this.mActivity = activity;
		this.mHandler = handler;
		// Runs after super so getRootView already returns the row view.
		initView();
	}

	private void initView() {
		mRootView = getRootView();
    	dishImg = (ImageView) mRootView.findViewById(R.id.dish_img);
    	dishName = (TextView) mRootView.findViewById(R.id.dish_name);
    	dishPrice = (TextView) mRootView.findViewById(R.id.dish_price);
    	online2offline = (Button) mRootView.findViewById(R.id.online2offline);
    	offline2online = (Button) mRootView.findViewById(R.id.offline2online);
    	
    	online2offline.setOnClickListener(this);
    	offline2online.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Putting an offline dish online: the message is built with isOnlineDish true and
		// confirming sends status "1".
		case R.id.offline2online:
			/** 代表此时菜品可上架 */
			builder = new EtaokeDialog.Builder(mActivity);
			builder.setTitle(R.string.dlg_title_online);
			builder.setTextContent(getDialogContent(true));
			builder.setPositiveButtonText(R.string.dlg_btn_online);
			builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mActivity.showProgressDialog(R.string.loading);
					updateDishInfo(DISH_STATU_ONLINE);
				}
			});
			builder.setNegativeButtonText(R.string.cancel);
			// The cancel listener does nothing, so declining sends no request.
			builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			builder.create().show();
			break;

		case R.id.online2offline:
			/** 代表此时菜品可下架 */
			builder = new EtaokeDialog.Builder(mActivity);
			builder.setTitle(R.string.dlg_title_offline);
			// Only the offline dialog sets its title color to white.
			builder.setTitleColor(mActivity.getResources().getColor(R.color.white));
			builder.setTextContent(getDialogContent(false));
			builder.setPositiveButtonText(R.string.dlg_btn_offline);
			builder.setPositiveButtonListener(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The progress dialog is shown before the request is sent; nothing in this
					// class dismisses it.
					mActivity.showProgressDialog(R.string.loading);
					updateDishInfo(DISH_STATU_OFFLINE);
				}
			});
			builder.setNegativeButtonText(R.string.cancel);
			builder.setNegativeButtonListener(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
			builder.create().show();
			break;

		default:
			break;
		}
	}
	
	/**
	 * 生成弹框的提示内容
	 * @param isOnlineDish 当前操作是否为商品上架
	 * @return
	 */
	private CharSequence getDialogContent(boolean isOnlineDish){
		CharSequence result = null;
		// Without data there is no dish name, so the dialog gets an empty message.
		if(null == mData) return "";
		String dishName = mData.getDishName();
		String contentMsg = isOnlineDish ? mActivity.getString(R.string.dlg_online_remind, dishName) : mActivity.getString(R.string.dlg_offline_remind, dishName);
		// A null dish name leaves result null, so an empty string is returned even though
		// contentMsg was built.
		if(null != dishName){
			result = new SpannableStringBuilder(contentMsg);
			ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
			int from = contentMsg.indexOf(dishName);
			// The red span runs from the first occurrence of the name to the end of the last; for
			// the message "Put Tea online" and name "Tea", from is 4 and to is 4 + 3 = 7, so only
			// "Tea" turns red, while a name that appears twice also colors the text between.
			int to = contentMsg.lastIndexOf(dishName) + dishName.length();
			((SpannableStringBuilder)result).setSpan(span, from, to, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return null == result ? "" : result;
	}
	
	/**
	 * 更新商品信息
	 */
	private void updateDishInfo(String dishStatu){
		HashMap<String, String> input = new HashMap<String, String>();
		// Appending "" turns the id into its string form for the request map.
		input.put("dish_id", mData.getDishId() + "");
		input.put("dish_status", dishStatu);
		
		// A new request is built on every confirmation, given the activity and the Handler from
		// the constructor.
		UpdateDishInfoProtocol request = new UpdateDishInfoProtocol(mActivity, mHandler);
		request.setInput(input);
		request.request();
	}

}
