/*
 * Builds the 12 keys of the receipt calculator keypad as plain TextViews, sized so that four rows
 * fill the height given to the constructor. Each key's text comes from KEYS by position.
 */
package com.tortavan.etaoke.activity.pay.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tortavan.etaoke.R;

/**
 * 收款计算器键盘：4 行 3 列，位置 0-8 为 1-9，9 为 0，10 为 "."，11 为 "+"。
 * 键盘区高度 height 平分给 4 行。
 */
public class CalcAdapter extends BaseAdapter {

	private static final String[] KEYS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", ".", "+" };
	private static final int ROWS = 4;

	private Activity mActivity;
	private int mCellHeight;

	public CalcAdapter(Activity activity, int height) {
		mActivity = activity;
		// Integer division drops the remainder: a height of 803 px gives 200 px rows, leaving 3 px
		// unused.
		mCellHeight = height / ROWS;
	}

	@Override
	public int getCount() {
		return KEYS.length;
	}

	@Override
	public Object getItem(int position) {
		return KEYS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Layout, colours and text size are applied only to newly created keys. Recycled keys keep
		// that styling and just get new text.
		TextView key = (TextView) convertView;
		if (key == null) {
			key = new TextView(mActivity);
			key.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mCellHeight));
			key.setGravity(Gravity.CENTER);
			key.setBackgroundResource(R.drawable.bg_item_receipt_calculator_selector);
			key.setTextColor(mActivity.getResources().getColor(R.color.receipt_calc_operand_text_color));
			key.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					mActivity.getResources().getDimension(R.dimen.receipt_cale_middle_text_size));
		}
		key.setText(KEYS[position]);
		return key;
	}
}
