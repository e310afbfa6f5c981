/*
 * Keeps its own copy of the rows and leaves row layout and binding to subclasses. getView inflates
 * a new row through getItemView, builds a holder for it through getHolder and stores that holder
 * as the view's tag. A recycled row gets its holder back from the tag and receives the new item
 * through setData. setupHolder then binds every row. The constructor takes the image loader
 * singleton and the application's default display options and listener, for subclasses to use.
 */
package com.tortavan.etaoke.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.app.TortavanApplication;
import com.tortavan.etaoke.holder.BaseHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public abstract class OrderBaseAdapter<Data> extends BaseAdapter {

	/**
	 * The constructor and setData copy rows into this list rather than keeping the caller's list.
	 */
	protected List<Data> mData = new ArrayList<Data>();

	private TortavanBaseActivity mActivity;

	protected ImageLoader mImageLoader;
	protected DisplayImageOptions mOptions;
	protected ImageLoadingListener mImageLoaderListener;

	private BaseHolder<Data> mHolder;

	public OrderBaseAdapter(TortavanBaseActivity activity, List<Data> data) {
		mData.addAll(data);
		this.mActivity = activity;
		mImageLoader = ImageLoader.getInstance();
		mOptions = TortavanApplication.getDefaultImageLoaderOptions();
		mImageLoaderListener = TortavanApplication
				.getDefaultAnimateFirstListener();
	}

	public List<Data> getData() {
		return mData;
	}

	/**
	 * Refills the same list object in place, so a list returned earlier by getData shows the new
	 * rows. It does not call notifyDataSetChanged itself.
	 */
	public void setData(List<Data> data) {
		mData.clear();
		mData.addAll(data);
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Data data = mData.get(position);
		if (convertView == null) {
			convertView = getItemView();
			mHolder = getHolder(mActivity, convertView, data);
			convertView.setTag(mHolder);
		} else {
			mHolder = (BaseHolder<Data>) convertView.getTag();
			mHolder.setData(data);
		}
		setupHolder(position, mHolder, data);
		return convertView;
	}

	/**
	 * 设定holder,UI初始化
	 * 
	 */
	public abstract BaseHolder<Data> getHolder(TortavanBaseActivity activity,
			View view, Data data);

	/**
	 * 设定holder的值
	 * 
	 */
	public abstract void setupHolder(int position, BaseHolder<Data> holder,
			Data data);

	public abstract View getItemView();

}
