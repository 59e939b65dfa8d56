/*
 * SplitView subclass that finds its separator and bottom pane by view tag, throwing
 * RuntimeException when a tag is missing, and narrows when swiping may be enabled.
 */
package com.s1243808733.aide.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.aide.ui.views.SplitView;
import com.s1243808733.aide.AdvancedSetting;
import com.s1243808733.aide.util.AIDEUtils;
import com.s1243808733.util.Utils;
import com.s1243808733.util.ViewUtil;

public class CustomSplitView extends SplitView {
    public CustomSplitView(Context context) {
        super(context);
    }

    public CustomSplitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSplitView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public View getSeparatorView() {
        View view = ViewUtil.findViewByTag(this, "split_separator");
        if (view == null) {
            throw new RuntimeException("split_separator is null");
        }
        return view;
    }

    @Override
    public View getBottomView() {
        View view = ViewUtil.findViewByTag(this, "BrowserPager");
        if (view == null) {
            throw new RuntimeException("BrowserPager is null");
        }
        return view;
    }

    @Override
    public void setSwipeEnabled(boolean enabled) {
        // Swipe stays on only if it is asked for, no main drawer layout exists, and the screen is
        // not landscape with the drawer setting on; for example, landscape with the drawer enabled
        // always gives false.
        enabled = AIDEUtils.getMainDrawerLayout() == null && enabled;
        super.setSwipeEnabled((!Utils.isLandscape(getResources().getConfiguration()) || !AdvancedSetting.isEnableDrawer()) && enabled);
    }

}
