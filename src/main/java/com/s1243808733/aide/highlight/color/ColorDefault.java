/*
 * Each instance creates new ColorItem objects, and colours are looked up by an item's key, so
 * items from different instances stand for the same colour. getItems returns a fresh array each
 * call.
 */
package com.s1243808733.aide.highlight.color;

/**
 * The editor's syntax colours with their defaults, in the order the colour-scheme list shows them.
 */
public class ColorDefault {
	/**
	 * Every default is fully opaque ARGB; the leading FF is the alpha byte.
	 */
	public final ColorItem BACKGROUND = new ColorItem("background", "背景", "Background", 0xFFFFFFFF);
	public final ColorItem TEXT = new ColorItem("text", "文本", "Text", 0xFF000000);
	public final ColorItem KEYWORD = new ColorItem("keyword", "关键字", "Keywords", 0xFF7F0055);
	public final ColorItem STRING = new ColorItem("string", "字符串", "Strings", 0xFF2A00FF);
	public final ColorItem COMMENT = new ColorItem("comment", "注释", "Comments", 0xFF3F7F5F);
	public final ColorItem NUMBER = new ColorItem("number", "数字", "Numbers", 0xFF098658);
	public final ColorItem ANNOTATION = new ColorItem("annotation", "注解", "Annotations", 0xFF646464);

	public ColorItem[] getItems() {
		return new ColorItem[]{BACKGROUND, TEXT, KEYWORD, STRING, COMMENT, NUMBER, ANNOTATION};
	}
}
