package com.s1243808733.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Short toasts coloured by their kind: normal, success, warning, error. The caller shows them.
 */
public class Toasty {

	public static Toast normal(CharSequence msg) {
		return make(msg, 0xff353A3E);
	}

	public static Toast success(CharSequence msg) {
		return make(msg, 0xff388E3C);
	}

	public static Toast warning(CharSequence msg) {
		return make(msg, 0xffFFA900);
	}

	public static Toast error(CharSequence msg) {
		return make(msg, 0xffD50000);
	}

	private static Toast make(CharSequence msg, int color) {
		TextView view = new TextView(Utils.getApp());
		int padding = Utils.dp2px(12);
		view.setPadding(padding * 2, padding, padding * 2, padding);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(Color.WHITE);
		view.setText(msg);
		GradientDrawable background = new GradientDrawable();
		background.setColor(color);
		background.setCornerRadius(Utils.dp2px(20));
		view.setBackground(background);
		Toast toast = new Toast(Utils.getApp());
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		return toast;
	}
}
