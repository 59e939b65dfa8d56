package com.s1243808733.widget;

import android.content.Context;
import android.widget.EditText;

/**
 * The text field of the add-on's dialogs (the new-class dialog's name, description and layout
 * name).
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context) {
        super(context);
    }
}
