package com.aide.ui.browsers;

// Stand-in for the host's file browser (com.aide.ui.browsers.FileBrowser): the folders and files
// of one folder in its list FH (a views.CustomKeysListView inside the add-on's
// CustomSwipeRefreshLayout tagged "SwipeRefreshLayout"). As the patched host does, it
// hands the listing to the add-on's FileBrowserListener.sortList, each row to
// FileBrowserAdapter.getView, a refresh to FileBrowserAdapter.OnNotifyDataSetChanged and a tap to
// FileBrowserListener.onFileBrowserItemClick; its own originals stay as j6(List),
// notifyDataSetChanged_() and onItemClick_SOURCE. ".." goes up; the projects folder ends with the
// "Create new project" and "Clone Git repository" rows, a folder of the open project with
// "Add new class" (or "Add new XML" under res/).

import mivaria.top.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import abcd.ExtraItemAction;
import abcd.ProjectItemAction;

import com.aide.ui.AppUi;
import com.aide.ui.FileIcons;
import com.aide.ui.views.CustomKeysListView;
import com.s1243808733.aide.MainListener;
import com.s1243808733.aide.filebrowser.FileBrowserAdapter;
import com.s1243808733.aide.filebrowser.FileBrowserListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileBrowser extends LinearLayout implements AdapterView.OnItemClickListener {

	/**
	 * A row as the adapter draws it: icon VH, title FH, path v5 (null for a command row).
	 */
	public static class b {
		public int VH;
		public String FH;
		public String v5;
	}

	/**
	 * The same row as the click hook reads it: whether it is a file, and its path.
	 */
	public static class FileEntry extends b {
		public boolean isFile;
		public String path;
		Runnable action;

		FileEntry(int icon, String title, String path, boolean isFile, Runnable action) {
			VH = icon;
			FH = title;
			v5 = path;
			this.path = path;
			this.isFile = isFile;
			this.action = action;
		}
	}

	/**
	 * The list's adapter; its field Zo is the browser, j6(int) the row entry.
	 */
	public class FileListAdapter extends BaseAdapter {

		FileBrowser Zo = FileBrowser.this;

		public FileEntry j6(int position) {
			return mEntries.get(position);
		}

		@Override
		public int getCount() {
			return mEntries.size();
		}

		@Override
		public Object getItem(int position) {
			return j6(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return FileBrowserAdapter.getView(this, position, convertView, parent);
		}

		@Override
		public void notifyDataSetChanged() {
			FileBrowserAdapter.OnNotifyDataSetChanged(this);
		}

		public void notifyDataSetChanged_() {
			super.notifyDataSetChanged();
		}
	}

	CustomKeysListView FH;

	private String mPath;
	private final List<FileEntry> mEntries = new ArrayList<>();
	private final FileListAdapter mAdapter = new FileListAdapter();

	public FileBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layouts put the list in the add-on's refresh layout, the browser's one child.
		FH = (CustomKeysListView) ((ViewGroup) getChildAt(0)).getChildAt(0);
		FH.setAdapter(mAdapter);
		FH.setOnItemClickListener(this);
		// A long press opens the host's menu of file commands; ".." and the command rows offer no
		// rename.
		FH.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					FileEntry entry = mEntries.get(position);
					boolean up = "..".equals(entry.FH) || entry.path == null;
					new FileBrowserMenu(FileBrowser.this).show(view, up ? null : new File(entry.path));
					return true;
				}
			});
	}

	public ListView getListView() {
		return FH;
	}

	public String getPath() {
		return mPath;
	}

	public void openDir(String path) {
		mPath = new File(path).getAbsolutePath();
		refresh();
	}

	/**
	 * Lists the folder again: ".." first (but at the root), then the entries in the order
	 * sortList gives, then the folder's command rows.
	 */
	public void refresh() {
		mEntries.clear();
		File dir = new File(mPath);
		if (dir.getParentFile() != null) {
			mEntries.add(new FileEntry(R.drawable.folder_open, "..", dir.getParent(), false, null));
		}
		List<String> paths = new ArrayList<>();
		String[] names = dir.list();
		if (names != null) {
			for (String name : names) {
				paths.add(new File(dir, name).getAbsolutePath());
			}
		}
		for (String path : FileBrowserListener.sortList(this, paths)) {
			File f = new File(path);
			int icon = f.isDirectory() ? (f.isHidden() ? R.drawable.folder_hidden : R.drawable.folder) : FileIcons.getIconRes(f.getName());
			mEntries.add(new FileEntry(icon, f.getName(), path, !f.isDirectory(), null));
		}
		addCommandRows();
		mAdapter.notifyDataSetChanged();
	}

	private void addCommandRows() {
		String project = AppUi.get().getCurrentProject();
		if (mPath.equals(new File(AppUi.get().getProjectsHome()).getAbsolutePath())) {
			mEntries.add(new FileEntry(R.drawable.project_new, getResources().getString(R.string.command_files_create_new_project), null, false, new Runnable() {
					@Override
					public void run() {
						MainListener.onShowCreateProjectDialog(AppUi.get().getMainActivity());
					}
				}));
			mEntries.add(new FileEntry(R.drawable.browser_git, getResources().getString(R.string.command_files_clone_git_repository), null, false, new Runnable() {
					@Override
					public void run() {
						new ExtraItemAction().run();
					}
				}));
		} else if (project != null && (mPath + "/").startsWith(project + "/")) {
			boolean inRes = (mPath + "/").contains("/res/");
			mEntries.add(new FileEntry(R.drawable.file_new, getResources().getString(inRes ? R.string.command_files_add_new_xml : R.string.command_files_add_new_class), null, false, new Runnable() {
					@Override
					public void run() {
						new ProjectItemAction().run();
					}
				}));
		}
	}

	/**
	 * The host's own order, in place: folders, then files, each by name.
	 */
	public void j6(List<String> list) {
		Collections.sort(list, new Comparator<String>() {
				@Override
				public int compare(String a, String b) {
					boolean da = new File(a).isDirectory();
					boolean db = new File(b).isDirectory();
					if (da != db) {
						return da ? -1 : 1;
					}
					return new File(a).getName().compareToIgnoreCase(new File(b).getName());
				}
			});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileBrowserListener.onFileBrowserItemClick(this, parent, view, position, id);
	}

	/**
	 * The host's own tap: a folder is listed, a file opened in the editor, a command row run.
	 */
	public void onItemClick_SOURCE(AdapterView<?> parent, View view, int position, long id) {
		FileEntry entry = mAdapter.j6(position);
		if (entry.action != null) {
			entry.action.run();
		} else if (entry.isFile) {
			AppUi.get().openFile(entry.path);
		} else {
			openDir(entry.path);
		}
	}

}
