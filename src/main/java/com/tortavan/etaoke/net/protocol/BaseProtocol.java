/*
 * Base for the request protocols: a subclass supplies the path, the method code and two callbacks,
 * and request() hands a NetTask to CommonTaskExecutor. NetTask prefixes the path with
 * URLManager.OPEN_API_URL_PRE and sends it through HttpEngine with bodyParams and the optional
 * headers or upload file. parseResponse then calls onParseResponse with the body for status 200
 * and onRequestError otherwise. Any exception on the way, including one from a subclass callback,
 * ends in onRequestError(null). GET replies can be cached in a file keyed by the MD5 of the full
 * query URL and kept for 24 hours.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;

import com.tortavan.etaoke.async.CommonTaskExecutor;
import com.tortavan.etaoke.net.HttpEngine;
import com.tortavan.etaoke.net.URLManager;
import com.tortavan.etaoke.serialize.DataPref;
import com.tortavan.etaoke.utils.LogUtils;
import com.tortavan.etaoke.utils.MD5;
import com.tortavan.etaoke.utils.StorageUtils;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 处理请求网络回调，解析数据
 */
public abstract class BaseProtocol {
    /**
     * Method codes returned by httpType and switched on in NetTask; any other value hits the
     * default branch, sends nothing and runs neither callback.
     */
    public final static int GET = 1;
    public final static int POST = 2;
    public final static int PUT = 3;
    public final static int DELETE = 4;
    public final static int UPLOAD = 5;
    public final static int JSON_POST = 6;

    protected String url;


    private Object mData; //数据接口
    /**
     * Used by every branch except UPLOAD; GET also turns it into the query string that names the
     * cache file.
     */
    private Map<String, String> bodyParams = new HashMap<String, String>(); //输入参数
    protected Handler mHandler;
    protected Context mContext;
    protected DataPref mDataPref;


    public abstract String getUrl();
    public abstract int httpType();
    protected abstract void onParseResponse(Object result);
    protected abstract void onRequestError(Object result);

    //缓存相关的处理
    private static final long EXPIRATION = 86400000; //24小时
    /**
     * Set by request(boolean) and read only in the GET branch, so other methods ignore it.
     */
    private boolean useCache = false;
    /**
     * Full GET URL with query string; its MD5 names the cache file both when reading and in
     * saveCacheFile.
     */
    private String finalUrl;


    private String filePath;
    private Map<String, String> httpHead;

    public BaseProtocol(Context context, Handler handler){
        mContext = context;
        mHandler = handler;
        mDataPref = DataPref.getInstance(mContext);
    }

    public Object getOutput(){
        return mData;
    }

    public Map<String, String> getInput(){
        return bodyParams;
    }

    public void setInput(Map<String, String> params){
        bodyParams = params;
    }

    public void setOutput(Object data){
        mData = data;
    }

    public void setFilePath(String filePath) {
    	this.filePath = filePath;
	}

    public void setHttpHead(Map<String, String> httpHead) {
		this.httpHead = httpHead;
	}

    /**
     * Compose request URL
     * \fn composeUrl
     * \param [in] url
     * \param [in] bodyParams
     * \return
     */
    private String composeUrl(String url, Map<String, String> bodyParams) {
    	// Only values are URL-encoded, keys go in as given, and each pair gets a trailing '&' that
    	// the check below strips from the last. For example, "/a" with {k: "x y"} gives
    	// "/a?k=x+y&" and then "/a?k=x+y". With no parameters the trailing '?' stays.
    	StringBuilder paramsUrl = new StringBuilder();
    	paramsUrl.append(url);
    	paramsUrl.append("?");
    	
    	for(Map.Entry<String, String> entry : bodyParams.entrySet()) {
			paramsUrl.append(entry.getKey());
			paramsUrl.append("=");
			paramsUrl.append(URLEncoder.encode(entry.getValue()));
			paramsUrl.append("&");
		}
		    	
    	String result = paramsUrl.toString();
    	if ('&' == result.charAt(result.length() - 1)) {
    		result = result.substring(0, result.length() - 1);
		}
    	
    	return result;
    }
    
    public void request() {
    	request(false);
    }
    
    /**
     * @param useCache 是否使用缓存（仅GET请求）
     */
    public void request(boolean useCache) {
    	this.useCache = useCache;
    	
        NetTask netTask = new NetTask();
        CommonTaskExecutor.execute(netTask);
    }

