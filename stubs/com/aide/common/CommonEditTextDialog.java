package com.aide.common;

// Stand-in for the host's common edit-text dialog (rename, create new file, create new folder):
// it holds the title (we), the message (u7), the starting text (J8) and the neutral button's
// label (tp, null for none), which the add-on reads by reflection. The patched host builds its
// window through the add-on's hook MainListener.onCnommonEditTextDialogShow; the hook's buttons
// come back here through C (OK), D (neutral) and E (cancel).

import android.app.Activity;

import com.s1243808733.aide.MainListener;

public class CommonEditTextDialog {

	private final String we;
	private final String u7;
	private final String J8;
	private final String tp;
	private final ab<String> onOk;
	private final ab<String> onNeutral;

	public CommonEditTextDialog(String title, String message, String text, String neutralLabel, ab<String> onOk, ab<String> onNeutral) {
		this.we = title;
		this.u7 = message;
		this.J8 = text;
		this.tp = neutralLabel;
		this.onOk = onOk;
		this.onNeutral = onNeutral;
	}

	public void show(Activity activity) {
		MainListener.onCnommonEditTextDialogShow(this, activity).show();
	}

	void ok(String text) {
		onOk.j6(text);
	}

	void neutral(String text) {
		if (onNeutral != null) {
			onNeutral.j6(text);
		}
	}

	void cancel() {
		// Nothing was changed yet: cancelling leaves the files as they are.
	}
}
