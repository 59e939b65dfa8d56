package com.aide.ui;

// Stand-in for the host IDE's main screen (com.aide.ui.MainActivity), which is not rebuilt here.
// It does the plain host part that the add-on's AideMainActivity builds on: it lays out the
// screen through the add-on's MainListener.setContentView hook (as the patched host does),
// reopens the files saved in the host's open-file preferences as tabs, inflates the host's
// options menu on every prepare and hands menu items to optionsMenuHandler (with the file tab's
// Save, Close, Close others and Close all); tapping the editor's header opens the tab's menu. No
// editor engine, no compiler.

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import abcd.CloseAllTabsAction;
import abcd.CloseOtherTabsAction;
import abcd.PrimaryItemAction;
import abcd.SecondaryItemAction;

import com.s1243808733.aide.MainListener;
import com.s1243808733.app.base.BaseActivity;

import java.io.File;

import mivaria.top.R;

public class MainActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Host state object that the add-on switches with DW(true) after onCreate. The stand-in has
	 * nothing that it switches.
	 */
	public static class Switch {
		public void DW(boolean on) {
		}
	}

	/**
	 * The host's handler of the options-menu and file-tab-menu items: j6 runs the host's plain
	 * action for an item and tells whether it took it.
	 */
	public class OptionsMenuHandler {

		public boolean j6(MenuItem item) {
			int id = item.getItemId();
			if (id == R.id.menuTab_save) {
				new PrimaryItemAction().run();
				return true;
			}
			if (id == R.id.menuTab_close) {
				new SecondaryItemAction().run();
				return true;
			}
			if (id == R.id.menuTab_closeOthers) {
				new CloseOtherTabsAction().run();
				return true;
			}
			if (id == R.id.menuTab_closeAll) {
				new CloseAllTabsAction().run();
				return true;
			}
			if (id == R.id.menuRun_rebuild || id == R.id.menu_run) {
				// The host saves before it builds; there is no compiler in the stand-in.
				AppUi.get().getEditorPager().saveFiles();
				return true;
			}
			return false;
		}
	}

	protected Switch er = new Switch();

	protected OptionsMenuHandler optionsMenuHandler = new OptionsMenuHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The patched host lays out its screen through the add-on's hook.
		MainListener.setContentView(R.layout.main);
		AppUi.get().attach(this);
		// A tap on the editor header's file info opens the file-tab menu.
		View header = findViewById(R.id.editor_header);
		if (header instanceof ViewGroup && ((ViewGroup) header).getChildCount() > 0) {
			((ViewGroup) header).getChildAt(0).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showFileTabMenu();
					}
				});
		}
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
		AppUi.get().reopenFiles();
		onPrimaryModeChanged(AppUi.get().getEditorPager().getCurrentFile() != null);
	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		AppUi.get().getEditorPager().saveFiles();
		AppUi.get().attach(null);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
		if ("project_home".equals(key) && AppUi.get().getCurrentProject() == null) {
			AppUi.get().getFileBrowser().openDir(AppUi.get().getProjectsHome());
		}
	}

	/**
	 * Adds a tab for a file the host opened, at the end and not selected; the host selects it. The
	 * add-on's main screen overrides it (and applyActionBarTheme) with its own.
	 */
	public void addFileTab(String path) {
	}

	/**
	 * Called when the selected tab or the editor header's file info is tapped. The host's own tab
	 * menu is not part of the stand-in.
	 */
	public void showFileTabMenu() {
	}

	public void applyActionBarTheme() {
	}

	/**
	 * Called when the editor gets its first open file (true) or loses its last one (false).
	 */
	public void onPrimaryModeChanged(boolean hasOpenFile) {
		View pager = findViewById(R.id.main_editor_pager);
		View noFile = findViewById(R.id.no_open_file_view);
		View header = findViewById(R.id.editor_header);
		if (pager != null) {
			pager.setVisibility(hasOpenFile ? View.VISIBLE : View.GONE);
		}
		if (noFile != null) {
			noFile.setVisibility(hasOpenFile ? View.GONE : View.VISIBLE);
		}
		if (header != null) {
			String file = AppUi.get().getEditorPager().getCurrentFile();
			((TextView) findViewById(R.id.editor_header_title)).setText(file == null ? "" : new File(file).getName());
			File dir = file == null ? null : new File(file).getParentFile();
			((TextView) findViewById(R.id.editor_header_directory)).setText(dir == null ? "" : dir.getName());
		}
		invalidateOptionsMenu();
	}

	/**
	 * Called when the split view shows (true) or hides (false) the file browser.
	 */
	public void onSecondaryModeChanged(boolean browserShown) {
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_options_menu, menu);
		boolean hasOpenFile = AppUi.get().getEditorPager() != null && AppUi.get().getEditorPager().getCurrentFile() != null;
		menu.findItem(R.id.menuTab_save).setEnabled(hasOpenFile);
		menu.findItem(R.id.menuTab_close).setEnabled(hasOpenFile);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return optionsMenuHandler.j6(item);
	}

	private final Object startLock = new Object();

	/**
	 * The lock the host notifies when the main screen pauses, e.g. when an app it started comes to
	 * the front; the add-on's installer waits on it.
	 */
	public static Object FH(MainActivity activity) {
		return activity.startLock;
	}

	@Override
	protected void onPause() {
		super.onPause();
		synchronized (startLock) {
			startLock.notifyAll();
		}
	}
}
