/*
 * Runs the system ping binary and writes its outcome and full output to the app log; nothing is
 * returned to the caller. One eagerly created instance is shared through getInstance.
 */
package com.tortavan.etaoke.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * @ClassName: NetCommandUtils
 * @Package com.tortavan.etaoke.utils
 * @Description: 网络命令工具类，通过系统ping命令检测网络连通性
 */
public class NetCommandUtils {
	private static NetCommandUtils sInstance = new NetCommandUtils();
	
	private NetCommandUtils(){}
	
	public static NetCommandUtils getInstance() {
		return sInstance;
	}
	
	public void runPing(int pingNum, String address){
		StringBuffer pingInfo = new StringBuffer();
		try {
			// pingNum is passed as -c, the number of echo requests, and a null address becomes the
			// text "null".
			Process p = Runtime.getRuntime().exec(new String[] {"/system/bin/ping", "-c", String.valueOf(pingNum), String.valueOf(address)});
            // Blocks until ping exits; exit status 0 is logged as success at info level, any other
            // status as failed at error level.
            int status = p.waitFor();
            String result ;
            if (status == 0) {
            	result = "success";
            	LogUtils.i("ping rusult============>"+result);
            } else {
            	result = "failed";
            	LogUtils.e("ping rusult============>"+result);
            }
            
            String str = new String();
            String line = new String();
            BufferedReader buf;
            buf = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // Output is read only after the process ends, and each line gets CRLF before all of it
            // goes into one verbose log entry.
            while (((str = buf.readLine()) != null)) {
                line = str;
                line += "\r\n";
                pingInfo.append(line);
            }
            
            LogUtils.v(pingInfo.toString());
       } catch (Exception ex){
    	   LogUtils.e(ex);
       }
	}
}
