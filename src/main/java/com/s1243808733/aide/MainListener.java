/*
 * Builds and adjusts dialogs, menus and the content layout for the editor's main screen, as static
 * methods that receive host objects and reach their non-public members through ReflectUtils. A
 * generic edit-text dialog is rebuilt here, and once shown, its title and message pick rename,
 * new-file or new-folder handling; each of these gates the OK button with a TextWatcher and may
 * replace its click behaviour. The text-selection action mode gets translate and view-conversion
 * entries that act on the current editor selection. The project-info dialog turns file paths that
 * exist in its text into clickable spans, and gains a button that zips the project on a background
 * thread and reports back on the UI thread.
 */
package com.s1243808733.aide;

import abcd.gj;
import abcd.nf;

import mivaria.top.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Environment;
import android.support.annotation.Keep;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidj.support.v4.widget.DrawerLayout;

import com.aide.common.ab;
import com.aide.ui.MainActivity;
import com.aide.ui.U;
import com.aide.ui.views.SplitView;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ReflectUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.s1243808733.aide.dependencies.DependencieDialog;
import com.s1243808733.aide.project.ProjectDialog;
import com.s1243808733.aide.util.AIDEUtils;
import com.s1243808733.aide.util.CreateClassDialog;
import com.s1243808733.aide.util.CreateXMLDialog;
import com.s1243808733.aide.util.ProjectUtils;
import com.s1243808733.translate.web.WebTranslateActivity;
import com.s1243808733.util.Toasty;
import com.s1243808733.util.Utils;
import com.s1243808733.util.View2Java;
import com.s1243808733.util.View2Style;
import com.yt.plugin.translate.ZipUtilApache;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Keep
public class MainListener {

	/**
	 * Reads the message, the initial text and the title from the fields u7, J8 and we of the
	 * passed dialog object, and builds an AlertDialog around a single-line EditText. OK, the
	 * optional neutral button and cancel are handed to listener objects created reflectively from
	 * com.aide.common.C, D and E. Each of these receives the original dialog object, and C and D
	 * also receive the activity and the EditText. The dialog is returned here without being shown.
	 */
	public static Dialog onCnommonEditTextDialogShow(Object commonEditTextDialog, final Activity activity) {
		final ReflectUtils commonEditTextDialogReflect = ReflectUtils.reflect(commonEditTextDialog);
		String dialogMessage = commonEditTextDialogReflect.field("u7").get();
		final EditText editText = new EditText(activity);
		editText.setText((String) commonEditTextDialogReflect.field("J8").get());
		editText.setSingleLine(true);
		// Captures the starting text before any typing; the rename watcher compares against it so
		// that an unchanged name keeps OK disabled.
		final String inputText = editText.getText().toString();
		LinearLayout linearLayout = new LinearLayout(activity);
		int padding = Utils.dp2px(24);
		int topPadding = Utils.dp2px(10);
		linearLayout.setPadding(padding, topPadding, padding, 0);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height inside the 24dp side and 10dp
		// top padding.
		linearLayout.addView(editText, -1, -2);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		String dialogTitle = commonEditTextDialogReflect.field("we").get();
		builder.setTitle(dialogTitle);
		if (!StringUtils.isTrimEmpty(dialogMessage)) {
			// Only the builder gets this newline-prefixed copy; the show listener receives the raw
			// field value, so its string comparisons against resources are unaffected.
			builder.setMessage(new StringBuffer().append("\n").append(dialogMessage).toString());
		}
		builder.setView(linearLayout);
		builder.setPositiveButton(android.R.string.ok, (DialogInterface.OnClickListener) ReflectUtils.reflect("com.aide.common.C").newInstance(commonEditTextDialog, activity, editText).get());
		builder.setNegativeButton(android.R.string.cancel, (DialogInterface.OnClickListener) null);

		String action = commonEditTextDialogReflect.field("tp").get();
		// A neutral button appears only when field tp is non-null. The value "none", in any letter
		// case, is replaced by the localized dialog_bt_none string; any other value becomes the
		// label unchanged.
		if (action != null) {
			if ("none".equals(action.toLowerCase(Locale.ENGLISH))) {
				action = activity.getResources().getString(R.string.dialog_bt_none);
			}
			builder.setNeutralButton(action, (DialogInterface.OnClickListener) ReflectUtils.reflect("com.aide.common.D").newInstance(commonEditTextDialog, activity, editText).get());
		}

		builder.setOnCancelListener((DialogInterface.OnCancelListener) ReflectUtils.reflect("com.aide.common.E").newInstance(commonEditTextDialog).get());

		AlertDialog alertDialog = builder.create();

		//显示软键盘
		Window window = alertDialog.getWindow();
		// Asking for a visible soft input state on the window before the dialog is shown brings up
		// the keyboard together with it.
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		// The listener is given the created dialog because the dialog's buttons can only be
		// fetched with getButton once it has been shown.
		alertDialog.setOnShowListener(new EditTextDialogOnShowListener(activity, dialogTitle, dialogMessage, editText, alertDialog, inputText));
		alertDialog.setCanceledOnTouchOutside(true);
		return alertDialog;
	}

