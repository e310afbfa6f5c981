/*
 * Deletes a dish category for the current supplier and reports 8205 on success or 8206 on failure
 * to the Handler. The URL embeds the supplier id from the inherited preferences, and the boolean
 * result in the reply decides the outcome. Malformed JSON and request errors also send 8206.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除菜品种类的请求
 *
 */
public class DeleteDishCategoryProtocol extends OAuthBaseProtocol {

    public DeleteDishCategoryProtocol(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected void onParseResponse(Object obj) {
        if (obj != null) {
            try {
                JSONObject categoryObject = new JSONObject((String) obj);
                parseDishCategory(categoryObject);
            } catch (JSONException e) {
                mHandler.sendEmptyMessage(8206);
            }
        }
    }

    private void parseDishCategory(JSONObject categoryObject) throws JSONException {
        // get throws JSONException on a missing result key, which onParseResponse turns into 8206.
        Boolean success = (Boolean) categoryObject.get("result");
        if (success) {
            mHandler.sendEmptyMessage(8205);
        } else {
            mHandler.sendEmptyMessage(8206);
        }
    }

    @Override
    protected void onRequestError(Object result) {
        mHandler.sendEmptyMessage(8206);
    }

    @Override
    public String getUrl() {
        // The id is read on every getUrl call rather than at construction. For an id of 42, the
        // path is /etkorders/42/delete_dish_category.
        String url = "/etkorders/" + mDataPref.getSupplierId() + "/delete_dish_category";
        return url;
    }

    @Override
    public int httpType() {
        return 4;
    }
}
