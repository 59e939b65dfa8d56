/*
 * Builds one list row: a checkbox followed by a text label, vertically centred, with 16dp
 * horizontal and 8dp vertical padding. The checkbox is neither clickable nor focusable, so taps go
 * to the row and the list's item-click handler, which sets its state through setChecked.
 */
package com.s1243808733.aide.dependencies;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;

public class ItemView extends LinearLayout {

	final CheckBox checkBox;
	final TextView text;
	final Context ctx;
	
	public ItemView(Context ctx) {
		super(ctx);
		this.ctx = ctx;
		
		int pdx = dp2px(16);
		int pdy = dp2px(8);
		setPadding(pdx, pdy, pdx, pdy);

		checkBox = new CheckBox(ctx);
		text = new TextView(ctx);

		setGravity(Gravity.CENTER_VERTICAL);
		
		checkBox.setClickable(false);
		checkBox.setFocusable(false);
		
		text.setPadding(SizeUtils.dp2px(10), 0, 0, 0);
		text.setTextAppearance(ctx,android.R.style.TextAppearance_Large);
		text.setTextSize(15);

		addView(checkBox);
		addView(text);
	}

	public void setChecked(boolean checked) {
		checkBox.setChecked(checked);
	}

	public void setText(CharSequence txt) {
		text.setText(txt);
	}

	/**
	 * Converts dp to pixels with the system display density, adding 0.5 before truncating to
	 * round; e.g. 16dp at density 1.5 gives 24.5, then 24.
	 */
	public static int dp2px(float dipValue) {
		final float scale = Resources.getSystem().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
	
}
