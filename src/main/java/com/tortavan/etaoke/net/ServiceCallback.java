/*
 * Receives the response body String after a 200 status.
 */
package com.tortavan.etaoke.net;

public interface ServiceCallback {

	void serviceHandler(Object data);
}
