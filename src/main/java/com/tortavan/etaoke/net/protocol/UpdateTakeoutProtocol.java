/*
 * Updates a takeout order's state through /orders/statewaimai, relying on UpdateOrderStatuProtocol
 * for sending and parsing. After a successful reply it copies the requested state_type code onto
 * the output TakeoutOrder and sets the matching localized label.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.model.TakeoutOrder;
import com.tortavan.etaoke.utils.TzxUtil;

import java.util.Map;

/**
 * 更改外卖订单状态请求协议
 * 
 */
public class UpdateTakeoutProtocol extends
		UpdateOrderStatuProtocol<TakeoutOrder> {

	private static final String KEY_STATE_TYPE = "state_type";

	public UpdateTakeoutProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/orders/statewaimai";

	}

	/**
	 * 外卖更新成功，这里除了TianZX订单，都只是更新订单状态
	 */
	@Override
	protected void onUpdateSuccess(TakeoutOrder order,
			Map<String, String> values) {
		// values is the request input map and order is the protocol output; both are used without
		// null checks, and a missing state_type leaves the order unchanged.
		String statuString = values.get(KEY_STATE_TYPE);
		if (statuString != null) {
			int statuCode = Integer.valueOf(statuString);
			order.setOrderStatuCode(statuCode);
			// Codes 3 and 6 share the fail label. A code outside 1, 2, 3, 5, 6 and 9 is stored,
			// but the old label is kept.
			if (statuCode == 1) {
				order.setOrderStatu(mContext.getString(R.string.order_producing));
			} else if (statuCode == 2) {
				order.setOrderStatu(mContext.getString(R.string.order_accepted));
			} else if (statuCode == 3) {
				order.setOrderStatu(mContext.getString(R.string.order_fail));
			} else if (statuCode == 9) {
				order.setOrderStatu(mContext.getString(R.string.order_takeout_deliver));
			} else if (statuCode == 5) {
				order.setOrderStatu(mContext.getString(R.string.order_success));
			} else if (statuCode == 6) {
				order.setOrderStatu(mContext.getString(R.string.order_fail));
				// 如果是已拒绝订单，则向TianZX发送请求，但不理会结果
				if (mDataPref.hasTianZx()) {
					TzxUtil.getInstance(mContext).updateOrderStatus(order.getOrderNo());
				}
			}
		}
	}
}
