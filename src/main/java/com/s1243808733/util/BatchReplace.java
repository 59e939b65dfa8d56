package com.s1243808733.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.LogUtils;
import com.s1243808733.aide.util.AIDEUtils;

import java.io.File;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Finds a text and replaces it in every text file under a folder.
 */
public class BatchReplace {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	/**
	 * dir is the folder to work in; when it is null the user types one.
	 */
	public static void showDialog(Activity activity, String dir) {
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(Utils.dp2px(24), Utils.dp2px(8), Utils.dp2px(24), 0);
		EditText dirEdit = new EditText(activity);
		dirEdit.setHint(Utils.isCN() ? "目录" : "Folder");
		if (dir != null) dirEdit.setText(dir);
		layout.addView(dirEdit, -1, -2);
		EditText findEdit = new EditText(activity);
		findEdit.setHint(Utils.isCN() ? "查找" : "Find");
		layout.addView(findEdit, -1, -2);
		EditText replaceEdit = new EditText(activity);
		replaceEdit.setHint(Utils.isCN() ? "替换为" : "Replace with");
		layout.addView(replaceEdit, -1, -2);
		ScrollView scrollView = new ScrollView(activity);
		scrollView.addView(layout, -1, -2);

		AlertDialog dialog = new AlertDialog.Builder(activity)
			.setTitle(Utils.isCN() ? "批量替换" : "Batch replacement")
			.setView(scrollView)
			.setPositiveButton(Utils.isCN() ? "替换" : "Replace", (DialogInterface.OnClickListener) null)
			.setNegativeButton(android.R.string.cancel, null)
			.create();
		dialog.show();
		// Set after show() so that a mistake keeps the dialog open.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE)
			.setOnClickListener(new ReplaceListener(activity, dialog, dirEdit, findEdit, replaceEdit));
	}

	private static class ReplaceListener implements View.OnClickListener {
		private final Activity activity;
		private final AlertDialog dialog;
		private final EditText dirEdit;
		private final EditText findEdit;
		private final EditText replaceEdit;

		ReplaceListener(Activity activity, AlertDialog dialog, EditText dirEdit, EditText findEdit, EditText replaceEdit) {
			this.activity = activity;
			this.dialog = dialog;
			this.dirEdit = dirEdit;
			this.findEdit = findEdit;
			this.replaceEdit = replaceEdit;
		}

		@Override
		public void onClick(View v) {
			File dir = new File(dirEdit.getText().toString().trim());
			String find = findEdit.getText().toString();
			if (!dir.isDirectory()) {
				dirEdit.setError(Utils.isCN() ? "目录不存在" : "No such folder");
				return;
			}
			if (TextUtils.isEmpty(find)) {
				findEdit.setError(Utils.isCN() ? "请输入要查找的文本" : "Enter the text to find");
				return;
			}
			// Open files are saved first and each changed one is reloaded, so no tab writes its old text back.
			AIDEUtils.saveFiles();
			int[] counts = new int[2];
			replace(dir, find, replaceEdit.getText().toString(), counts);
			dialog.dismiss();
			new AlertDialog.Builder(activity)
				.setTitle(Utils.isCN() ? "批量替换" : "Batch replacement")
				.setMessage(Utils.isCN()
					? "已替换 " + counts[1] + " 处，共 " + counts[0] + " 个文件"
					: "Replaced " + counts[1] + " matches in " + counts[0] + " files")
				.setPositiveButton(android.R.string.ok, null)
				.show();
		}
	}

	/**
	 * Replaces in every file under dir; counts[0] gets the files changed, counts[1] the matches.
	 * Only UTF-8 text is changed: a file holding a NUL character or bytes that are not UTF-8 is
	 * left alone.
	 */
	private static void replace(File dir, String find, String replacement, int[] counts) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				replace(file, find, replacement, counts);
				continue;
			}
			byte[] bytes = FileIOUtils.readFile2BytesByStream(file);
			String text = bytes == null ? null : new String(bytes, UTF_8);
			if (text == null || text.indexOf('\0') >= 0 || !text.contains(find)
				|| !Arrays.equals(text.getBytes(UTF_8), bytes)) {
				continue;
			}
			int matches = 0;
			for (int i = text.indexOf(find); i >= 0; i = text.indexOf(find, i + find.length())) {
				matches++;
			}
			if (FileIOUtils.writeFileFromBytesByStream(file, text.replace(find, replacement).getBytes(UTF_8))) {
				counts[0]++;
				counts[1] += matches;
				if (AIDEUtils.getAIDEEditorPager() != null) {
					AIDEUtils.getAIDEEditorPager().reloadFile(file.getAbsolutePath());
				}
			} else {
				LogUtils.e("BatchReplace: cannot write " + file);
			}
		}
	}
}
