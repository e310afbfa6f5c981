/*
 * Fetches supplier statistics and delivers them to the handler as a list. On result_code 0, the
 * statistics string is deserialized into an ArrayList of Statistic and sent as REQUEST_SUCCESS in
 * obj. Every other outcome, including any exception and request errors, ends in REQUEST_FAILED.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;

import com.tortavan.etaoke.model.Statistic;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 商户数据统计
 *
 */
public class SupplierStatisticsProtocol extends OAuthBaseProtocol {

    public static final int REQUEST_SUCCESS = 16711681;
    public static final int REQUEST_FAILED = 16711682;

    public SupplierStatisticsProtocol(Context context, Handler handler) {
        super(context, handler);

    }

    @Override
    public String getUrl() {
        return "/suppliers/statistics";
    }

    @Override
    public int httpType() {
        return 1;
    }

    @Override
    protected void onParseResponse(Object obj) {

        String result = (String) obj;

        try {
            JSONObject jsonObj = new JSONObject(result);

            // optInt falls back to -1, so a missing or non-numeric result_code counts as failure
            // instead of throwing.
            int code = jsonObj.optInt("result_code", -1);
            if (0 == code) {
                String statistics = jsonObj.optString("statistics");
                TypeToken<ArrayList<Statistic>> type = new TypeToken<ArrayList<Statistic>>() {
                };
                ArrayList<Statistic> list = BaseJson.parser(type, statistics);
                mHandler.obtainMessage(REQUEST_SUCCESS, list).sendToTarget();
                // Returning here skips the shared failure send below, which every other path falls
                // through to.
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mHandler.sendEmptyMessage(REQUEST_FAILED);
    }

    @Override
    protected void onRequestError(Object result) {
        mHandler.sendEmptyMessage(REQUEST_FAILED);
    }

}
