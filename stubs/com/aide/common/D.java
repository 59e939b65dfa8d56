package com.aide.common;

// Stand-in for the host's listener com.aide.common.D, which the add-on builds by name with
// (dialog, activity, edit text) for the common edit-text dialog's neutral button: it hands the typed text to the dialog's neutral
// action.

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

public class D implements DialogInterface.OnClickListener {

	private final CommonEditTextDialog dialog;
	private final EditText editText;

	public D(CommonEditTextDialog dialog, Activity activity, EditText editText) {
		this.dialog = dialog;
		this.editText = editText;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		dialog.neutral(editText.getText().toString());
	}
}
