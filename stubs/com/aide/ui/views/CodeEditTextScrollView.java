package com.aide.ui.views;

// Stand-in for the host's vertical scroller of the code editor
// (com.aide.ui.views.CodeEditTextScrollView): a plain ScrollView.

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CodeEditTextScrollView extends ScrollView {

	public CodeEditTextScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
