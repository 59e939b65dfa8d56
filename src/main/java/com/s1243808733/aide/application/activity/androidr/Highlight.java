package com.s1243808733.aide.application.activity.androidr;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * The part of a row's text that matches the search; -1 in start and end marks no match.
 */
public class Highlight {
	public int start = -1;
	public int end = -1;

	/**
	 * Marks the first occurrence of query in text, ignoring case, and says whether there was one.
	 * An empty query or a null text clears the range.
	 */
	public boolean find(String text, String query) {
		start = end = -1;
		if (text == null || query.isEmpty()) {
			return false;
		}
		int pos = text.toLowerCase(Locale.ENGLISH).indexOf(query.toLowerCase(Locale.ENGLISH));
		if (pos >= 0) {
			start = pos;
			end = pos + query.length();
		}
		return pos >= 0;
	}

	public CharSequence apply(String text, int color) {
		if (text == null || start < 0) {
			return text;
		}
		SpannableString span = new SpannableString(text);
		span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
}
