package com.aide.ui.browsers;

// Stand-in for the host's long-press menu of the file browser. Its commands do the plain host part
// and call the add-on's hooks where the patched host does: rename, create new file and create new
// folder show the host's common edit-text dialog (built by MainListener.onCnommonEditTextDialogShow);
// "Add new class" / "Add new XML file" go to MainListener.onCreateClass with the host's callback
// (open the written file); "Add to project" to MainListener.onAddToProject; "Create new project"
// runs the host's command abcd.nf; "Project properties" builds the host's project-info dialog and
// hands it to MainListener.addProjectInfoDialogMoreButton and setProjectInfoDialog.

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import abcd.Zi;
import abcd.nf;

import com.aide.common.CommonEditTextDialog;
import com.aide.common.ab;
import com.aide.common.ma;
import com.aide.ui.AppUi;
import com.aide.ui.U;
import com.s1243808733.aide.MainListener;

import java.io.File;
import java.io.IOException;

import mivaria.top.R;

public class FileBrowserMenu {

	private final FileBrowser browser;
	private final Activity activity;

	FileBrowserMenu(FileBrowser browser) {
		this.browser = browser;
		this.activity = AppUi.get().getMainActivity();
	}

	/**
	 * The menu for an entry of the listed folder; entry is null for "..", which cannot be renamed.
	 */
	void show(View anchor, final File entry) {
		PopupMenu popupMenu = new PopupMenu(activity, anchor);
		final String dir = browser.getPath();
		if (entry != null) {
			add(popupMenu, activity.getString(R.string.dialog_rename_title), new Runnable() {
					@Override
					public void run() {
						rename(dir, entry.getName());
					}
				});
		}
		add(popupMenu, activity.getString(R.string.command_files_create_new_file), new Runnable() {
				@Override
				public void run() {
					create(dir, R.string.command_files_create_new_file, false);
				}
			});
		add(popupMenu, activity.getString(R.string.command_files_create_new_folder), new Runnable() {
				@Override
				public void run() {
					create(dir, R.string.command_files_create_new_folder, true);
				}
			});
		add(popupMenu, Zi.Hw(dir) ? "Add new XML file..." : "Add new class...", new Runnable() {
				@Override
				public void run() {
					MainListener.onCreateClass(dir, new ab<String>() {
							@Override
							public void j6(String path) {
								browser.refresh();
								AppUi.get().openFile(path);
							}
						});
				}
			});
		add(popupMenu, activity.getString(R.string.command_files_add_to_project), new Runnable() {
				@Override
				public void run() {
					MainListener.onAddToProject();
				}
			});
		add(popupMenu, "Create new project...", new Runnable() {
				@Override
				public void run() {
					new nf().run();
				}
			});
		add(popupMenu, "Project properties", new Runnable() {
				@Override
				public void run() {
					showProjectInfo();
				}
			});
		popupMenu.show();
	}

	private static void add(PopupMenu popupMenu, String title, final Runnable command) {
		popupMenu.getMenu().add(title).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					command.run();
					return true;
				}
			});
	}

	private void rename(final String dir, final String name) {
		new CommonEditTextDialog(activity.getString(R.string.dialog_rename_title), activity.getString(R.string.dialog_rename_message), name,
			new ab<String>() {
				@Override
				public void j6(String newName) {
					if (!new File(dir, name).renameTo(new File(dir, newName))) {
						ma.j6(activity, null, "Could not rename " + name);
					}
					browser.refresh();
				}
			}).show(activity);
	}

	private void create(final String dir, int titleId, final boolean folder) {
		new CommonEditTextDialog(activity.getString(titleId), activity.getString(R.string.dialog_create_message), "",
			new ab<String>() {
				@Override
				public void j6(String name) {
					File file = new File(dir, name);
					boolean made = false;
					if (folder) {
						made = file.mkdirs();
					} else {
						file.getParentFile().mkdirs();
						try {
							made = file.createNewFile();
						} catch (IOException e) {
						}
					}
					if (!made) {
						ma.j6(activity, null, "Could not create " + name);
					}
					browser.refresh();
					if (!folder && file.isFile()) {
						AppUi.get().openFile(file.getAbsolutePath());
					}
				}
			}).show(activity);
	}

	private void showProjectInfo() {
		TextView view = new TextView(activity);
		int padding = (int) (24 * activity.getResources().getDisplayMetrics().density);
		view.setPadding(padding, padding / 2, padding, 0);
		view.setText(Html.fromHtml(U.vy().QX()));
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
			.setTitle("Project properties")
			.setView(view)
			.setPositiveButton(android.R.string.ok, null);
		MainListener.addProjectInfoDialogMoreButton(builder, activity);
		MainListener.setProjectInfoDialog(builder.create());
	}
}
