package com.aide.ui.views;

// Stand-in for the host's split view (com.aide.ui.views.SplitView): the file browser beside the
// editor. Closing the split hides the browser and its separator; opening shows them. As in the
// patched host, openSplit and closeSplit hand the call to the add-on's hooks
// (MainListener.onSplitViewOpenSplit/onSplitViewCloseSplit, which open or close the drawer in
// drawer mode); the originals are kept as openSplit_SOURCE/closeSplit_SOURCE, the names the
// hooks call.

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.aide.ui.AppUi;
import com.s1243808733.aide.MainListener;

public class SplitView extends LinearLayout {

	private boolean mSplit = true;

	public SplitView(Context context) {
		super(context);
	}

	public SplitView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SplitView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public View getSeparatorView() {
		return getChildAt(1);
	}

	/**
	 * The pane that opens and closes: the file browser.
	 */
	public View getBottomView() {
		return getChildAt(0);
	}

	/**
	 * The stand-in's split is not swiped open, so there is nothing to switch.
	 */
	public void setSwipeEnabled(boolean enabled) {
	}

	public boolean isSplit() {
		return mSplit;
	}

	public void openSplit(boolean animate, boolean focus) {
		MainListener.onSplitViewOpenSplit(this, animate, focus);
	}

	public void closeSplit(boolean animate, Runnable after) {
		MainListener.onSplitViewCloseSplit(this, animate, after);
	}

	public void openSplit_SOURCE(boolean animate, boolean focus) {
		setSplit(true);
	}

	public void closeSplit_SOURCE(boolean animate, Runnable after) {
		setSplit(false);
		if (after != null) {
			after.run();
		}
	}

	private void setSplit(boolean split) {
		mSplit = split;
		getBottomView().setVisibility(split ? VISIBLE : GONE);
		getSeparatorView().setVisibility(split ? VISIBLE : GONE);
		if (AppUi.get().getMainActivity() != null) {
			AppUi.get().getMainActivity().onSecondaryModeChanged(split);
		}
	}
}
