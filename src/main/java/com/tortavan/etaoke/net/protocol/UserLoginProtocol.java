/*
 * Requests an OAuth2 token at /OAuth2/token and reports the outcome to mHandler. The constructor
 * puts a Basic Authorization header, built from mDataPref's OAuth code, into the request head. A
 * reply whose supplier_id is not -1 yields message 100001 with the token fields in its data
 * Bundle. Failures yield 100002, which carries an "errorMsg" string in the Bundle only for a
 * wrong-credentials reply or a code-20000 error.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.R;
import com.tortavan.etaoke.utils.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginProtocol extends BaseProtocol {

    /**
     * Kept so that onParseResponse can resolve the wrong-credentials string resource.
     */
    private Context context;

    public UserLoginProtocol(Context context, Handler handler) {
        super(context, handler);
        this.context = context;
        HashMap<String, String> headParams = new HashMap<String, String>();
        // The header value is read from mDataPref once, here in the constructor. A later change to
        // the stored code needs a new instance before it takes effect.
        headParams.put("Authorization", "Basic " + mDataPref.getOAuthCode());
        setHttpHead(headParams);
    }

    @Override
    public String getUrl() {
        return "/OAuth2/token";
    }

    @Override
    public int httpType() {
        return 2;
    }

    @Override
    protected void onParseResponse(Object obj) {
        // A null response sends no message at all, so the handler gets neither 100001 nor 100002.
        if (obj != null) {
            try {
                JSONObject jsonObject = new JSONObject((String) obj);
                if (jsonObject != null) {
                    // A supplier_id of -1 marks rejected credentials, and any other value is taken
                    // as a successful login. If any of the five fields read below is missing,
                    // getInt, getString or getLong throws, and the catch sends an empty 100002.
                    int supplierID = jsonObject.getInt("supplier_id");
                    if (-1 != supplierID) {
                        Message msg = new Message();
                        msg.what = 100001;
                        // msg.getData() creates the Bundle on first use, so the values put into it
                        // travel with the message.
                        Bundle bundle = msg.getData();
                        bundle.putString("access_token", jsonObject.getString("access_token"));
                        bundle.putString("token_type", jsonObject.getString("token_type"));
                        bundle.putLong("expires_in", jsonObject.getLong("expires_in"));
                        bundle.putString("refresh_token", jsonObject.getString("refresh_token"));
                        bundle.putInt("supplier_id", jsonObject.getInt("supplier_id"));
                        mHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = 100002;
                        Bundle bundle = msg.getData();
                        bundle.putString("errorMsg", context.getString(R.string.loginfaild_userorpwdwrong));
                        mHandler.sendMessage(msg);
                    }
                }
            } catch (JSONException e) {
                LogUtils.e(e.toString());
                mHandler.sendEmptyMessage(100002);
            }
        }
    }

    @Override
    protected void onRequestError(Object result) {
        // Error bodies are read as JSON with an integer "code". Any other code, a parse failure or
        // a null body sends 100002 with no errorMsg.
        if (result != null) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject((String) result);
                int errorCode = jsonObject.getInt("code");
                // For code 20000 the text after the first colon of msg is shown. For example,
                // "a:b:c" yields "b"; a msg without a colon is shown whole.
                if (errorCode == 20000) {
                    Message msg = new Message();
                    msg.what = 100002;
                    Bundle bundle = msg.getData();
                    String[] msgParts = jsonObject.getString("msg").split(":");
                    bundle.putString("errorMsg", msgParts.length > 1 ? msgParts[1] : jsonObject.getString("msg"));
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(100002);
                }
            } catch (JSONException e) {
                LogUtils.e(e.toString());
                mHandler.sendEmptyMessage(100002);
            }
        } else {
            mHandler.sendEmptyMessage(100002);
        }
    }

}
