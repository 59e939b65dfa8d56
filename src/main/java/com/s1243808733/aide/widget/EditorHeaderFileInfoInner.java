/*
 * Layout around the editor's file header that turns any click listener set on it into one that
 * opens the main activity's file tab menu.
 */
package com.s1243808733.aide.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.s1243808733.aide.AideMainActivity;

/**
 * 编辑区头部信息的布局（这层用于显示菜单）
 */
public class EditorHeaderFileInfoInner extends LinearLayout {
    public EditorHeaderFileInfoInner(Context context) {
        super(context);
    }

    public EditorHeaderFileInfoInner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnClickListener(final OnClickListener l) {
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every click opens the menu, passing null.
                AideMainActivity.getActivity().openFileTabMenu(null);
            }
        });
    }
}
