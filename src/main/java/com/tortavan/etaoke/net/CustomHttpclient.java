package com.tortavan.etaoke.net;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * 共用的 HttpClient，超时取 GeneralID 中的设置
 */
public class CustomHttpclient {

	private static HttpClient sClient;

	public static synchronized HttpClient getHttpClient(Context context) {
		if (sClient == null) {
			RequestConfig config = RequestConfig.custom()
					.setConnectTimeout(GeneralID.TIMEOUT_CONNECTION)
					.setConnectionRequestTimeout(GeneralID.TIMEOUT_CONNECTION)
					.setSocketTimeout(GeneralID.TIMEOUT_SOCKET)
					.build();
			sClient = HttpClientBuilder.create()
					.setDefaultRequestConfig(config)
					.setMaxConnPerRoute(20)
					.setMaxConnTotal(50)
					.build();
		}
		return sClient;
	}
}
