/*
 * Builds XML request messages for a card payment gateway from a map of integer-keyed fields, posts
 * them over HTTP, and parses the XML replies into result objects. Each transaction type pairs a
 * get...XML builder with a resolve... method. The builder returns null as soon as a required field
 * is missing or empty. The resolve method calls the builder, sends the text through postResult,
 * walks the reply with an XmlPullParser, and copies selected elements into a CheckBalanceResult,
 * SpendNotifTradeResult or QueryCardResult. Failures never surface as exceptions from the resolve
 * methods; they are reported in the result as code "05" when no request could be built and "NR"
 * when the post, read or parse fails. The only shared state is the public ADD_URL endpoint, read
 * on every post; checkWeb is a standalone connectivity test.
 */
package cn.zenvavan.pos.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Every member is static, so callers use the methods without an instance, and all of them share
 * the single ADD_URL endpoint.
 */
public class HttpPostUtil {
	
	/**
	 * Tag passed to every DCCharUtils.showLog call in this class, so all request, reply and
	 * validation messages appear under one label.
	 */
	private static final String TAG = "HttpPostUtil";
    
  	/**
  	 * Public and not final, so any code may replace the endpoint at run time; because packageUrl
  	 * reads it at each postResult call, a new value takes effect from the next post onward and
  	 * leaves posts already under way untouched.
  	 */
  	public static String ADD_URL = "http://203.0.113.10:8080/Gateway/MobilePayment";
	
	/**
	 * Single point where postResult obtains its target, returning whatever ADD_URL holds at the
	 * moment of the call, without validation; a malformed value only shows up as a
	 * MalformedURLException inside postResult.
	 */
	public static String packageUrl(){
		return ADD_URL;
	}
	
