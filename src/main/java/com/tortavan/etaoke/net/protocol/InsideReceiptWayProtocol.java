/*
 * Builds the list of in-store payment methods. The server list under payment_way_list is parsed,
 * entries with payment_id 18 are dropped and short names are padded. appendLocalReceiptWay then
 * adds two fixed entries and stores the whole list as JSON in mDataPref. A failed request, a non-1
 * status_code or a parse error still ends in QUERY_INSIDE_RECEIPTWAY_SUCCESS, carrying only the
 * local entries or the server list as far as it was processed.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;

import com.tortavan.etaoke.model.InsideReceiptWay;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class InsideReceiptWayProtocol extends OAuthBaseProtocol {

	public static final int QUERY_INSIDE_RECEIPTWAY_SUCCESS = 16715761;
	public static final int QUERY_INSIDE_RECEIPTWAY_FAILD = 16715762;

	/**
	 * A single full-width space used as padding, appended to short server names and to both local
	 * entry names.
	 */
	private String mZhcnSpace = "　";

	public InsideReceiptWayProtocol(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	public String getUrl() {
		return "/suppliers/getReceiptWayList";
	}

	@Override
	public int httpType() {
		return 1;
	}

	@Override
	protected void onParseResponse(Object obj) {
		ArrayList<InsideReceiptWay> receiptList = null;
		try {
			String strObj = String.valueOf(obj);
			JSONObject json = new JSONObject(strObj);
			if (json.optInt("status_code", -1) == 1) {
				final String receiptWayList = json
						.optString("payment_way_list");
				receiptList = (ArrayList<InsideReceiptWay>) BaseJson.parser(
						new TypeToken<ArrayList<InsideReceiptWay>>() {
						}, receiptWayList);
							
				// An iterator is used so that matching entries can be removed while walking the
				// list without a ConcurrentModificationException.
				Iterator<InsideReceiptWay> iterator = receiptList.iterator();
				while (iterator.hasNext()) {
					InsideReceiptWay receiptway = (InsideReceiptWay) iterator
							.next();
					if (receiptway.getPayment_id() == 18) {
						iterator.remove();
					}
					String paymentName = receiptway.getPayment_name();
					// Names shorter than five characters get one padding character, so a
					// four-character name becomes five while a five-character name stays as it is.
					if (paymentName != null && paymentName.length() < 5) {
						receiptway
								.setPayment_name(new StringBuilder(
										String.valueOf(paymentName)).append(
										mZhcnSpace).toString());
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (null == receiptList) {
			receiptList = new ArrayList<InsideReceiptWay>();
		}
		appendLocalReceiptWay(receiptList);
		mHandler.obtainMessage(
				QUERY_INSIDE_RECEIPTWAY_SUCCESS, receiptList).sendToTarget();
	}

	/**
	 * Each call adds entries with ids 1 and 7 to the end of the given list, then writes the whole
	 * list as JSON to mDataPref.
	 */
	private void appendLocalReceiptWay(ArrayList<InsideReceiptWay> receiptList) {
		InsideReceiptWay inside = new InsideReceiptWay();
		inside.setPayment_id(1);
		inside.setPayment_name("现金收款" + mZhcnSpace);
		receiptList.add(inside);

		inside = new InsideReceiptWay();
		inside.setPayment_id(7);
		inside.setPayment_name("刷卡收款" + mZhcnSpace);
		receiptList.add(inside);

		mDataPref.setInsideReceiptWay(BaseJson.toJson(receiptList));
	}

	@Override
	protected void onRequestError(Object result) {
		// A failed request still reports success with only the two local entries, and that list is
		// stored in mDataPref.
		ArrayList<InsideReceiptWay> receiptList = new ArrayList<InsideReceiptWay>();
		appendLocalReceiptWay(receiptList);
		mHandler.obtainMessage(QUERY_INSIDE_RECEIPTWAY_SUCCESS,
				receiptList).sendToTarget();
	}

}
