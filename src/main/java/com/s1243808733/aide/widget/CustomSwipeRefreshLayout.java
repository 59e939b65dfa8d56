/*
 * SwipeRefreshLayout whose spinner uses the theme's accent color; the onDraw override and init add
 * nothing.
 */
package com.s1243808733.aide.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidj.support.v4.widget.SwipeRefreshLayout;

import com.s1243808733.util.Utils;

public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    public CustomSwipeRefreshLayout(Context context) {
        super(context);
        init();
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Uses one color only, so the spinner does not cycle colors; this runs after XML
        // inflation, not for views built in code.
        int[] colors = new int[]{Utils.getColorAccent(getContext())};
        setColorSchemeColors(colors);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void init() {
    }

}
