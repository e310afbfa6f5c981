/*
 * Binds a list of BusinessInfo rows, one per shop business, to a grouped settings-style list. Each
 * row shows a business name, picked from a string resource by business id, and a status message
 * whose colour depends on the status code. Tapping a row opens BusinessApplyActivity with that
 * business, its title and the full list as intent extras. The id-to-name mapping is written twice,
 * once for the row text and once for the title extra, so the two switches must be changed
 * together.
 */
package com.tortavan.etaoke.activity.restaurant.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.BaseActivity;
import com.tortavan.etaoke.activity.restaurant.BusinessApplyActivity;
import com.tortavan.etaoke.adapter.ETKBaseAdapter;
import com.tortavan.etaoke.model.BusinessInfo;
import com.tortavan.etaoke.utils.ViewHolderUtil;

import java.util.ArrayList;

/**
 * 类说明： 店铺开通业务列表适配器
 */
public class BusinessManagerAdapter extends ETKBaseAdapter {

	public BusinessManagerAdapter(BaseActivity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.item_business_manager, null);
		}
		// Position picks the rounded background: the first row gets the top one, the last row the
		// bottom one, and every other row the middle one. With a single item, position 0 is also
		// getCount() - 1, but the first branch wins, so that row gets the top background.
		if (position == 0) {
			convertView.setBackgroundResource(R.drawable.bg_setting_top_selector);
		} else if (position == getCount() - 1) {
			convertView.setBackgroundResource(R.drawable.bg_setting_bottom_selector);
		} else {
			convertView.setBackgroundResource(R.drawable.bg_setting_middle_selector);
		}
		final TextView name = (TextView) ViewHolderUtil.get(convertView,
				R.id.view_business_manager_item_name_tv);
		final TextView status = (TextView) ViewHolderUtil.get(convertView,
				R.id.view_business_manager_item_status_tv);

		final BusinessInfo item = (BusinessInfo) getItem(position);
		if (item != null) {
			// Ids outside 1001 to 1005 match no case, so the name view keeps whatever text the
			// recycled row held. Note the crossed order: 1002 shows business_name_3 and 1003 shows
			// business_name_2.
			switch (item.getBusiness_id()) {
			case 1001:
				name.setText(R.string.business_name_1);
				break;
			case 1002:
				name.setText(R.string.business_name_3);
				break;
			case 1003:
				name.setText(R.string.business_name_2);
				break;
			case 1004:
				name.setText(R.string.business_name_4);
				break;
			case 1005:
				name.setText(R.string.business_name_5);
				break;
			}
			// Status codes -1 and 2 get one fixed colour. Every other code gets a ColorStateList,
			// so its colour follows the view's state.
			if (item.getBusiness_open_status_code() == -1
					|| item.getBusiness_open_status_code() == 2) {
				status.setTextColor(mContext.getResources().getColor(
						R.color.list_device_color));
			} else {
				status.setTextColor(mContext.getResources()
						.getColorStateList(
								R.drawable.text_blue_to_white_style));
			}
			status.setText(item.getBusiness_open_status_msg());
		}

		// The listener captures this row's item. The next screen gets it as "data", with a "title"
		// that matches the row's name, and the whole list as "list".
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", item);
				// mData is copied into a new ArrayList so the list can be stored as a Serializable
				// extra.
				bundle.putSerializable("list", new ArrayList<BusinessInfo>(mData));
				switch (item.getBusiness_id()) {
				case 1001:
					bundle.putString("title", mContext.getResources().getString(
							R.string.business_name_1));
					break;
				case 1002:
					bundle.putString("title", mContext.getResources().getString(
							R.string.business_name_3));
					break;
				case 1003:
					bundle.putString("title", mContext.getResources().getString(
							R.string.business_name_2));
					break;
				case 1004:
					bundle.putString("title", mContext.getResources().getString(
							R.string.business_name_4));
					break;
				case 1005:
					bundle.putString("title", mContext.getResources().getString(
							R.string.business_name_5));
					break;
				}
				Intent intent = new Intent(mContext, BusinessApplyActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);

			}
		});

		return convertView;
	}

	/**
	 * Every row reports id 0, so item ids do not tell rows apart.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

}
