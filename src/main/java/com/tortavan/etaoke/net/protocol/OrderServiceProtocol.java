/*
 * Performs two order-service requests by building NetTask objects directly and running them on
 * CommonTaskExecutor, rather than subclassing BaseProtocol. requestService fetches a page of
 * service orders and posts a list of ServiceOrderBean, plus the unfinished_count text, under
 * message ids chosen by the caller. requestResponseService posts the server's result text under
 * the fixed ids 100015 or 100016. Both send an Authorization header built from the passed token.
 * All replies go to the activity's default handler, captured at construction.
 */
package com.tortavan.etaoke.net.protocol;

import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.activity.TortavanBaseActivity;
import com.tortavan.etaoke.async.CommonTaskExecutor;
import com.tortavan.etaoke.model.ServiceOrderBean;
import com.tortavan.etaoke.net.ErrorCallBack;
import com.tortavan.etaoke.net.NetTask;
import com.tortavan.etaoke.net.ServiceCallback;
import com.tortavan.etaoke.net.URLManager;
import com.tortavan.etaoke.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单服务类
 *@description    :  获取堂食订单列表
 */
public class OrderServiceProtocol {



	private TortavanBaseActivity mActivity;
	private Handler mHandler;
	/**
	 * Shared by both request methods and overwritten on each call. Each NetTask takes its own
	 * value when setUrl runs.
	 */
	private String url;
	private List<BasicNameValuePair> params;

	public OrderServiceProtocol(TortavanBaseActivity context) {
		this.mActivity = context;
		// The handler is captured once, so replies go to whichever handler the activity returned
		// at construction time.
		this.mHandler = context.getDefaultHandler();
	}

	/**
	 * 客户堂食订单服务
	 */
	public void  requestService(String token,String supplierid,String limit,String page,final int sucessId,final int fallId){

		// The header is "Bearer " plus the given token, so token abc yields "Bearer abc". Unlike
		// OAuthBaseProtocol, no stored token type is used.
		HashMap<String, String> headParams = new HashMap<String, String>();
		headParams.put("Authorization", "Bearer "+token);

		// supplier_id is sent both in this parameter map and in the URL path.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("supplier_id", supplierid);
		params.put("limit", limit);
		params.put("page", page);
		//接口address
		url = URLManager.OPEN_API_URL_PRE + "/etkorders/"+supplierid+"/etkfuwuorderslist";

		//实例化NetTask，设置URL，HTTP类型，传入参数和回调接口
		NetTask netTask = new NetTask(mActivity);
		netTask.setHttpType(1);
		netTask.setUrl(url);
		netTask.setHttpHeadParams(headParams);
		netTask.setInput(params);
		netTask.setServiceCallback(new ServiceCallback() {
			@Override
			public void serviceHandler(Object output) {
				try {
					// A null output sends no message, so neither sucessId nor fallId reaches the
					// handler.
					if(output != null){
						ArrayList<ServiceOrderBean> moreAppBeans = new ArrayList<ServiceOrderBean>();
						JSONObject jsonObject = new JSONObject((String) output);
						String unfinished_count =jsonObject.getString("unfinished_count");
						// orders is read as text and parsed again, so it must hold a JSON array.
						// Android's getString renders an array value back to its text.
						JSONArray jsonArray =new JSONArray(jsonObject.getString("orders"));

						for(int i = 0;i<jsonArray.length();i++){
							ServiceOrderBean serviceOrderBean = new ServiceOrderBean();
							JSONObject jsonObject2 = jsonArray.getJSONObject(i);
							// order_number must be an integer in the reply. It is stored as its
							// decimal text, so 42 becomes "42".
							serviceOrderBean.setOrderNum(String.valueOf(jsonObject2.getInt("order_number")));
							serviceOrderBean.setTableNo(jsonObject2.getString("table_no"));
							serviceOrderBean.setServerType(jsonObject2.getInt("service_type"));
							serviceOrderBean.setServiceTypeMSg(jsonObject2.getString("service_type_msg"));
							moreAppBeans.add(serviceOrderBean);
						}

						Message msg = new Message();
						msg.obj = moreAppBeans;
						// The count travels in the message Bundle under the key unfinished_count,
						// while the list travels in obj.
						msg.getData().putString("unfinished_count", unfinished_count);
						// The success and failure ids come from the caller, so each caller can
						// match its own ids in the handler.
						msg.what = sucessId;
						mHandler.sendMessage(msg);
					}
				} catch (JSONException e) {
					// A parse failure anywhere discards all entries and sends only fallId.
					LogUtils.e(e);
					mHandler.sendEmptyMessage(fallId);
				}
			}
		});
		netTask.setErrorCallback(new ErrorCallBack() {

			@Override
			public void errorHandle(Object errorInfo) {
				mHandler.sendEmptyMessage(fallId);
			}

		});
		CommonTaskExecutor.execute(netTask);
	}

	/**
	 * 响应服务
	 */
	public void requestResponseService(String token,String supplierid,String orderNum,String clientStatus){

		HashMap<String, String> headParams = new HashMap<String, String>();
		headParams.put("Authorization", "Bearer "+token);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("supplier_id", supplierid);
		params.put("order_number", orderNum);
		// clientStatus is sent to the server under the name service_type.
		params.put("service_type", clientStatus);

		//接口address
		url = URLManager.OPEN_API_URL_PRE + "/orders/stateservice";

		//实例化NetTask，设置URL，HTTP类型，传入参数和回调接口
		NetTask netTask = new NetTask(mActivity);
		netTask.setHttpType(3);
		netTask.setUrl(url);
		netTask.setHttpHeadParams(headParams);
		netTask.setInput(params);

		netTask.setServiceCallback(new ServiceCallback() {
			@Override
			public void serviceHandler(Object output) {
				if(output != null){
					try {
						JSONObject jsonObject = new JSONObject((String) output);
						Message msg = new Message();
						// obj is the text of the result field, not a parsed value, and the
						// receiver decides what it means.
						msg.obj =  jsonObject.getString("result");
						msg.what = UPDATE_ORDER_SERVICE.SUCCESS;
						mHandler.sendMessage(msg);
					} catch (JSONException e) {
						LogUtils.e(e);
						mHandler.sendEmptyMessage(UPDATE_ORDER_SERVICE.FAIL);
					}
				}
			}
		});
		netTask.setErrorCallback(new ErrorCallBack() {

			@Override
			public void errorHandle(Object errorInfo) {
				mHandler.sendEmptyMessage(UPDATE_ORDER_SERVICE.FAIL);
			}

		});


		CommonTaskExecutor.execute(netTask);
	}

	/**
	 * Fixed message ids for requestResponseService. The class is private, so a receiving handler
	 * must match the raw values 100015 and 100016.
	 */
	private  class UPDATE_ORDER_SERVICE{

		public static final int SUCCESS = 100015;
		public static final int FAIL = 100016;
	}
}
