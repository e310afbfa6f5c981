/*
 * Serves the magnetic-reader interface from a fixed card text: readCard returns that text's bytes
 * in the platform default charset and getDecodeCardContent returns the text itself.
 */
package cn.zenvavan.pos.sdk.inner;

import cn.zenvavan.pos.sdk.MagneticReader;

import java.util.Map;

public class ZenvavanMagneticReader implements MagneticReader {
	private String cardContent = "4581 2410 1028 5876";

	public Map<String, String> getTrackICText(int cardType, int Timeout,
			byte[] Tip, long respondTime) {
		return null;
	}

	@Override
	public void destory() {

	}

	@Override
	public byte[] readCard() {
		byte[] cardBytes = cardContent.getBytes();
		return cardBytes;
	}

	@Override
	public void setOnReadCallback(OnReadCallback onReadCallback) {

	}

	@Override
	public String getDecodeCardContent() {
		return cardContent;
	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}

}