    class NetTask implements Runnable{
        @Override
        public void run() {
            // Built when the task runs, so getUrl sees values such as the supplier id as they are
            // at that moment.
            url = URLManager.OPEN_API_URL_PRE + getUrl();
            BufferedReader br = null;
            Object result[];
            
            try{
            	
                //创建连接对象
                switch (httpType()) {
                    case GET:
                    	finalUrl = composeUrl(url, bodyParams);
                    	File cacheFile = new File(StorageUtils.getCacheDirectory(mContext)
                    			+ MD5.encodeToString(finalUrl));
                    	boolean fromCache = false;
                    	
                    	// The file layout comes from saveCacheFile: line one is the write time in
                    	// milliseconds, line two the lifetime, and the rest is the body.
                    	if (useCache && cacheFile.exists()) {
                    		LogUtils.i("Request cache ====================================>>");
                    		LogUtils.v(finalUrl);
                    		LogUtils.i("Request cache <<====================================");
                    		FileReader fr = new FileReader(cacheFile);
                    		br = new BufferedReader(fr);
                    		StringBuffer strBuffer = new StringBuffer();
                    		// Non-numeric header lines make Long.valueOf throw, which reaches the
                    		// outer catch and onRequestError(null).
                    		long startTime = Long.valueOf(br.readLine());
                    		long expiredTime = Long.valueOf(br.readLine());
                    		// Fresh while now is at most write time plus lifetime: a file written
                    		// at 1000 with 86400000 is served until 86401000 ms.
                    		if (System.currentTimeMillis() <= (startTime + expiredTime)) {
                    			while (true) {
                        			// Remaining lines are joined with no separator, so line breaks
                        			// in the stored body are not kept.
                        			String content = br.readLine();
                        			if (content == null) {
                        				break;
                        			}
                        			strBuffer.append(content);
                        		}
                    			
                    			LogUtils.i("Response from cache ====================================>>");
                    			LogUtils.v(strBuffer.toString());
                    			LogUtils.i("Response from cache <<====================================");
                    			//缓存文件解析方式时设置code
                        		result = new Object[] {200, strBuffer.toString()};
                        		// The array above has the shape of an HttpEngine result, so
                        		// parseResponse treats cached text as a 200 reply.
                        		fromCache = true;
							} else {
								LogUtils.i("缓存文件已过期，请求网络...");
								// The expired file stays in place until a 200 reply from this call
								// overwrites it below.
								result = HttpEngine.getInstance(mContext).executeGet(url, httpHead, bodyParams);
							}
                    		
                    	} else {
                    	    result = HttpEngine.getInstance(mContext).executeGet(url, httpHead, bodyParams);
                    	}
                    	
                    	parseResponse(result);
                    	
                    	// Only a fresh 200 response from the network is written, so a cache hit
                    	// keeps its original timestamp.
                    	if (useCache && !fromCache && result != null && (Integer) result[0] == 200) {
                    		//保存缓存文件
                    		saveCacheFile(result[1]);
                    	}
                        break;
                    case POST:
                        result = HttpEngine.getInstance(mContext).executePost(url, httpHead, bodyParams);
                        parseResponse(result);
                        break;
                    case DELETE:
                        result = HttpEngine.getInstance(mContext).executeDelete(url, httpHead, bodyParams);
                        parseResponse(result);
                        break;
                    case PUT:
                        result = HttpEngine.getInstance(mContext).executePut(url, httpHead, bodyParams);
                        parseResponse(result);
                        break;
                    // Sends the file set by setFilePath with httpHead; bodyParams are not passed.
                    case UPLOAD: 
                        result = HttpEngine.getInstance(mContext).uploadImageFile(url, httpHead, filePath);
                        parseResponse(result);
                        break;
                    case JSON_POST: //组装提交json内容,POST请求
                        result = HttpEngine.getInstance(mContext).executeJsonPost(url, httpHead, bodyParams);
                        parseResponse(result);
                        break;
                    default: break;
                }
            }catch(Exception e){
                // Covers URL building, cache reading, HttpEngine and the subclass callbacks alike,
                // so a callback that throws partway is followed by onRequestError(null).
                LogUtils.e(e);
                onRequestError(null);
            }finally {
            	if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						LogUtils.e(e);
					}
				}
            }
        }

    }

    /**
     * 更新缓存文件
     * @param data
     */
    private void saveCacheFile(Object data) {
    	// finalUrl is only set in the GET branch, which is the sole caller.
    	if (finalUrl == null) {
    		return;
		}
    	
    	File cacheFile = new File(StorageUtils.getCacheDirectory(mContext) + MD5.encodeToString(finalUrl));
    	//不存在时创建文件
    	if (!cacheFile.exists()) {
    		try {
    			cacheFile.createNewFile();
    		} catch (IOException ex) {
    			LogUtils.e(ex);
    			return;
    		}
    	}
    	
    	//将数据写进文件
    	BufferedOutputStream bos = null;
    	
    	try {
    		// FileOutputStream truncates an existing file, so a refresh replaces the timestamp,
    		// lifetime and body together.
    		OutputStream os = new FileOutputStream(cacheFile);
    		bos = new BufferedOutputStream(os);
    		//写入缓存，首先写入当前时间戳,然后是过期时间
    		bos.write((System.currentTimeMillis() + "\r\n").getBytes());
    		bos.write((EXPIRATION + "\r\n").getBytes());
    		//写入新的缓存
    		bos.write(((String)data).getBytes());
    		
    	} catch (Exception e) {
    		LogUtils.e(e);
    	} finally {
    		//关闭流
    		if (bos != null) {
    			try {
					bos.flush();
					bos.close();
				} catch (IOException e) {
					LogUtils.e(e);
				}
    		}
    	}
    }
    
    /**
     * result[0] is the Integer status and result[1] the payload. A null array goes to
     * onRequestError with null, and any status other than 200 goes to it with the payload.
     */
    private void parseResponse(Object result[]){
        if(null != result) {
            if ((Integer)result[0] == 200) {
                onParseResponse(result[1]);
            } else {
                onRequestError(result[1]);
            }
            LogUtils.e("" + result[1]);
        } else {
            onRequestError(null);
        }
    }

}
