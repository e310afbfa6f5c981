/*
 * Records push-message timing statistics as CSV rows in push_stat.txt under the external log
 * directory. The lazily created singleton opens one static FileWriter at construction, writing the
 * header row only when the file is new and appending otherwise. writeTakeoutLog then adds one row
 * per message through that writer.
 */
package com.tortavan.etaoke.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class StatPushLogHelper {
	public static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss:SSS";
	
	private static StatPushLogHelper sInstance;
	private static final String PUSH_STAT_LOG_FILE = StorageUtils.getExternalLogDir() + "/push_stat.txt";
	private static FileWriter writer;
	
	private StatPushLogHelper(){
		File fileLog = new File(PUSH_STAT_LOG_FILE);  
		if (!fileLog.exists()) {
			try {
				if (fileLog.createNewFile()) {
					writer = new FileWriter(fileLog);
					writer.append("orderNumber,sendTime,receTime,type,status\n");
					writer.flush();
				} else {
					// If the file cannot be created or opened, writer stays null and every later
					// writeTakeoutLog call only logs an error.
					LogUtils.e("Create PUSH_STAT_LOG_FILE Failed!!!");
				}
			} catch (IOException e) {
				LogUtils.e("Create PUSH_STAT_LOG_FILE Failed!!!\n"+" e:"+e.toString());
			}
		} else {
			try {
				writer = new FileWriter(fileLog, true);
			} catch (IOException e) {
				LogUtils.e("Create PUSH_STAT_LOG_FILE Failed!!!\n"+" e:"+e.toString());
			}
		}
	}
	
	public synchronized static StatPushLogHelper getInstance() {
		if (sInstance == null) {
			sInstance = new StatPushLogHelper();
		}
		
		return sInstance;
	}

	/**
	 * Synchronized so that rows from different threads do not interleave. A missing no, sendtime,
	 * type or status field throws before anything is written, so no partial row reaches the file;
	 * the columns follow the header order.
	 */
	public synchronized void writeTakeoutLog(JSONObject jsonTakeout,String receTime) {
		if (writer != null) {
			StringBuffer sb = new StringBuffer();
			try {
				sb.append(jsonTakeout.getString("no"));
				sb.append(",");
				sb.append(jsonTakeout.getString("sendtime"));
				sb.append(",");
				sb.append(receTime);
				sb.append(",");
				sb.append(jsonTakeout.getString("type"));
				sb.append(",");
				sb.append(jsonTakeout.getString("status"));
				sb.append("\n");

				writer.write(sb.toString());
				writer.flush();
			} catch (JSONException e) {
				LogUtils.e("write to PUSH_STAT_LOG_FILE Failed!!!\n"+" e:"+e.toString());
			} catch (IOException e) {
				LogUtils.e("write to PUSH_STAT_LOG_FILE Failed!!!\n"+" e:"+e.toString());
			}
		} else {
			LogUtils.e("PUSH_STAT_LOG_FILE has not init successful!!!");
		}
	}
}
