package com.aide.ui.views.editor;

// Stand-in for the host's editor text view (com.aide.ui.views.editor.OConsole): a plain text
// field. The add-on sets the static field j6, the editor typeface, by reflection before the
// screen is built, and calls j6(false) on the editor of the pager when the keyboard hides.

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

public class OConsole extends EditText {

	static Typeface j6;

	public OConsole(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.TOP | Gravity.START);
		setHorizontallyScrolling(true);
		if (j6 != null) {
			setTypeface(j6);
		}
	}

	/**
	 * false: the editor gives up its focus.
	 */
	public void j6(boolean focused) {
		if (focused) {
			requestFocus();
		} else {
			clearFocus();
		}
	}
}
