/*
 * Encodes a string's UTF-8 bytes as Base64 using the URL-safe alphabet (- and _ in place of + and
 * /), with no line breaks and no padding. For example, "a" becomes "YQ" rather than "YQ==".
 */
package com.tortavan.etaoke.utils;

import java.io.UnsupportedEncodingException;

/**
 * 字符串的 Base64 编码，URL 安全字母表且无换行、无填充，结果可直接作文件名
 */
public final class Base64 {

	private Base64() {
	}

	public static String encodeToString(String str) {
		try {
			return android.util.Base64.encodeToString(str.getBytes("UTF-8"),
					android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP | android.util.Base64.NO_PADDING);
		} catch (UnsupportedEncodingException e) {
			// Every Java platform supports UTF-8, so this branch only turns the checked exception
			// into an unchecked one and callers need no try block.
			throw new IllegalStateException(e);
		}
	}
}
