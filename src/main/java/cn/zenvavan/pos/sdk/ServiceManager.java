/*
 * Service contract: invoke a service by type and id with string parameters and a callback activity
 * name, list providers by type, register an event callback.
 */
package cn.zenvavan.pos.sdk;

import java.util.Map;

/**
 * 服务调用
 */
public interface ServiceManager {

	interface EventCallback {
	}

	void invokeService(int type, String serviceId, Map<String, String> params, String callbackActivityName);

	void getAllServiceProvider(int serviceType);

	void setEventCallback(EventCallback eventCallback);
}
