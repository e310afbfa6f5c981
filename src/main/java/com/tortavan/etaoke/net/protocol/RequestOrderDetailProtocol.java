/*
 * Shared base for order-detail requests: it fixes the HTTP type and the failure code 4099, and
 * builds the URL from the supplier id plus a suffix supplied by the subclass.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;

public abstract class RequestOrderDetailProtocol<Data> extends OAuthBaseProtocol {


	public RequestOrderDetailProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public int httpType() {
		return 1;
	}

	@Override
	public String getUrl() {
		return "/orders/" + mDataPref.getSupplierId() + setRequestTypeUrl();
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(4099);
	}


	/**
	 * Returns the path appended after "/orders/<supplier id>". For a supplier id of 42 and a
	 * suffix of "/detail", the URL becomes "/orders/42/detail".
	 */
	protected abstract String setRequestTypeUrl();

}
