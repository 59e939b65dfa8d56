package com.github.promeg.pinyinhelper;

// Replacement for TinyPinyin's Pinyin (com.github.promeg:tinypinyin), which no registry serves.
// Each Chinese character becomes its pinyin in capitals without tone marks ("中" -> "ZHONG"),
// read by the platform's ICU transliterator "Han-Latin"; any other character stays as it is.

import android.icu.text.Transliterator;

import java.util.Locale;

public final class Pinyin {

	private static Transliterator sHanToAscii;

	private Pinyin() {
	}

	/**
	 * The pinyin of each character of str, with separator between two characters.
	 */
	public static String toPinyin(String str, String separator) {
		if (str == null || str.length() == 0) {
			return str;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			sb.append(Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN ? toPinyin(c) : String.valueOf(c));
			if (i != str.length() - 1) {
				sb.append(separator);
			}
		}
		return sb.toString();
	}

	private static synchronized String toPinyin(char c) {
		if (sHanToAscii == null) {
			sHanToAscii = Transliterator.getInstance("Han-Latin; Latin-ASCII");
		}
		return sHanToAscii.transliterate(String.valueOf(c)).toUpperCase(Locale.ROOT);
	}
}
