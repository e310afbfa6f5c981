/*
 * Prints text through a serial printer connection held in the static WeiposImpl.connect, and turns
 * the connection's status codes into listener events. printText encodes the string as GBK and
 * sends it on a new worker thread, then reports the returned code to the listener from that
 * thread. getPrintState queries the same connection and either returns a code directly or, when
 * async is set, reports through the listener from another thread. reOpenComm replaces the shared
 * connection with a new "Serial" one built from devicePath and deviceBaud. Cutting, feeding, image
 * printing, line breaks, black-label seeking and raw writes do nothing here.
 */
package cn.zenvavan.pos.sdk.inner;

import android.util.Log;

import cn.zenvavan.pos.sdk.IPrint;
import cn.zenvavan.pos.sdk.Printer;
import cn.zenvavan.pos.sdk.connect.ConnectFactory;
import cn.zenvavan.pos.sdk.connect.DeviceDescription;
import cn.zenvavan.pos.sdk.impl.WeiposImpl;
import cn.zenvavan.pos.sdk.util.CHexConver;

import java.io.IOException;
import java.security.InvalidParameterException;

public class ZenvavanPrinter implements Printer{
	/**
	 * Event codes sent here are 3 with text on success, 1 when the printer reports status 1, and 0
	 * for every other status. printText checks it for null, but the async branch of getPrintState
	 * calls it directly, so it must be set before that path runs.
	 */
	private IPrint.OnEventListener listener;
	private static String TAG="Printer";
	protected static final int START_PRINT = 0;
	private int doWhat;
	/**
	 * Passed unchanged to connect.printText; nothing in this class assigns it, so it stays 0.
	 */
	private int DataType = 0;
	private byte[] Data;
	private ConnectFactory connectFactory;
	private String printStr ="";
	private String strText="";
	/**
	 * Nothing in this class sets this to true, so getPrintState takes the synchronous branch.
	 */
	private boolean async=false;

	
	/**
	 * Baud rate and device path used only by reOpenComm when it opens the serial connection.
	 */
	private int deviceBaud = 115200;
	private String devicePath = "/dev/ttyMT3";
	
	
	
	/**
	 * Delegates to the shared static connection. The caller reads the return value as a status: 0
	 * success, 1 to 3 known failures, anything else unknown.
	 */
	public int printText(int DataType,byte[] Data){
		return WeiposImpl.connect.printText(DataType,Data);
	}
	

	
	@Override
	public void setOnEventListener(IPrint.OnEventListener listener) {
		this.listener=listener;
	}

	@Override
	public void cutting() {
		
	}

	@Override
	public void feed(int stepCount) {	
	}

	@Override
	public void printImage(byte[] bytes,IPrint.Gravity gravity) {
	
	}

	@Override
	public void startNewLine() {		
	}

	@Override
	public void printQrCode(String content,int dp,IPrint.Gravity gravity) {
		// Only queries the printer status and discards the result; content, dp and gravity are not
		// used.
		getPrintState();
	}

	@Override
	public void goBlackLabel() {		
	}

	@Override
	public void writeData(byte[] datas, int len) {
		
	}

	@Override
	public int readData(byte[] data, int len) {
		
		// Nothing is read: data is left untouched and 0 is returned.
		return 0;
	}

	@Override
	public int getPrintState() {
		
		// Stays 0 for busy, no response and unknown results, so callers cannot tell those cases
		// apart.
		int istate = 0; 
	    if(async){
	    	
	    	// Async mode returns 0 at once (see the final return), and the real status arrives
	    	// later through the listener on this thread.
	    	new Thread(){
				@Override
				public void run() {
					// Starting at 4 means an exception from getPrintState falls through to the
					// unknown-error branch.
					int re=4;
					try {
						re = WeiposImpl.connect.getPrintState();
					} catch (Exception e) {
						
					}
					if (re == 0){
						
						
						// On success the event carries the last text sent by printText rather than
						// a status message.
						listener.onEvent(3 ,printStr);
					}
					else if(re == 1){
						
						listener.onEvent(1, "打印机缺纸");
						Log.d(TAG, "printText return 打印机缺纸");
					}
					else if (re == 2){
						
						listener.onEvent(0 , "打印机繁忙");
						Log.d(TAG, "printText return 打印机繁忙");
					}
					else if (re == 3){
						
						listener.onEvent(0 , "打印机无响应");
						Log.d(TAG, "printText return 打印机无响应");
					}				
					else{
						
						listener.onEvent(0 , "未知错误");
						Log.d(TAG, "printText return 未知错误");
					}
				};
	    	}.start();
	    	
	    }else{
	    	int re=4;
			try {
				re = WeiposImpl.connect.getPrintState();
			} catch (Exception e) {
				
			}
			// Maps connection status to the returned state: 0 becomes 3, 1 stays 1, and 2, 3 or
			// any other value leave istate at 0. Example: a busy printer returns re = 2, logs a
			// message and the method returns 0.
			if (re == 0){
				
				istate = 3;
			}
			else if(re == 1){
				
				
				Log.d(TAG, "printText return 打印机缺纸");
				istate = 1;
			}
			else if (re == 2){
				
				
				Log.d(TAG, "printText return 打印机繁忙");
			}
			else if (re == 3){
				
				
				Log.d(TAG, "printText return 打印机无响应");
			}				
			else{
				
				
				Log.d(TAG, "printText return 未知错误");
			}
			
			
			return istate;
	    }
	   
		// Reached only by the async branch.
		return 0;
	}

