/*
 * Checks MD5 against the well-known digest of "abc", that a Base64-encoded URL holds no /, + or
 * line break, and that cn2FirstSpell gives one pinyin initial per Chinese character while keeping
 * A1 as it is.
 */
package com.tortavan.etaoke.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Digests that name cache files, and the pinyin initials that dish search matches against.
 */
@RunWith(RobolectricTestRunner.class)
public class TextCodingTest {

	@Test
	public void cacheNamesAreFileSafe() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.encodeToString("abc"));
		// Standard Base64 output can contain / and +, which the encoded name must not.
		String name = Base64.encodeToString("http://host/a?b=c&d=????");
		assertFalse(name.contains("/") || name.contains("+") || name.contains("\n"));
	}

	@Test
	public void pinyinGivesOneInitialPerCharacter() {
		String name = "宫保鸡丁A1";
		String spell = PinyinUtil.cn2FirstSpell(name);
		assertEquals("gbjdA1", spell);
		assertEquals(name.length(), spell.length());
	}
}
