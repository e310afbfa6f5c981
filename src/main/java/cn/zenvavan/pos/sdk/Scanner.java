/*
 * Code scanning contract: scan takes a timeout and a result listener.
 */
package cn.zenvavan.pos.sdk;

/**
 * 扫码
 */
public interface Scanner {

	interface OnResultListener {
	}

	void scan(int timeout, OnResultListener listener);
}
