/*
 * Magnetic stripe reader contract: read raw card bytes or decoded content, pause and resume
 * reading, and release it with destory.
 */
package cn.zenvavan.pos.sdk;

/**
 * 磁条卡读卡器
 */
public interface MagneticReader {

	interface OnReadCallback {
	}

	void destory();

	byte[] readCard();

	void setOnReadCallback(OnReadCallback onReadCallback);

	String getDecodeCardContent();

	void pause();

	void resume();
}
