package com.s1243808733.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Toasts coloured by their kind.
 */
public class Toasty {

    private static final int COLOR_SUCCESS = 0xFF388E3C;

    /**
     * A short green toast; the caller shows it.
     */
    public static Toast success(CharSequence message) {
        return make(message, COLOR_SUCCESS);
    }

    @SuppressWarnings("deprecation")
    private static Toast make(CharSequence message, int color) {
        TextView text = new TextView(Utils.getApp());
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        int padding = Utils.dp2px(12);
        text.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(Utils.dp2px(20));
        text.setBackground(background);

        Toast toast = new Toast(Utils.getApp());
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(text);
        return toast;
    }
}
