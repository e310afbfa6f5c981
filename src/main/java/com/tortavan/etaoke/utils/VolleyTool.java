/*
 * Sends GET and POST requests through the application's shared Volley RequestQueue and routes each
 * outcome to one HTTPListener together with the caller's requestCode, so a single listener can
 * tell several requests apart. get appends URL-encoded parameters to the query string and passes
 * on the raw response String. post sends a JSONObject body and passes on the parsed JSONObject.
 * Both end in add, which applies the optional tag so callers can later cancel by tag on the queue.
 */
package com.tortavan.etaoke.utils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.tortavan.etaoke.app.TortavanApplication;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 基于 Volley 的 GET/POST（收银机局域网接口）；结果连同 requestCode 回调给 HTTPListener
 */
public class VolleyTool {

	/**
	 * T is String for responses from get and JSONObject for responses from post; the receiver
	 * casts according to the requestCode it used.
	 */
	public interface HTTPListener {
		<T> void onResponse(T response, int requestCode);

		void onErrorResponse(VolleyError e, int requestCode);
	}

	/**
	 * GET，params 拼进查询串；tag 非空时作为请求的 tag
	 */
	public static void get(String url, Map<String, String> params, final HTTPListener listener,
			final int requestCode, Object tag) {
		StringBuilder sb = new StringBuilder(url);
		if (params != null && !params.isEmpty()) {
			// Uses '&' when the URL already has a query. Example: "list?x=1" with {p="1 2"}
			// becomes "list?x=1&p=1+2"; parameters appear in the Map's iteration order.
			sb.append(url.contains("?") ? '&' : '?');
			boolean first = true;
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (!first) {
					sb.append('&');
				}
				first = false;
				sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
			}
		}
		StringRequest request = new StringRequest(Request.Method.GET, sb.toString(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						listener.onResponse(response, requestCode);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onErrorResponse(error, requestCode);
					}
				});
		add(request, tag);
	}

	/**
	 * POST，body 为 JSON
	 */
	public static void post(String url, JSONObject body, final HTTPListener listener,
			final int requestCode, Object tag) {
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, body,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						listener.onResponse(response, requestCode);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						listener.onErrorResponse(error, requestCode);
					}
				});
		add(request, tag);
	}

	private static void add(Request<?> request, Object tag) {
		if (tag != null) {
			request.setTag(tag);
		}
		TortavanApplication.getInstance().getRequestQueue().add(request);
	}

	private static String encode(String value) {
		try {
			// A null key or value is encoded as an empty string.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
