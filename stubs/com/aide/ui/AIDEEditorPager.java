package com.aide.ui;

// Stand-in for the host's editor pager (com.aide.ui.AIDEEditorPager). The host's code editor is
// not rebuilt: the pager keeps the text of each open file and shows the current one in a plain
// text view (field hz, read by the add-on), saves it to disk and reloads it. The text view sits in
// the layout main_code_editor, in the add-on's editor and scroll views. The host's completion
// (com.aide.ui.j) watches that text view and offers its entries in a CompletionListView over the
// editor's bottom.

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import abcd.FileSpan;

import com.aide.ui.views.CompletionListView;
import com.aide.ui.views.editor.OConsole;
import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import mivaria.top.R;

public class AIDEEditorPager extends FrameLayout {

	OConsole hz;

	private final LinkedHashMap<String, String> mTexts = new LinkedHashMap<>();
	private String mCurrent;

	public AIDEEditorPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.main_code_editor, this, true);
		hz = (OConsole) findViewById(R.id.codeEditText);
		CompletionListView completion = new CompletionListView(context);
		addView(completion, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		new j(hz, completion);
	}

	public List<String> getOpenFiles() {
		return new ArrayList<>(mTexts.keySet());
	}

	public String getCurrentFile() {
		return mCurrent;
	}

	void openFile(String path) {
		String text = FileIOUtils.readFile2String(new File(path));
		mTexts.put(path, text == null ? "" : text);
	}

	void showFile(String path) {
		if (!mTexts.containsKey(path) || path.equals(mCurrent)) {
			return;
		}
		keepText();
		mCurrent = path;
		hz.setText(mTexts.get(path));
	}

	void closeFile(String path) {
		keepText();
		List<String> paths = getOpenFiles();
		int index = paths.indexOf(path);
		mTexts.remove(path);
		if (path.equals(mCurrent)) {
			mCurrent = null;
			paths.remove(path);
			if (paths.isEmpty()) {
				hz.setText("");
			} else {
				showFile(paths.get(Math.max(0, index - 1)));
			}
		}
	}

	private void keepText() {
		if (mCurrent != null) {
			mTexts.put(mCurrent, hz.getText().toString());
		}
	}

	public void saveFiles() {
		keepText();
		for (String path : mTexts.keySet()) {
			FileIOUtils.writeFileFromString(path, mTexts.get(path));
		}
	}

	public void saveCurrentFile() {
		keepText();
		if (mCurrent != null) {
			FileIOUtils.writeFileFromString(mCurrent, mTexts.get(mCurrent));
		}
	}

	/**
	 * Reads an open file again from disk, dropping its unsaved edits.
	 */
	public void reloadFile(String path) {
		if (mTexts.containsKey(path)) {
			openFile(path);
			if (path.equals(mCurrent)) {
				hz.setText(mTexts.get(path));
			}
		}
	}

	public String getSelectionContent() {
		int start = Math.min(hz.getSelectionStart(), hz.getSelectionEnd());
		int end = Math.max(hz.getSelectionStart(), hz.getSelectionEnd());
		return start < 0 ? "" : hz.getText().subSequence(start, end).toString();
	}

	public FileSpan getCurrentFileSpan() {
		return mCurrent == null ? null : new FileSpan(mCurrent, hz.getSelectionStart(), hz.getSelectionEnd());
	}

	void setSelection(int start, int end) {
		int length = hz.getText().length();
		hz.setSelection(Math.min(start, length), Math.min(end, length));
	}

	/**
	 * Puts text in place of the selection (or at the cursor) of the current file.
	 */
	public void insertText(String text) {
		if (mCurrent == null) {
			return;
		}
		int start = Math.max(0, Math.min(hz.getSelectionStart(), hz.getSelectionEnd()));
		int end = Math.max(0, Math.max(hz.getSelectionStart(), hz.getSelectionEnd()));
		hz.getText().replace(start, end, text);
	}
}
