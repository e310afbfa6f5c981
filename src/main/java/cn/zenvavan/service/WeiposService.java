/*
 * Implements the ServiceManager interface with empty bodies, so invoking a service, listing
 * providers or setting an event callback does nothing.
 */
package cn.zenvavan.service;

import cn.zenvavan.pos.sdk.ServiceManager;

import java.util.Map;

/**
 * 实现WeiPos的service接口
 */
public class WeiposService implements ServiceManager {

    @Override
    public void invokeService(int type, String serviceId, Map<String, String> params,
            String callbackActivityName) {
    }

    @Override
    public void getAllServiceProvider(int serviceType) {
    }

    @Override
    public void setEventCallback(EventCallback eventCallback) {
    }

}
