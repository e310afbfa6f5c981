/*
 * Pages a fixed list of guide views in a ViewPager, adding and removing the caller's own View
 * objects as pages and matching them by identity. When the last page is created, it attaches a
 * touch listener to a button found in the separate contentView. The listener swaps pressed and
 * normal images. On release it clears the first-login flag, opens the main or not-logged-in screen
 * by the stored login result, and finishes the activity.
 */
package com.tortavan.etaoke.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.MainActivity;
import com.tortavan.etaoke.activity.NotLoginGuideActivity;
import com.tortavan.etaoke.serialize.DataPref;

import java.util.List;

/**
 * ViewPager的适配器
 */
public class ViewGuideAdapter extends PagerAdapter {

	private Activity activity;
	
	/** 存放不同界面的View取值，最后一页用来显示进入主界面的按钮 */
	private List<View> views;
	
	private View contentView;
	
	private DataPref spLogin;
		
	public ViewGuideAdapter(List<View> views, Activity activity, DataPref spLogin,View contentView){
		this.views = views;
		this.activity = activity;
		this.spLogin = spLogin;
		this.contentView = contentView;
	}
		
    @Override
    public int getCount(){   	
    	return views != null ? views.size() : 0;
    }
    
    @Override
    public boolean isViewFromObject(View view, Object obj){
    	// instantiateItem returns the page view itself, so comparing by identity matches each page
    	// to its key.
    	return view == obj;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object){   	
        // Only detaches the view. It stays in the list, so the same object can be added again when
        // the page comes back.
        container.removeView(views.get(position));
    }
    
    @Override
    public void finishUpdate(ViewGroup container){	
    }
    
    @Override  
    public Object instantiateItem(ViewGroup container, int position){
        container.addView(views.get(position));
        //判断当前是不是引导界面的最后一页
        if(position == views.size() - 1){
        	// Reached each time the last page is instantiated. setOnTouchListener replaces any
        	// earlier listener, so the button keeps just one.
        	final RelativeLayout mEnter = (RelativeLayout)contentView.findViewById(R.id.rl_guide_button);//得到进入主界面的按钮
        	final ImageView guideView = (ImageView)contentView.findViewById(R.id.iv_guide_arrow);
        	mEnter.setOnTouchListener(new View.OnTouchListener() {
    			
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				switch (event.getAction()) {
    				case MotionEvent.ACTION_DOWN:
    					mEnter.setBackgroundResource(R.drawable.img_guide_btn_pressed);
    					guideView.setImageResource(R.drawable.ic_audit_yellow_arrow_pressed);
    					break;
    				// Cancel only restores the normal images, so an interrupted touch does not
    				// navigate.
    				case MotionEvent.ACTION_CANCEL:
    					mEnter.setBackgroundResource(R.drawable.img_guide_btn_normal);
    					guideView.setImageResource(R.drawable.ic_audit_yellow_arrow_normal);
    					break;
    				case MotionEvent.ACTION_UP:
    					mEnter.setBackgroundResource(R.drawable.img_guide_btn_normal);
    					guideView.setImageResource(R.drawable.ic_audit_yellow_arrow_normal);
    					//将保存的第一次使用的标记设为false，证明不是第一次登录了
    					spLogin.setFirstLogin(false);
    					//判断随后跳转到哪个界面
    					if(spLogin.getLoginResult() == 1){//已经登录，则直接跳转到主页面
    						// A login result of 1 opens MainActivity here; any other value takes
    						// the else branch to NotLoginGuideActivity.
    						Intent mainIntent = new Intent(activity, MainActivity.class);
    						activity.startActivity(mainIntent);
    					}else{//没登录则跳转到未登录的注册和登录界面
    						Intent intent = new Intent(activity, NotLoginGuideActivity.class);
    						activity.startActivity(intent);
    					}
    					//跳转之后应该立刻将引导界面销毁
    					activity.finish();
    					break;
    				default:
    					break;
    				}
    				//这里必须返回true，否则不能产生前面的点击移动等事件
    				return true;
    			}
    		});
        }
        return views.get(position);
    } 
    
}
