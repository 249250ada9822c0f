package com.galsavio.utils;

import java.io.UnsupportedEncodingException;

/**
 * Pinyin initial of a name's first character, from the GB2312 level-1 table (ordered by pinyin).
 */
public class FirstLetterUtil {
	// The first character of each initial's block in GB2312, and the last character of the table.
	private static final String FIRST = "啊芭擦搭蛾发噶哈击喀垃妈拿哦啪期然撒塌挖昔压匝座";
	private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

	public static String getFirstLetter(String chinese) {
		if (chinese == null || chinese.length() == 0) {
			return "";
		}
		char c = chinese.charAt(0);
		// 重庆 is read chong, the table files 重 under zhong.
		if (c == '重') {
			return "C";
		}
		int code = gb(c);
		for (int i = LETTERS.length() - 1; i >= 0; i--) {
			if (code >= gb(FIRST.charAt(i)) && code <= gb(FIRST.charAt(FIRST.length() - 1))) {
				return LETTERS.substring(i, i + 1);
			}
		}
		return String.valueOf(c);
	}

	private static int gb(char c) {
		try {
			byte[] b = String.valueOf(c).getBytes("GB2312");
			return b.length == 2 ? (b[0] & 0xff) * 256 + (b[1] & 0xff) : 0;
		} catch (UnsupportedEncodingException e) {
			return 0;
		}
	}
}
