package com.s1243808733.aide.util;

import mivaria.top.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;

import androidj.support.v4.widget.DrawerLayout;

import com.aide.ui.AIDEEditorPager;
import com.aide.ui.AppUi;
import com.aide.ui.MainActivity;
import com.aide.ui.browsers.FileBrowser;
import com.aide.ui.views.SplitView;
import com.aide.ui.views.editor.OConsole;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ReflectUtils;
import com.s1243808733.aide.application.AppTheme;
import com.s1243808733.aide.application.activity.permission.ManifestActivity;
import com.s1243808733.util.Utils;
import com.s1243808733.aide.AideMainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The add-on's view of the host's state: the main screen, the open files (kept in the host's
 * open-file preferences, key "CurrentFiles", one path a line), the editor's current file, the file
 * browser's folder, the drawer and the split, trainer mode.
 */
public class AIDEUtils {

	public static AideMainActivity getMainActivity() {
		return AideMainActivity.getActivity();
	}

	public static boolean isTrainerMode() {
		return AppUi.get().isTrainerMode();
	}

	public static SharedPreferences getOpenFileService() {
		return AppUi.get().getOpenFileService();
	}

	/**
	 * The files of "CurrentFiles" that still exist, in their order; empty when there are none.
	 */
	public static List<File> getCurrentFiles() {
		List<File> files = new ArrayList<>();
		for (String path : getOpenFileService().getString("CurrentFiles", "").split("\n")) {
			if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
				files.add(new File(path));
			}
		}
		return files;
	}

	public static void setCurrentFiles(List<File> files) {
		List<String> paths = new ArrayList<>();
		for (File file : files) {
			paths.add(file.getAbsolutePath());
		}
		getOpenFileService().edit().putString("CurrentFiles", TextUtils.join("\n", paths)).commit();
	}

	/**
	 * Puts the file at the given place of "CurrentFiles" (0: first, the one shown after a
	 * restart), taking it out of its old place. A null file changes nothing.
	 */
	public static void appendOpenFile(File file, int index) {
		if (file == null) {
			return;
		}
		List<File> files = getCurrentFiles();
		files.remove(file);
		files.add(Math.max(0, Math.min(index, files.size())), file);
		setCurrentFiles(files);
	}

	public static AIDEEditorPager getAIDEEditorPager() {
		return AppUi.get().getEditorPager();
	}

	/**
	 * The editor's text view (the pager's field hz), or null when no editor is shown.
	 */
	public static OConsole getOConsole() {
		AIDEEditorPager pager = getAIDEEditorPager();
		return pager == null ? null : ReflectUtils.reflect(pager).field("hz").get();
	}

	/**
	 * The file shown in the editor, or null when no file is open.
	 */
	public static File getCurrentEditorFile() {
		AIDEEditorPager pager = getAIDEEditorPager();
		String path = pager == null ? null : pager.getCurrentFile();
		return path == null ? null : new File(path);
	}

	public static boolean isCurrentEditorNull() {
		return getCurrentEditorFile() == null;
	}

	public static boolean checkEditorFileNameSuffix(String suffix) {
		File file = getCurrentEditorFile();
		return file != null && file.getName().endsWith(suffix);
	}

	/**
	 * True when the editor's file lies directly in a folder of that name, e.g. "layout".
	 */
	public static boolean checkEditorFileParentName(String name) {
		File file = getCurrentEditorFile();
		return file != null && file.getParentFile() != null && file.getParentFile().getName().equals(name);
	}

	public static void saveFiles() {
		AIDEEditorPager pager = getAIDEEditorPager();
		if (pager != null) {
			pager.saveFiles();
		}
	}

	/**
	 * Puts the text in place of the editor's selection.
	 */
	public static void addToEditor(String text) {
		AIDEEditorPager pager = getAIDEEditorPager();
		if (pager != null) {
			pager.insertText(text);
		}
	}

	public static void openFile(File file) {
		AppUi.get().openFile(file.getAbsolutePath());
	}

	public static void openFile(List<File> files) {
		for (File file : files) {
			openFile(file);
		}
	}

	public static void openProject(String path, List<File> files) {
		AppUi.get().openProject(path);
		if (files != null) {
			openFile(files);
		}
	}

	public static void closeProjects() {
		AppUi.get().closeProjects();
	}

	public static FileBrowser getFileBrowser() {
		return AppUi.get().getFileBrowser();
	}

	public static String getFileBrowserCurrentDir() {
		FileBrowser browser = getFileBrowser();
		return browser == null ? null : browser.getPath();
	}

	/**
	 * Moves the file browser to a folder; a path that is not a folder is ignored.
	 */
	public static void setFileBrowserCurrentDir(String dir) {
		FileBrowser browser = getFileBrowser();
		if (browser != null && dir != null && new File(dir).isDirectory()) {
			browser.openDir(dir);
		}
	}

	public static void reloadFileBrowser() {
		FileBrowser browser = getFileBrowser();
		if (browser != null) {
			browser.refresh();
		}
	}

	/**
	 * The main screen's drawer, or null when the screen is not in drawer mode.
	 */
	public static DrawerLayout getMainDrawerLayout() {
		MainActivity activity = AppUi.get().getMainActivity();
		return activity == null ? null : activity.findViewById(R.id.main_drawer_layout);
	}

	public static boolean isDrawerOpen() {
		DrawerLayout drawer = getMainDrawerLayout();
		return drawer != null && drawer.isDrawerOpen(Gravity.LEFT);
	}

	/**
	 * Hides the file browser: closes the drawer in drawer mode, else the split.
	 */
	public static void closeSplit(boolean animate) {
		DrawerLayout drawer = getMainDrawerLayout();
		if (drawer != null) {
			drawer.closeDrawer(Gravity.LEFT, animate);
			return;
		}
		SplitView splitView = AppUi.get().getSplitView();
		if (splitView != null) {
			splitView.closeSplit(animate, null);
		}
	}

	/**
	 * Shows the file browser when it is hidden and hides it when it is shown.
	 */
	public static void toggleSplit() {
		DrawerLayout drawer = getMainDrawerLayout();
		if (drawer != null) {
			if (drawer.isDrawerOpen(Gravity.LEFT)) {
				drawer.closeDrawer(Gravity.LEFT);
			} else {
				drawer.openDrawer(Gravity.LEFT);
			}
			return;
		}
		SplitView splitView = AppUi.get().getSplitView();
		if (splitView != null) {
			if (splitView.isSplit()) {
				splitView.closeSplit(true, null);
			} else {
				splitView.openSplit(true, false);
			}
		}
	}

	private static final String KEY_LIGHT_THEME = "light_theme";

	/**
	 * The light/dark flag of the theme, kept in the shared settings.
	 */
	public static boolean isLightTheme() {
		return Utils.getSp().getBoolean(KEY_LIGHT_THEME, true);
	}

	public static void setIsLightTheme(boolean isLightTheme) {
		Utils.getSp().edit().putBoolean(KEY_LIGHT_THEME, isLightTheme).commit();
	}

	/**
	 * Applies the saved theme to the screens that are open, so that what they show from now on
	 * (dialogs, popups) follows it until they are recreated.
	 */
	public static void notifyThemeChanged() {
		for (Activity activity : ActivityUtils.getActivityList()) {
			AppTheme.initTheme(activity);
		}
	}

	/**
	 * Opens the permission editor on the AndroidManifest.xml at {@code path}.
	 */
	public static void launchPermissionEditor(Context context, String path) {
		Intent intent = new Intent(context, ManifestActivity.class);
		intent.putExtra("path", path);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
