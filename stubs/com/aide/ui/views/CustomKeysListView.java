package com.aide.ui.views;

// Stand-in for the host's list view with its own key handling (com.aide.ui.views.CustomKeysListView),
// the list of the file browser (the browser's field FH). A plain ListView: the host's key bindings
// are not part of the stand-in.

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CustomKeysListView extends ListView {

	public CustomKeysListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
