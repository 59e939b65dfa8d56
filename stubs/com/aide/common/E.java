package com.aide.common;

// Stand-in for the host's listener com.aide.common.E, which the add-on builds by name with the
// common edit-text dialog: nothing was changed yet, so cancelling leaves the files as they are.

import android.content.DialogInterface;

public class E implements DialogInterface.OnCancelListener {

	public E(CommonEditTextDialog dialog) {
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
	}
}
