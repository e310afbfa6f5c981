package com.tortavan.etaoke.net.protocol;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 可以解质的模型JSON基础父类
 */

public class BaseJson {

	/**
	 * 把Json数据转换为JavaBean,过滤json格式不合法返回null
	 * 
	 * @param type
	 *            //JavaBean对应的java的类型，如：TypeToken<Student> 则传入
	 *            TypeToken<Student>.getType()
	 * @param json
	 *            //原生json字符片段,如：[{"name":"demo"}] 返回 Student[]
	 * @return
	 */
	private static synchronized Object parser(Type type, String json) {
		Object object = null;
		// Null or blank input returns null without calling Gson. Any Gson failure also yields
		// null, so callers must check.
		if (json == null || "".equals(json.trim())) {
			return object;
		} else {
			try {
				Gson gson = new Gson();
				object = gson.fromJson(json, type);
			} catch (Exception e) {
				// 类型转换失败
				e.printStackTrace();
			}
		}
		return object;
	}

	/**
	 * 把Json数据转换为JavaBean,过滤json格式不合法返回null
	 * 
	 * @param typeToken
	 *            //泛型，new TypeToken<泛型>加其对应的json片段，如：new TypeToken<Growth>返回Growth.class.
	 *            new TypeToken<Growth[]> 返回 Growth[].class.
	 *            new TypeToken<List<Growth>> 返回java.util.List<Growth>
	 * 
	 * @param json 原生json字符片段
	 *            ,如：{"name":"demo","sex":1},{"name":["222"],"sex":1} 返回：Student对象
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static synchronized <T> T parser(TypeToken<T> typeToken, String json) {
		// Delegates to the private overload. Both are static synchronized, so all parse and toJson
		// calls share one class-wide lock.
		return (T) parser(typeToken.getType(), json);
	}

	/**
	 * 把javaBean转换成JSON串。
	 * @param obj
	 * @return
	 */
	public static synchronized String toJson(Object obj) {
		// Never returns null: a null object or a failed conversion gives an empty string.
		String str = "";
		if(obj != null) { 
			try {
				Gson gson = new Gson();
				str = gson.toJson(obj);
			} catch (Exception e) { 
				e.printStackTrace();
			} 
		}
		return str;
	}
}
