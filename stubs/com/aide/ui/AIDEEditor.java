package com.aide.ui;

// Stand-in for the host's editor view (com.aide.ui.AIDEEditor), as a layout names it: a frame
// that holds the editor's views. No editor engine.

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AIDEEditor extends FrameLayout {

	public AIDEEditor(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