	@Override
	public void printText(final String str,FontFamily family,FontSize size,FontStyle style,IPrint.Gravity gravity) {				
		// The worker thread prints its own str; the last text is kept in printStr for a later
		// async getPrintState.
		strText=str;	
		Log.d(TAG,strText);
		  new Thread(){
		        public void run() {
		        	printStr = str;
		        	byte[] data = CHexConver.StringToByte(
		        			str,
		        			"GBK");
		        	
		        	// Calls the instance overload, which hands the bytes to WeiposImpl.connect;
		        	// running this on a worker thread keeps the caller from blocking, and listener
		        	// events arrive on this thread.
		        	int istate = printText(DataType,data);

		        	Log.d(TAG, "printText return istate = " + istate);
		        	// With no listener set, the result is only logged.
		        	if (listener != null) {
		        		if(istate == 0){
		        			listener.onEvent(3,
		        							str);
		        			Log.d(TAG, "printText return " + str);
		        		}
		        		else if(istate == 1){
		        			listener
		        					.onEvent(1, "打印机缺纸");
		        			Log.d(TAG, "printText return 打印机缺纸");
		        		}
		        		else if(istate == 2){
		        			listener.onEvent(0,
		        					"打印机繁忙");
		        			Log.d(TAG, "printText return 打印机繁忙");
		        		}
		        		else if(istate == 3){
		        			listener.onEvent(0,
		        					"打印机无响应");
		        			Log.d(TAG, "printText return 打印机无响应");
		        		}				
		        		else{
		        			listener.onEvent(0, "未知错误");
		        			Log.d(TAG, "printText return 未知错误");
		        		}
					}
		        };                        
		  }.start();
			
			
      	
		
	}
	/**
	 * WeiposImpl.connect must be non-null on entry, since isConnected is called on it. The method
	 * assigns the static field, so every user of WeiposImpl.connect then sees the new serial
	 * connection, or null if creation fails.
	 */
	private boolean reOpenComm(){
		boolean isReOpenCommOk = false;
		
		if (WeiposImpl.connect.isConnected()) {
           WeiposImpl.connect.disconnect();
    	}

		connectFactory	= new ConnectFactory();
				
		if(connectFactory == null){
			Log.d(TAG, "创建连接失败");
			
		}
		else{    		
			// The string "Serial" chooses the connection kind built by the factory.
			WeiposImpl.connect = connectFactory
								.createConnect("Serial");

			if (WeiposImpl.connect == null) {
				Log.d(TAG, "创建连接失败");
			}
			else{
				DeviceDescription deviceDescription = new DeviceDescription();				
				deviceDescription.setConnectBaudRate(deviceBaud);				
				deviceDescription.setConnectPath(devicePath);
	        	// Returns true only if connect returns without throwing; each caught exception is
	        	// printed, logged and leaves the result false.
	        	try {
	        		WeiposImpl.connect.connect(deviceDescription);
	        		isReOpenCommOk = true;
	        		
	        	} catch (InvalidParameterException e) {
	        		e.printStackTrace();
	        		Log.d(TAG, "请检查串口设置.");
				} catch (SecurityException e) {
					e.printStackTrace();
					Log.d(TAG, "未获取串口读写权限.");
					
				} catch (IOException e) {
					e.printStackTrace();
					Log.d(TAG, "由于未知原因，串口无法打开.");
				}   

			}
		}       	
		
		return isReOpenCommOk;
	}
	

	
}
