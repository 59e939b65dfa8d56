/*
 * Plain ProgressBar whose setProgress animates the change on Android N and later; each constructor
 * calls init, whose body is empty.
 */
package com.s1243808733.aide.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class NiuBiProgressBar extends ProgressBar {

    public NiuBiProgressBar(Context context) {
        super(context);
        init();
    }

    public NiuBiProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NiuBiProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public NiuBiProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {

    }

    @Override
    public void setProgress(int progress) {
        // setProgress(int, boolean) exists from API 24; below that, super.setProgress sets the
        // value directly and does not reenter this override.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setProgress(progress, true);
        } else {
            super.setProgress(progress);
        }
    }

}
