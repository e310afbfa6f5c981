/*
 * Points the base protocol at the delivery-inform path with httpType 1. Both the response and
 * error callbacks do nothing, so callers get no handler message from this protocol.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;

public class SendPushInfoProtocol extends OAuthBaseProtocol
{

	public SendPushInfoProtocol(Context context, Handler handler)
	{
		super(context, handler);
	}

	@Override
	public String getUrl()
	{
		return "/Orders/delivery_inform";
	}

	@Override
	public int httpType()
	{
		return 1;
	}

	@Override
	protected void onParseResponse(Object obj)
	{
		
		
	}

	@Override
	protected void onRequestError(Object result)
	{
		
	}

}
