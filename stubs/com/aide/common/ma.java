package com.aide.common;

// Stand-in for the host's message dialog (com.aide.common.ma): j6 shows a title and a message with
// an OK button over the activity.

import android.app.Activity;
import android.app.AlertDialog;

public class ma {

	public static void j6(Activity activity, String title, String message) {
		new AlertDialog.Builder(activity)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, null)
			.show();
	}
}
