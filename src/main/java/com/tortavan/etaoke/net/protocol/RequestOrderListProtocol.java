/*
 * Builds the request path for order-list calls from the stored supplier id and a suffix that each
 * subclass supplies.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;

public abstract class RequestOrderListProtocol<Data> extends OAuthBaseProtocol {

	public RequestOrderListProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/etkorders/" + mDataPref.getSupplierId() + "/" + setRequestTypeUrl();
	}

	@Override
	public int httpType() {
		return 1;
	}

	/**
	 * getUrl puts a slash before this value, so a suffix of pay/order_list gives
	 * /etkorders/<supplierId>/pay/order_list.
	 */
	public abstract String setRequestTypeUrl();

}
