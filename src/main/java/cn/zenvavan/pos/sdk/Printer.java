/*
 * Adds text printing to the print contract; each font enum has a single value, so every call uses
 * SONG, MEDIUM and NORMAL.
 */
package cn.zenvavan.pos.sdk;

/**
 * 文字打印机
 */
public interface Printer extends IPrint {

	enum FontFamily {
		SONG
	}

	enum FontSize {
		MEDIUM
	}

	enum FontStyle {
		NORMAL
	}

	void printText(String str, FontFamily family, FontSize size, FontStyle style, IPrint.Gravity gravity);
}
