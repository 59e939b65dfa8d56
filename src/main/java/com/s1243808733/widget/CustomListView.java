// PLACEHOLDER: written for real by issue 13
package com.s1243808733.widget;

import android.content.Context;
import android.widget.ListView;

public class CustomListView extends ListView {

	public CustomListView(Context context) {
		super(context);
	}
}
