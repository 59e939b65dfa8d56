/*
 * Makes toasts with a custom view, a white centred TextView on a rounded background in the kind's
 * colour. Each kind builds its toast through make, which uses the application context. The caller
 * must call show(). sLastToast is shared by make and cancel, so each new toast first cancels the
 * previous one.
 */
package com.s1243808733.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts with a coloured background by kind: normal, info, success, warning, error. Only the last
 * toast is kept, so a new one or cancel() takes the previous one away.
 */
public class Toasty {

	private static Toast sLastToast;

	public static Toast normal(CharSequence msg) {
		return make(msg, Toast.LENGTH_SHORT, 0xff353A3E);
	}

	public static Toast info(CharSequence msg) {
		return info(msg, Toast.LENGTH_SHORT);
	}

	public static Toast info(CharSequence msg, int duration) {
		return make(msg, duration, 0xff3F51B5);
	}

	public static Toast success(CharSequence msg) {
		return make(msg, Toast.LENGTH_SHORT, 0xff388E3C);
	}

	public static Toast warning(CharSequence msg) {
		return make(msg, Toast.LENGTH_SHORT, 0xffFFA900);
	}

	public static Toast error(CharSequence msg) {
		return error(msg, Toast.LENGTH_SHORT);
	}

	public static Toast error(CharSequence msg, int duration) {
		return make(msg, duration, 0xffD50000);
	}

	public static void cancel() {
		if (sLastToast != null) {
			sLastToast.cancel();
			sLastToast = null;
		}
	}

	private static Toast make(CharSequence msg, int duration, int color) {
		// The previous toast is cancelled whether or not it was ever shown.
		cancel();
		TextView view = new TextView(Utils.getApp());
		int padding = Utils.dp2px(12);
		// The sides get twice the vertical padding: 12dp on top and bottom, 24dp left and right.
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
		toast.setDuration(duration);
		// Stored unshown, so a later make or cancel() can still take it away.
		sLastToast = toast;
		return toast;
	}
}
