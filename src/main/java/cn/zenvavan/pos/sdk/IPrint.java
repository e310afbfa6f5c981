/*
 * Declares the printer contract: callers register an OnEventListener for job outcomes, may poll
 * getPrintState first, then issue image, QR code, line, feed, cut and raw read/write operations.
 */
package cn.zenvavan.pos.sdk;

/**
 * 打印接口：事件回调、对齐方式及打印机的基本操作
 */
public interface IPrint {

	/**
	 * 对齐方式
	 */
	enum Gravity {
		LEFT, CENTER
	}

	/**
	 * 打印事件回调：3 成功，1 缺纸，0 其他错误
	 */
	interface OnEventListener {
		void onEvent(int actionType, String errMsg);
	}

	void setOnEventListener(OnEventListener listener);

	void cutting();

	void feed(int stepCount);

	void printImage(byte[] bytes, Gravity gravity);

	void startNewLine();

	void printQrCode(String content, int dp, Gravity gravity);

	void goBlackLabel();

	void writeData(byte[] datas, int len);

	int readData(byte[] data, int len);

	/**
	 * @return 3 可以打印，1 缺纸，0 其他
	 */
	int getPrintState();
}
