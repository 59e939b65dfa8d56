/*
 * AIDEEditor subclass that only passes the XML constructor through and adds no behavior.
 */
package com.s1243808733.aide.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.aide.ui.AIDEEditor;

public class MyAIDEEditor extends AIDEEditor {

    public MyAIDEEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


}
