/*
 * Builds one process-wide HttpClient lazily on the first call and returns that same instance to
 * every caller afterward. Timeouts come from GeneralID constants, and connections are pooled with
 * at most 20 per route and 50 overall. Only the http scheme is registered, so a request to an
 * https URL fails when the client looks up a socket factory for it.
 */
package com.tortavan.etaoke.net;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * 共用的 HttpClient，超时取 GeneralID 中的设置。只注册 http：Android 自带的旧版 org.apache.http.conn.ssl
 * 会遮住 httpclient 4.5 的同名类，构建默认的 SSL 连接工厂会失败
 */
public class CustomHttpclient {

	private static HttpClient sClient;

	/**
	 * synchronized makes the null check and the build one atomic step, so concurrent first calls
	 * cannot create two pools.
	 */
	public static synchronized HttpClient getHttpClient(Context context) {
		if (sClient == null) {
			// The connection timeout is reused to bound how long a request waits to lease a
			// connection from the pool.
			RequestConfig config = RequestConfig.custom()
					.setConnectTimeout(GeneralID.TIMEOUT_CONNECTION)
					.setConnectionRequestTimeout(GeneralID.TIMEOUT_CONNECTION)
					.setSocketTimeout(GeneralID.TIMEOUT_SOCKET)
					.build();
			PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
					RegistryBuilder.<ConnectionSocketFactory> create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
			// With a single server host, every request shares one route, so the per-route cap of
			// 20 is reached before the total cap of 50.
			manager.setDefaultMaxPerRoute(20);
			manager.setMaxTotal(50);
			sClient = HttpClientBuilder.create()
					.setDefaultRequestConfig(config)
					.setConnectionManager(manager)
					.build();
		}
		return sClient;
	}
}
