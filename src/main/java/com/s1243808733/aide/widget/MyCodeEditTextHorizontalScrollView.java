/*
 * CodeEditTextHorizontalScrollView subclass whose two constructors both call init, which has an
 * empty body, so it behaves as its parent does.
 */
package com.s1243808733.aide.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.aide.ui.views.CodeEditTextHorizontalScrollView;

public class MyCodeEditTextHorizontalScrollView extends CodeEditTextHorizontalScrollView {

    public MyCodeEditTextHorizontalScrollView(Context context) {
        super(context);
        init(context);
    }

    public MyCodeEditTextHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
    }

}
