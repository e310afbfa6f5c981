/*
 * Reduces a string to initials using pinyin4j, one output character per input char. A Chinese
 * character becomes the first letter of its first toneless lowercase reading, and any character
 * without a reading stays as it is. The result has the same length as the input, so a position in
 * the initials string maps directly to the same position in the original.
 */
package com.tortavan.etaoke.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音
 */
public final class PinyinUtil {

	private PinyinUtil() {
	}

	/**
	 * 取拼音首字母：每个输入字符对应一个输出字符（汉字取首字母，其它字符原样保留），
	 * 因此首字母串中的位置与原文位置一一对应
	 */
	public static String cn2FirstSpell(String chinese) {
		StringBuilder sb = new StringBuilder();
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		// Lowercase with tone marks removed, so a reading such as zhong comes back plain and
		// yields z.
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (char c : chinese.toCharArray()) {
			String[] pinyin = null;
			// Characters up to 128 skip the lookup, so ASCII letters, digits and punctuation pass
			// through unchanged.
			if (c > 128) {
				try {
					// pinyin4j returns null for characters with no Hanyu reading, such as
					// full-width punctuation, and those fall through to the raw character.
					pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					LogUtils.e(e);
				}
			}
			if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
				// For a character with several pronunciations, only the first reading counts.
				sb.append(pinyin[0].charAt(0));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
