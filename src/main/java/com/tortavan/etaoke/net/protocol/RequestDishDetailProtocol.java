/*
 * Fetches the full detail of one dish and posts it to the handler as a DishInfo in message 8215,
 * or sends 8216 on a JSON or request error. onParseResponse parses the reply text, and
 * parseDishDetail reads every field from the top level, using parseFlag for the two yes/no fields.
 * The reply is not wrapped in status_code or data.
 */
package com.tortavan.etaoke.net.protocol;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortavan.etaoke.model.DishInfo;
import com.tortavan.etaoke.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDishDetailProtocol extends OAuthBaseProtocol {

     //传入的参数
  /**
    * <pre>
    *     access_token
    * </pre>

    access_token

   * <pre>
{
    "dish_id":12365,
    "dish_name":'地三鲜',
    "dish_category":'炒菜',
    "dish_type":1,
    "dish_price":17,
    "dish_packing_price":1,
    "dish_description":'燕市最正宗的羊肉串',
    "dish_image_url":'widthpixel=100&heightpixel=100'
    "dish_recommend":0
    "dish_vegetable":0表示非素菜,1表示素菜
    "dish_hot_degree":
}
    * </pre>
    */

    public RequestDishDetailProtocol(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected void onParseResponse(Object obj) {
        if(obj!=null){
            try {
                JSONObject jsonObject = new JSONObject((String) obj);
                parseDishDetail(jsonObject);

            } catch (JSONException e) {
                LogUtils.e(e);
                mHandler.sendEmptyMessage(8216);
            }
        }
    }

    private void parseDishDetail(JSONObject jsonObject) throws JSONException {
        DishInfo dishInfo = new DishInfo();

        // Every key read below is required. A missing key throws JSONException, which
        // onParseResponse turns into 8216, so one absent field loses the whole detail.
        // dish_category_id is read as an int alongside the category name.
        dishInfo.setDishId(jsonObject.getInt("dish_id"));
        dishInfo.setCategoryId(jsonObject.getInt("dish_category_id"));
        // getString returns the text "null" for a JSON null, and such a value is stored as an
        // empty string; any other text is kept as given.
        dishInfo.setCategoryName(jsonObject.getString("dish_category").equals("null")?"":jsonObject.getString("dish_category"));
        dishInfo.setDishName(jsonObject.getString("dish_name").equals("null")?"":jsonObject.getString("dish_name"));
        dishInfo.setDishType(jsonObject.getInt("dish_type"));
        // getDouble also accepts numeric strings, so "17" and 17 both give 17.0.
        dishInfo.setPrice(jsonObject.getDouble("dish_price"));
        dishInfo.setPackPrice(jsonObject.getDouble("dish_packing_price"));
        dishInfo.setHotDegree(jsonObject.getString("dish_hot_degree").equals("null")?"":jsonObject.getString("dish_hot_degree"));
        // The flags accept true/false, the strings "true"/"false", or numbers (0 is false). Any other
        // value fails the whole detail with 8216.
        dishInfo.setRecommend(parseFlag(jsonObject, "dish_recommend"));
        dishInfo.setVegetable(parseFlag(jsonObject, "dish_vegetable"));
        dishInfo.setDescription(jsonObject.getString("dish_description").equals("null")?"":jsonObject.getString("dish_description"));
        dishInfo.setPictureUrl(jsonObject.getString("dish_image_url").equals("null")?"":jsonObject.getString("dish_image_url"));

        Message message = new Message();
        message.what = 8215;
        message.obj =  dishInfo;
        mHandler.sendMessage(message);
    }

    /**
     * Numbers are truncated to int before the zero test, so 2.7 becomes 2 and gives true, while
     * 0.5 becomes 0 and gives false.
     */
    private static boolean parseFlag(JSONObject jsonObject, String key) throws JSONException {
        Object value = jsonObject.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return jsonObject.getBoolean(key);
    }

    @Override
    protected void onRequestError(Object result) {
        mHandler.sendEmptyMessage(8216);
    }

    @Override
    public String getUrl() {
        // The dish detail path includes the supplier id from mDataPref, read each time getUrl is
        // called.
        String url = "/etkorders/"+mDataPref.getSupplierId()+"/dish_detail_info";
        return url;
    }

    @Override
    public int httpType() {
        return 1;
    }
}
