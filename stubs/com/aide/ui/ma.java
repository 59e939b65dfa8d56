package com.aide.ui;

// Stand-in for the host's file-tab listener com.aide.ui.ma, which the add-on's FileTabListener
// builds by name with (MainActivity, ActionBar.Tab, String path) and wraps: selecting the tab
// shows its file in the editor; tapping it again opens the tab menu.

import android.app.ActionBar;
import android.app.FragmentTransaction;

public class ma implements ActionBar.TabListener {

	private final MainActivity activity;
	private final String path;

	public ma(MainActivity activity, ActionBar.Tab tab, String path) {
		this.activity = activity;
		this.path = path;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		AIDEEditorPager pager = AppUi.get().getEditorPager();
		if (pager != null) {
			pager.showFile(path);
			activity.onPrimaryModeChanged(pager.getCurrentFile() != null);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		activity.showFileTabMenu();
	}
}
