/*
 * Runs one HTTP request on whatever thread executes it. The caller sets the method type, URL,
 * headers and parameters through the setters, and run then dispatches to the matching HttpEngine
 * method and routes the result to one of two callbacks. Both callbacks should be set before run,
 * because run calls them without null checks.
 */
package com.tortavan.etaoke.net;

import android.content.Context;

import com.tortavan.etaoke.utils.LogUtils;

import java.util.Map;

public class NetTask implements Runnable {
	/**
	 * Http请求类型
	 */
	public static final int GET = 1;
	public static final int POST = 2;
	public static final int PUT = 3;
	public static final int DELETE = 4;
	private ServiceCallback mServiceCallBack;
	private ErrorCallBack errorCallBack;
	/**
	 * Holds one of the GET, POST, PUT or DELETE constants. Any other value makes run do nothing
	 * and call neither callback.
	 */
	private int mHttpType;
	private String url;
	private Map<String, String> bodyParams;
	private Map<String, String> mHttpHeadParams;
	private Context mContext;

	/**
	 * Task for Net
	 * 
	 * @param context
	 */
	public NetTask(Context context) {
		mContext = context;
	}

	public void setHttpType(int httpType) {
		mHttpType = httpType;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setInput(Map<String, String> input) {
		this.bodyParams = input;
	}

	/**
	 * Set the callback interface for response complete
	 * 
	 * @param serviceCallback
	 */
	public void setServiceCallback(ServiceCallback serviceCallback) {
		this.mServiceCallBack = serviceCallback;
	}

	/**
	 * Set if error occurred, callback the interface
	 */
	public void setErrorCallback(ErrorCallBack errorCallBack) {
		this.errorCallBack = errorCallBack;
	}

	public void setHttpHeadParams(Map<String, String> httpHeadParams) {
		this.mHttpHeadParams = httpHeadParams;
	}

	@Override
	public void run() {
		// Any exception, such as a failed connection or a bad URL, is logged and reported with
		// null data, so the error callback cannot tell it apart from a null result.
		try {
			Object[] responseResult = null;
			switch (mHttpType) {
			case GET:
				responseResult = HttpEngine.getInstance(mContext).executeGet(
						url, mHttpHeadParams, bodyParams);
				parseResponse(responseResult);
				break;
			case POST:
				responseResult = HttpEngine.getInstance(mContext).executePost(
						url, mHttpHeadParams, bodyParams);
				parseResponse(responseResult);
				break;
			case PUT:
				responseResult = HttpEngine.getInstance(mContext).executePut(
						url, mHttpHeadParams, bodyParams);
				parseResponse(responseResult);
				break;
			case DELETE:
				responseResult = HttpEngine.getInstance(mContext)
						.executeDelete(url, mHttpHeadParams, bodyParams);
				parseResponse(responseResult);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			LogUtils.e(e);
			errorCallBack.errorHandle(null);
		}
	}

	/**
	 * 处理业务
	 */
	private void parseResponse(Object[] responseResult) {
		if (responseResult != null) {
			// Only exactly 200 counts as success. A 201 or 204 still goes to the error callback,
			// together with the body text.
			if ((Integer) responseResult[0] == 200) {// 请求和响应均成功
				mServiceCallBack.serviceHandler(responseResult[1]);
			} else {// 请求或响应失败
				errorCallBack.errorHandle(responseResult[1]);
			}
		} else {
			errorCallBack.errorHandle(null);
		}
	}
}
