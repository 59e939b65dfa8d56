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

        // Width is 40% of the screen width, e.g. 1080 px gives 432 px, with a 5 dp right margin.
        // setLayoutParams below puts both on the params the parent gives on add as well.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams((int) (ScreenUtils.getScreenWidth() / 2.5), ViewGroup.MarginLayoutParams.MATCH_PARENT);
        params.rightMargin = Utils.dp2px(5);
        setLayoutParams(params);
        requestLayout();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        if (params instanceof ViewGroup.MarginLayoutParams) {
            params.width = (int) (ScreenUtils.getScreenWidth() / 2.5);
            ((ViewGroup.MarginLayoutParams) params).rightMargin = Utils.dp2px(5);
        }
        super.setLayoutParams(params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

}