	/**
	 * 以POST方式发送XML报文，失败时返回null
	 */
	public static HttpURLConnection postResult(String jStr){
		HttpURLConnection con = null;
		DataOutputStream outStr = null;
		BufferedReader in = null;
		boolean isInput = false;
		try {   
			String urlPath = packageUrl();
			URL url = new URL(urlPath);
	        con = (HttpURLConnection) url.openConnection();
	        // Output must be enabled for getOutputStream below to accept a request body; input is
	        // enabled so the caller can read the reply from the same connection.
	        con.setDoOutput(true); 
	        con.setDoInput(true);  
	        con.setRequestMethod("POST");  
	        // Caching off so every post is sent to the server rather than answered from a stored
	        // response.
	        con.setUseCaches(false); 
	        // Both timeouts are in milliseconds, giving the connect attempt and each blocking read
	        // up to 30 seconds; the read timeout stays on the connection, so it also governs the
	        // caller's later getInputStream read of the reply.
	        con.setReadTimeout(30000);   
	        con.setConnectTimeout(30000); 
	        // Content type carries no charset parameter; the XML declaration at the start of each
	        // built message is the only place the encoding is named.
	        con.setRequestProperty("Content-Type", "text/xml");  
	        
	        // Method, caching, timeouts and headers all have to be set before this call, because
	        // HttpURLConnection rejects changes to them once connected.
	        con.connect();

	        outStr = new DataOutputStream(con.getOutputStream());  
	        // getBytes with no argument encodes with the platform's default charset, and the bytes
	        // are written as they are, with no length prefix added by DataOutputStream.write.
	        outStr.write(jStr.getBytes());  
	        // Flushing pushes the buffered body to the socket; the stream itself is closed in the
	        // finally block, which ends the request body while leaving the connection usable for
	        // reading the reply.
	        outStr.flush();  
	    } catch (MalformedURLException e) {  
	    	e.printStackTrace();  
	    	return null;
	    } catch (UnsupportedEncodingException E) {
	    	E.printStackTrace();
	    	return null;
		} catch (IOException e) {  
	       e.printStackTrace();  
	       return null;
	    }  finally {
	    	// Runs on success and on every caught failure; an exception while closing is only
	    	// printed and never changes what the method returns.
	    	if (outStr != null) {
	            try {
	            	outStr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	    	}
	    	if (isInput) {
		    	if (in != null) {
		        	try {
		        		in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		    	}
	    	}
	    }
		// Reached only when connect and write both succeeded; ownership of the open connection
		// passes to the caller.
		return con;
	}
	
	
	/**
	 * Picks the IC or plain builder by whether key 251 holds any non-null value, even an empty
	 * one. For example, a map with 251 mapped to "" goes to getICCheckBanlanceXML, which later
	 * fails its DCData check, logs, returns null, and makes this method answer "05". On a good
	 * reply the result gets submit time, settle date, account, response code, serial number,
	 * currency, balance and mac.
	 */
	public static CheckBalanceResult resolveCheckBalance(Map<Integer, String> encMap) {
		DCCharUtils.showLog(TAG, "resolveCheckBalance...");
		CheckBalanceResult checkBalanceResult = new CheckBalanceResult();
		String xStr = null;
		if (encMap.get(251)!=null) {
			xStr = getICCheckBanlanceXML(encMap);
		}
		else {
			xStr = getCheckBanlanceXML(encMap);
		}
		
		// A null message means the builder stopped at the first missing or empty field; the fixed
		// message reads "no reservation information found", whichever field was actually missing.
		if (xStr==null) {
			checkBalanceResult.setResponseCode("05");
			checkBalanceResult.setErrorMsg("未找到预约信息");
		}
		else {
			// The only network call in this method; a null connection means the URL was malformed
			// or the connect or write failed, and no reply exists to parse.
			HttpURLConnection connection = HttpPostUtil.postResult(xStr);
			if (connection==null) {
				checkBalanceResult.setResponseCode("NR");
				checkBalanceResult.setErrorMsg("网络连接异常或服务器无响应");
			}
			else {
				try {
					DCCharUtils.showLog(TAG, "connection is ok...");
					// Blocks until the server answers, bounded by the read timeout set in
					// postResult; for an HTTP error status HttpURLConnection throws an IOException
					// here, which falls to the catch below and yields "NR".
					InputStream is = connection.getInputStream();  
					if (is!=null) {
						DCCharUtils.showLog(TAG, "InputStream is ok...");
						XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
						XmlPullParser xmlpull = xppf.newPullParser();
						// Parses straight from the network stream, told to decode it as UTF-8, so
						// nothing of the raw reply is logged in this method.
						xmlpull.setInput(is, "UTF-8");
						int eventCode = xmlpull.getEventType();  
						// Walks every parser event until END_DOCUMENT; only START_TAG does any
						// work, and the empty cupMobile and transaction branches let the walk
						// continue into their children, so element nesting is ignored and matching
						// is by tag name alone.
						while (eventCode!=XmlPullParser.END_DOCUMENT) {
							switch (eventCode) {
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG:
								if ("cupMobile".equals(xmlpull.getName())) {
								}
								else if ("transaction".equals(xmlpull.getName())) {
								}
								else if ("submitTime".equals(xmlpull.getName())) {
									// nextText returns the element's text and leaves the parser on
									// the matching end tag, so the next() call at the bottom of
									// the loop moves past the whole element; an element holding
									// child elements instead of plain text makes nextText throw an
									// XmlPullParserException, which ends in "NR".
									String submitTime = xmlpull.nextText();
									checkBalanceResult.setSubmitTime(submitTime);
									DCCharUtils.showLog(TAG, "submitTime::"+submitTime);
								}
								else if ("settleDate".equals(xmlpull.getName())) {
									String settleDate = xmlpull.nextText();
									checkBalanceResult.setSettleDate(settleDate);
									DCCharUtils.showLog(TAG, "settleDate::"+settleDate);
								}
								else if ("accountNumber1".equals(xmlpull.getName())) {
									String accountNumber1 = xmlpull.nextText();
									checkBalanceResult.setAccountNumber1(accountNumber1);
									DCCharUtils.showLog(TAG, "accountNumber1::"+accountNumber1);
								}
								else if("responseCode".equals(xmlpull.getName())) {
								    String responseCode = xmlpull.nextText();
								    DCCharUtils.showLog(TAG, "responseCode::"+responseCode);
								    checkBalanceResult.setResponseCode(responseCode);
								    // Only "00" counts as success here; any other code also gets a
								    // readable message from CharUtils.errCode2Str. A reply with no
								    // responseCode element leaves the response code at whatever
								    // CheckBalanceResult starts with.
								    if (!responseCode.equals("00")) {
										String resCodeStr = CharUtils.errCode2Str(responseCode);
										checkBalanceResult.setErrorMsg(resCodeStr);
									}
								}
								else if("transSerialNumber".equals(xmlpull.getName())) {
									String transSerialNumber = xmlpull.nextText();
									checkBalanceResult.setTransSerialNumber(transSerialNumber);
								    DCCharUtils.showLog(TAG, "transSerialNumber::"+transSerialNumber);
								}
								else if("accountBalance".equals(xmlpull.getName())) {
									// Currency is taken by position as the first attribute and
									// must be read before nextText, because after nextText the
									// parser sits on the end tag, which carries no attributes.
									String currency = xmlpull.getAttributeValue(0);
									String accountBalance = xmlpull.nextText();
									checkBalanceResult.setCurrency(currency);
									checkBalanceResult.setAccountBalance(accountBalance);
								    DCCharUtils.showLog(TAG, "currency::"+currency+">>>accountBalance::"+accountBalance);
								}
								else if("mac".equals(xmlpull.getName())) {
								    String mac = xmlpull.nextText();
								    checkBalanceResult.setMac(mac);
								    DCCharUtils.showLog(TAG, "mac::"+mac);
								}
								break;
							case XmlPullParser.END_TAG:
								break;
							}
							// Advances to the next event; any parse error raised here aborts the
							// loop and jumps to the XmlPullParserException catch.
							eventCode=xmlpull.next();
						} 
						// The connection is released only on this successful path; the early
						// return also skips the "NR" assignment below.
						connection.disconnect();
						return checkBalanceResult;
			       }  
				
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 
				
				// Reached after a caught exception or when getInputStream returned null; it
				// overwrites any response code already parsed before the failure, so a reply
				// broken after a "00" still reports "NR".
				checkBalanceResult.setResponseCode("NR");
				checkBalanceResult.setErrorMsg("网络连接异常或服务器无响应");
			}
		}
		return checkBalanceResult;
	}
	
	/**
	 * 获取余额查询包
	 */
	public static String getCheckBanlanceXML(Map<Integer, String> encMap) {
		String transMsg = null;
		StringBuffer transMsgBuf = new StringBuffer();
		transMsgBuf.append("<?xml version='1.0' encoding='UTF-8'?><cupMobile application='UPCards' version='1.01'>");
		transMsgBuf.append("<transaction type='BalanceEnquiry.APReq'>");
		transMsgBuf.append("<submitTime>");
		String enc4Str = encMap.get(4);
		// Null and empty string are treated alike; a value of only spaces passes this check and is
		// sent as it is.
		if (enc4Str!=null && !"".equals(enc4Str)) {
			transMsgBuf.append(enc4Str);
			transMsgBuf.append("</submitTime>");
			transMsgBuf.append("<accountNumber1>");
			String enc16Str = encMap.get(16);
			if (enc16Str!=null && !"".equals(enc16Str)) {
				transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc16Str)));
				transMsgBuf.append("</accountNumber1>");
				transMsgBuf.append("<pin>");
				String enc17Str = encMap.get(17);
				if (enc17Str!=null && !"".equals(enc17Str)) {
					transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc17Str)));
					transMsgBuf.append("</pin>");
					transMsgBuf.append("<track2Data>");
					String enc25Str = encMap.get(25);
					if (enc25Str!=null && !"".equals(enc25Str)) {
						transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc25Str)));
						transMsgBuf.append("</track2Data>");
						transMsgBuf.append("<cardSerialNumber>");
						String enc28Str = encMap.get(28);
						if (enc28Str!=null && !"".equals(enc28Str)) {
							transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc28Str)));
							transMsgBuf.append("</cardSerialNumber>");
							transMsgBuf.append("<dynamicKeyData>");
							String enc36Str = encMap.get(36);
							if (enc36Str!=null && !"".equals(enc36Str)) {
								transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc36Str)));
								transMsgBuf.append("</dynamicKeyData>");
								// Closes the transaction with fixed SpId and securityChipTp
								// values; securityChipTp and mac then sit outside transaction, as
								// siblings directly inside cupMobile.
								transMsgBuf.append("<SpId>0001</SpId></transaction><securityChipTp>51</securityChipTp><mac>");
								String enc255Str = encMap.get(255);
								if (enc255Str!=null && !"".equals(enc255Str)) {
									transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc255Str)));
									transMsgBuf.append("</mac></cupMobile>");
									// The only assignment of a non-null result; the complete
									// message, mac included, is logged before return.
									transMsg = transMsgBuf.toString();
									DCCharUtils.showLog(TAG, "transMsg::"+transMsg);
								}
								else {
									DCCharUtils.showLog(TAG, "MAC校验值为空。。。");
								}
							}
							else {
								DCCharUtils.showLog(TAG, "动态密钥数据为空。。。");
							}
						}
						else {
							DCCharUtils.showLog(TAG, "终端芯片序列号为空。。。");
						}
					}
					else {
						DCCharUtils.showLog(TAG, "磁道2信息为空。。。");
					}
				}
				else {
					DCCharUtils.showLog(TAG, "Pin为空。。。");
				}
			}
			else {
				DCCharUtils.showLog(TAG, "银行卡账户不能为空。。。");
			}
		}
		else {
			DCCharUtils.showLog(TAG, "交易时间不能为空。。。");
		}
		return transMsg;
	}
	
	
	/**
	 * Same checks and order as getCheckBanlanceXML through dynamicKeyData, but the closing part
	 * differs: securityChipTp and SpId stay inside transaction, followed by ICNumber from key 39
	 * and DCData from key 251, both inserted without DCCharUtils conversion, and only mac follows
	 * the transaction close.
	 */
	public static String getICCheckBanlanceXML(Map<Integer, String> encMap) {
		String transMsg = null;
		StringBuffer transMsgBuf = new StringBuffer();
		transMsgBuf.append("<?xml version='1.0' encoding='UTF-8'?><cupMobile application='UPCards' version='1.01'>");
		transMsgBuf.append("<transaction type='BalanceEnquiry.APReq'>");
		transMsgBuf.append("<submitTime>");
		String enc4Str = encMap.get(4);
		if (enc4Str!=null && !"".equals(enc4Str)) {
			transMsgBuf.append(enc4Str);
			transMsgBuf.append("</submitTime>");
			transMsgBuf.append("<accountNumber1>");
			String enc16Str = encMap.get(16);
			if (enc16Str!=null && !"".equals(enc16Str)) {
				transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc16Str)));
				transMsgBuf.append("</accountNumber1>");
				transMsgBuf.append("<pin>");
				String enc17Str = encMap.get(17);
				if (enc17Str!=null && !"".equals(enc17Str)) {
					transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc17Str)));
					transMsgBuf.append("</pin>");
					transMsgBuf.append("<track2Data>");
					String enc25Str = encMap.get(25);
					if (enc25Str!=null && !"".equals(enc25Str)) {
						transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc25Str)));
						transMsgBuf.append("</track2Data>");
						transMsgBuf.append("<cardSerialNumber>");
						String enc28Str = encMap.get(28);
						if (enc28Str!=null && !"".equals(enc28Str)) {
							transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc28Str)));
							transMsgBuf.append("</cardSerialNumber>");
							transMsgBuf.append("<dynamicKeyData>");
							String enc36Str = encMap.get(36);
							if (enc36Str!=null && !"".equals(enc36Str)) {
								transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc36Str)));
								transMsgBuf.append("</dynamicKeyData>");
								// Here securityChipTp comes before SpId and inside transaction,
								// reversed from the plain message where SpId comes first and
								// securityChipTp sits outside.
								transMsgBuf.append("<securityChipTp>51</securityChipTp>");
								transMsgBuf.append("<SpId>0001</SpId>");
								transMsgBuf.append("<ICNumber>");
								String enc39Str = encMap.get(39);
								if (enc39Str!=null && !"".equals(enc39Str)) {
									transMsgBuf.append(enc39Str);
									transMsgBuf.append("</ICNumber>");
									transMsgBuf.append("<DCData>");
									String enc251Str = encMap.get(251);
									// Key 251 was only tested for null by the callers, so an empty
									// value first becomes an error at this point, with the message
									// about empty IC data.
									if (enc251Str!=null && !"".equals(enc251Str)) {
										transMsgBuf.append(enc251Str);
										transMsgBuf.append("</DCData>");
										// The transaction closes right before mac, with no second
										// securityChipTp after it.
										transMsgBuf.append("</transaction><mac>");
										String enc255Str = encMap.get(255);
										if (enc255Str!=null && !"".equals(enc255Str)) {
											transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc255Str)));
											transMsgBuf.append("</mac></cupMobile>");
											transMsg = transMsgBuf.toString();
											DCCharUtils.showLog(TAG, "transMsg::"+transMsg);
										}
										else {
											DCCharUtils.showLog(TAG, "MAC校验值为空。。。");
										}
									}
									else {
										DCCharUtils.showLog(TAG, "IC55域数据为空。。。");
									}
								}
								else {
									DCCharUtils.showLog(TAG, "卡片序列号为空。。。");
								}
							}
							else {
								DCCharUtils.showLog(TAG, "动态密钥数据为空。。。");
							}
						}
						else {
							DCCharUtils.showLog(TAG, "终端芯片序列号为空。。。");
						}
					}
					else {
						DCCharUtils.showLog(TAG, "磁道2信息为空。。。");
					}
				}
				else {
					DCCharUtils.showLog(TAG, "Pin为空。。。");
				}
			}
			else {
				DCCharUtils.showLog(TAG, "银行卡账户不能为空。。。");
			}
		}
		else {
			DCCharUtils.showLog(TAG, "交易时间不能为空。。。");
		}
		return transMsg;
	}
	
	
	
	

	/**
	 * Uses the same key 251 rule as resolveCheckBalance to choose getICSpendTradeXML or
	 * getSpendTradeXML. From the reply it stores only response code, error message and serial
	 * number; submit time, account and mac are logged and dropped, so the returned object is still
	 * a CheckBalanceResult with its balance fields unset.
	 */
	public static CheckBalanceResult resolveSpendTrade(Map<Integer, String> encMap) {
		DCCharUtils.showLog(TAG, "resolveSpendTrade...");
		CheckBalanceResult checkBalanceResult = new CheckBalanceResult();
		String xStr = null;
		if (encMap.get(251)!=null) {
			xStr = getICSpendTradeXML(encMap);
		}
		else {
			xStr = getSpendTradeXML(encMap);
		}
		
		if (xStr==null) {
			checkBalanceResult.setResponseCode("05");
			checkBalanceResult.setErrorMsg("未找到预约信息");
		}
		else {
			HttpURLConnection connection = HttpPostUtil.postResult(xStr);
			if (connection==null) {
				checkBalanceResult.setResponseCode("NR");
				checkBalanceResult.setErrorMsg("网络连接异常或服务器无响应");
			}
			else {
				try {
					DCCharUtils.showLog(TAG, "connection is ok...");
					// Reads the reply directly from the network stream, as resolveCheckBalance
					// does, so the raw reply text is never logged here.
					InputStream is = connection.getInputStream();  
					if (is!=null) {
						XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
						XmlPullParser xmlpull = xppf.newPullParser();
						xmlpull.setInput(is, "UTF-8");
						int eventCode = xmlpull.getEventType();  
						while (eventCode!=XmlPullParser.END_DOCUMENT) {
							switch (eventCode) {
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG:
								if ("cupMobile".equals(xmlpull.getName())) {
								}
								else if ("transaction".equals(xmlpull.getName())) {
								}
								else if ("submitTime".equals(xmlpull.getName())) {
									String submitTime = xmlpull.nextText();
									DCCharUtils.showLog(TAG, "submitTime::"+submitTime);
								}
								else if ("accountNumber1".equals(xmlpull.getName())) {
									String accountNumber1 = xmlpull.nextText();
									DCCharUtils.showLog(TAG, "accountNumber1::"+accountNumber1);
								}
								else if("responseCode".equals(xmlpull.getName())) {
								    String responseCode = xmlpull.nextText();
								    DCCharUtils.showLog(TAG, "responseCode::"+responseCode);
								    // Stored as received; the "NR" assignment below still replaces
								    // it if parsing fails afterwards.
								    checkBalanceResult.setResponseCode(responseCode);
								    if (!responseCode.equals("00")) {
										String resCodeStr = CharUtils.errCode2Str(responseCode);
										checkBalanceResult.setErrorMsg(resCodeStr);
									}
								}
								else if("transSerialNumber".equals(xmlpull.getName())) {
									String transSerialNumber = xmlpull.nextText();
									checkBalanceResult.setTransSerialNumber(transSerialNumber);
								    DCCharUtils.showLog(TAG, "transSerialNumber::"+transSerialNumber);
								}
								else if("mac".equals(xmlpull.getName())) {
								    String mac = xmlpull.nextText();
								    DCCharUtils.showLog(TAG, "mac::"+mac);
								}
								break;
							case XmlPullParser.END_TAG:
								break;
							}
							eventCode=xmlpull.next();
						} 
						connection.disconnect();
						return checkBalanceResult;
			       }  
				
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 
				
				checkBalanceResult.setResponseCode("NR");
				checkBalanceResult.setErrorMsg("网络连接异常或服务器无响应");
			}
		}
		return checkBalanceResult;
	}

	/**
	 * Always builds with getTradeStateXML, with no IC choice. Unlike the stream-parsing methods,
	 * it first reads the whole reply into memory so the raw text can be logged, then parses that
	 * copy. Only response code, error message and serial number reach the result.
	 */
	public static CheckBalanceResult TradeStatecheck(Map<Integer, String> encMap){
		DCCharUtils.showLog(TAG, "resolveSpendTrade...");
		CheckBalanceResult checkBalanceResult = new CheckBalanceResult();
		String xStr = getTradeStateXML(encMap);
		if (xStr==null) {
			checkBalanceResult.setResponseCode("05");
			checkBalanceResult.setErrorMsg("未找到预约信息");
		}
		else {
			HttpURLConnection connection = HttpPostUtil.postResult(xStr);
			if (connection==null) {
				checkBalanceResult.setResponseCode("NR");
				checkBalanceResult.setErrorMsg("网络连接异常或服务器无响应");
			}
			else {
				try {
					DCCharUtils.showLog(TAG, "connection is ok...");
					InputStream is = connection.getInputStream();
					if (is!=null) {
						DCCharUtils.showLog(TAG, "InputStream is ok...");
						// InputStreamReader without a charset decodes with the platform default,
						// and readLine strips line terminators, so the joined text has no line
						// breaks: a reply "<a>\n<b>1</b></a>" becomes "<a><b>1</b></a>".
						BufferedReader in=new BufferedReader(new InputStreamReader(is));
						StringBuffer sb = new StringBuffer("");
						String lines = null;
						while((lines=in.readLine()) != null){
							// Re-encodes each line with the platform charset and decodes it as
							// UTF-8; when the platform default is UTF-8, as on Android, the line
							// comes back unchanged.
							lines = new String(lines.getBytes(), "utf-8");
							sb.append(lines);
						}
						DCCharUtils.showLog(TAG, "lines::"+sb.toString());
						// 原始流已读完，改为解析读到的内容
						InputStream bis = new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));
						XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
						XmlPullParser xmlpull = xppf.newPullParser();
						xmlpull.setInput(bis, "UTF-8");
						int eventCode = xmlpull.getEventType();
						while (eventCode!=XmlPullParser.END_DOCUMENT) {
							switch (eventCode) {
								case XmlPullParser.START_DOCUMENT:
									break;
								case XmlPullParser.START_TAG:
									if ("cupMobile".equals(xmlpull.getName())) {
									}
									else if ("transaction".equals(xmlpull.getName())) {
									}
									else if ("submitTime".equals(xmlpull.getName())) {
										String submitTime = xmlpull.nextText();
										DCCharUtils.showLog(TAG, "submitTime::"+submitTime);
									}
									else if ("accountNumber1".equals(xmlpull.getName())) {
										String accountNumber1 = xmlpull.nextText();
										DCCharUtils.showLog(TAG, "accountNumber1::"+accountNumber1);
									}
									else if("responseCode".equals(xmlpull.getName())) {
										String responseCode = xmlpull.nextText();
										DCCharUtils.showLog(TAG, "responseCode::"+responseCode);
										// As elsewhere, a later parse failure replaces this code
										// with "NR".
										checkBalanceResult.setResponseCode(responseCode);
										if (!responseCode.equals("00")) {
											String resCodeStr = CharUtils.errCode2Str(responseCode);
											checkBalanceResult.setErrorMsg(resCodeStr);
										}
									}
									else if("transSerialNumber".equals(xmlpull.getName())) {
										String transSerialNumber = xmlpull.nextText();
										checkBalanceResult.setTransSerialNumber(transSerialNumber);
										DCCharUtils.showLog(TAG, "transSerialNumber::"+transSerialNumber);
									}
									else if("mac".equals(xmlpull.getName())) {
										String mac = xmlpull.nextText();
										DCCharUtils.showLog(TAG, "mac::"+mac);
									}
									break;
								case XmlPullParser.END_TAG:
									break;
							}
							eventCode=xmlpull.next();
						}
						connection.disconnect();
						return checkBalanceResult;
					}

				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Also reached if reading the lines throws, before any parsing starts.
				checkBalanceResult.setResponseCode("NR");
				checkBalanceResult.setErrorMsg("网络连接异常或服务器无响应");
			}
		}
		return checkBalanceResult;

	}

	/**
	 * 公共支付交易消费通知
	 */
	public static String getSpendTradeXML(Map<Integer, String> encMap) {
		String transMsg = null;
		StringBuffer transMsgBuf = new StringBuffer();
		transMsgBuf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><cupMobile application=\"UPCards\" version=\"1.01\">");
		transMsgBuf.append("<transaction type=\"PurchaseAdvice.APReq\">");
		transMsgBuf.append("<submitTime>");
		String enc4Str = encMap.get(4);
		if (enc4Str!=null && !"".equals(enc4Str)) {
			transMsgBuf.append(enc4Str);
			transMsgBuf.append("</submitTime>");
			// Merchant is built as a single empty element whose id, name and country attributes
			// are filled in one by one, so the closing quote and ">" are appended only after
			// country passes its check.
			transMsgBuf.append("<merchant id=\"");
			String enc5Str = encMap.get(5);
			if (enc5Str!=null && !"".equals(enc5Str)) {
				transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc5Str)));
				transMsgBuf.append("\" name=\"");
				String enc6Str = encMap.get(6);
				if (enc6Str!=null && !"".equals(enc6Str)) {
					transMsgBuf.append(enc6Str);
					transMsgBuf.append("\" country=\"");
					String enc7Str = encMap.get(7);
					if (enc7Str!=null && !"".equals(enc7Str)) {
						transMsgBuf.append(enc7Str);
						transMsgBuf.append("\">");
						transMsgBuf.append("</merchant>");
						transMsgBuf.append("<terminal id=\"");
						String enc8Str = encMap.get(8);
						if (enc8Str!=null && !"".equals(enc8Str)) {
							transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc8Str)));
							transMsgBuf.append("\">");
							transMsgBuf.append("</terminal>");
							transMsgBuf.append("<order id=\"");
							String enc9Str = encMap.get(9);
							if (enc9Str!=null && !"".equals(enc9Str)) {
								transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc9Str)));
								transMsgBuf.append("\">");
								transMsgBuf.append("</order>");
								// Currency (key 12) is checked before the amount (key 11) because
								// the attribute comes before the element text, so with both
								// missing only the currency message is logged.
								transMsgBuf.append("<transAmount currency=\"");
								String enc12Str = encMap.get(12);
								if (enc12Str!=null && !"".equals(enc12Str)) {
									transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc12Str)));
									transMsgBuf.append("\">");
									String enc11Str = encMap.get(11);
									if (enc11Str!=null && !"".equals(enc11Str)) {
										transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc11Str)));
										transMsgBuf.append("</transAmount>");
										transMsgBuf.append("<accountNumber1>");
										String enc16Str = encMap.get(16);
										if (enc16Str!=null && !"".equals(enc16Str)) {
											transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc16Str)));
											transMsgBuf.append("</accountNumber1>");
											transMsgBuf.append("<pin>");
											String enc17Str = encMap.get(17);
											if (enc17Str!=null && !"".equals(enc17Str)) {
												transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc17Str)));
												transMsgBuf.append("</pin>");
												transMsgBuf.append("<track2Data>");
												String enc25Str = encMap.get(25);
												if (enc25Str!=null && !"".equals(enc25Str)) {
													transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc25Str)));
													transMsgBuf.append("</track2Data>");
													transMsgBuf.append("<cardSerialNumber>");
													String enc28Str = encMap.get(28);
													if (enc28Str!=null && !"".equals(enc28Str)) {
														transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc28Str)));
														transMsgBuf.append("</cardSerialNumber>");
														transMsgBuf.append("<dynamicKeyData>");
														String enc36Str = encMap.get(36);
														if (enc36Str!=null && !"".equals(enc36Str)) {
															transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc36Str)));
															transMsgBuf.append("</dynamicKeyData>");
															// Same fixed closing as the balance message: SpId
															// inside transaction, securityChipTp and mac outside
															// it.
															transMsgBuf.append("<SpId>0001</SpId></transaction><securityChipTp>51</securityChipTp><mac>");
															String enc255Str = encMap.get(255);
															if (enc255Str!=null && !"".equals(enc255Str)) {
																transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc255Str)));
																transMsgBuf.append("</mac></cupMobile>");
																transMsg = transMsgBuf.toString();
																DCCharUtils.showLog(TAG, "transMsg::"+transMsg);
															}
															else {
																DCCharUtils.showLog(TAG, "MAC校验值为空。。。");
															}
														}
														else {
															DCCharUtils.showLog(TAG, "动态密钥数据为空。。。");
														}
													}
													else {
														DCCharUtils.showLog(TAG, "终端芯片序列号为空。。。");
													}
												}
												else {
													DCCharUtils.showLog(TAG, "磁道2信息为空。。。");
												}
											}
											else {
												DCCharUtils.showLog(TAG, "Pin为空。。。");
											}
										}
										else {
											DCCharUtils.showLog(TAG, "银行卡账户不能为空。。。");
										}
									}
									else {
										DCCharUtils.showLog(TAG, "交易金额不能为空。。。");
									}
								}
								else {
									DCCharUtils.showLog(TAG, "交易币种不能为空。。。");
								}
							}
							else {
								DCCharUtils.showLog(TAG, "订单号不能为空。。。");
							}
						}
						else {
							DCCharUtils.showLog(TAG, "子商户/终端代码不能为空。。。");
						}
					}
					else {
						DCCharUtils.showLog(TAG, "商户国家代码不能为空。。。");
					}
				}
				else {
					DCCharUtils.showLog(TAG, "商户名称不能为空。。。");
				}
			}
			else {
				DCCharUtils.showLog(TAG, "商户代码不能为空。。。");
			}
		}
		else {
			DCCharUtils.showLog(TAG, "交易时间不能为空。。。");
		}
		return transMsg;
	}
	
	/**
	 * Matches getSpendTradeXML through cardSerialNumber, then inserts ICNumber (key 39) and DCData
	 * (key 251), both as given, before dynamicKeyData. A missing key 36 is therefore detected only
	 * after 39 and 251 have passed their checks, and the closing part is the same as the plain
	 * spend message.
	 */
	public static String getICSpendTradeXML(Map<Integer, String> encMap) {
		String transMsg = null;
		StringBuffer transMsgBuf = new StringBuffer();
		transMsgBuf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><cupMobile application=\"UPCards\" version=\"1.01\">");
		transMsgBuf.append("<transaction type=\"PurchaseAdvice.APReq\">");
		transMsgBuf.append("<submitTime>");
		String enc4Str = encMap.get(4);
		if (enc4Str!=null && !"".equals(enc4Str)) {
			transMsgBuf.append(enc4Str);
			transMsgBuf.append("</submitTime>");
			transMsgBuf.append("<merchant id=\"");
			String enc5Str = encMap.get(5);
			if (enc5Str!=null && !"".equals(enc5Str)) {
				transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc5Str)));
				transMsgBuf.append("\" name=\"");
				String enc6Str = encMap.get(6);
				if (enc6Str!=null && !"".equals(enc6Str)) {
					transMsgBuf.append(enc6Str);
					transMsgBuf.append("\" country=\"");
					String enc7Str = encMap.get(7);
					if (enc7Str!=null && !"".equals(enc7Str)) {
						transMsgBuf.append(enc7Str);
						transMsgBuf.append("\">");
						transMsgBuf.append("</merchant>");
						transMsgBuf.append("<terminal id=\"");
						String enc8Str = encMap.get(8);
						if (enc8Str!=null && !"".equals(enc8Str)) {
							transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc8Str)));
							transMsgBuf.append("\">");
							transMsgBuf.append("</terminal>");
							transMsgBuf.append("<order id=\"");
							String enc9Str = encMap.get(9);
							if (enc9Str!=null && !"".equals(enc9Str)) {
								transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc9Str)));
								transMsgBuf.append("\">");
								transMsgBuf.append("</order>");
								transMsgBuf.append("<transAmount currency=\"");
								String enc12Str = encMap.get(12);
								if (enc12Str!=null && !"".equals(enc12Str)) {
									transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc12Str)));
									transMsgBuf.append("\">");
									String enc11Str = encMap.get(11);
									if (enc11Str!=null && !"".equals(enc11Str)) {
										transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc11Str)));
										transMsgBuf.append("</transAmount>");
										transMsgBuf.append("<accountNumber1>");
										String enc16Str = encMap.get(16);
										if (enc16Str!=null && !"".equals(enc16Str)) {
											transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc16Str)));
											transMsgBuf.append("</accountNumber1>");
											transMsgBuf.append("<pin>");
											String enc17Str = encMap.get(17);
											if (enc17Str!=null && !"".equals(enc17Str)) {
												transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc17Str)));
												transMsgBuf.append("</pin>");
												transMsgBuf.append("<track2Data>");
												String enc25Str = encMap.get(25);
												if (enc25Str!=null && !"".equals(enc25Str)) {
													transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc25Str)));
													transMsgBuf.append("</track2Data>");
													transMsgBuf.append("<cardSerialNumber>");
													String enc28Str = encMap.get(28);
													if (enc28Str!=null && !"".equals(enc28Str)) {
														transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc28Str)));
														transMsgBuf.append("</cardSerialNumber>");
														
														// Unlike getICCheckBanlanceXML, the IC elements sit
														// in the middle of transaction, between
														// cardSerialNumber and dynamicKeyData, rather than
														// at its end.
														transMsgBuf.append("<ICNumber>");
														String enc39Str = encMap.get(39);
														if (enc39Str!=null && !"".equals(enc39Str)) {
															transMsgBuf.append(enc39Str);
															transMsgBuf.append("</ICNumber>");
															transMsgBuf.append("<DCData>");
															String enc251Str = encMap.get(251);
															if (enc251Str!=null && !"".equals(enc251Str)) {
																transMsgBuf.append(enc251Str);
																transMsgBuf.append("</DCData>");
																transMsgBuf.append("<dynamicKeyData>");
																String enc36Str = encMap.get(36);
																if (enc36Str!=null && !"".equals(enc36Str)) {
																	transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc36Str)));
																	transMsgBuf.append("</dynamicKeyData>");
																	transMsgBuf.append("<SpId>0001</SpId></transaction><securityChipTp>51</securityChipTp><mac>");
																	String enc255Str = encMap.get(255);
																	if (enc255Str!=null && !"".equals(enc255Str)) {
																		transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc255Str)));
																		transMsgBuf.append("</mac></cupMobile>");
																		transMsg = transMsgBuf.toString();
																		DCCharUtils.showLog(TAG, "transMsg::"+transMsg);
																	}
																	else {
																		DCCharUtils.showLog(TAG, "MAC校验值为空。。。");
																	}
																}
																else {
																	DCCharUtils.showLog(TAG, "动态密钥数据为空。。。");
																}
															}
															else {
																DCCharUtils.showLog(TAG, "IC55域数据为空。。。");
															}
														}
														else {
															DCCharUtils.showLog(TAG, "卡片序列号为空。。。");
														}
													}
													else {
														DCCharUtils.showLog(TAG, "终端芯片序列号为空。。。");
													}
												}
												else {
													DCCharUtils.showLog(TAG, "磁道2信息为空。。。");
												}
											}
											else {
												DCCharUtils.showLog(TAG, "Pin为空。。。");
											}
										}
										else {
											DCCharUtils.showLog(TAG, "银行卡账户不能为空。。。");
										}
									}
									else {
										DCCharUtils.showLog(TAG, "交易金额不能为空。。。");
									}
								}
								else {
									DCCharUtils.showLog(TAG, "交易币种不能为空。。。");
								}
							}
							else {
								DCCharUtils.showLog(TAG, "订单号不能为空。。。");
							}
						}
						else {
							DCCharUtils.showLog(TAG, "子商户/终端代码不能为空。。。");
						}
					}
					else {
						DCCharUtils.showLog(TAG, "商户国家代码不能为空。。。");
					}
				}
				else {
					DCCharUtils.showLog(TAG, "商户名称不能为空。。。");
				}
			}
			else {
				DCCharUtils.showLog(TAG, "商户代码不能为空。。。");
			}
		}
		else {
			DCCharUtils.showLog(TAG, "交易时间不能为空。。。");
		}
		return transMsg;
	}

	/**
	 * Builds a ReservePay ReserveQuery.APReq message from only three map keys: 4 as given, 28
	 * converted, and 255 converted for the mac. Every other element is fixed text, and
	 * securityChipTp appears twice: "01" inside transaction right after cardSerialNumber, and "51"
	 * after the transaction closes.
	 */
	public static String getTradeStateXML(Map<Integer, String> encMap){
		String transMsg = null;
		StringBuffer transMsgBuf = new StringBuffer();
		transMsgBuf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><cupMobile application=\"ReservePay\" version=\"1.01\">");
		transMsgBuf.append("<transaction type=\"ReserveQuery.APReq\">");
		transMsgBuf.append("<submitTime>");
		String enc4Str = encMap.get(4);
		if (enc4Str!=null && !"".equals(enc4Str)) {
			transMsgBuf.append(enc4Str);
			transMsgBuf.append("</submitTime>");
			transMsgBuf.append("<cardSerialNumber>");
			String enc28Str = encMap.get(28);
			if (enc28Str!=null && !"".equals(enc28Str)) {
				transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc28Str)));
				transMsgBuf.append("</cardSerialNumber><securityChipTp>01</securityChipTp>");

				// User name, query date range and business type are written verbatim, so every
				// query made through this builder uses the same values whatever the map holds.
				transMsgBuf.append("<userName>demouser</userName><startDate>20150319</startDate><endDate>20150519" +
						"</endDate><businessType>01</businessType>");
				transMsgBuf.append("<SpId>0001</SpId></transaction><securityChipTp>51</securityChipTp><mac>");
				String enc255Str = encMap.get(255);
				if (enc255Str!=null && !"".equals(enc255Str)) {
					transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc255Str)));
					transMsgBuf.append("</mac></cupMobile>");
					transMsg = transMsgBuf.toString();
					DCCharUtils.showLog(TAG, "transMsg::"+transMsg);
				}
				else {
					DCCharUtils.showLog(TAG, "MAC校验值为空。。。");
				}
			}
			else {
				DCCharUtils.showLog(TAG, "终端芯片序列号为空。。。");
			}
		}
		else {
			DCCharUtils.showLog(TAG, "交易时间不能为空。。。");
		}
		return transMsg;
	}

	/**
	 * Builds with getSpendNotifTradeXML and reads the whole reply into memory the same way
	 * TradeStatecheck does. It then fills a SpendNotifTradeResult with submit time, merchant,
	 * terminal and order ids, settle date, transaction and bill amounts with their currencies and
	 * conversion rate, account, response code, serial number and mac.
	 */
	public static SpendNotifTradeResult resolveSpendNotifTrade(Map<Integer, String> encMap) {
		DCCharUtils.showLog(TAG, "resolveSpendNotifTrade...");
		SpendNotifTradeResult spendNotifTradeResult = new SpendNotifTradeResult();
		String xStr = getSpendNotifTradeXML(encMap);
		if (xStr==null) {
			spendNotifTradeResult.setResponseCode("05");
			spendNotifTradeResult.setErrorMsg("未找到预约信息");
		}
		else {
			HttpURLConnection connection = HttpPostUtil.postResult(xStr);
			if (connection==null) {
				spendNotifTradeResult.setResponseCode("NR");
				spendNotifTradeResult.setErrorMsg("网络连接异常或服务器无响应");
			}
			else {
				try {
					DCCharUtils.showLog(TAG, "connection is ok...");
					InputStream is = connection.getInputStream();
					if (is!=null) {
						DCCharUtils.showLog(TAG, "InputStream is ok...");
						BufferedReader in=new BufferedReader(new InputStreamReader(is));
						StringBuffer sb = new StringBuffer("");
						String lines = null;
						while((lines=in.readLine()) != null){
							lines = new String(lines.getBytes(), "utf-8");
							sb.append(lines);
						}
						String res = sb.toString();
						DCCharUtils.showLog(TAG, "lines::"+res);
						// The joined text is turned into bytes by DCCharUtils.StringToByteArray
						// rather than getBytes as in the other buffered methods, so the parser
						// sees whatever that conversion yields and decodes it as UTF-8.
						InputStream bis = new ByteArrayInputStream(DCCharUtils.StringToByteArray(res));
						XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
						XmlPullParser xmlpull = xppf.newPullParser();
						xmlpull.setInput(bis, "UTF-8");
						int eventCode = xmlpull.getEventType();
						while (eventCode!=XmlPullParser.END_DOCUMENT) {
							switch (eventCode) {
								case XmlPullParser.START_DOCUMENT:
									break;
								case XmlPullParser.START_TAG:
									if ("cupMobile".equals(xmlpull.getName())) {
									}
									else if ("transaction".equals(xmlpull.getName())) {
									}
									else if ("submitTime".equals(xmlpull.getName())) {
										String submitTime = xmlpull.nextText();
										DCCharUtils.showLog(TAG, "submitTime::"+submitTime);
										spendNotifTradeResult.setSubmitTime(submitTime);
									}
									else if ("merchant".equals(xmlpull.getName())) {
										// The merchant, terminal and order ids are taken from the
										// first attribute by position, and only the value is
										// stored, the name being logged; no nextText is called, so
										// the loop's next() steps into any content these elements
										// hold.
										String merchant_id_key = xmlpull.getAttributeName(0);
										String merchant_id = xmlpull.getAttributeValue(0);
										DCCharUtils.showLog(TAG, "merchant_id_key::"+merchant_id_key+
												">>>merchant_id::"+merchant_id);
										spendNotifTradeResult.setMerchant_id(merchant_id);
									}
									else if ("terminal".equals(xmlpull.getName())) {
										String terminal_id_key = xmlpull.getAttributeName(0);
										String terminal_id = xmlpull.getAttributeValue(0);
										DCCharUtils.showLog(TAG, "terminal_id_key::"+terminal_id_key+
												">>>terminal_id::"+terminal_id);
										spendNotifTradeResult.setTerminal_id(terminal_id);
									}
									else if ("order".equals(xmlpull.getName())) {
										String order_id_key = xmlpull.getAttributeName(0);
										String order_id = xmlpull.getAttributeValue(0);
										DCCharUtils.showLog(TAG, "order_id_key::"+order_id_key+
												">>>order_id::"+order_id);
										spendNotifTradeResult.setOrder_id(order_id);
									}
									else if ("settleDate".equals(xmlpull.getName())) {
										String settleDate = xmlpull.nextText();
										DCCharUtils.showLog(TAG, "settleDate::"+settleDate);
										spendNotifTradeResult.setSettleDate(settleDate);
									}
									else if ("transAmount".equals(xmlpull.getName())) {
										// Currency has to be read before nextText, which moves the
										// parser to the end tag where attributes are gone.
										String transAmount_currency_key = xmlpull.getAttributeName(0);
										String transAmount_currency = xmlpull.getAttributeValue(0);
										DCCharUtils.showLog(TAG, "transAmount_currency_key::"+transAmount_currency_key+
												">>>transAmount_currency::"+transAmount_currency);
										spendNotifTradeResult.setTransAmount_currency(transAmount_currency);
										String transAmount = xmlpull.nextText();
										DCCharUtils.showLog(TAG, "transAmount::"+transAmount);
										spendNotifTradeResult.setTransAmount(transAmount);
									}
									else if ("billAmount".equals(xmlpull.getName())) {
										String billAmount_currency_key = xmlpull.getAttributeName(0);
										String billAmount_currency = xmlpull.getAttributeValue(0);
										DCCharUtils.showLog(TAG, "billAmount_currency_key::"+billAmount_currency_key+
												">>>billAmount_currency::"+billAmount_currency);
										spendNotifTradeResult.setBillAmount_currency(billAmount_currency);

										// billAmount is expected to carry at least two attributes,
										// currency first and conversion rate second; if the reply
										// lists them in the other order, the two stored fields
										// swap.
										String billAmount_convertRate_key = xmlpull.getAttributeName(1);
										String billAmount_convertRate = xmlpull.getAttributeValue(1);
										DCCharUtils.showLog(TAG, "billAmount_convertRate_key::"+billAmount_convertRate_key+
												">>>billAmount_convertRate::"+billAmount_convertRate);
										spendNotifTradeResult.setBillAmount_convertRate(billAmount_convertRate);

										String billAmount = xmlpull.nextText();
										DCCharUtils.showLog(TAG, "billAmount::"+billAmount);
										spendNotifTradeResult.setBillAmount(billAmount);
									}
									else if ("accountNumber1".equals(xmlpull.getName())) {
										String accountNumber1 = xmlpull.nextText();
										DCCharUtils.showLog(TAG, "accountNumber1::"+accountNumber1);
										spendNotifTradeResult.setAccountNumber1(accountNumber1);
									}
									else if("responseCode".equals(xmlpull.getName())) {
										String responseCode = xmlpull.nextText();
										DCCharUtils.showLog(TAG, "responseCode::"+responseCode);
										spendNotifTradeResult.setResponseCode(responseCode);
                                        if (!responseCode.equals("00")) {
											String resCodeStr = CharUtils.errCode2Str(responseCode);
											spendNotifTradeResult.setErrorMsg(resCodeStr);
										}
									}
									else if("transSerialNumber".equals(xmlpull.getName())) {
										String transSerialNumber = xmlpull.nextText();
										DCCharUtils.showLog(TAG, "transSerialNumber::"+transSerialNumber);
										spendNotifTradeResult.setTransSerialNumber(transSerialNumber);
									}
									else if("mac".equals(xmlpull.getName())) {
										String mac = xmlpull.nextText();
										DCCharUtils.showLog(TAG, "mac::"+mac);
										spendNotifTradeResult.setMac(mac);
									}
									break;
								case XmlPullParser.END_TAG:
									break;
							}
							eventCode=xmlpull.next();
						}
						// The connection is released only here; the failure path below leaves it
						// to the garbage collector.
						connection.disconnect();
						return spendNotifTradeResult;
					}

				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				spendNotifTradeResult.setResponseCode("NR");
				spendNotifTradeResult.setErrorMsg("网络连接异常或服务器无响应");
			}
		}
		return spendNotifTradeResult;
	}
	/**
	 * 公共支付交易消费通知
	 */
	public static String getSpendNotifTradeXML(Map<Integer, String> encMap) {
		String transMsg = null;
		StringBuffer transMsgBuf = new StringBuffer();
		transMsgBuf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><cupMobile application=\"UPCards\" version=\"1.01\">");
		transMsgBuf.append("<transaction type=\"PurchaseAdvice.APReq\">");
		transMsgBuf.append("<submitTime>");
		String enc4Str = encMap.get(4);
		if (enc4Str!=null && !"".equals(enc4Str)) {
			transMsgBuf.append(enc4Str);
			transMsgBuf.append("</submitTime>");
			transMsgBuf.append("<merchant id=\"");
			String enc5Str = encMap.get(5);
			if (enc5Str!=null && !"".equals(enc5Str)) {
				transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc5Str)));
				transMsgBuf.append("\" name=\"");
				String enc6Str = encMap.get(6);
				if (enc6Str!=null && !"".equals(enc6Str)) {
					transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc6Str)));
					transMsgBuf.append("\" country=\"");
					String enc7Str = encMap.get(7);
					if (enc7Str!=null && !"".equals(enc7Str)) {
						transMsgBuf.append(enc7Str);
						transMsgBuf.append("\">");
						transMsgBuf.append("</merchant>");
						transMsgBuf.append("<terminal id=\"");
						String enc8Str = encMap.get(8);
						if (enc8Str!=null && !"".equals(enc8Str)) {
							transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc8Str)));
							transMsgBuf.append("\">");
							transMsgBuf.append("</terminal>");
							transMsgBuf.append("<order id=\"");
							String enc9Str = encMap.get(9);
							if (enc9Str!=null && !"".equals(enc9Str)) {
								transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc9Str)));
								transMsgBuf.append("\">");
								transMsgBuf.append("</order>");
								transMsgBuf.append("<transAmount currency=\"");
								String enc12Str = encMap.get(12);
								if (enc12Str!=null && !"".equals(enc12Str)) {
									transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc12Str)));
									transMsgBuf.append("\">");
									String enc11Str = encMap.get(11);
									if (enc11Str!=null && !"".equals(enc11Str)) {
										transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc11Str)));
										transMsgBuf.append("</transAmount>");
										transMsgBuf.append("<accountNumber1>");
										String enc16Str = encMap.get(16);
										if (enc16Str!=null && !"".equals(enc16Str)) {
											transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc16Str)));
											transMsgBuf.append("</accountNumber1>");
											transMsgBuf.append("<pin>");
											String enc17Str = encMap.get(17);
											if (enc17Str!=null && !"".equals(enc17Str)) {
												transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc17Str)));
												transMsgBuf.append("</pin>");
												transMsgBuf.append("<track2Data>");
												String enc25Str = encMap.get(25);
												if (enc25Str!=null && !"".equals(enc25Str)) {
													transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc25Str)));
													transMsgBuf.append("</track2Data>");
													transMsgBuf.append("<cardSerialNumber>");
													String enc28Str = encMap.get(28);
													if (enc28Str!=null && !"".equals(enc28Str)) {
														transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc28Str)));
														transMsgBuf.append("</cardSerialNumber>");
														transMsgBuf.append("<dynamicKeyData>");
														String enc36Str = encMap.get(36);
														if (enc36Str!=null && !"".equals(enc36Str)) {
															transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc36Str)));
															transMsgBuf.append("</dynamicKeyData>");
															transMsgBuf.append("<SpId>0001</SpId></transaction><securityChipTp>51</securityChipTp><mac>");
															String enc255Str = encMap.get(255);
															if (enc255Str!=null && !"".equals(enc255Str)) {
																transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc255Str)));
																transMsgBuf.append("</mac></cupMobile>");
																transMsg = transMsgBuf.toString();
																DCCharUtils.showLog(TAG, "transMsg::"+transMsg);
															}
															else {
																DCCharUtils.showLog(TAG, "MAC校验值为空。。。");
															}
														}
														else {
															DCCharUtils.showLog(TAG, "动态密钥数据为空。。。");
														}
													}
													else {
														DCCharUtils.showLog(TAG, "终端芯片序列号为空。。。");
													}
												}
												else {
													DCCharUtils.showLog(TAG, "磁道2信息为空。。。");
												}
											}
											else {
												DCCharUtils.showLog(TAG, "Pin为空。。。");
											}
										}
										else {
											DCCharUtils.showLog(TAG, "银行卡账户不能为空。。。");
										}
									}
									else {
										DCCharUtils.showLog(TAG, "交易金额不能为空。。。");
									}
								}
								else {
									DCCharUtils.showLog(TAG, "交易币种不能为空。。。");
								}
							}
							else {
								DCCharUtils.showLog(TAG, "订单号不能为空。。。");
							}
						}
						else {
							DCCharUtils.showLog(TAG, "子商户/终端代码不能为空。。。");
						}
					}
					else {
						DCCharUtils.showLog(TAG, "商户国家代码不能为空。。。");
					}
				}
				else {
					DCCharUtils.showLog(TAG, "商户名称不能为空。。。");
				}
			}
			else {
				DCCharUtils.showLog(TAG, "商户代码不能为空。。。");
			}
		}
		else {
			DCCharUtils.showLog(TAG, "交易时间不能为空。。。");
		}
		return transMsg;
	}
	
	
	/**
	 * Builds with getBillCheckTradeXML and uses the buffered read-then-parse path of
	 * TradeStatecheck; only response code and error message reach the result, while submit time,
	 * account, serial number and mac are logged only.
	 */
	public static CheckBalanceResult resolveBillCheckTrade(Map<Integer, String> encMap) {
		DCCharUtils.showLog(TAG, "resolveBillCheckTrade...");
		CheckBalanceResult checkBalanceResult = new CheckBalanceResult();
		String xStr = getBillCheckTradeXML(encMap);
		if (xStr==null) {
			checkBalanceResult.setResponseCode("05");
			checkBalanceResult.setErrorMsg("未找到预约信息");
		}
		else {
			HttpURLConnection connection = HttpPostUtil.postResult(xStr);
			if (connection==null) {
				checkBalanceResult.setResponseCode("NR");
				checkBalanceResult.setErrorMsg("网络连接异常或服务器无响应");
			}
			else {
				try {
					DCCharUtils.showLog(TAG, "connection is ok...");
					InputStream is = connection.getInputStream();
					if (is!=null) {
						DCCharUtils.showLog(TAG, "InputStream is ok...");
						BufferedReader in=new BufferedReader(new InputStreamReader(is));
						StringBuffer sb = new StringBuffer("");
						String lines = null;
						while((lines=in.readLine()) != null){
							lines = new String(lines.getBytes(), "utf-8");
							sb.append(lines);
						}
						DCCharUtils.showLog(TAG, "lines::"+sb.toString());
						// 原始流已读完，改为解析读到的内容
						InputStream bis = new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));
						XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
						XmlPullParser xmlpull = xppf.newPullParser();
						xmlpull.setInput(bis, "UTF-8");
						int eventCode = xmlpull.getEventType();
						while (eventCode!=XmlPullParser.END_DOCUMENT) {
							switch (eventCode) {
								case XmlPullParser.START_DOCUMENT:
									break;
								case XmlPullParser.START_TAG:
									if ("cupMobile".equals(xmlpull.getName())) {
									}
									else if ("transaction".equals(xmlpull.getName())) {
									}
									else if ("submitTime".equals(xmlpull.getName())) {
										String submitTime = xmlpull.nextText();
										DCCharUtils.showLog(TAG, "submitTime::"+submitTime);
									}
									else if ("accountNumber1".equals(xmlpull.getName())) {
										String accountNumber1 = xmlpull.nextText();
										DCCharUtils.showLog(TAG, "accountNumber1::"+accountNumber1);
									}
									else if("responseCode".equals(xmlpull.getName())) {
										String responseCode = xmlpull.nextText();
										DCCharUtils.showLog(TAG, "responseCode::"+responseCode);
										checkBalanceResult.setResponseCode(responseCode);
										if (!responseCode.equals("00")) {
											String resCodeStr = CharUtils.errCode2Str(responseCode);
											checkBalanceResult.setErrorMsg(resCodeStr);
										}
									}
									else if("transSerialNumber".equals(xmlpull.getName())) {
										String transSerialNumber = xmlpull.nextText();
										DCCharUtils.showLog(TAG, "transSerialNumber::"+transSerialNumber);
									}
									else if("mac".equals(xmlpull.getName())) {
										String mac = xmlpull.nextText();
										DCCharUtils.showLog(TAG, "mac::"+mac);
									}
									break;
								case XmlPullParser.END_TAG:
									break;
							}
							eventCode=xmlpull.next();
						}
						connection.disconnect();
						return checkBalanceResult;
					}

				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				checkBalanceResult.setResponseCode("NR");
				checkBalanceResult.setErrorMsg("网络连接异常或服务器无响应");
			}
		}
		return checkBalanceResult;
	}
	/**
	 * 账单查询
	 */
	public static String getBillCheckTradeXML(Map<Integer, String> encMap) {
		String transMsg = null;
		StringBuffer transMsgBuf = new StringBuffer();
		transMsgBuf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><cupMobile application=\"UPCards\" version=\"1.01\">");
		transMsgBuf.append("<transaction type=\"BillEnquiry.APReq\">");
		transMsgBuf.append("<submitTime>");
		String enc4Str = encMap.get(4);
		if (enc4Str!=null && !"".equals(enc4Str)) {
			transMsgBuf.append(enc4Str);
			transMsgBuf.append("</submitTime>");
			transMsgBuf.append("<cardSerialNumber>");
			String enc28Str = encMap.get(28);
			if (enc28Str!=null && !"".equals(enc28Str)) {
				transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc28Str)));
				transMsgBuf.append("</cardSerialNumber>");
				transMsgBuf.append("<serviceInfo>");
				String enc35Str = encMap.get(35);
				if (enc35Str!=null && !"".equals(enc35Str)) {
					transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc35Str)));
					transMsgBuf.append("</serviceInfo>");
					// Same fixed closing as the card messages, even though no card number, PIN or
					// track data is included.
					transMsgBuf.append("<SpId>0001</SpId></transaction><securityChipTp>51</securityChipTp><mac>");
					String enc255Str = encMap.get(255);
					if (enc255Str!=null && !"".equals(enc255Str)) {
						transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc255Str)));
						transMsgBuf.append("</mac></cupMobile>");
						transMsg = transMsgBuf.toString();
						DCCharUtils.showLog(TAG, "transMsg::"+transMsg);
					}
					else {
						DCCharUtils.showLog(TAG, "MAC校验值为空。。。");
					}
				}
				else {
					DCCharUtils.showLog(TAG, "服务信息为空。。。");
				}
			}
			else {
				DCCharUtils.showLog(TAG, "终端芯片序列号为空。。。");
			}
		}
		else {
			DCCharUtils.showLog(TAG, "交易时间不能为空。。。");
		}
		return transMsg;
	}
	
	
	/**
	 * Builds with getAccountVerifyXML and follows the buffered pattern of TradeStatecheck; only
	 * response code and error message are stored, the other elements being logged.
	 */
	public static CheckBalanceResult resolveAccountVerify(Map<Integer, String> encMap) {
		DCCharUtils.showLog(TAG, "resolveAccountVerify...");
		CheckBalanceResult checkBalanceResult = new CheckBalanceResult();
		String xStr = getAccountVerifyXML(encMap);
		if (xStr==null) {
			checkBalanceResult.setResponseCode("05");
			checkBalanceResult.setErrorMsg("未找到预约信息");
		}
		else {
			HttpURLConnection connection = HttpPostUtil.postResult(xStr);
			if (connection==null) {
				checkBalanceResult.setResponseCode("NR");
				checkBalanceResult.setErrorMsg("网络连接异常或服务器无响应");
			}
			else {
				try {
					DCCharUtils.showLog(TAG, "connection is ok...");
					InputStream is = connection.getInputStream();
					if (is!=null) {
						DCCharUtils.showLog(TAG, "InputStream is ok...");
						BufferedReader in=new BufferedReader(new InputStreamReader(is));
						StringBuffer sb = new StringBuffer("");
						String lines = null;
						while((lines=in.readLine()) != null){
							lines = new String(lines.getBytes(), "utf-8");
							sb.append(lines);
						}
						DCCharUtils.showLog(TAG, "lines::"+sb.toString());
						// 原始流已读完，改为解析读到的内容
						InputStream bis = new ByteArrayInputStream(sb.toString().getBytes("UTF-8"));
						XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
						XmlPullParser xmlpull = xppf.newPullParser();
						xmlpull.setInput(bis, "UTF-8");
						int eventCode = xmlpull.getEventType();
						while (eventCode!=XmlPullParser.END_DOCUMENT) {
							switch (eventCode) {
								case XmlPullParser.START_DOCUMENT:
									break;
								case XmlPullParser.START_TAG:
									if ("cupMobile".equals(xmlpull.getName())) {
									}
									else if ("transaction".equals(xmlpull.getName())) {
									}
									else if ("submitTime".equals(xmlpull.getName())) {
										String submitTime = xmlpull.nextText();
										DCCharUtils.showLog(TAG, "submitTime::"+submitTime);
									}
									else if ("accountNumber1".equals(xmlpull.getName())) {
										String accountNumber1 = xmlpull.nextText();
										DCCharUtils.showLog(TAG, "accountNumber1::"+accountNumber1);
									}
									else if("responseCode".equals(xmlpull.getName())) {
										String responseCode = xmlpull.nextText();
										DCCharUtils.showLog(TAG, "responseCode::"+responseCode);
										checkBalanceResult.setResponseCode(responseCode);
										if (!responseCode.equals("00")) {
											String resCodeStr = CharUtils.errCode2Str(responseCode);
											checkBalanceResult.setErrorMsg(resCodeStr);
										}
									}
									else if("transSerialNumber".equals(xmlpull.getName())) {
										String transSerialNumber = xmlpull.nextText();
										DCCharUtils.showLog(TAG, "transSerialNumber::"+transSerialNumber);
									}
									else if("mac".equals(xmlpull.getName())) {
										String mac = xmlpull.nextText();
										DCCharUtils.showLog(TAG, "mac::"+mac);
									}
									break;
								case XmlPullParser.END_TAG:
									break;
							}
							eventCode=xmlpull.next();
						}
						connection.disconnect();
						return checkBalanceResult;
					}

				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				checkBalanceResult.setResponseCode("NR");
				checkBalanceResult.setErrorMsg("网络连接异常或服务器无响应");
			}
		}
		return checkBalanceResult;
	}
	
	/**
	 * 账户验证
	 */
	public static String getAccountVerifyXML(Map<Integer, String> encMap) {
		String transMsg = null;
		StringBuffer transMsgBuf = new StringBuffer();
		transMsgBuf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><cupMobile application=\"UPCards\" version=\"1.01\">");
		transMsgBuf.append("<transaction type=\"AccountVerify.APReq\">");
		transMsgBuf.append("<submitTime>");
		String enc4Str = encMap.get(4);
		if (enc4Str!=null && !"".equals(enc4Str)) {
			transMsgBuf.append(enc4Str);
			transMsgBuf.append("</submitTime>");
			transMsgBuf.append("<transAmount currency=\"");
			String enc12Str = encMap.get(12);
			if (enc12Str!=null && !"".equals(enc12Str)) {
				transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc12Str)));
				transMsgBuf.append("\">");
				String enc11Str = encMap.get(11);
				if (enc11Str!=null && !"".equals(enc11Str)) {
					transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc11Str)));
					transMsgBuf.append("</transAmount>");
					transMsgBuf.append("<accountNumber1>");
					String enc16Str = encMap.get(16);
					if (enc16Str!=null && !"".equals(enc16Str)) {
						transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc16Str)));
						transMsgBuf.append("</accountNumber1>");
						transMsgBuf.append("<pin>");
						String enc17Str = encMap.get(17);
						if (enc17Str!=null && !"".equals(enc17Str)) {
							transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc17Str)));
							transMsgBuf.append("</pin>");
							transMsgBuf.append("<track2Data>");
							String enc25Str = encMap.get(25);
							if (enc25Str!=null && !"".equals(enc25Str)) {
								transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc25Str)));
								transMsgBuf.append("</track2Data>");
								transMsgBuf.append("<cardSerialNumber>");
								String enc28Str = encMap.get(28);
								if (enc28Str!=null && !"".equals(enc28Str)) {
									transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc28Str)));
									transMsgBuf.append("</cardSerialNumber>");
									transMsgBuf.append("<dynamicKeyData>");
									String enc36Str = encMap.get(36);
									if (enc36Str!=null && !"".equals(enc36Str)) {
										transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc36Str)));
										transMsgBuf.append("</dynamicKeyData>");
										transMsgBuf.append("<SpId>0001</SpId></transaction><securityChipTp>51</securityChipTp><mac>");
										String enc255Str = encMap.get(255);
										if (enc255Str!=null && !"".equals(enc255Str)) {
											transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc255Str)));
											transMsgBuf.append("</mac></cupMobile>");
											transMsg = transMsgBuf.toString();
											DCCharUtils.showLog(TAG, "transMsg::"+transMsg);
										}
										else {
											DCCharUtils.showLog(TAG, "MAC校验值为空。。。");
										}
									}
									else {
										DCCharUtils.showLog(TAG, "动态密钥数据为空。。。");
									}
								}
								else {
									DCCharUtils.showLog(TAG, "终端芯片序列号为空。。。");
								}
							}
							else {
								DCCharUtils.showLog(TAG, "磁道2信息为空。。。");
							}
						}
						else {
							DCCharUtils.showLog(TAG, "Pin为空。。。");
						}
					}
					else {
						DCCharUtils.showLog(TAG, "银行卡账户不能为空。。。");
					}
				}
				else {
					DCCharUtils.showLog(TAG, "交易金额不能为空。。。");
				}
			}
			else {
				DCCharUtils.showLog(TAG, "交易币种不能为空。。。");
			}
		}
		else {
			DCCharUtils.showLog(TAG, "交易时间不能为空。。。");
		}
		return transMsg;
	}
	

	/**
	 * Builds with getReversalTradeXML and parses the network stream directly, as
	 * resolveCheckBalance does; only response code and error message are stored.
	 */
	public static CheckBalanceResult resolveReversalTrade(Map<Integer, String> encMap) {
		DCCharUtils.showLog(TAG, "resolveReversalTrade...");
		CheckBalanceResult checkBalanceResult = new CheckBalanceResult();
		String xStr = getReversalTradeXML(encMap);
		if (xStr==null) {
			checkBalanceResult.setResponseCode("05");
			checkBalanceResult.setErrorMsg("未找到预约信息");
		}
		else {
			HttpURLConnection connection = HttpPostUtil.postResult(xStr);
			if (connection==null) {
				checkBalanceResult.setResponseCode("NR");
				checkBalanceResult.setErrorMsg("网络连接异常或服务器无响应");
			}
			else {
				try {
					DCCharUtils.showLog(TAG, "connection is ok...");
					InputStream is = connection.getInputStream();  
					if (is!=null) {
						DCCharUtils.showLog(TAG, "InputStream is ok...");
						XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
						XmlPullParser xmlpull = xppf.newPullParser();
						// No copy of the reply is kept, so the raw text never appears in the log
						// for reversals.
						xmlpull.setInput(is, "UTF-8");
						int eventCode = xmlpull.getEventType();  
						while (eventCode!=XmlPullParser.END_DOCUMENT) {
							switch (eventCode) {
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG:
								if ("cupMobile".equals(xmlpull.getName())) {
								}
								else if ("transaction".equals(xmlpull.getName())) {
								}
								else if ("submitTime".equals(xmlpull.getName())) {
									String submitTime = xmlpull.nextText();
									DCCharUtils.showLog(TAG, "submitTime::"+submitTime);
								}
								else if ("accountNumber1".equals(xmlpull.getName())) {
									String accountNumber1 = xmlpull.nextText();
									DCCharUtils.showLog(TAG, "accountNumber1::"+accountNumber1);
								}
								else if("responseCode".equals(xmlpull.getName())) {
								    String responseCode = xmlpull.nextText();
								    DCCharUtils.showLog(TAG, "responseCode::"+responseCode);
								    checkBalanceResult.setResponseCode(responseCode);
								    if (!responseCode.equals("00")) {
										String resCodeStr = CharUtils.errCode2Str(responseCode);
										checkBalanceResult.setErrorMsg(resCodeStr);
									}
								}
								else if("transSerialNumber".equals(xmlpull.getName())) {
									String transSerialNumber = xmlpull.nextText();
								    DCCharUtils.showLog(TAG, "transSerialNumber::"+transSerialNumber);
								}
								else if("mac".equals(xmlpull.getName())) {
								    String mac = xmlpull.nextText();
								    DCCharUtils.showLog(TAG, "mac::"+mac);
								}
								break;
							case XmlPullParser.END_TAG:
								break;
							}
							eventCode=xmlpull.next();
						} 
						connection.disconnect();
						return checkBalanceResult;
			       }  
				
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 
				
				checkBalanceResult.setResponseCode("NR");
				checkBalanceResult.setErrorMsg("网络连接异常或服务器无响应");
			}
		}
		return checkBalanceResult;
	}
	
	/**
	 * 冲正交易
	 */
	public static String getReversalTradeXML(Map<Integer, String> encMap) {
		String transMsg = null;
		StringBuffer transMsgBuf = new StringBuffer();
		transMsgBuf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><cupMobile application=\"UPCards\" version=\"1.01\">");
		transMsgBuf.append("<transaction type=\"Reversal.APReq\">");
		transMsgBuf.append("<submitTime>");
		String enc4Str = encMap.get(4);
		if (enc4Str!=null && !"".equals(enc4Str)) {
			transMsgBuf.append(enc4Str);
			transMsgBuf.append("</submitTime>");
			transMsgBuf.append("<accountNumber1>");
			String enc16Str = encMap.get(16);
			if (enc16Str!=null && !"".equals(enc16Str)) {
				transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc16Str)));
				transMsgBuf.append("</accountNumber1>");
				transMsgBuf.append("<pin>");
				String enc17Str = encMap.get(17);
				if (enc17Str!=null && !"".equals(enc17Str)) {
					transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc17Str)));
					transMsgBuf.append("</pin>");
					transMsgBuf.append("<track2Data>");
					String enc25Str = encMap.get(25);
					if (enc25Str!=null && !"".equals(enc25Str)) {
						transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc25Str)));
						transMsgBuf.append("</track2Data>");
						transMsgBuf.append("<cardSerialNumber>");
						String enc28Str = encMap.get(28);
						if (enc28Str!=null && !"".equals(enc28Str)) {
							transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc28Str)));
							transMsgBuf.append("</cardSerialNumber>");
							transMsgBuf.append("<dynamicKeyData>");
							String enc36Str = encMap.get(36);
							if (enc36Str!=null && !"".equals(enc36Str)) {
								transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc36Str)));
								transMsgBuf.append("</dynamicKeyData>");
								transMsgBuf.append("<SpId>0001</SpId></transaction><securityChipTp>51</securityChipTp><mac>");
								String enc255Str = encMap.get(255);
								if (enc255Str!=null && !"".equals(enc255Str)) {
									transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc255Str)));
									transMsgBuf.append("</mac></cupMobile>");
									transMsg = transMsgBuf.toString();
									DCCharUtils.showLog(TAG, "transMsg::"+transMsg);
								}
								else {
									DCCharUtils.showLog(TAG, "MAC校验值为空。。。");
								}
							}
							else {
								DCCharUtils.showLog(TAG, "动态密钥数据为空。。。");
							}
						}
						else {
							DCCharUtils.showLog(TAG, "终端芯片序列号为空。。。");
						}
					}
					else {
						DCCharUtils.showLog(TAG, "磁道2信息为空。。。");
					}
				}
				else {
					DCCharUtils.showLog(TAG, "Pin为空。。。");
				}
			}
			else {
				DCCharUtils.showLog(TAG, "银行卡账户不能为空。。。");
			}
		}
		else {
			DCCharUtils.showLog(TAG, "交易时间不能为空。。。");
		}
		return transMsg;
	}
	
	/**
	 * Builds with getSpendRepealTradeXML and parses the stream directly; only response code and
	 * error message reach the result.
	 */
	public static CheckBalanceResult resolveSpendRepealTrade(Map<Integer, String> encMap) {
		DCCharUtils.showLog(TAG, "resolveSpendRepealTrade...");
		CheckBalanceResult checkBalanceResult = new CheckBalanceResult();
		String xStr = getSpendRepealTradeXML(encMap);
		if (xStr==null) {
			checkBalanceResult.setResponseCode("05");
			checkBalanceResult.setErrorMsg("未找到预约信息");
		}
		else {
			HttpURLConnection connection = HttpPostUtil.postResult(xStr);
			if (connection==null) {
				checkBalanceResult.setResponseCode("NR");
				checkBalanceResult.setErrorMsg("网络连接异常或服务器无响应");
			}
			else {
				try {
					DCCharUtils.showLog(TAG, "connection is ok...");
					InputStream is = connection.getInputStream();  
					if (is!=null) {
						DCCharUtils.showLog(TAG, "InputStream is ok...");
						XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
						XmlPullParser xmlpull = xppf.newPullParser();
						xmlpull.setInput(is, "UTF-8");
						int eventCode = xmlpull.getEventType();  
						while (eventCode!=XmlPullParser.END_DOCUMENT) {
							switch (eventCode) {
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG:
								if ("cupMobile".equals(xmlpull.getName())) {
								}
								else if ("transaction".equals(xmlpull.getName())) {
								}
								else if ("submitTime".equals(xmlpull.getName())) {
									String submitTime = xmlpull.nextText();
									DCCharUtils.showLog(TAG, "submitTime::"+submitTime);
								}
								else if ("accountNumber1".equals(xmlpull.getName())) {
									String accountNumber1 = xmlpull.nextText();
									DCCharUtils.showLog(TAG, "accountNumber1::"+accountNumber1);
								}
								else if("responseCode".equals(xmlpull.getName())) {
								    String responseCode = xmlpull.nextText();
								    DCCharUtils.showLog(TAG, "responseCode::"+responseCode);
								    // Stored as received, then replaced by "NR" if a later parse
								    // step fails.
								    checkBalanceResult.setResponseCode(responseCode);
								    if (!responseCode.equals("00")) {
										String resCodeStr = CharUtils.errCode2Str(responseCode);
										checkBalanceResult.setErrorMsg(resCodeStr);
									}
								}
								else if("transSerialNumber".equals(xmlpull.getName())) {
									String transSerialNumber = xmlpull.nextText();
								    DCCharUtils.showLog(TAG, "transSerialNumber::"+transSerialNumber);
								}
								else if("mac".equals(xmlpull.getName())) {
								    String mac = xmlpull.nextText();
								    DCCharUtils.showLog(TAG, "mac::"+mac);
								}
								break;
							case XmlPullParser.END_TAG:
								break;
							}
							eventCode=xmlpull.next();
						} 
						connection.disconnect();
						return checkBalanceResult;
			       }  
				
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 
				
				checkBalanceResult.setResponseCode("NR");
				checkBalanceResult.setErrorMsg("网络连接异常或服务器无响应");
			}
		}
		return checkBalanceResult;
	}
	
	
	/**
	 * 消费撤销
	 */
	public static String getSpendRepealTradeXML(Map<Integer, String> encMap) {
		String transMsg = null;
		StringBuffer transMsgBuf = new StringBuffer();
		transMsgBuf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><cupMobile application=\"UPCards\" version=\"1.01\">");
		transMsgBuf.append("<transaction type=\"Void.APReq\">");
		transMsgBuf.append("<submitTime>");
		String enc4Str = encMap.get(4);
		if (enc4Str!=null && !"".equals(enc4Str)) {
			transMsgBuf.append(enc4Str);
			transMsgBuf.append("</submitTime>");
			transMsgBuf.append("<accountNumber1>");
			String enc16Str = encMap.get(16);
			if (enc16Str!=null && !"".equals(enc16Str)) {
				transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc16Str)));
				transMsgBuf.append("</accountNumber1>");
				transMsgBuf.append("<pin>");
				String enc17Str = encMap.get(17);
				if (enc17Str!=null && !"".equals(enc17Str)) {
					transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc17Str)));
					transMsgBuf.append("</pin>");
					transMsgBuf.append("<track2Data>");
					String enc25Str = encMap.get(25);
					if (enc25Str!=null && !"".equals(enc25Str)) {
						transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc25Str)));
						transMsgBuf.append("</track2Data>");
						transMsgBuf.append("<cardSerialNumber>");
						String enc28Str = encMap.get(28);
						if (enc28Str!=null && !"".equals(enc28Str)) {
							transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc28Str)));
							transMsgBuf.append("</cardSerialNumber>");
							transMsgBuf.append("<dynamicKeyData>");
							String enc36Str = encMap.get(36);
							if (enc36Str!=null && !"".equals(enc36Str)) {
								transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc36Str)));
								transMsgBuf.append("</dynamicKeyData>");
								// Fixed SpId and securityChipTp close the message as in the other
								// card requests.
								transMsgBuf.append("<SpId>0001</SpId></transaction><securityChipTp>51</securityChipTp><mac>");
								String enc255Str = encMap.get(255);
								if (enc255Str!=null && !"".equals(enc255Str)) {
									transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc255Str)));
									transMsgBuf.append("</mac></cupMobile>");
									transMsg = transMsgBuf.toString();
									DCCharUtils.showLog(TAG, "transMsg::"+transMsg);
								}
								else {
									DCCharUtils.showLog(TAG, "MAC校验值为空。。。");
								}
							}
							else {
								DCCharUtils.showLog(TAG, "动态密钥数据为空。。。");
							}
						}
						else {
							DCCharUtils.showLog(TAG, "终端芯片序列号为空。。。");
						}
					}
					else {
						DCCharUtils.showLog(TAG, "磁道2信息为空。。。");
					}
				}
				else {
					DCCharUtils.showLog(TAG, "Pin为空。。。");
				}
			}
			else {
				DCCharUtils.showLog(TAG, "银行卡账户不能为空。。。");
			}
		}
		else {
			DCCharUtils.showLog(TAG, "交易时间不能为空。。。");
		}
		return transMsg;
	}
	
	

	/**
	 * Builds with getReturnGoodsTradeXML and parses the stream directly; response code and error
	 * message are the only stored fields.
	 */
	public static CheckBalanceResult resolveReturnGoodsTrade(Map<Integer, String> encMap) {
		DCCharUtils.showLog(TAG, "resolveReturnGoodsTrade...");
		CheckBalanceResult checkBalanceResult = new CheckBalanceResult();
		String xStr = getReturnGoodsTradeXML(encMap);
		if (xStr==null) {
			checkBalanceResult.setResponseCode("05");
			checkBalanceResult.setErrorMsg("未找到预约信息");
		}
		else {
			HttpURLConnection connection = HttpPostUtil.postResult(xStr);
			if (connection==null) {
				checkBalanceResult.setResponseCode("NR");
				checkBalanceResult.setErrorMsg("网络连接异常或服务器无响应");
			}
			else {
				try {
					DCCharUtils.showLog(TAG, "connection is ok...");
					InputStream is = connection.getInputStream();  
					if (is!=null) {
						DCCharUtils.showLog(TAG, "InputStream is ok...");
						XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
						XmlPullParser xmlpull = xppf.newPullParser();
						xmlpull.setInput(is, "UTF-8");
						int eventCode = xmlpull.getEventType();  
						while (eventCode!=XmlPullParser.END_DOCUMENT) {
							switch (eventCode) {
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG:
								if ("cupMobile".equals(xmlpull.getName())) {
								}
								else if ("transaction".equals(xmlpull.getName())) {
								}
								else if ("submitTime".equals(xmlpull.getName())) {
									String submitTime = xmlpull.nextText();
									DCCharUtils.showLog(TAG, "submitTime::"+submitTime);
								}
								else if ("accountNumber1".equals(xmlpull.getName())) {
									String accountNumber1 = xmlpull.nextText();
									DCCharUtils.showLog(TAG, "accountNumber1::"+accountNumber1);
								}
								else if("responseCode".equals(xmlpull.getName())) {
								    String responseCode = xmlpull.nextText();
								    DCCharUtils.showLog(TAG, "responseCode::"+responseCode);
								    // A non-"00" code also sets the error text from
								    // CharUtils.errCode2Str.
								    checkBalanceResult.setResponseCode(responseCode);
								    if (!responseCode.equals("00")) {
										String resCodeStr = CharUtils.errCode2Str(responseCode);
										checkBalanceResult.setErrorMsg(resCodeStr);
									}
								}
								else if("transSerialNumber".equals(xmlpull.getName())) {
									String transSerialNumber = xmlpull.nextText();
								    DCCharUtils.showLog(TAG, "transSerialNumber::"+transSerialNumber);
								}
								else if("mac".equals(xmlpull.getName())) {
								    String mac = xmlpull.nextText();
								    DCCharUtils.showLog(TAG, "mac::"+mac);
								}
								break;
							case XmlPullParser.END_TAG:
								break;
							}
							eventCode=xmlpull.next();
						} 
						connection.disconnect();
						return checkBalanceResult;
			       }  
				
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 
				
				checkBalanceResult.setResponseCode("NR");
				checkBalanceResult.setErrorMsg("网络连接异常或服务器无响应");
			}
		}
		return checkBalanceResult;
	}

	
	/**
	 * 退货交易
	 */
	public static String getReturnGoodsTradeXML(Map<Integer, String> encMap) {
		String transMsg = null;
		StringBuffer transMsgBuf = new StringBuffer();
		transMsgBuf.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><cupMobile application=\"UPCards\" version=\"1.01\">");
		transMsgBuf.append("<transaction type=\"Refund.APReq\">");
		transMsgBuf.append("<submitTime>");
		String enc4Str = encMap.get(4);
		if (enc4Str!=null && !"".equals(enc4Str)) {
			transMsgBuf.append(enc4Str);
			transMsgBuf.append("</submitTime>");
			transMsgBuf.append("<accountNumber1>");
			String enc16Str = encMap.get(16);
			if (enc16Str!=null && !"".equals(enc16Str)) {
				transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc16Str)));
				transMsgBuf.append("</accountNumber1>");
				transMsgBuf.append("<pin>");
				String enc17Str = encMap.get(17);
				if (enc17Str!=null && !"".equals(enc17Str)) {
					transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc17Str)));
					transMsgBuf.append("</pin>");
					transMsgBuf.append("<track2Data>");
					String enc25Str = encMap.get(25);
					if (enc25Str!=null && !"".equals(enc25Str)) {
						transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc25Str)));
						transMsgBuf.append("</track2Data>");
						transMsgBuf.append("<cardSerialNumber>");
						String enc28Str = encMap.get(28);
						if (enc28Str!=null && !"".equals(enc28Str)) {
							transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc28Str)));
							transMsgBuf.append("</cardSerialNumber>");
							transMsgBuf.append("<dynamicKeyData>");
							String enc36Str = encMap.get(36);
							if (enc36Str!=null && !"".equals(enc36Str)) {
								transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc36Str)));
								transMsgBuf.append("</dynamicKeyData>");
								// The closing part is shared unchanged with the reversal and void
								// builders.
								transMsgBuf.append("<SpId>0001</SpId></transaction><securityChipTp>51</securityChipTp><mac>");
								String enc255Str = encMap.get(255);
								if (enc255Str!=null && !"".equals(enc255Str)) {
									transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc255Str)));
									transMsgBuf.append("</mac></cupMobile>");
									transMsg = transMsgBuf.toString();
									DCCharUtils.showLog(TAG, "transMsg::"+transMsg);
								}
								else {
									DCCharUtils.showLog(TAG, "MAC校验值为空。。。");
								}
							}
							else {
								DCCharUtils.showLog(TAG, "动态密钥数据为空。。。");
							}
						}
						else {
							DCCharUtils.showLog(TAG, "终端芯片序列号为空。。。");
						}
					}
					else {
						DCCharUtils.showLog(TAG, "磁道2信息为空。。。");
					}
				}
				else {
					DCCharUtils.showLog(TAG, "Pin为空。。。");
				}
			}
			else {
				DCCharUtils.showLog(TAG, "银行卡账户不能为空。。。");
			}
		}
		else {
			DCCharUtils.showLog(TAG, "交易时间不能为空。。。");
		}
		return transMsg;
	}
	
	
	/**
	 * 账单查询
	 */
	public static QueryCardResult resolveQueryCard(Map<Integer, String> encMap) {
		DCCharUtils.showLog(TAG, "resolveQueryCard...");
		QueryCardResult queryCardResult = new QueryCardResult();
		String xStr = getQueryCardXML(encMap);
		if (xStr==null) {
			queryCardResult.setResponseCode("05");
			queryCardResult.setErrorMsg("未找到预约信息");
		}
		else {
			HttpURLConnection connection = HttpPostUtil.postResult(xStr);
			if (connection==null) {
				queryCardResult.setResponseCode("NR");
				queryCardResult.setErrorMsg("网络连接异常或服务器无响应");
			}
			else {
				try {
					DCCharUtils.showLog(TAG, "connection is ok...");
					InputStream is = connection.getInputStream();  
					if (is!=null) {
						DCCharUtils.showLog(TAG, "InputStream is ok...");
						XmlPullParserFactory xppf = XmlPullParserFactory.newInstance();
						XmlPullParser xmlpull = xppf.newPullParser();
						xmlpull.setInput(is, "UTF-8");
						int eventCode = xmlpull.getEventType();  
						while (eventCode!=XmlPullParser.END_DOCUMENT) {
							switch (eventCode) {
							case XmlPullParser.START_DOCUMENT:
								break;
							case XmlPullParser.START_TAG:
								if ("cupMobile".equals(xmlpull.getName())) {
								}
								else if ("transaction".equals(xmlpull.getName())) {
								}
								else if ("submitTime".equals(xmlpull.getName())) {
									String submitTime = xmlpull.nextText();
									queryCardResult.setSubmitTime(submitTime);
									DCCharUtils.showLog(TAG, "submitTime::"+submitTime);
								}
								else if("responseCode".equals(xmlpull.getName())) {
								    String responseCode = xmlpull.nextText();
								    DCCharUtils.showLog(TAG, "responseCode::"+responseCode);
								    queryCardResult.setResponseCode(responseCode);
								    if (!responseCode.equals("00")) {
										String resCodeStr = CharUtils.errCode2Str(responseCode);
										queryCardResult.setErrorMsg(resCodeStr);
									}
								}
								else if("transSerialNumber".equals(xmlpull.getName())) {
									String transSerialNumber = xmlpull.nextText();
									queryCardResult.setTransSerialNumber(transSerialNumber);
								    DCCharUtils.showLog(TAG, "transSerialNumber::"+transSerialNumber);
								}
								else if("serviceInfo".equals(xmlpull.getName())) {
									String serviceInfo = xmlpull.nextText();
									queryCardResult.setServiceInfo(serviceInfo);
								    DCCharUtils.showLog(TAG, "serviceInfo::"+serviceInfo);
								}
								else if("mac".equals(xmlpull.getName())) {
								    String mac = xmlpull.nextText();
								    queryCardResult.setMac(mac);
								    DCCharUtils.showLog(TAG, "mac::"+mac);
								}
								break;
							case XmlPullParser.END_TAG:
								break;
							}
							eventCode=xmlpull.next();
						} 
						connection.disconnect();
						return queryCardResult;
					}
				
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} 
				
				queryCardResult.setResponseCode("NR");
				queryCardResult.setErrorMsg("网络连接异常或服务器无响应");
			}
		}
		return queryCardResult;
	}
	/**
	 * 获取票据查询包
	 */
	public static String getQueryCardXML(Map<Integer, String> encMap) {
		String transMsg = null;
		StringBuffer transMsgBuf = new StringBuffer();
		transMsgBuf.append("<?xml version='1.0' encoding='UTF-8'?><cupMobile application='UPCards' version='1.01'>");
		transMsgBuf.append("<transaction type='BillEnquiry.APReq'>");
		transMsgBuf.append("<submitTime>");
		String enc4Str = encMap.get(4);
		if (enc4Str!=null && !"".equals(enc4Str)) {
			transMsgBuf.append(enc4Str);
			transMsgBuf.append("</submitTime>");
			transMsgBuf.append("<cardSerialNumber>");
			String enc28Str = encMap.get(28);
			if (enc28Str!=null && !"".equals(enc28Str)) {
				transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc28Str)));
				transMsgBuf.append("</cardSerialNumber>");
				transMsgBuf.append("<serviceInfo>");
				String enc35Str = encMap.get(35);
				if (enc35Str!=null && !"".equals(enc35Str)) {
					transMsgBuf.append(enc35Str);
					transMsgBuf.append("</serviceInfo>");
					transMsgBuf.append("<SpId>0001</SpId></transaction><securityChipTp>51</securityChipTp><mac>");
					String enc255Str = encMap.get(255);
					if (enc255Str!=null && !"".equals(enc255Str)) {
						transMsgBuf.append(DCCharUtils.showResult16Str(DCCharUtils.StringToByteArray(enc255Str)));
						transMsgBuf.append("</mac></cupMobile>");
						transMsg = transMsgBuf.toString();
						DCCharUtils.showLog(TAG, "transMsg::"+transMsg);
					}
					else {
						DCCharUtils.showLog(TAG, "MAC校验值为空。。。");
					}
				}
				else {
					DCCharUtils.showLog(TAG, "服务信息为空。。。");
				}
			}
			else {
				DCCharUtils.showLog(TAG, "终端芯片序列号为空。。。");
			}
		}
		else {
			DCCharUtils.showLog(TAG, "交易时间不能为空。。。");
		}
		return transMsg;
	}

	/**
	 * Returns true only when a ConnectivityManager is available and reports an active network
	 * whose isAvailable is true. Any exception, for example from a null context or from a missing
	 * network-state permission, is swallowed and gives false. It says nothing about whether the
	 * gateway itself answers, and none of the resolve methods call it, so any check before posting
	 * is up to the caller.
	 */
	public static boolean checkWeb(Context context) {
		boolean bWeb = false;
		try {
			ConnectivityManager cwjManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cwjManager != null) {
				NetworkInfo netinfo = cwjManager.getActiveNetworkInfo();
				if (netinfo != null && netinfo.isAvailable()) {
					bWeb = true;
				} else {
					bWeb = false;
				}
			} else {
				bWeb = false;
			}
		} catch (Exception e) {
		}

		return bWeb;
	}
	
}
