/*
 * Holds endpoint strings: Open API paths formed by joining a base prefix to fixed suffixes, a
 * payment endpoint, and POS WebService paths with no scheme or host, which must be joined to a
 * base address before use.
 */
package com.tortavan.etaoke.net;

public class URLManager {

	/**
	 * The derived fields are concatenated once, when the class is initialized, so assigning a new
	 * prefix later does not change them.
	 */
	public static String OPEN_API_URL_PRE = "http://openapi.sample-host.example/v1/api";
	public final static String REQUEST_TOKEN_URL = OPEN_API_URL_PRE + "/OAuth2/token";
	public static String REQUEST_TAKEOUT_ORDER_URL = OPEN_API_URL_PRE + "/orders";
	public static String updateTakeoutOrderUrl = OPEN_API_URL_PRE + "/orders/statewaimai";
	public static String updateServiceOrderUrl = OPEN_API_URL_PRE + "/orders/stateservice";
	public static String updateSetsOrderUrl = OPEN_API_URL_PRE + "/orders/statetable";
	public static String updateInsideOrderUrl = OPEN_API_URL_PRE + "/orders/statetangshi";
	public static String paymentUrl = "http://payment.sample-pay.example/card/swiping";
	
	/*
	 * POS WebService API
	 */
	// WebService 检查配置连接 
	public static String TZX_CHECK_CONNECT = "TzxEtWebService/TzxEtPosService/tzxCheckCommunication";
	// WebService 下发外卖订单
	public static String TZX_SEND_ORDER = "TzxEtWebService/TzxEtPosService/tzxCreateOrder";
	// WebService 取消订单
	public static String TZX_UPDATE_ORDER_STATUS = "TzxEtWebService/TzxEtPosService/tzxCancelOrderForId";
	
	// Open API 获取订单接口
	public static String TZX_GET_ORDER = OPEN_API_URL_PRE + "/TianZX/GetOrder";
	// Open API 更新订单下发状态
	public static String TZX_RESPONSE_SEND_STATUS = OPEN_API_URL_PRE + "/TianZX/UpdateOrder";
}
