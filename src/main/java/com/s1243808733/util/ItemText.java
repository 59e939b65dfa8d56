package com.s1243808733.util;

/**
 * A text shown in a list, a tab or a menu that carries a value beside it, e.g. a file tab's path.
 * It reads as its text.
 */
public class ItemText implements CharSequence {

	private final String value;
	private final CharSequence text;

	public ItemText(String value, CharSequence text) {
		this.value = value;
		this.text = text;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int length() {
		return text.length();
	}

	@Override
	public char charAt(int index) {
		return text.charAt(index);
	}

	@Override
	public CharSequence subSequence(int start, int end) {
		return text.subSequence(start, end);
	}

	@Override
	public String toString() {
		return text.toString();
	}
}
