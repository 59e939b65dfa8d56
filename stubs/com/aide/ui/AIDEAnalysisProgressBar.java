package com.aide.ui;

// Stand-in for the host's code-analysis progress bar (com.aide.ui.AIDEAnalysisProgressBar): a
// plain horizontal progress bar; there is no code analysis here.

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class AIDEAnalysisProgressBar extends ProgressBar {

	public AIDEAnalysisProgressBar(Context context) {
		this(context, null);
	}

	public AIDEAnalysisProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public AIDEAnalysisProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
