/*
 * Shows a fixed grid of three tiles for the restaurant's management screens, each with its own
 * title, icon and pressed-state color background. Tile position decides both the look set in
 * getView and the screen that a tap opens. The tile for position 2 reads the audit code from
 * DataPref when tapped, so its target can change without rebuilding the view. The adapter carries
 * no data items.
 */
package com.tortavan.etaoke.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.BusinessManageActivity;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.activity.MenuManagerActivity;
import com.tortavan.etaoke.activity.RestaurantInfoActivity;
import com.tortavan.etaoke.activity.ServiceManagerActivity;
import com.tortavan.etaoke.serialize.DataPref;
import com.tortavan.etaoke.utils.ViewHolderUtil;
import com.tortavan.etaoke.utils.ViewUtils;

@Deprecated
public class MyRestaurantModuleAdapter extends BaseAdapter {
	private Context mContext;
	private Activity mActivity;
	private DataPref mDataPref;
	
	public MyRestaurantModuleAdapter(Context context, Activity act) {
		mContext = context;
		mActivity = act;
		mDataPref = DataPref.getInstance(mContext);
	}
	
	/**
	 * The count is fixed at 3, so getView only receives positions 0, 1 and 2.
	 */
	@Override
	public int getCount() {
		return 3;
	}

	/**
	 * There is no backing data, so every item is null and every id is 0.
	 */
	@Override
	public Object getItem(int position) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
        	convertView = LayoutInflater.from(mContext).inflate(R.layout.item_restaurant_module, null);
        }
		TextView title_tv = (TextView) ViewHolderUtil.get(convertView, R.id.my_restaurant_module_title);
		ImageView icon_iv = (ImageView) ViewHolderUtil.get(convertView, R.id.my_restaurant_module_icon);
		//设置字体大小
		float bSize = mContext.getResources().getDimension(R.dimen.font_sxlarge_size) ;
		// The font dimension is given in pixels; px2dip turns it into a density-independent
		// number, which setTextSize then applies in its default scaled-pixel unit.
		title_tv.setTextSize(TortavanBaseActivity.px2dip(mContext, bSize));
		StateListDrawable colorBg = null;
        // Each case builds a selector from a normal and a pressed color. The cast requires the row
        // layout's root to be a LinearLayout. A position with no case leaves colorBg null, and the
        // background stays as it is.
        switch (position){
		default:
			break;
        case 0:
			title_tv.setText(mContext.getResources().getString(R.string.my_restaurant_module_1));
			colorBg = ViewUtils.createSelector(mContext, getColor(R.color.orgin_module_nor), getColor(R.color.orgin_module_pre),
					(LinearLayout)convertView);
			icon_iv.setImageResource(R.drawable.img_small_dishmanager);
			break;
		case 1:
			title_tv.setText(mContext.getResources().getString(R.string.my_restaurant_module_2));
			colorBg = ViewUtils.createSelector(mContext, getColor(R.color.blue_gray_module_nor), getColor(R.color.blue_gray_module_pre),
					(LinearLayout)convertView);
			icon_iv.setImageResource(R.drawable.img_small_restaurantinfo);
			break;
		case 2:
			title_tv.setText(mContext.getResources().getString(R.string.my_restaurant_module_3));
			colorBg = ViewUtils.createSelector(mContext, getColor(R.color.blue_module_nor), getColor(R.color.blue_module_pre),
					(LinearLayout)convertView);
			icon_iv.setImageResource(R.drawable.img_small_servermanager);
			break;
        }
        if(colorBg != null){
        	convertView.setBackgroundDrawable(colorBg);
        }
        // A new listener is attached on every bind, so the final position it captures always
        // matches the tile the view now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (position){
				case 0:
					//菜品管理
					Intent intent_dish = new Intent(mContext, MenuManagerActivity.class);
					mContext.startActivity(intent_dish);
					break;
				case 1:
					//餐馆信息
					Intent intent_restaurant_info =new Intent(mContext, RestaurantInfoActivity.class);
					// Started from mActivity rather than mContext, so the result comes back to
					// that activity's onActivityResult under request code 8199.
					mActivity.startActivityForResult(intent_restaurant_info, 8199);
					break;
				case 2:
					//服务管理
					int auditCode = mDataPref.getAuditCode();
					if(1 == auditCode){
						Intent intent=new Intent(mContext, ServiceManagerActivity.class);
						mContext.startActivity(intent);
					}
					else{
						Intent intent=new Intent(mContext, BusinessManageActivity.class);
						mContext.startActivity(intent);
					}
					break;
				}
			}
		});
        return convertView;
    }
	
    /**
     * Resolves a color resource to its packed ARGB integer through the context's resources.
     */
    private int getColor(int resId){
    	return mContext.getResources().getColor(resId);
    }

}
