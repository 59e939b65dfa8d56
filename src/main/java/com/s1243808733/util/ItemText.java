package com.s1243808733.util;

/**
 * A text shown in a tab or a menu, made with a value beside it (a file tab's path, a run option's
 * icon name) that nothing reads back. It reads as its text.
 */
public class ItemText implements CharSequence {

	private final CharSequence text;

	public ItemText(String value, CharSequence text) {
		this.text = text;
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
