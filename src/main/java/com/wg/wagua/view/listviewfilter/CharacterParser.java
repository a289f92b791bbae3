/*
 * Turns a string into pinyin one char at a time through pinyin4j, using one format set up once in
 * the private constructor: lower case, no tone marks, ü written as v. A char with several readings
 * contributes only its first reading; a char with no reading is copied unchanged.
 */
package com.wg.wagua.view.listviewfilter;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音 (pinyin4j): lower case, no tones; other characters are kept as they are.
 */
public class CharacterParser {

	/**
	 * Eagerly built singleton, so every caller of getInstance shares this one object and its
	 * format.
	 */
	private static CharacterParser instance = new CharacterParser();
	private HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private CharacterParser() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static CharacterParser getInstance() {
		return instance;
	}

	/** Full pinyin of a string, e.g. "张三" -> "zhangsan". */
	public String getSelling(String chinese) {
		// Null gives an empty string instead of an exception.
		if (chinese == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			// Example: "张a" gives "zhang" then "a", so the result is "zhanga". A polyphone always
			// takes py[0], whatever the word.
			sb.append(py != null && py.length > 0 ? py[0] : String.valueOf(c));
		}
		return sb.toString();
	}
}
