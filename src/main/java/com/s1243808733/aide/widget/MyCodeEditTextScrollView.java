/*
 * Code editor scroll view that opts out of automatic scrolling toward child rectangles.
 */
package com.s1243808733.aide.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.aide.ui.views.CodeEditTextScrollView;

public class MyCodeEditTextScrollView extends CodeEditTextScrollView {

    public MyCodeEditTextScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        // A delta of 0 leaves the scroll position unchanged when focus or a child asks to be
        // shown.
        return 0;
    }
}
