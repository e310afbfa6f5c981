/*
 * Base for protocols that send a token header. The constructor reads the stored access token and,
 * when one exists, installs an Authorization header made of the token type, a space and the access
 * token. Subclasses built while no token is stored send no such header.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;

import com.tortavan.etaoke.model.TokenInfo;

import java.util.HashMap;
import java.util.Map;

public abstract class OAuthBaseProtocol  extends BaseProtocol{
	public OAuthBaseProtocol(Context context, Handler handler) {
		super(context, handler);
		setOAuthToken();
	}

	private void setOAuthToken() {
		TokenInfo tokenInfo = mDataPref.getAccessToken();
		if(tokenInfo != null){
			Map<String, String> header = new HashMap<String, String>();
			StringBuilder infoBuilder = new StringBuilder();
			// For example, token type Bearer with token abc gives the header value "Bearer abc".
			infoBuilder.append(tokenInfo.getTokenType()).append(" ").append(tokenInfo.getAccessToken());
			header.put("Authorization", infoBuilder.toString());
			setHttpHead(header);
		}
	}
}
