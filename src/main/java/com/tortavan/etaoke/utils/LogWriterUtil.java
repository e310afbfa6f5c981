/*
 * Appends text lines to a log file under an etaoke/juwangke/log directory on external storage, or
 * under the app cache directory when external storage is not mounted. getInstanct creates one
 * shared instance whose file name is the minute-precision time of that first call, so later writes
 * in the process go to the same file and the context passed on later calls is ignored.
 */
package com.tortavan.etaoke.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogWriterUtil {
	private static LogWriterUtil instanct;
	private String logFilePath;
	private String logFileName;
	
	/**
	 * 获取操作日志
	 * 
	 * @Title: getInstanct 
	 * @param context 上下文
	 */
	public static LogWriterUtil getInstanct(Context context){
		if (instanct == null) {
			instanct = new LogWriterUtil(context,new SimpleDateFormat("yyyy-MM-dd-HH-mm").format(new Date()));
		}
		return instanct;
	}
	
	public LogWriterUtil(Context context,String filename) {
		String dirPath = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			dirPath = context.getCacheDir().getPath();
		}
		
		String basePath = dirPath + File.separator + "etaoke" + File.separator + "juwangke" + File.separator +"log"+File.separator;
		logFilePath = basePath;
		logFileName = logFilePath + File.separator + filename;
		
		File file = new File(logFilePath);
		if (!file.exists())file.mkdirs();
		
		// When the folder size from FileUtils.getFolderSize, cast to int, exceeds 5, the folder is
		// passed to FileUtils.delectDirs before any writing.
		int cache = (int) FileUtils.getFolderSize(logFilePath);
		if (cache > 5) { // 判读缓存空间
			FileUtils.delectDirs(logFilePath);
		}
	}
	
	/**
	 * 写入日志文件
	 * 
	 * @Title: writeLog 
	 * @param content 写入的日志信息
	 */
	public void writeLog(String content){
		FileWriter writer = null;
		try {
			File file = new File(logFileName);
			if (!file.exists())file.createNewFile();

			// Opened in append mode with a newline after each entry; errors are only printed, and
			// the writer is closed in finally.
			writer = new FileWriter(logFileName, true);
			writer.write(content);
			writer.write("\n");
			writer.flush();
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (writer != null)
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}
	
}
