/*
 * Interface with a single no-argument method for implementers to supply.
 */
package cn.zenvavan.pos.sdk.util;

public interface InF2 {
	public void keyDownF2();
}
