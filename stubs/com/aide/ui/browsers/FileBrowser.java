package com.aide.ui.browsers;

// Stand-in for the host's file browser (com.aide.ui.browsers.FileBrowser): a list of the folders
// and files of one folder, inside whatever the layout wraps it in (the add-on's
// CustomSwipeRefreshLayout tagged "SwipeRefreshLayout"). Tapping a folder lists it, ".." goes up,
// tapping a file opens it in the editor.

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.aide.ui.AppUi;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileBrowser extends LinearLayout {

	private String mPath;
	private ListView mListView;
	private final List<File> mEntries = new ArrayList<>();

	public FileBrowser(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mListView = findListView(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					File file = mEntries.get(position);
					if (file.isDirectory()) {
						openDir(file.getAbsolutePath());
					} else {
						AppUi.get().openFile(file.getAbsolutePath());
					}
				}
			});
		// A long press opens the host's menu of file commands; ".." (the first entry below the
		// root) offers no rename.
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					boolean up = position == 0 && new File(mPath).getParentFile() != null;
					new FileBrowserMenu(FileBrowser.this).show(view, up ? null : mEntries.get(position));
					return true;
				}
			});
	}

	private static ListView findListView(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				ListView lv = findListView(vg.getChildAt(i));
				if (lv != null) {
					return lv;
				}
			}
		}
		return null;
	}

	public String getPath() {
		return mPath;
	}

	public void openDir(String path) {
		mPath = new File(path).getAbsolutePath();
		refresh();
	}

	/**
	 * Lists the folder again: ".." first (but at the root), then folders, then files, each by name.
	 */
	public void refresh() {
		mEntries.clear();
		List<String> names = new ArrayList<>();
		File dir = new File(mPath);
		if (dir.getParentFile() != null) {
			mEntries.add(dir.getParentFile());
			names.add("..");
		}
		File[] files = dir.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (int pass = 0; pass < 2; pass++) {
				for (File f : files) {
					if (f.isDirectory() == (pass == 0)) {
						mEntries.add(f);
						names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
					}
				}
			}
		}
		mListView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
	}

	// PLACEHOLDER: written for real by issue 8
	public static class b {
		public String v5;
		public String FH;
		public int VH;
	}
}
