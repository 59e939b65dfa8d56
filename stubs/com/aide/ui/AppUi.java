package com.aide.ui;

// Stand-in for the host's application-wide UI state (com.aide.ui.AppUi): the main screen with its
// editor pager, file browser and split view; the open files, kept in the host's open-file
// preferences ("OpenFileService", key "CurrentFiles", one path a line); the current project, kept
// in the host's project preferences ("ProjectService", key "CurrentProject"); the projects folder
// (default preferences, key "project_home"); trainer mode (default preferences, "trainer_mode").

import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import abcd.FileSpan;
import abcd.OpenFileHooks;

import com.aide.ui.browsers.FileBrowser;
import com.aide.ui.views.SplitView;
import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mivaria.top.R;

public class AppUi {

	private static final AppUi sAppUi = new AppUi();

	private MainActivity mActivity;

	public static AppUi get() {
		return sAppUi;
	}

	void attach(MainActivity activity) {
		mActivity = activity;
	}

	public MainActivity getMainActivity() {
		return mActivity;
	}

	public AIDEEditorPager getEditorPager() {
		return mActivity == null ? null : (AIDEEditorPager) mActivity.findViewById(R.id.main_editor_pager);
	}

	public FileBrowser getFileBrowser() {
		return mActivity == null ? null : (FileBrowser) mActivity.findViewById(R.id.main_file_browser);
	}

	/**
	 * In drawer mode the split view holds the editor only; the browser is the drawer.
	 */
	public SplitView getSplitView() {
		return mActivity == null ? null : (SplitView) mActivity.findViewById(R.id.main_split_view);
	}

	public boolean isTrainerMode() {
		return PreferenceManager.getDefaultSharedPreferences(Utils.getApp()).getBoolean("trainer_mode", false);
	}

	public SharedPreferences getOpenFileService() {
		return Utils.getApp().getSharedPreferences("OpenFileService", Context.MODE_PRIVATE);
	}

	private SharedPreferences getProjectService() {
		return Utils.getApp().getSharedPreferences("ProjectService", Context.MODE_PRIVATE);
	}

	public String getCurrentProject() {
		return getProjectService().getString("CurrentProject", null);
	}

	public String getProjectsHome() {
		String defaultHome = new File(Environment.getExternalStorageDirectory(), "AppProjects").getAbsolutePath();
		return PreferenceManager.getDefaultSharedPreferences(Utils.getApp()).getString("project_home", defaultHome);
	}

	/**
	 * Opens the files saved in "CurrentFiles" as tabs and shows the first one, and moves the file
	 * browser to the current project (or the projects folder).
	 */
	void reopenFiles() {
		String project = getCurrentProject();
		getFileBrowser().openDir(project != null ? project : getProjectsHome());
		String saved = getOpenFileService().getString("CurrentFiles", "");
		List<String> paths = new ArrayList<>();
		for (String path : saved.split("\n")) {
			if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
				paths.add(path);
			}
		}
		for (String path : paths) {
			addFile(path);
		}
		if (!paths.isEmpty()) {
			selectFile(paths.get(0));
		}
	}

	private void addFile(String path) {
		AIDEEditorPager pager = getEditorPager();
		if (!pager.getOpenFiles().contains(path)) {
			pager.openFile(path);
			mActivity.addFileTab(path);
		}
	}

	private void selectFile(String path) {
		AIDEEditorPager pager = getEditorPager();
		boolean hadFile = pager.getCurrentFile() != null;
		int index = pager.getOpenFiles().indexOf(path);
		ActionBar actionBar = mActivity.getActionBar();
		if (index < actionBar.getTabCount()) {
			actionBar.selectTab(actionBar.getTabAt(index));
		}
		pager.showFile(path);
		saveOpenFiles();
		if (!hadFile) {
			mActivity.onPrimaryModeChanged(true);
		}
		mActivity.invalidateOptionsMenu();
	}

	/**
	 * Opens a file in a tab (or shows its tab when it is open already).
	 */
	public void openFile(String path) {
		if (mActivity == null || !new File(path).isFile() || OpenFileHooks.openFile(mActivity, path)) {
			return;
		}
		addFile(path);
		selectFile(path);
	}

	/**
	 * Closes the tab of an open file; the tab before it is shown next.
	 */
	public void closeFile(String path) {
		AIDEEditorPager pager = getEditorPager();
		int index = pager.getOpenFiles().indexOf(path);
		if (index < 0) {
			return;
		}
		pager.closeFile(path);
		ActionBar actionBar = mActivity.getActionBar();
		if (index < actionBar.getTabCount()) {
			actionBar.removeTabAt(index);
		}
		saveOpenFiles();
		if (pager.getCurrentFile() == null) {
			mActivity.onPrimaryModeChanged(false);
		}
		mActivity.invalidateOptionsMenu();
	}

	private void saveOpenFiles() {
		getOpenFileService().edit().putString("CurrentFiles", TextUtils.join("\n", getEditorPager().getOpenFiles())).commit();
	}

	public void openProject(String path) {
		getProjectService().edit().putString("CurrentProject", path).commit();
		getFileBrowser().openDir(path);
		mActivity.invalidateOptionsMenu();
	}

	public void closeProjects() {
		getProjectService().edit().remove("CurrentProject").commit();
		getFileBrowser().openDir(getProjectsHome());
		mActivity.invalidateOptionsMenu();
	}

	public void restoreFileSpan(FileSpan span) {
		if (span != null) {
			openFile(span.path);
			getEditorPager().setSelection(span.start, span.end);
		}
	}
}
