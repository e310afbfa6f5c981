/*
 * Converts org.json values into plain Java collections: objects become HashMap<String, Object>,
 * arrays become ArrayList<Object>, and every other non-null value becomes its string form. getMap
 * and getArray call each other recursively to walk nested structures, JSONArrayToArrayList applies
 * getMap to each element of a top-level array, and parseJson hands typed parsing to Gson instead.
 */
package com.tortavan.etaoke.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static  ArrayList<HashMap<String, Object>> JSONArrayToArrayList(JSONArray array) {
        ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
        // An element that getJSONObject cannot return as an object throws, is printed and skipped,
        // so the result can be shorter than the input array.
        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject jsonObject = array.getJSONObject(i);
                // Each element is turned back into text and reparsed through getMap(String).
                list.add(getMap(jsonObject.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /*将json格式转换成map对象
    map.get("initial").toString()或((HashMap<String, Object>)map.get("ashade")).get("ashade")
    ((HashMap<String, Object>)((ArrayList<Object>)map.get("atest")).get(0)).get("aarraytest")
    */
    public static HashMap<String, Object> getMap(String jsonString) {
        JSONObject jsonObj;
        HashMap<String, Object> map = null;
        try {
            jsonObj = new JSONObject(jsonString);
            map = getMap(jsonObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns null when the text is not a valid JSON object, since the parse error is only
        // printed.
        return map;
    }

    public static HashMap<String, Object> getMap(JSONObject jsonObj) {

        HashMap<String, Object> valueMap = null;
        if (jsonObj == null)
            return null;
        else{
            //把json转化为Hashmap形式
            Iterator<String> keyIter = jsonObj.keys();
            String key;
            Object value ;
            valueMap = new HashMap<String, Object>();
            while (keyIter.hasNext()) {
                key = (String) keyIter.next();

                // opt returns null only for an absent key; present values are sorted by type
                // below.
                value = jsonObj.opt(key);//取到key对应值
                if(value == null){
                    valueMap.put(key,null);
                }else if (value instanceof JSONObject) {  //判断类型，是否是json内容
                    valueMap.put(key, getMap((JSONObject) value));   //getMap本方法，实现递归
                } else if (value instanceof JSONArray) {
                    valueMap.put(key, getArray((JSONArray) value));
                }else {
                    // Numbers and booleans are stored as strings, so {"a":1,"b":{"c":true}}
                    // becomes {a="1", b={c="true"}}.
                    value = jsonObj.optString(key);
                    valueMap.put(key, value);
                }
            }
        }
        return valueMap;
    }

    //数组处理
    public static ArrayList<Object> getArray(JSONArray jsonObj) {
        ArrayList<Object> list = null;
        Object value;
        if (jsonObj == null)
            return null;
        else{
            int len = jsonObj.length();
            list = new ArrayList<Object>() ;
            for (int x = 0; x < len; x++) {
                value = jsonObj.opt(x);
                if(value == null){
                    list.add(null);
                }else if (value instanceof JSONObject) {  //判断类型，是否是json内容
                    list.add(getMap((JSONObject) value));
                } else if (value instanceof JSONArray) {
                    list.add(getArray((JSONArray) value));
                }else {
                    // As in getMap, scalar elements become strings, so [1,[2]] becomes
                    // ["1",["2"]].
                    value = jsonObj.optString(x);
                    list.add(value);
                }
            }
        }
        return list;
    }

	/**
	 * The TypeToken carries the full generic type, for example new TypeToken<List<String>>(){}, so
	 * Gson can build typed collections; a new Gson is created on each call.
	 */
	public static <T> T parseJson(String js,TypeToken<T> t){
		Gson gson = new Gson();
		return gson.fromJson(js,t.getType());
	}
}
