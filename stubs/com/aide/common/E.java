package com.aide.common;

// Stand-in for the host's listener com.aide.common.E, which the add-on builds by name with the
// common edit-text dialog: cancelling the dialog tells it so.

import android.content.DialogInterface;

public class E implements DialogInterface.OnCancelListener {

	private final CommonEditTextDialog dialog;

	public E(CommonEditTextDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		dialog.cancel();
	}
}
