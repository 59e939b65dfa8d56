package com.aide.ui;

// Stand-in for the host's runnable com.aide.ui.K, which the add-on builds by name with the editor
// pager and posts after the soft keyboard hides: it scrolls the editor back to its cursor.

public class K implements Runnable {

	private final AIDEEditorPager pager;

	public K(AIDEEditorPager pager) {
		this.pager = pager;
	}

	@Override
	public void run() {
		pager.hz.bringPointIntoView(Math.max(0, pager.hz.getSelectionStart()));
	}
}
