/*
 * Updates a service order's state through /orders/stateservice, using the reply parsing in
 * UpdateOrderStatuProtocol.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.ServiceOrder;

import java.util.Map;

/**
 * 更改订单状态请求协议
 * 
 */
@Deprecated
public class UpdateServiceProtocol extends UpdateOrderStatuProtocol<ServiceOrder>  {

	
	private Message msg ;
	public UpdateServiceProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/orders/stateservice";
	}

	@Override
	protected void onUpdateSuccess(ServiceOrder order,
			Map<String, String> values) {
		// On success the output order's handle state is set to 0, and the same object is sent as
		// 4359, ahead of the base class's 4102.
		order.setHandleState(0);
		msg = new Message();
		msg.what = 4359;
		msg.obj = order ;
		this.mHandler.sendMessage(msg );
	}

}
