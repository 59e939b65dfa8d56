/*
 * TextView for a directory name that, when built from XML, gets a selectable background and copies
 * its text to the clipboard on long press; the context-only constructor adds neither.
 */
package com.s1243808733.aide.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidj.support.v4.view.ViewCompat;

import com.s1243808733.util.Utils;

@SuppressLint("AppCompatCustomView")
public class EditorHeaderDirectoryName extends TextView {
    public EditorHeaderDirectoryName(Context context) {
        super(context);
    }

    public EditorHeaderDirectoryName(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewCompat.setBackground(this, Utils.getSelectableItemBackground(getContext()));
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Utils.copyToClipboard(getText());
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        setFocusable(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
