/*
 * An item with a second line of text that has its own highlight, built on BaseRItem.
 */
package com.s1243808733.aide.application.activity.androidr;

public class TwoLineItem extends BaseRItem {
	public String subname;
	public Highlight subnameHighlight=new Highlight();

	public TwoLineItem() {}

	public TwoLineItem(String name, int group_pos) {
		super(name, group_pos);
	}
}
