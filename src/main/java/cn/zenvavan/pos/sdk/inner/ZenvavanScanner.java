/*
 * Implements Scanner with a scan that does nothing and never calls the listener.
 */
package cn.zenvavan.pos.sdk.inner;

import cn.zenvavan.pos.sdk.Scanner;

public class ZenvavanScanner implements Scanner{

	@Override
	public void scan(int timeout,OnResultListener listener) {
		
	}
}