	/**
	 * Four resource-labelled choices are followed by a dependency entry labelled in Chinese or
	 * English; the click listener relies on that dependency entry staying last.
	 */
	public static void onAddToProject() {
		Resources resources = Utils.getMainActivity().getResources();
		String[] items = new String[]{
				resources.getString(R.string.dialog_add_to_project_existing_jar_file),
				resources.getString(R.string.dialog_add_to_project_existing_library_project),
				resources.getString(R.string.dialog_add_to_project_new_library_project),
				resources.getString(R.string.dialog_add_to_project_new_product_flavor),
				Utils.isCN() ? "添加依赖" : "Add Dependency"};

		new AlertDialog.Builder(Utils.getMainActivity())
				.setTitle(R.string.command_files_add_to_project)
				.setItems(items, new AddToProjectClickListener(items))
				.create()
				.show();
	}

	private static class AddToProjectClickListener implements DialogInterface.OnClickListener {
		private final String[] items;

		AddToProjectClickListener(String[] items) {
			this.items = items;
		}

		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			// Index 4, the last of the five items, opens the dependency dialog. Indices 0 to 3
			// pass the file browser's current directory and the chosen label text to gj.j6, so
			// what happens there depends on the label string rather than the index.
			String item = items[i];
			if (i == items.length - 1) {
				DependencieDialog.showDialog(Utils.getMainActivity());
			} else {
				gj gj = new gj();
				String dir = AIDEUtils.getFileBrowserCurrentDir();
				gj.j6(dir, item);
			}

		}
	}

	public static void onShowCreateDialog(nf nf) {
		// The nf argument is ignored; the create-project dialog always opens on the main activity.
		ProjectDialog.showCreateDialog(Utils.getMainActivity());
	}

	public static void onShowSelectModeDialog(Activity activity) {
	}

	public static void onCreateClass(String dir, ab<String> callback) {
		// Calls the static method Hw of abcd.Zi reflectively with the directory. A true result
		// picks the XML dialog and false picks the class dialog, and both dialogs get the same
		// callback. A null result would throw when it is unboxed.
		boolean isXmlDir = (Boolean) ReflectUtils.reflect("abcd.Zi").method("Hw", dir).get();
		if (isXmlDir) {
			CreateXMLDialog.showDialog(Utils.getMainActivity(), dir, callback);
		} else {
			CreateClassDialog.showDialog(Utils.getMainActivity(), dir, callback);
		}
	}

	public static void onShowCreateProjectDialog(Activity activity) {
		ProjectDialog.showCreateDialog(activity);
	}

	public static void onSplitViewCloseSplit(SplitView splitView, boolean p1, Runnable p2) {
		// Acts only when the screen is not landscape or the drawer option is off; in landscape
		// with the drawer enabled, nothing happens. With a drawer layout present, its left drawer
		// is closed; otherwise the preference split_view_open is saved as false. In both cases the
		// split view's closeSplit_SOURCE then runs with the same arguments.
		if (!Utils.isLandscape(splitView.getResources().getConfiguration()) || !AdvancedSetting.isEnableDrawer()) {
			//侧边栏
			DrawerLayout drawerLayout = AIDEUtils.getMainDrawerLayout();
			if (drawerLayout != null) {
				ReflectUtils.reflect(drawerLayout).method("closeDrawer", Gravity.LEFT);
			} else {
				Utils.getSp().edit().putBoolean("split_view_open", false).commit();
			}

			ReflectUtils.reflect(splitView).method("closeSplit_SOURCE", p1, p2);
		}
	}

	public static void onSplitViewOpenSplit(SplitView splitView, boolean p1, boolean p2) {
		// Uses the same landscape and drawer condition as closing. Unlike closing, when a drawer
		// exists only the drawer opens and openSplit_SOURCE is not called. Without a drawer, the
		// split opens and split_view_open is committed as true.
		if (!Utils.isLandscape(splitView.getResources().getConfiguration()) || !AdvancedSetting.isEnableDrawer()) {
			//侧边栏
			DrawerLayout drawerLayout = AIDEUtils.getMainDrawerLayout();
			if (drawerLayout != null) {
				ReflectUtils.reflect(drawerLayout).method("openDrawer", Gravity.LEFT);
			} else {
				ReflectUtils.reflect(splitView).method("openSplit_SOURCE", p1, p2);
				Utils.getSp().edit().putBoolean("split_view_open", true).commit();
			}
		}
	}

	/**
	 * 侧边栏
	 */
	public static void setContentView(int layoutResID) {
		AideMainActivity mainActivity = AIDEUtils.getMainActivity();
		// The main_drawer layout replaces the requested one only when the drawer setting is on and
		// trainer mode is off; the editor background is applied after either layout has been set.
		if (AdvancedSetting.isEnableDrawer() && !AIDEUtils.isTrainerMode()) {
			mainActivity.setContentView(R.layout.main_drawer);
		} else {
			mainActivity.setContentView(layoutResID);
		}
		//设置编辑界面背景
		mainActivity.setEditorBackground();
	}

	public static void onCreateActionMode(ActionMode actionMode, Menu menu) {
		AideMainActivity mainActivity = AIDEUtils.getMainActivity();
		actionMode.setTitle(Utils.isCN() ? "选择操作" : "Select actions");
		// A menu whose first item is logcatMenuCopy is left untouched, and so is an empty menu.
		// Every other menu must contain all five editor items looked up below, because their
		// results are used directly.
		if (menu.size() != 0 && menu.getItem(0).getItemId() != R.id.logcatMenuCopy) {
			MenuItem menuItemFix = menu.findItem(R.id.editorMenuFix);
			MenuItem menuItemExpand = menu.findItem(R.id.editorMenuExpandSelection);
			MenuItem menuItemCut = menu.findItem(R.id.editorMenuCut);
			MenuItem menuItemCopy = menu.findItem(R.id.editorMenuCopy);
			MenuItem menuItemPaste = menu.findItem(R.id.editorMenuPaste);
			// A visible Fix item is the only one pinned to the bar, and the others keep their
			// settings. With no selection, Expand and Paste show while Cut and Copy move to the
			// overflow; with a selection, all four show.
			if (menuItemFix.isVisible()) {
				menuItemFix.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			} else if (TextUtils.isEmpty(getSelectionContent())) {
				menuItemExpand.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				menuItemCut.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				menuItemCopy.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				menuItemPaste.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			} else {
				menuItemExpand.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

				menuItemCut.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				menuItemCopy.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				menuItemPaste.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}

			// Rebuilds the tool submenu on each call: translate is added only for the Chinese
			// locale, and the view tools only when the open file ends in .xml and sits in a folder
			// named layout. If nothing was added, the parent item is hidden through
			// subMenu.getItem().
			MenuItem menuItem = menu.findItem(R.id.editorMenuAdTool);
			if (menuItem != null) {
				SubMenu subMenu = menuItem.getSubMenu();

				//划词翻译工具
				if (Utils.isCN()) {
					subMenu.add("翻译内容").setOnMenuItemClickListener(new TranslateMenuItemListener(mainActivity, actionMode));
				}

				//View2Java工具
				if (AIDEUtils.checkEditorFileParentName("layout") && AIDEUtils.checkEditorFileNameSuffix(".xml")) {
					SubMenu viewToolSubMenu = subMenu.addSubMenu(Utils.isCN() ? "视图工具" : "View tools");
					MenuItem view2JavaMenu = viewToolSubMenu.add("View2Java");
					MenuItem view2StyleMenu = viewToolSubMenu.add("View2Style");
					view2JavaMenu.setOnMenuItemClickListener(new View2JavaMenuListener(mainActivity, actionMode));
					view2StyleMenu.setOnMenuItemClickListener(new View2StyleMenuListener(mainActivity, actionMode));
				}

				//没有子按钮则隐藏此按钮
				if (subMenu.size() == 0) {
					subMenu.getItem().setVisible(false);
				}
			}
		}
	}

	public static void onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
		AIDEUtils.getMainActivity();
		menuItem.getItemId();
	}

	/**
	 * Sends the selection to the web translator and finishes the action mode; returning false
	 * leaves the click unconsumed, so the menu's normal handling still runs.
	 */
	private static class TranslateMenuItemListener implements MenuItem.OnMenuItemClickListener {
		private final MainActivity mainActivity;
		private final ActionMode actionMode;

		TranslateMenuItemListener(MainActivity mainActivity, ActionMode actionMode) {
			this.mainActivity = mainActivity;
			this.actionMode = actionMode;
		}

		@Override
		public boolean onMenuItemClick(MenuItem p1) {
			WebTranslateActivity.translate(mainActivity, getSelectionContent());
			actionMode.finish();
			return false;
		}
	}

	/**
	 * Passes the selected XML to the View2Java dialog, then ends the action mode.
	 */
	private static class View2JavaMenuListener implements MenuItem.OnMenuItemClickListener {
		private final MainActivity mainActivity;
		private final ActionMode actionMode;

		View2JavaMenuListener(MainActivity mainActivity, ActionMode actionMode) {
			this.mainActivity = mainActivity;
			this.actionMode = actionMode;
		}

		@Override
		public boolean onMenuItemClick(MenuItem menuItem) {
			View2Java.showDialog(mainActivity, getSelectionContent());
			actionMode.finish();
			return false;
		}
	}

	/**
	 * Passes the selected XML to the View2Style dialog, then ends the action mode.
	 */
	private static class View2StyleMenuListener implements MenuItem.OnMenuItemClickListener {

		private final MainActivity mainActivity;
		private final ActionMode actionMode;

		View2StyleMenuListener(MainActivity mainActivity, ActionMode actionMode) {
			this.mainActivity = mainActivity;
			this.actionMode = actionMode;
		}

		@Override
		public boolean onMenuItemClick(MenuItem menuItem) {
			View2Style.showDialog(mainActivity, getSelectionContent());
			actionMode.finish();
			return false;
		}
	}

	/**
	 * Reads the editor pager's selection at each call, so a listener sees the selection as it is
	 * at click time rather than when the menu was built.
	 */
	private static String getSelectionContent() {
		return AIDEUtils.getAIDEEditorPager().getSelectionContent();
	}

	/**
	 * Picks a behaviour once the dialog is shown by matching the title and the raw message against
	 * localized resource strings. A dialog matching none of rename, new file or new folder just
	 * gets its whole text selected. Because matching is done by text, changing one of those
	 * resource strings changes which branch runs.
	 */
	private static class EditTextDialogOnShowListener implements DialogInterface.OnShowListener {
		private final Activity activity;
		private final String dialogTitle;
		private final String dialogMessage;
		private final EditText editText;
		private final AlertDialog alertDialog;
		private final String inputText;

		EditTextDialogOnShowListener(Activity activity, String dialogTitle, String dialogMessage, EditText editText, AlertDialog alertDialog, String inputText) {
			this.activity = activity;
			this.dialogTitle = dialogTitle;
			this.dialogMessage = dialogMessage;
			this.editText = editText;
			this.alertDialog = alertDialog;
			this.inputText = inputText;
		}

		@Override
		public void onShow(DialogInterface p1) {
			final Resources resources = activity.getResources();
			//修改操作
			if (resources.getString(R.string.dialog_rename_title).equals(dialogTitle) &&
					resources.getString(R.string.dialog_rename_message).equals(dialogMessage)) {
				//editText焦点
				handleRenameDialog();
			} else if (resources.getString(R.string.command_files_create_new_file).equals(dialogTitle) &&
					resources.getString(R.string.dialog_create_message).equals(dialogMessage)) {
				handleNewFileDialog();
			} else if (resources.getString(R.string.command_files_create_new_folder).equals(dialogTitle) &&
					resources.getString(R.string.dialog_create_message).equals(dialogMessage)) {
				handleNewFolderDialog();
			} else {
				editText.selectAll();
			}
		}

		private void handleNewFolderDialog() {
			// Setting a View.OnClickListener on the button replaces the dialog's own handling of
			// it. The reflectively built positive listener is then not called, and the dialog
			// stays open until this listener dismisses it.
			Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			positiveButton.setEnabled(false);
			positiveButton.setOnClickListener(new CreateFolderClickListener(editText, alertDialog));
			editText.addTextChangedListener(new FolderNameWatcher(positiveButton));
		}

		private void handleNewFileDialog() {
			// OK starts disabled until a name is typed, and creation goes through
			// CreateFileClickListener instead of the dialog's positive listener.
			Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			positiveButton.setEnabled(false);
			positiveButton.setOnClickListener(new CreateFileClickListener(editText, alertDialog));
			editText.addTextChangedListener(new FileNameWatcher(positiveButton));
		}

		/**
		 * OK starts disabled. A one-character name is fully selected. For an existing file with an
		 * extension after a non-empty base, only the base is selected: "Main.java" gives a
		 * selection from 0 to 4, covering "Main". Names such as ".gitignore", folders and names
		 * not found in the current directory get everything selected.
		 */
		private void handleRenameDialog() {
			Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			positiveButton.setEnabled(false);
			final File oldFile = new File(AIDEUtils.getFileBrowserCurrentDir(), editText.getText().toString());
			editText.addTextChangedListener(new RenameNameWatcher(positiveButton, inputText));
			String input = editText.getText().toString();
			if (!TextUtils.isEmpty(input)) {
				if (input.length() == 1) {
					editText.selectAll();
				} else {
					String dir = AIDEUtils.getFileBrowserCurrentDir();
					File file = new File(dir, input);
					if (file.exists()) {
						if (file.isFile()) {
							int eIndex = input.lastIndexOf(".");
							if (eIndex != -1 && input.substring(0, eIndex).length() != 0) {
								editText.setSelection(0, eIndex);
							} else {
								editText.selectAll();
							}
						} else {
							editText.selectAll();
						}
					} else {
						editText.selectAll();
					}
				}
			}
		}

		/**
		 * Enables OK only for non-empty text that differs from the starting text; for example,
		 * leaving "a.txt" as "a.txt" keeps OK off.
		 */
		private class RenameNameWatcher implements TextWatcher {
			private final Button positiveButton;
			private final String inputText;

			RenameNameWatcher(Button positiveButton, String inputText) {
				this.positiveButton = positiveButton;
				this.inputText = inputText;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					positiveButton.setEnabled(false);
				} else {
					if (s.toString().equals(inputText)) {
						positiveButton.setEnabled(false);
					} else {
						positiveButton.setEnabled(true);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable p1) {
			}
		}

		/**
		 * Any non-empty text enables OK. A name such as "src/a.txt" is accepted and resolves under
		 * a subfolder, which the click listener creates.
		 */
		private class FileNameWatcher implements TextWatcher {
			private final Button positiveButton;

			FileNameWatcher(Button positiveButton) {
				this.positiveButton = positiveButton;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					positiveButton.setEnabled(false);
				} else {
					positiveButton.setEnabled(true);
				}
			}

			@Override
			public void afterTextChanged(Editable p1) {
			}
		}

		private class CreateFileClickListener implements View.OnClickListener {
			private final EditText editText;
			private final AlertDialog alertDialog;

			CreateFileClickListener(EditText editText, AlertDialog alertDialog) {
				this.editText = editText;
				this.alertDialog = alertDialog;
			}

			@Override
			public void onClick(View p1) {
				// An existing path shows an error and keeps the dialog open. Otherwise missing
				// parent folders are made first, so "src/a.txt" in directory D yields D/src and
				// then D/src/a.txt. A failed createNewFile surfaces as "Unable to write"; on
				// success the file opens, the browser moves to its parent, and the dialog closes.
				String input = editText.getText().toString();
				File file = new File(AIDEUtils.getFileBrowserCurrentDir(), input);
				if (file.exists()) {
					editText.setError(Utils.isCN() ? "文件已存在" : "file already exist");
				} else {
					file.getParentFile().mkdirs();
					try {
						file.createNewFile();
						AIDEUtils.openFile(file);
						AIDEUtils.setFileBrowserCurrentDir(file.getParentFile().getAbsolutePath());
						alertDialog.dismiss();
					} catch (IOException e) {
						editText.setError(Utils.isCN() ? "无法写入" : "Unable to write");
					}
				}
			}
		}

		/**
		 * Same rule as the file watcher: any non-empty text enables OK.
		 */
		private class FolderNameWatcher implements TextWatcher {

			private final Button positiveButton;

			FolderNameWatcher(Button positiveButton) {
				this.positiveButton = positiveButton;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					positiveButton.setEnabled(false);
				} else {
					positiveButton.setEnabled(true);
				}
			}

			@Override
			public void afterTextChanged(Editable p1) {
			}
		}

		private class CreateFolderClickListener implements View.OnClickListener {
			private final EditText editText;
			private final AlertDialog alertDialog;

			CreateFolderClickListener(EditText editText, AlertDialog alertDialog) {
				this.editText = editText;
				this.alertDialog = alertDialog;
			}

			@Override
			public void onClick(View p1) {
				// mkdirs also creates missing intermediate folders. A false result shows the write
				// error and keeps the dialog open; on success the browser listing is reloaded
				// before the dialog is dismissed.
				String input = editText.getText().toString();
				File file = new File(AIDEUtils.getFileBrowserCurrentDir(), input);
				if (file.exists()) {
					editText.setError(Utils.isCN() ? "文件夹已存在" : "folder already exist");
				} else {
					if (file.mkdirs()) {
						AIDEUtils.reloadFileBrowser();
						alertDialog.dismiss();
					} else {
						editText.setError(Utils.isCN() ? "无法写入" : "Unable to write");
					}
				}
			}
		}
	}

	public static void setProjectInfoDialog(AlertDialog alertDialog) {
		// Shows the dialog first, because findViewById finds the message view only after the
		// dialog has been created. The text is made selectable and given LinkMovementMethod so
		// taps reach the path spans.
		alertDialog.show();

		TextView textView = alertDialog.findViewById(android.R.id.message);
		textView.setTextIsSelectable(true);
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setTextSize(14);


		// Set after show, this empty listener replaces any earlier show listener for later shows.
		alertDialog.setOnShowListener(new EmptyShowListener());
	}

	/**
	 * 展示项目信息
	 */
	public static void addProjectInfoDialogMoreButton(AlertDialog.Builder builder, Activity activity) {
		// A null builder leaves everything unchanged. Clearing the view lets the message show, and
		// the HTML from U.vy().QX() is copied into a SpannableString so spans can be added to it.
		if (builder != null) {
			builder.setView((View) null);

			Spanned text = Html.fromHtml(U.vy().QX());
			SpannableString spannableString = new SpannableString(text);

			String textStr = spannableString.toString();

			// A candidate path starts with '/' at the text start or after whitespace and runs to
			// the end of its line (it may hold spaces). Words after it on its line are dropped one
			// by one until what is left exists on disk; only such paths become links.
			String regStr = "(?:^|\\s)(/\\S+(?: \\S+)*)(?=\\s|$)";
			Pattern pattern = Pattern.compile(regStr);
			Matcher matcher = pattern.matcher(textStr);

			while (matcher.find()) {
				String path = matcher.group().trim();
				// For example, "/sdcard/app/libs foo" is tried whole and then as
				// "/sdcard/app/libs". The loop stops once no space remains after index 0.
				while (!FileUtils.isFileExists(path) && path.lastIndexOf(' ') > 0) {
					path = path.substring(0, path.lastIndexOf(' '));
				}

				if (FileUtils.isFileExists(path)) {
					//跳过前面空格
					int matchStart = matcher.start();
					int start = matchStart;
					while (true) {
						if (start < textStr.length() && (textStr.charAt(start) == ' ' || textStr.charAt(start) == '\n')) {
							start++;
							continue;
						}
						if (start >= textStr.length()) {
							start = matchStart;
						}
						break;
					}

					spannableString.setSpan(new PathClickableSpan(path), start, matcher.start(1) + path.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

			builder.setMessage(spannableString);

			// The neutral button zips the current project through BackupClickListener.
			builder.setNeutralButton(Utils.isCN() ? "备份项目" : "Backup", new BackupClickListener());
		}
	}

	private static class BackupClickListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialogInterface, int i) {
			// For a Gradle project the parent of the project directory is backed up, otherwise the
			// project directory itself. No current project, or a null parent, ends with an error
			// toast and no backup.
			File currentProject = ProjectUtils.getCurrentProject();

			String dir = "";
			if (currentProject != null && ProjectUtils.isGradleProject(currentProject)) {
				dir = currentProject.getParent();
			} else if (currentProject != null) {
				dir = currentProject.getAbsolutePath();
			}

			if (dir == null || "".equals(dir)) {
				Toasty.error(Utils.zhOrEn("目录异常", "Directory Exception"), Toast.LENGTH_SHORT).show();
				return;
			}

			String prefix = Utils.zhOrEn("正在备份项目", "Backing up project");
			final String msg = new StringBuffer().append(Utils.zhOrEn("当前备份的项目:", "Items currently backed up: ")).append(dir).toString();
			// The progress dialog is indeterminate and cannot be cancelled by the user; only the
			// success or failure runnables close it, on the UI thread.
			ProgressDialog progressDialog = ProgressDialog.show(Utils.getMainActivity(), prefix, msg, true, false);

			Thread thread = new Thread(new BackupRunnable(dir, progressDialog));
			thread.start();
		}

		private class BackupRunnable implements Runnable {
			private final String dir;
			private final ProgressDialog progressDialog;

			BackupRunnable(String dir, ProgressDialog progressDialog) {
				this.dir = dir;
				this.progressDialog = progressDialog;
			}

			@Override
			public void run() {
				try {
					File dirFile = new File(dir);
					// The zip goes to the public Downloads folder and is named after the folder,
					// an underscore, and TimeUtils.getNowString with spaces, colons and hyphens
					// removed, ending in ".zip".
					File outFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), new StringBuffer().append(dirFile.getName() + "_").append(TimeUtils.getNowString().replace(" ", "").replace(":", "").replace("-", "")).append(".zip").toString());
					ZipUtilApache.doZip(dir, outFile.getAbsolutePath(), true);
					ThreadUtils.runOnUiThread(new BackupSuccessRunnable(progressDialog, outFile));
				} catch (Exception e) {
					ThreadUtils.runOnUiThread(new BackupFailureRunnable(progressDialog));
				}
			}

			private class BackupFailureRunnable implements Runnable {
				private final ProgressDialog progressDialog;

				BackupFailureRunnable(ProgressDialog progressDialog) {
					this.progressDialog = progressDialog;
				}

				@Override
				public void run() {
					progressDialog.cancel();
					Toasty.info(Utils.zhOrEn("备份失败", "Backup failed"), Toast.LENGTH_SHORT).show();
				}
			}

			private class BackupSuccessRunnable implements Runnable {
				private final ProgressDialog progressDialog;
				private final File outFile;

				BackupSuccessRunnable(ProgressDialog progressDialog, File outFile) {
					this.progressDialog = progressDialog;
					this.outFile = outFile;
				}

				@Override
				public void run() {
					progressDialog.cancel();
					Toasty.info(new StringBuffer().append(Utils.zhOrEn("项目已备份到：", "Project to backup to ")).append(outFile.getAbsolutePath()).toString(), Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private static class PathClickableSpan extends ClickableSpan {
		private final String match;

		PathClickableSpan(String match) {
			this.match = match;
		}

		@Override
		public void onClick(View widget) {
			// For an .aar path the file browser moves to the folder containing it; any other path,
			// whether file or folder, is passed on unchanged.
			if (match.endsWith(".aar")) {
				AIDEUtils.setFileBrowserCurrentDir(new File(match).getParent());
			} else {
				AIDEUtils.setFileBrowserCurrentDir(match);
			}
		}
	}

	/**
	 * Does nothing when the dialog shows; used only to replace an existing show listener.
	 */
	private static class EmptyShowListener implements DialogInterface.OnShowListener {
		@Override
		public void onShow(DialogInterface dialogInterface) {
		}
	}
}
