/*
 * Wraps the app's HTTP calls. GET, form POST, JSON POST, PUT and DELETE go through the HttpClient
 * that CustomHttpclient supplies for the stored Context, while image upload builds a multipart
 * body by hand over HttpURLConnection. Every request method returns a two-element array holding
 * the Integer status code and the String response body, and NetTask reads that array by position.
 * GET and DELETE put their parameters into the query string through composeUrl, while the others
 * send them as a body. One shared instance is kept, and isNetworkAvailable is a static helper that
 * needs no instance.
 */
package com.tortavan.etaoke.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tortavan.etaoke.utils.LogUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.UUID;

import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpEngine {

	/**
	 * Created lazily by getInstance and never replaced afterwards.
	 */
	private static HttpEngine sInstance;

	/**
	 * Used only as the argument to CustomHttpclient.getHttpClient on each request, and it is
	 * always the Context from the first getInstance call.
	 */
	private Context mContext;

	private HttpEngine(Context context) {
		mContext = context;
	}

	/**
	 * Synchronized so that two threads calling at once cannot each build an instance. The context
	 * argument matters only on the first call, and later calls get the same instance whatever they
	 * pass.
	 */
	public synchronized static HttpEngine getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new HttpEngine(context);
		}
		return sInstance;

	}

	/**
	 * Convenience form with no query parameters, so the URL is requested exactly as given.
	 */
	public Object[] executeGet(String url, Map<String, String> httpHead)
			throws ClientProtocolException, IOException {
		return executeGet(url, httpHead, null);
	}

	private void printHttpHead(Map<String, String> httpHead) {
	}

	/**
	 * Query parameters are appended by composeUrl only when the map has entries, so a null or
	 * empty map leaves the URL untouched. Any status code is returned rather than thrown, and only
	 * transport failures from execute reach the caller as exceptions.
	 */
	public Object[] executeGet(String url, Map<String, String> httpHead,
			Map<String, String> bodyParams) throws ClientProtocolException,
			IOException {
		printHttpHead(httpHead);
		if (bodyParams != null && bodyParams.size() > 0) {
			url = composeUrl(url, bodyParams);
		}
		HttpClient client = CustomHttpclient.getHttpClient(mContext);
		final HttpGet get = new HttpGet(url);
		composeHttpHeadParams(httpHead, get);
		LogUtils.i("Request GET ====================================>> ");
		LogUtils.v(url);
		LogUtils.i("Request GET <<==================================== ");

		HttpResponse response = client.execute(get);
		int code = response.getStatusLine().getStatusCode();
		String result = "";
		// A failure while reading or decoding the entity, including a response with no entity, is
		// swallowed, and the caller then gets the code with an empty-string body.
		try {
			result = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
		}
		LogUtils.i("Response GET ====================================>>  "
				+ url);
		LogUtils.d("Code = " + code);
		LogUtils.v(result);
		LogUtils.i("Response GET <<====================================  "
				+ url);
		// Index 0 is an autoboxed Integer and index 1 the body String, and NetTask casts index 0
		// back to Integer.
		return new Object[] { code, result };
	}

	/**
	 * Sends the parameters as one flat JSON object instead of a form. NetTask's POST type goes
	 * through executePost, not this method.
	 */
	public Object[] executeJsonPost(String url, Map<String, String> httpHead,
			Map<String, String> bodyParams) throws ClientProtocolException,
			IOException {
		printHttpHead(httpHead);
		HttpClient client = CustomHttpclient.getHttpClient(mContext);
		HttpPost post = new HttpPost(url);
		// When the caller gives a header map, the Content-type entry is put into that map, so it
		// still holds the entry after the call. A null map is replaced by a new one holding only
		// this header.
		if (httpHead != null) {
			httpHead.put("Content-type", "application/json");
		} else {
			httpHead = new HashMap<String, String>();
			httpHead.put("Content-type", "application/json");
		}
		composeHttpHeadParams(httpHead, post);

		// With null parameters no entity is set, and the POST goes out with no body.
		if (bodyParams != null) {
			JSONObject jsonObject = new JSONObject(bodyParams);
			String jsonStr = jsonObject.toString();
			LogUtils.i("Request <<==================================== " + url);
			LogUtils.i("Request <<==================================== "
					+ jsonStr);
			LogUtils.i("Request <<==================================== " + url);
			post.setEntity(new StringEntity(jsonStr, "UTF-8"));
		}
		HttpResponse response = client.execute(post);
		int code = response.getStatusLine().getStatusCode();
		String result = "";
		try {
			result = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
		}
		LogUtils.i("Response ====================================>> " + url);
		LogUtils.d("Code = " + code);
		LogUtils.v(result);
		LogUtils.i("Response <<==================================== " + url);
		return new Object[] { code, result };
	}

	/**
	 * Builds url?key=value&... with each key and value passed through URLEncoder.encode, in the
	 * map's iteration order. For a map iterating a=1 then b=x y, the builder holds url?a=1&b=x+y&
	 * and the trailing ampersand is cut, giving url?a=1&b=x+y. Callers invoke this only with a
	 * non-empty map, so the last character is always that ampersand.
	 */
	private String composeUrl(String url, Map<String, String> bodyParams) {
		final StringBuilder paramsUrl = new StringBuilder();
		paramsUrl.append(url);
		paramsUrl.append("?");
		Set<Entry<String, String>> set = bodyParams.entrySet();
		for (Entry<String, String> entry : set) {
			paramsUrl.append(URLEncoder.encode(entry.getKey()));
			paramsUrl.append("=");
			paramsUrl.append(URLEncoder.encode(entry.getValue()));
			paramsUrl.append("&");
		}
		String pUrl = paramsUrl.toString();
		url = ('&' == pUrl.charAt(pUrl.length() - 1)) ? pUrl.substring(0,
				pUrl.length() - 1) : pUrl;
		return url;
	}

	/**
	 * Copies every entry onto the message with addHeader, in the map's iteration order, and a null
	 * map adds nothing.
	 */
	private void composeHttpHeadParams(Map<String, String> httpHead,
			HttpMessage http) {
		if (httpHead != null) {
			Set<String> keys = httpHead.keySet();
			Iterator<String> iter = keys.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				String value = httpHead.get(key);
				http.addHeader(key, value);
			}
		}
	}

	/**
	 * Sends the parameters as a UTF-8 application/x-www-form-urlencoded body built from name-value
	 * pairs. This is the method NetTask uses for its POST type.
	 */
	public Object[] executePost(String url, Map<String, String> httpHead,
			Map<String, String> bodyParams) throws IOException {
		printHttpHead(httpHead);
		HttpClient client = CustomHttpclient.getHttpClient(mContext);
		HttpPost post = new HttpPost(url);
		composeHttpHeadParams(httpHead, post);
		if (bodyParams != null) {
			LogUtils.i("Request ====================================>> " + url);
			LogUtils.v(new JSONObject(bodyParams).toString());
			LogUtils.i("Request <<==================================== " + url);
			// An empty map still yields an entity, just with an empty form.
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			if (bodyParams != null && bodyParams.keySet().size() > 0) {
				Iterator<Entry<String, String>> iter = bodyParams.entrySet()
						.iterator();
				while (iter.hasNext()) {
					Entry<String, String> entry = iter.next();
					nvps.add(new BasicNameValuePair(entry.getKey(), entry
							.getValue()));
					LogUtils.e(entry.getKey() + ":" + entry.getValue());
				}
			}
			post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
		}
		HttpResponse response = client.execute(post);
		int code = response.getStatusLine().getStatusCode();
		String result = "";
		try {
			result = EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
		}
		LogUtils.i("Response ====================================>> " + url);
		LogUtils.d("Code = " + code);
		LogUtils.v(result);
		LogUtils.i("Response <<==================================== " + url);
		return new Object[] { code, result };
	}

	/**
	 * Form-encodes the parameters like executePost but does not catch failures while reading the
	 * response body, so those reach the caller as exceptions.
	 */
	public Object[] executePut(String url, Map<String, String> httpHead,
			Map<String, String> bodyParams) throws IOException {
		printHttpHead(httpHead);
		HttpClient client = CustomHttpclient.getHttpClient(mContext);
		HttpPut put = new HttpPut(url);
		composeHttpHeadParams(httpHead, put);
		if (bodyParams != null) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			Set<Entry<String, String>> set = bodyParams.entrySet();
			Iterator<Entry<String, String>> iter = set.iterator();
			while (iter.hasNext()) {
				Entry<String, String> entry = iter.next();
				nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
			}
			put.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		}
		LogUtils.i("Request ====================================>> " + url);
		if (bodyParams != null) {
			LogUtils.v(new JSONObject(bodyParams).toString());
		}
		LogUtils.i("Request <<==================================== " + url);
		HttpResponse response = client.execute(put);
		int code = response.getStatusLine().getStatusCode();
		String result = EntityUtils.toString(response.getEntity(), "UTF-8");
		LogUtils.i("Response ====================================>> " + url);
		LogUtils.v("Code = " + code);
		LogUtils.v(result);
		LogUtils.i("Response <<==================================== " + url);
		return new Object[] { code, result };
	}

	public Object[] executeDelete(String url, Map<String, String> httpHead)
			throws ClientProtocolException, IOException {
		return executeDelete(url, httpHead, null);
	}

	/**
	 * Builds the query string the same way as executeGet. As in executePut, an error while reading
	 * the body is thrown to the caller rather than swallowed.
	 */
	public Object[] executeDelete(String url, Map<String, String> httpHead,
			Map<String, String> bodyParams) throws ClientProtocolException,
			IOException {
		printHttpHead(httpHead);
		if (bodyParams != null && bodyParams.size() > 0) {
			url = composeUrl(url, bodyParams);
		}
		HttpClient client = CustomHttpclient.getHttpClient(mContext);
		final HttpDelete delete = new HttpDelete(url);
		composeHttpHeadParams(httpHead, delete);
		LogUtils.i("Request DELETE ====================================>> ");
		LogUtils.v("url => " + url);
		LogUtils.i("Request DELETE <<==================================== ");

		HttpResponse response = client.execute(delete);
		int code = response.getStatusLine().getStatusCode();
		String result = EntityUtils.toString(response.getEntity(), "UTF-8");
		LogUtils.i("Response ====================================>> " + url);
		LogUtils.d("Code = " + code);
		LogUtils.v(result);
		LogUtils.i("Response <<==================================== " + url);
		return new Object[] { code, result };
	}

	public Object[] uploadImageFile(String requestApi,
			Map<String, String> headParams, String filePath) throws IOException {
		// A random UUID serves as the boundary, so it is unlikely to occur inside the file bytes.
		String BOUNDARY = UUID.randomUUID().toString();

		String PREFIX = "--";
		String LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data";

		URL url = new URL(requestApi);

		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setDoInput(true);// 允许输入流
		conn.setDoOutput(true);// 允许输出流
		conn.setUseCaches(false);// 不允许使用缓存
		conn.setRequestMethod("POST");// 请求方式
		conn.setRequestProperty("Charset", "utf-8");
		conn.setRequestProperty("connection", "keep-alive");
		conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary="
				+ BOUNDARY);

		// Caller headers are set after the defaults, so a key such as Content-Type would replace
		// the multipart type and its boundary.
		if (headParams != null) {
			Iterator<Entry<String, String>> iter = headParams.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Entry<String, String> entry = iter.next();
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		conn.connect();
		File file = new File(filePath);
		int code = 0;
		String result = null;
		if (file != null) {
			/** * 当文件不为空，把文件包装并且上传 */
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			StringBuffer sb = new StringBuffer();
			// The body holds a form field named param2 with the value source, then a part named
			// file carrying the file's name and a fixed image/jpeg type, then the raw bytes, a
			// CRLF and the closing delimiter made of the boundary wrapped in double dashes.
			sb.append(PREFIX + BOUNDARY + LINE_END);
			/**
			 * 这里重点注意： name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件 filename是文件的名字，包含后缀名的
			 * 比如:abc.png
			 */

			sb.append("Content-Disposition: form-data; " + "name=\"param2\""
					+ LINE_END);
			sb.append(LINE_END);
			sb.append("source" + LINE_END);

			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);
			sb.append("Content-Disposition: form-data; " + "name=\"file\"; "
					+ "filename=\"" + file.getName() + "\"" + LINE_END);
			sb.append("Content-Type: image/jpeg" + LINE_END);
			sb.append(LINE_END);

			// getBytes uses the platform default charset, so the file name in the part header is
			// encoded with it.
			dos.write(sb.toString().getBytes());
			// A missing file throws here, after the request headers and the first part have
			// already been written. The bytes are then copied in 1024-byte chunks.
			InputStream is = new FileInputStream(file);
			byte[] bytes = new byte[1024];
			int len = 0;
			while ((len = is.read(bytes)) != -1) {
				dos.write(bytes, 0, len);
			}
			is.close();
			// This CRLF ends the file part, because multipart requires the closing delimiter to
			// start on its own line.
			dos.write(LINE_END.getBytes());
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
					.getBytes();
			dos.write(end_data);
			dos.flush();
			/**
			 * 获取响应码，再读取响应的流
			 */
			code = conn.getResponseCode();
			LogUtils.i("response code >>>>>>>>>>>>>" + code);
			// HttpURLConnection's getInputStream throws for error statuses, so a 4xx or 5xx reply
			// surfaces as an IOException here after its code has been logged. A success body is
			// read one UTF-8 character at a time until end of stream.
			InputStreamReader input = new InputStreamReader(
					conn.getInputStream(), "UTF-8");
			StringBuffer sb1 = new StringBuffer();
			int ss;
			while ((ss = input.read()) != -1) {
				sb1.append((char) ss);
			}
			result = sb1.toString();
			LogUtils.i("response: >>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
			LogUtils.v(result);
			LogUtils.i("response: <<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
		}
		return new Object[] { code, result };
	}

	/**
	 * Returns 0 when nothing is connected, 1 for Wi-Fi, 2 for a mobile network whose extra info is
	 * cmwap or cmwap:gsm in any letter case, and 3 for any other mobile network. It scans in the
	 * order getAllNetworkInfo gives and stops at the first connected Wi-Fi or mobile network.
	 * Connected networks of other types are passed over.
	 */
	public static int isNetworkAvailable(Context context) {
		int NetType = 0; // no net work
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) { // connectivity manager is reachable.
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						final NetworkInfo netWorkInfo = info[i];
						if (netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
							NetType = 1; // have wifi
							break;
						} else if (netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
							// The extra info may be null, and equalsIgnoreCase on the constants
							// then yields false, so such a network counts as 3.
							final String extraInfo = netWorkInfo.getExtraInfo();
							if ("cmwap".equalsIgnoreCase(extraInfo)
									|| "cmwap:gsm"
											.equalsIgnoreCase(extraInfo)) {
								NetType = 2; // cmwap net work
								break;
							}
							if (!("cmwap".equalsIgnoreCase(extraInfo)
									|| "cmwap:gsm".equalsIgnoreCase(extraInfo))) {
								NetType = 3; // other mobile net work
								break;
							}

						}
					}
				}
			}
		}
		return NetType;
	}
}
