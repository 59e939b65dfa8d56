package com.aide.ui.views;

// Stand-in for the host's horizontal scroller of the code editor
// (com.aide.ui.views.CodeEditTextHorizontalScrollView): a plain HorizontalScrollView.

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CodeEditTextHorizontalScrollView extends HorizontalScrollView {

	public CodeEditTextHorizontalScrollView(Context context) {
		super(context);
	}

	public CodeEditTextHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
