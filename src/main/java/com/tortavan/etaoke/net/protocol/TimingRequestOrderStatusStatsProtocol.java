/*
 * Fetches per-status order counts for one order channel and reports them to the caller's Handler;
 * the channel is takeout, table booking or dine-in, chosen by the constructor's type. getUrl
 * builds the path from that type and the supplier id in mDataPref, and the base protocol sends it
 * with httpType 1. A reply that parses as a JSON array becomes OrderFilterMenuItem entries in the
 * output list, followed by message 12314. Parse errors and request errors both send 12315.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.OrderFilterMenuItem;
import com.tortavan.etaoke.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *获取外卖、订台、堂食各自的订单状态统计数 
 *
 */
@Deprecated
public class TimingRequestOrderStatusStatsProtocol extends
		OAuthBaseProtocol {
	
	/**
	 * Holds the protocol's own output list once parseStatus has run, so callers reading getOutput
	 * see it refilled in place.
	 */
	private ArrayList<OrderFilterMenuItem> mDataOrderStatus;
	
	/**
	 * 1、外卖；2、订台；3、堂食
	 */
	private int type = 0;
	/**
	 * The cast is unchecked, so any output a caller sets beforehand must be null or an ArrayList
	 * of OrderFilterMenuItem.
	 */
	@Override
	public ArrayList<OrderFilterMenuItem> getOutput(){
		return (ArrayList<OrderFilterMenuItem>)super.getOutput();
	}
	
	/**
	 * Values accepted for the constructor's type argument; each picks a path segment in getUrl.
	 */
	public static final int TYPE_TAKEOUT = 1;
	public static final int TYPE_SETS = 2;
	public static final int TYPE_INSIDE = 3;
	
	public TimingRequestOrderStatusStatsProtocol(Context context, Handler handler,int type) {
		super(context, handler);
		this.type = type;
	}

	@Override
	public String getUrl() {
		String url = "";
		// Any other type leaves the url unset.
		if(type == TYPE_TAKEOUT){
			url = "/etkorders/" + mDataPref.getSupplierId() + "/takeout/order_list";
		}else if(type == TYPE_SETS){
			url = "/etkorders/" + mDataPref.getSupplierId() + "/sets/order_list";
		}else if(type == TYPE_INSIDE){
			url = "/etkorders/" + mDataPref.getSupplierId() + "/inside/order_list";
		}
		return url;
	}

	@Override
	public int httpType() {
		return 1;
	}

	@Override
	protected void onParseResponse(Object obj) {
		try {
			// The body must be a top-level JSON array; an object body or malformed text throws
			// here and is reported as 12315.
			JSONArray resultsJson = new JSONArray((String)obj);
			parseStatus(resultsJson);
		} catch (JSONException e) {
			LogUtils.e(e);
			mHandler.sendEmptyMessage(12315);
		}
	}
	
	
	private void parseStatus(JSONArray resultsJson)throws JSONException{
		// Reuses the list the caller placed as output, or sets a new one, and empties it first, so
		// each poll replaces the previous counts instead of appending to them.
		mDataOrderStatus = getOutput();
		if (mDataOrderStatus != null) {
			mDataOrderStatus.clear();
		} else {
			mDataOrderStatus = new ArrayList<OrderFilterMenuItem>();
			setOutput(mDataOrderStatus);
		}
		OrderFilterMenuItem filterItem;
		int count=resultsJson.length();
		for(int i=0;i<count;i++){
			JSONObject orderJson = resultsJson.getJSONObject(i);
			// Each element needs order_status, order_status_id and count. A missing key throws out
			// of the loop, which leaves the list partly filled and sends 12315 instead of 12314.
			filterItem = new OrderFilterMenuItem(orderJson.getString("order_status"), orderJson.getInt("order_status_id"), orderJson.getInt("count"));
			mDataOrderStatus.add(filterItem);
		}
		// Success is sent only after the whole array is parsed; an empty array still sends 12314
		// with an empty list.
		Message msg = new Message();
		msg.what = 12314;
		this.mHandler.sendMessage(msg);
		
	}

	@Override
	protected void onRequestError(Object result) {
		mHandler.sendEmptyMessage(12315);
	}

}
