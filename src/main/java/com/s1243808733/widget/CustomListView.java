package com.s1243808733.widget;

import android.content.Context;
import android.widget.ListView;

/**
 * The list the add-on's dialogs build in code (the dependency picker), a plain ListView.
 */
public class CustomListView extends ListView {

	public CustomListView(Context context) {
		super(context);
	}
}
