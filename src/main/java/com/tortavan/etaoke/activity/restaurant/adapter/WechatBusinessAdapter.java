/*
 * Lists a shop's businesses with a tick image each, marking which ones the WeChat shop shows. The
 * shown state is stored on each BusinessInfo through setShowed, so it survives view recycling and
 * is read back by isBusinessSelected and getShowFunctionIDs. setWechatShopShowList parses a
 * comma-separated list of function ids, and setData applies those ids to new items, so either call
 * order leaves the items marked. Business ids 1001 to 1005 map to function ids 0, 1, 2, 4 and 5,
 * and isShowed and getShowFunctionIDs must keep the same table.
 */
package com.tortavan.etaoke.activity.restaurant.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.activity.BaseActivity;
import com.tortavan.etaoke.adapter.ETKBaseAdapter;
import com.tortavan.etaoke.model.BusinessInfo;
import com.tortavan.etaoke.utils.ViewHolderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：微信店铺已开通业务
 */
public class WechatBusinessAdapter extends ETKBaseAdapter {

	/**
	 * Holds the function ids parsed from the last non-empty string passed to
	 * setWechatShopShowList; isShowed checks ids against this list.
	 */
	private ArrayList<Integer> mShowFunctionIDs = new ArrayList<Integer>();
	/**
	 * Starts as true, so rows can be toggled until setIsEditMode(false) is called.
	 */
	private boolean isEdited = true;

	public WechatBusinessAdapter(BaseActivity context) {
		super(context);
	}

	@Override
	public void setData(List arr) {
		super.setData(arr);
		// Each item is re-marked from mShowFunctionIDs, so any shown flag it arrived with is
		// overwritten.
		for (int i = 0; i < getCount(); i++) {
			BusinessInfo item = (BusinessInfo) getItem(i);
			item.setShowed(isShowed(item.getBusiness_id()));
		}
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 方法说明：是否选择了业务
	 */
	public boolean isBusinessSelected() {
		BusinessInfo info;
		// Returns true at the first shown item, and an empty list gives false. The scan order does
		// not change the result.
		for (int i = getCount() - 1; i >= 0; i--) {
			info = (BusinessInfo) getItem(i);
			if (info.isShowed()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext,
					R.layout.item_wechat_shop_business_apply, null);
		}
		LinearLayout businessLayout = (LinearLayout) ViewHolderUtil
				.get(convertView, R.id.view_wechat_shop_business_layout);
		final ImageView businessShowStatus = (ImageView) ViewHolderUtil.get(
				convertView, R.id.view_wechat_shop_business_apply_status_iv);
		TextView businessName = (TextView) ViewHolderUtil.get(convertView,
				R.id.view_wechat_shop_business_name_tv);

		TextView businessTip = (TextView) ViewHolderUtil.get(convertView,
				R.id.view_wechat_shop_business_tip_tv);

		final BusinessInfo item = (BusinessInfo) getItem(position);
		if (item != null) {
			businessName.setText(item.getBusiness_name());
			// Only rows with status code 1 are active. Other rows are greyed out, show the tip and
			// are made non-clickable, which also stops any listener left on a recycled layout from
			// firing.
			if (item.getBusiness_open_status_code() != 1) {
				businessLayout.setClickable(false);
				businessLayout.setBackgroundColor(mContext
						.getResColor(R.color.border_bg_color));
				businessName.setTextColor(mContext.getResources().getColor(
						R.color.text_color_gray_9));
				businessTip.setVisibility(View.VISIBLE);
			} else {
				businessLayout.setClickable(true);
				businessLayout.setBackgroundColor(mContext
						.getResColor(R.color.transparent));
				businessName.setTextColor(mContext.getResources().getColor(
						R.color.blue_content_color));
				businessTip.setVisibility(View.INVISIBLE);
				// Edit mode is read when the row is bound. setIsEditMode does not refresh the
				// list, so rows already bound keep their old listener until they are bound again.
				if (isEdited) {
					businessLayout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// 切换勾选状态
							boolean isShowed = item.isShowed();
							item.setShowed(!isShowed);
							// Rebinding redraws the tick image from the flipped flag.
							notifyDataSetChanged();
						}
					});
				} else {
					businessLayout.setOnClickListener(null);
				}
			}

			if (item.isShowed()) {// 勾选
				businessShowStatus.setImageResource(R.drawable.ic_edaisong_sel);
			} else {// 不勾选
				businessShowStatus.setImageResource(R.drawable.ic_edaisong_nor);
			}
		}

		return convertView;
	}

	/**
	 * 方法说明：设置为编辑模式
	 */
	public void setIsEditMode(boolean isEdited) {
		this.isEdited = isEdited;
	}

	/**
	 * 方法说明：设置微信店铺显示的业务
	 * 
	 * @param functionIds
	 */
	public void setWechatShopShowList(String functionIds) {
		// A null or empty string changes nothing, so the previous ids and item flags are kept.
		if (!TextUtils.isEmpty(functionIds)) {
			String[] functionIdArray = functionIds.split(",");
			mShowFunctionIDs.clear();
			for (int i = 0; i < functionIdArray.length; i++) {
				// Tokens that fail to parse are dropped: "0,x,4" yields [0, 4], and " 1" with a
				// leading space is dropped as well.
				try {
					mShowFunctionIDs.add(Integer
							.parseInt(functionIdArray[i]));
				} catch (Exception e) {
				}
			}
			for (int i = 0; i < getCount(); i++) {
				BusinessInfo item = (BusinessInfo) getItem(i);
				item.setShowed(isShowed(item.getBusiness_id()));
			}
		}

	}

	/**
	 * 方法说明：该业务是否在微信店铺中显示
	 * 
	 * @param businessId
	 */
	private boolean isShowed(int businessId) {
		boolean showed = false;
		// isShowed returns false for any business id outside 1001 to 1005.
		switch (businessId) {
		case 1001:
			showed = mShowFunctionIDs.contains(0);
			break;
		case 1002:
			showed = mShowFunctionIDs.contains(1);
			break;
		case 1003:
			showed = mShowFunctionIDs.contains(2);
			break;
		case 1004:
			showed = mShowFunctionIDs.contains(4);
			break;
		case 1005:
			showed = mShowFunctionIDs.contains(5);
			break;
		}

		return showed;
	}

	/**
	 * 方法说明：微信店铺显示的业务id列表，多个使用","分隔
	 */
	public String getShowFunctionIDs() {
		StringBuffer sb = new StringBuffer();
		BusinessInfo item;
		for (int i = 0; i < getCount(); i++) {
			item = (BusinessInfo) getItem(i);
			if (item.isShowed()) {
				switch (item.getBusiness_id()) {
				case 1001:
					sb.append(0);
					break;
				case 1002:
					sb.append(1);
					break;
				case 1003:
					sb.append(2);
					break;
				case 1004:
					sb.append(4);
					break;
				case 1005:
					sb.append(5);
					break;
				}
				sb.append(",");

			}
		}
		// Each shown id is followed by a comma, and the last comma is cut off. If items 1001 and
		// 1004 are shown, the buffer holds "0,4," and the result is "0,4". With nothing shown, the
		// empty string is returned as it is.
		String result = sb.toString();
		if (result.length() == 0) {
			return result;
		}
		return result.substring(0, result.length() - 1);
	}
}
