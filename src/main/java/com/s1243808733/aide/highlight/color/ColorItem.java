package com.s1243808733.aide.highlight.color;

import com.s1243808733.util.Utils;

/**
 * One colour of the scheme: the preferences key it is saved under, its names and its default.
 */
public class ColorItem {
	public final String key;
	private final String nameCN;
	private final String nameEN;
	public final int defaultColor;

	public ColorItem(String key, String nameCN, String nameEN, int defaultColor) {
		this.key = key;
		this.nameCN = nameCN;
		this.nameEN = nameEN;
		this.defaultColor = defaultColor;
	}

	public String getName() {
		return Utils.isCN() ? nameCN : nameEN;
	}
}
