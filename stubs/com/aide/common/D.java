package com.aide.common;

// Stand-in for the host's listener com.aide.common.D, which the add-on builds by name with
// (dialog, activity, edit text) for the common edit-text dialog's neutral button. The stand-in's
// dialogs have no neutral button, so it is never clicked.

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

public class D implements DialogInterface.OnClickListener {

	public D(CommonEditTextDialog dialog, Activity activity, EditText editText) {
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
	}
}
