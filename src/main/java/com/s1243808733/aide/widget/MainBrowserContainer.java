package com.s1243808733.aide.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.s1243808733.util.Utils;

public class MainBrowserContainer extends FrameLayout {

    public MainBrowserContainer(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Width is 40% of the screen width, e.g. 1080 px gives 432 px. It is computed once here,
        // so it does not follow rotation until the view is recreated.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams((int) (ScreenUtils.getScreenWidth() / 2.5), ViewGroup.MarginLayoutParams.MATCH_PARENT);
        params.rightMargin = Utils.dp2px(5);
        setLayoutParams(params);
        requestLayout();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

}
