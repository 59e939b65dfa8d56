package com.aide.common;

// Stand-in for the host's listener com.aide.common.C, which the add-on builds by name with
// (dialog, activity, edit text) for the common edit-text dialog's OK button: it hands the typed text to the dialog's action (the host's
// rename or create).

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

public class C implements DialogInterface.OnClickListener {

	private final CommonEditTextDialog dialog;
	private final EditText editText;

	public C(CommonEditTextDialog dialog, Activity activity, EditText editText) {
		this.dialog = dialog;
		this.editText = editText;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialog.ok(editText.getText().toString());
	}
}
