/*
 * Takes a picture or picks an existing image, optionally cropped, and delivers the JPEG bytes or
 * an error text through the registered OnResultListener.
 */
package cn.zenvavan.pos.sdk;

/**
 * 拍照/选图
 */
public interface Photograph {

	/**
	 * result 1 成功，data 为 JPEG 数据
	 */
	interface OnResultListener {
		void onResult(int result, byte[] data, String err);
	}

	void pickImage(boolean isCrop);

	void takePicture(boolean isCrop);

	void setResultListener(OnResultListener listener);
}
