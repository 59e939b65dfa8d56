package com.s1243808733.aide.application.activity.androidr;

/**
 * A row of the system-resources screen. group_pos is the resource group the row belongs to (one
 * of the GROUP_ constants), which tells how its preview is shown; id is the resource id.
 */
public class BaseRItem {
	public static final int GROUP_STRING = 0;
	public static final int GROUP_COLOR = 1;
	public static final int GROUP_DRAWABLE = 2;
	public static final int GROUP_THEME = 3;
	public static final int GROUP_TEXTAPPEARANCE = 4;

	public String name;
	public int group_pos;
	public int id;
	public Highlight nameHighlight = new Highlight();

	public BaseRItem() {}

	public BaseRItem(String name, int group_pos) {
		this.name = name;
		this.group_pos = group_pos;
	}
}
