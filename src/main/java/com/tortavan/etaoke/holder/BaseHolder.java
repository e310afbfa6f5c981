/*
 * Base for list item holders that keep a root view, the item's data and its list position,
 * together with the activity and application they were created from. Subclasses bind their views
 * and read mData, while getResources and inflate pass straight through to the activity.
 */
package com.tortavan.etaoke.holder;

import android.content.res.Resources;
import android.view.View;

import com.tortavan.etaoke.activity.BaseActivity;
import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.app.TortavanApplication;

public abstract class BaseHolder<Data> {

    protected TortavanBaseActivity mActivity;
    private TortavanApplication mApplication;
	/**
	 * 根视图
	 */
	private View mRootView;

	/**
	 * 在list中的位置
	 */
	private int mPosition;

	/**
	 * 列表中对应item的实际数据
	 */
	protected Data mData;

    public BaseHolder(TortavanBaseActivity activity, View rootView, Data data) {
        mActivity = activity;
        mRootView = rootView;
        mData = data;
        // The activity's application must be an TortavanApplication, or this cast throws
        // ClassCastException.
        mApplication = (TortavanApplication) mActivity.getApplication();
    }

	public View getRootView() {
		return mRootView;
	}

    /**
     * 获取activity
     *
     * @return
     */
    public BaseActivity getActivity() {
        return mActivity;
    }

    /**
     * 获取positon
     *
     * @return
     */
    public int getPosition() {
        // Stays 0 until setPosition is called.
        return mPosition;
    }

    /**
     * 获取data
     *
     * @return
     */
    public Data getData() {
        return mData;
    }

    /**
     * 获取资源文件
     *
     * @return
     */
    public Resources getResources() {
        return mActivity.getResources();
    }


    public TortavanApplication getApplication() {
        return mApplication;
    }

    /**
     * 赋值position
     *
     * @param position
     */
    public void setPosition(int position) {
        mPosition = position;
    }

    /**
     * 赋值data
     *
     * @param data
     */
    public void setData(Data data) {
        // Replaces the item data so a reused holder can show another item; no view is refreshed
        // here.
        mData = data;
    }

	/**
	 * 通过activity加载布局
	 */
	public View inflate(int id) {
        // Passes the layout resource id to TortavanBaseActivity.inflate and returns its view.
        return mActivity.inflate(id);
    }
}
