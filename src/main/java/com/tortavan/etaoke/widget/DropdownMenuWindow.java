/*
 * Popup window that shows a ListView of items of type T and reports the tapped item to an
 * OnMenuItemSelectedListener. setContent must run first, because it finds the ListView and takes
 * the Context from the content view. setDropdownData or setAdapter then fills that ListView and
 * installs SimpleItemClicker. Clicks look up the item through whichever adapter was set last, and
 * the listener is read at click time.
 */
package com.tortavan.etaoke.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.adapter.ETKSimpleAdapter;

import java.util.List;

public class DropdownMenuWindow<T> extends PopupWindow{
	
	private Context mContext;
	private ListView mDropdownMenu;
	private ETKSimpleAdapter<T> mAdapter;
	private OnMenuItemSelectedListener<T> mOnItemSelected;
	
	/**
	 * Sets no content, so setContent must be called before any data is set.
	 */
	public DropdownMenuWindow(int width, int height) {
		super(width, height);
	}
	
	public DropdownMenuWindow(View contentView, int width, int height, boolean focus) {
		super(width, height);
		setFocusable(focus);
		setContent(contentView);
	}
	
	/**
	 * The view must be non-null and contain dropdown_menu_listview, whose ListView every later
	 * data call uses.
	 */
	public void setContent(View view){
		if(view!=null){
			mContext = view.getContext();
		}
		setContentView(view);
		mDropdownMenu = (ListView)view.findViewById(R.id.dropdown_menu_listview);
	}

	public void setDropdownData(List<T> dataList, int layout, String[] keys, int[] ids, ViewBinder binder){
		final ViewBinder tempBinder;
		// A null binder falls back to SimpleViewBinder, which writes each item's String.valueOf
		// text into the bound TextViews.
		if(binder == null){
			tempBinder = new SimpleViewBinder();
		} else {
			tempBinder = binder;
		}
		mAdapter= new DropdownMenuAdapter<T>(mContext, dataList, layout, keys, ids, tempBinder);
		mDropdownMenu.setAdapter(mAdapter);
		mDropdownMenu.setOnItemClickListener(new SimpleItemClicker());
	}
	
	public void setAdapter(ETKSimpleAdapter<T> adapter){
		mAdapter = adapter;
		mDropdownMenu.setAdapter(adapter);
		mDropdownMenu.setOnItemClickListener(new SimpleItemClicker());		
	}
	
	public void setOnItemSelecteListener(OnMenuItemSelectedListener<T> listener){
		mOnItemSelected  = listener;
	}
	
	private static class DropdownMenuAdapter<T> extends ETKSimpleAdapter<T>{

		/*Layout object id */
		private int mLayoutItem;
		/*Layout object key */
		private String[] mKeys;
		/*Layout object Binder */
		private ViewBinder mBinder;
		private int[] mViewIds;
		
		public DropdownMenuAdapter(Context context, List<T> objects, int layoutItem, String[] keys, int[] ids, ViewBinder binder) {
			super(context, objects);
			mLayoutItem  = layoutItem;
			mKeys = keys;
			mViewIds = ids;
			mBinder = binder;
		}

		public DropdownMenuAdapter(Context context) {
			super(context);
		}

		@Override
		public View getItemView(T t, int position, View rootView, ViewGroup parent) {
			// A new row is inflated on every call, and rootView is not reused.
			final View v = mInflater.inflate(mLayoutItem, parent, false);
			if(mBinder!=null){
				// Each id in mViewIds is looked up in the row and handed the same item and its
				// text, so one item can fill several views.
				for(int i=0;i<mViewIds.length;i++){
					int id = mViewIds[i];
					View finderView = v.findViewById(id);
					mBinder.onBind(finderView, t, String.valueOf(t), position);
				}
			}else if(v instanceof TextView){
				((TextView) v).setText(String.valueOf(t));
				return v;
			}
			return v;
		}
	}
	
	 /**
	  *  Callback for a selected dropdown menu item
	  */
	 public interface OnMenuItemSelectedListener<T>{
		  /**
		   * Dropdown menu item be select action <br>
		   */
		 void onSelected(View view, T t, int position);
	  }
	 
	class SimpleItemClicker implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if(mOnItemSelected!=null){
				// getItem comes from the current adapter, so the item matches whatever
				// setDropdownData or setAdapter bound last.
				mOnItemSelected.onSelected(view, mAdapter.getItem(position), position);
			}
		}
		
	}
	 
	public interface ViewBinder{
		void onBind(View bindView, Object data, String dataText, int position);
	}
	
	class SimpleViewBinder implements ViewBinder{

		@Override
		public void onBind(View bindView, Object data, String dataText, int position) {
			// Views of any other type are left untouched.
			if(bindView instanceof TextView){
				((TextView) bindView).setText(dataText);
			}
		}
		
	} 
}
