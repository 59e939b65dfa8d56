// PLACEHOLDER: written for real by issue 13
package com.s1243808733.widget;

public class CustomListView extends android.widget.ListView {
	public CustomListView(android.content.Context context) {
		super(context);
	}
}
