package com.aide.common;

// Stand-in for the host's common edit-text dialog (rename, create new file, create new folder):
// it holds the title (we), the message (u7), the starting text (J8) and the neutral button's
// label (tp: none, the stand-in's dialogs have no neutral button), which the add-on reads by
// reflection. The patched host builds its window through the add-on's hook
// MainListener.onCnommonEditTextDialogShow; its OK button comes back here through C.

import android.app.Activity;

import com.s1243808733.aide.MainListener;

public class CommonEditTextDialog {

	private final String we;
	private final String u7;
	private final String J8;
	private String tp;
	private final ab<String> onOk;

	public CommonEditTextDialog(String title, String message, String text, ab<String> onOk) {
		this.we = title;
		this.u7 = message;
		this.J8 = text;
		this.onOk = onOk;
	}

	public void show(Activity activity) {
		MainListener.onCnommonEditTextDialogShow(this, activity).show();
	}

	void ok(String text) {
		onOk.j6(text);
	}
}
