/*
 * A popup that lists order filter options and sizes itself to its measured content.
 * setOrderFilterMenuAdapter attaches the adapter, stretches the list to its children's height,
 * then measures the content. It applies that size as the popup width and height and exposes it
 * through getMenuWidth and getMenuHeight for positioning. An item tap dismisses the popup and
 * forwards the tap to the registered listener.
 */
package com.tortavan.etaoke.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.adapter.OrderFilterMenuAdapter;
import com.tortavan.etaoke.utils.ViewUtils;

public class OrderFilterMenu extends PopupWindow {
	
	
	private View viewContent;
	private ListView lvMenu;
	private OnOrderFilterMenuClickListener listener;
    private int menuWidth;
    private int menuHeight;
	
	/**
	 * Stays 0 until setOrderFilterMenuAdapter has measured the content.
	 */
	public int getMenuWidth() {
		return menuWidth;
	}

	public int getMenuHeight() {
		return menuHeight;
	}
	
	public void setOnOrderFilterMenuClickListener(OnOrderFilterMenuClickListener listener) {
		this.listener = listener;
	}
	
	public void setOrderFilterMenuAdapter(OrderFilterMenuAdapter orderFilterMenuAdapter) {
		if (lvMenu != null && orderFilterMenuAdapter != null) {
			lvMenu.setAdapter(orderFilterMenuAdapter);
		}
		// The list height is expanded first so the unspecified measure below includes every row.
		ViewUtils.setListViewHeightBasedOnChildren(lvMenu);
		viewContent.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		menuWidth = viewContent.getMeasuredWidth();
		menuHeight = viewContent.getMeasuredHeight();
		setWidth(menuWidth);
		setHeight(menuHeight);
	}
	
	@SuppressWarnings("deprecation")
	public OrderFilterMenu(Context mContext) {
		super(mContext);
		viewContent = LayoutInflater.from(mContext).inflate(R.layout.order_filter_menu, null);
		lvMenu = (ListView)viewContent.findViewById(R.id.lv_menu);
		lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no listener registered, an item tap neither dismisses the popup nor reports
				// anything.
				if(listener != null){
					dismiss();
					listener.onOrderFilterMenuItemClick(parent, view, position, id);
				}
			}
		});
		setContentView(viewContent);
		setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bg_transparent));
		setFocusable(true);
	}

	/** 
	 * <订单筛选菜单项监听接口> 
	 */
	public interface OnOrderFilterMenuClickListener {
		
		public void onOrderFilterMenuItemClick(AdapterView<?> parent, View view, int position, long id);
		
	}
	
}
