/*
 * Interface with one method that takes an int flag.
 */
package cn.zenvavan.pos.sdk.util;

public interface posReceived {

	void setListener(int sendflag);

}
