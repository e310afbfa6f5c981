/*
 * One callback that receives a result object and an integer code.
 */
package cn.zenvavan.pos.sdk.connect;

public interface ConnectCallback {
    public void handleReceiver(Object result, int code);
}
